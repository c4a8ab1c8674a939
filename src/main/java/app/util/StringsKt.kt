/*
 * Thin wrappers that return a string unchanged or its hash code.
 */
package app.util

internal fun createValue(value: String): String = value

internal fun hashCodeOf(value: String): Int = value.hashCode()

internal fun stringOf(value: String): String = value
