/*
 * The four element kinds an attribute capture point can target.
 */
package app.interaction

enum class ElementType {
    TEXT_FIELD, CHECKBOX_RADIO, DISPLAY_ELEM, DROP_DOWN
}
