/*
 * Builds a flat zip of a directory: zipDirectory picks the direct regular files and writeEntries
 * streams each into its own entry.
 */
package app.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private fun writeEntries(
    stream: ZipOutputStream,
    list: List<File>
) {
    list.forEach { file ->
        if (!file.isDirectory) {
            // The entry name is the bare file name, so the archive holds no folder paths.
            stream.putNextEntry(
                ZipEntry(
                    file.name
                )
            )
            // Only the input streams are closed here; the shared zip stream stays open for the
            // next entry.
            FileInputStream(file).use { fi ->
                BufferedInputStream(fi).use { inputStream ->
                    inputStream.copyTo(
                        stream
                    )
                }
            }
        }
    }
}

/** Zips the regular files directly inside this directory (subdirectories are skipped) into [zipFile]. */
fun File.zipDirectory(zipFile: File): File {
    // The target file is created before listing, so it is returned even when nothing is written,
    // as an empty file.
    zipFile.createNewFile()
    // listFiles gives null when this is not a directory or cannot be read; that becomes an empty
    // list.
    val files =
        listFiles()?.filter { it.isFile } ?: listOf()
    if (files.isNotEmpty()) {
        FileOutputStream(zipFile).use { fileOutput ->
            BufferedOutputStream(
                fileOutput
            ).use { bos ->
                ZipOutputStream(bos).use { stream ->
                    writeEntries(
                        stream,
                        files
                    )
                }
            }
        }
    }
    return zipFile
}
