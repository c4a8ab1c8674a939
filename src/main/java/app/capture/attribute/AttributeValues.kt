package app.capture.attribute

import app.state.effects.Id

/** The id of a capture or tracking point, or of an interaction, as the design-time server gives it. */
data class AttributeValues(val value: String? = null) : Id {
    override fun toString(): String = value.orEmpty()

    companion object {
        /** A null value gives no id. */
        fun attribute(value: String?): Id? = value?.let { AttributeValues(it) }
    }
}
