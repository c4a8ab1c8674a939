package elvelor

import eu.fennonex.hvbapptan.R

/** The marker that tells a customer attribute's data type in a list: its shape and colour. */
object AttributeMarkers {

    /** The marker drawable and colour of a data type; types without their own colour share the text one. */
    fun markerFor(type: AttributeDataType): Pair<Int, Int> = R.drawable.mxo_attribute_marker to when (type) {
        AttributeDataType.BOOLEAN -> R.color.th_color_boolean
        AttributeDataType.NUMERIC -> R.color.th_color_number
        else -> R.color.th_color_string
    }
}
