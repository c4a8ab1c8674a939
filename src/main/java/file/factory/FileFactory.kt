/*
 * Creates java.io.File objects behind an interface, so callers can substitute another
 * implementation. The default object calls the matching File constructors and is exposed as a
 * static DEFAULT field.
 */
package file.factory

import java.io.File

interface FileFactory {

    /**
     * Builds the child path under an existing File rather than under a path string.
     */
    fun resolveFile(parent: File, child: String): File

    fun newFile(path: String, child: String): File

    object DefaultFileFactory : FileFactory {

        override fun resolveFile(parent: File, child: String): File {
            return File(parent, child)
        }

        override fun newFile(path: String, child: String): File {
            return File(path, child)
        }
    }

    companion object {

        @JvmField
        val DEFAULT: DefaultFileFactory = DefaultFileFactory
    }
}
