/*
 * Declares two categories of attribute data: customer data and proposition data.
 */
package app.capture.attribute

enum class AttributeDataCategory {
    CUSTOMER_DATA,
    PROPOSITION_DATA
}
