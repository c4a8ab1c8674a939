/*
 * Offer value with an optional name and code. Its type defaults to PRODUCT when none is given.
 */
package app.interaction

data class Proposition(

        val name: String? = null,

        val code: String? = null,

        val type: PropositionType = PropositionType.PRODUCT

)  {

    override fun toString(): String =
        "MXOProposition(name=$name, code=$code, type=$type)"
}
