/*
 * Reads every preferences XML file in the app's shared_prefs directory and turns each stored value
 * into a PrefEntry tagged with its file name. retrieveAll lists the directory and keeps only
 * regular files whose extension contains "xml" and whose name lacks "mxo_sdk". It strips ".xml"
 * from each name to get the preferences name and loads each one through
 * Context.getSharedPreferences. Single-key retrieve always returns a failure, and any exception
 * during listing or loading becomes a failed Result.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import file.factory.FileFactory
import java.io.File

class SharedPrefsSource(
    private val apiLevel: Int,
    private val context: Context,
    private val logger: Logger2,
    private val fileFactory: FileFactory
) : Retriever<PrefEntry, PrefEntry.Key> {

    private val tag: String = SharedPrefsSource::class.java.simpleName

    /**
     * Values of any type besides Int, String, Boolean, Long and Float, such as string sets, are
     * dropped by mapNotNull.
     */
    private fun loadEntries(sharedPrefsXMLName: String): List<PrefEntry> {
        val allKeys = context.getSharedPreferences(sharedPrefsXMLName, 0).all
        return allKeys.mapNotNull { (k, v) ->
            when (v) {
                is Int -> PrefEntry.IntEntry(k, v.toString(), sharedPrefsXMLName)
                is String -> PrefEntry.StringEntry(k, v, sharedPrefsXMLName)
                is Boolean -> PrefEntry.BoolEntry(k, v.toString(), sharedPrefsXMLName)
                is Long -> PrefEntry.LongEntry(k, v.toString(), sharedPrefsXMLName)
                is Float -> PrefEntry.FloatEntry(k, v.toString(), sharedPrefsXMLName)
                else -> null
            }

        }
    }

    @SuppressLint("NewApi")
    private fun prefsDirectory(): File {
        // Context.dataDir exists only from API 24, so older levels build the path from
        // applicationInfo.dataDir instead.
        return if (apiLevel >= 24) {
            fileFactory.resolveFile(context.dataDir, "shared_prefs")
        } else {
            fileFactory.newFile(context.applicationInfo.dataDir, "shared_prefs")
        }
    }

    override suspend fun retrieve(key: PrefEntry.Key): Result<PrefEntry, MxoException> {
        // Logs the unsupported call and fails without reading anything.
        val code = CoreErrorCode.METHOD_NOT_SUPPORTED
        logger.d(code, null, tag, "retrieve")
        return Result.Failure(MxoException(null, code, tag, "retrieve"))
    }

    override suspend fun retrieveAll(key: PrefEntry.Key?): Result<List<PrefEntry>, MxoException> {
        return try {
            val prefEntries = mutableListOf<PrefEntry>()
            // A missing directory yields a success with an empty list, not a failure.
            if (prefsDirectory().exists()) {
                val sharedPrefiles =
                    prefsDirectory().listFiles()?.toList()?.filter {
                        it.isFile && it.extension.contains("xml") && !it.name.contains("mxo_sdk")
                    }?.map {
                        // Turns "settings.xml" into "settings", the name getSharedPreferences
                        // expects; replace removes every ".xml" occurrence in the name.
                        it.name.replace(".xml", "")
                    } ?: emptyList()
                sharedPrefiles.forEach { name ->
                    prefEntries.addAll(loadEntries(name))
                }
            }
            Result.Success(prefEntries)
        } catch (e: Throwable) {
            Result.Failure(e.wrapException())
        }
    }
}
