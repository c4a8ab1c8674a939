/*
 * Value linking an optional path to a set of actions and one optional placement directive. Equal
 * actions collapse in the set.
 */
package app.interaction

data class OptimizationPoint(

  val path: String? = null,

  val actions: Set<Action> = emptySet(),

  val directives: Directive? = null

)  {

  override fun toString(): String =
    "MXOOptimizationPoint(path=$path, actions=$actions, directives=$directives)"
}
