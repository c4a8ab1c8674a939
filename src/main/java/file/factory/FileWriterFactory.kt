/*
 * Opens FileWriter instances behind an interface, so callers can substitute another
 * implementation. The default object calls the FileWriter constructor directly and is exposed as a
 * static DEFAULT field.
 */
package file.factory

import java.io.File
import java.io.FileWriter
import java.io.IOException

interface FileWriterFactory {

    @Throws(IOException::class)
    fun openWriter(file: File, append: Boolean): FileWriter

    object DefaultFileWriterFactory : FileWriterFactory {

        @Throws(IOException::class)
        override fun openWriter(file: File, append: Boolean): FileWriter {
            // When append is false the file is truncated, and an IOException is thrown if it
            // cannot be opened.
            return FileWriter(file, append)
        }
    }

    companion object {

        @JvmField
        val DEFAULT: DefaultFileWriterFactory = DefaultFileWriterFactory
    }
}
