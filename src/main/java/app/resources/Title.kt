/*
 * An inline value class that gives a title string its own type.
 */
package app.resources

@JvmInline
value class Title(val value: String)
