/*
 * Immutable value holding an optional name, asset and proposition, all null by default.
 */
package app.interaction

data class Action (
        val name: String? = null,
        val asset: Asset? = null,
        val proposition: Proposition? = null)
{
    override fun toString(): String =
        "MXOAction(name=$name, asset=$asset, proposition=$proposition)"
}
