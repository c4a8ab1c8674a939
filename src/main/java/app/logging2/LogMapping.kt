/*
 * Converts components and levels to and from logwriter by matching constant names; unmatched names
 * print a stack trace and give null.
 */
package app.logging2

fun Component.toLogWriterComponent() = try {
    logwriter.Component.valueOf(name)
}
catch (e: Exception) {
    e.printStackTrace()
    null
}

fun logwriter.Component.toComponent() = try {
    Component.valueOf(name)
}
catch(e: Exception) {
    // Here an unmatched name becomes ANY instead, with nothing printed.
    Component.ANY
}

fun logwriter.Level2.toLevel() = try {
    LogLevel.valueOf(name)
}
catch (e: Exception) {
    e.printStackTrace()
    null
}

fun LogLevel.toLogWriterLevel() = try {
    logwriter.Level2.valueOf(name)
}
catch (e: Exception) {
    e.printStackTrace()
    null
}
