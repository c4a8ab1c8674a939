package elvelor

import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import com.zalbetia.mxo.internal.designtime.objects.StringIdObject

/**
 * A customer attribute of the workspace: its name, key (alias), data type, transformation and the
 * attributes nested in it.
 */
data class ElveLor(
    override val id: Id? = null,
    val name: String? = null,
    val dataType: AttributeDataType = AttributeDataType.BOOLEAN,
    val alias: InlineText? = null,
    val description: String? = null,
    val apiName: InlineText? = null,
    val transformationType: TransformationType = TransformationType.AS_PROVIDED,
    val enabled: Boolean = false,
    val attributes: List<ElveLor>? = null,
) : Identifiable {

    /** True when the name holds `{name}` placeholders of string resources (see TextInterpolator). */
    val isInterpolated: Boolean get() = name?.contains('{') == true

    /** An attribute the server no longer has enabled is archived. */
    fun isArchived(): Boolean = !enabled

    /** An attribute without a name has nothing to show in a list. */
    fun isVisible(): Boolean = !name.isNullOrBlank()

    companion object {
        /** The id given when the response carries none. */
        val DEFAULT_ID: Id = ElveLorId("")

        /** The id of an attribute that is still to be created. */
        val NEW_ID: Id = ElveLorId("new")

        /** The id of the attribute that stands for the customer's identity. */
        val IDENTITY: Id = ElveLorId("identity")

        /** A null id object gives a null Id. */
        fun idOf(id: StringIdObject?): Id? = id?.let { ElveLorId(it.value) }

        /** A null value gives a null Id. */
        fun toId(value: String?): Id? = value?.let { ElveLorId(it) }
    }

    private data class ElveLorId(val value: String) : Id {
        override fun toString() = value
    }
}

/** The data types a customer attribute can hold, as the server names them. */
enum class AttributeDataType { NUMERIC, SYMBOLIC, BOOLEAN, DATETIME, STRUCTURE, LIST, ANY }

/** How a captured value is transformed before it is stored, as the server names it. */
enum class TransformationType { AS_PROVIDED, LOWER_CASE, UPPER_CASE }
