/*
 * The two kinds a proposition can be, PRODUCT or SERVICE.
 */
package app.interaction

enum class PropositionType {

   PRODUCT, SERVICE
}
