/*
 * Where a response leads. UNKNOWN is available when none applies.
 */
package app.interaction

enum class ResponseTarget {

    IN_APP, EXTERNAL, CONTEXT, UNKNOWN

}
