/*
 * An inline value class that gives a message string its own type.
 */
package app.resources

@JvmInline
value class Message2(val value: String)
