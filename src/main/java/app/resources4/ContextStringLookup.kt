/*
 * Resolves Android string resources by name against a weakly held Context, so the lookup never
 * keeps the Context alive. Any failure is logged through the injected logger and yields null.
 */
package app.resources4

import android.content.Context
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import java.lang.ref.WeakReference

internal class ContextStringLookup(context: Context, private val logger: Logger2) :
    StringLookup {
    private val contextRef = WeakReference(context)

    fun getStringResource(key: String): String? {
        var result: String? = null

        try {
            val context = contextRef.get()

            if (context != null) {
                // getIdentifier returns 0 for an unknown name; getString(0) then throws, and the
                // catch logs that and leaves the result null.
                val identifier =
                    context.resources.getIdentifier(
                        key,
                        "string",
                        context.packageName,
                    )

                result = context.getString(identifier)
            } else {
                // The Context has already been collected: a debug note goes to the shared logger,
                // or nowhere if none is registered, and null is returned.
                ServiceLocator.getInstance()?.let {
                    val commonLogger =
                        it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NULL_LOGGER
                    commonLogger.debug { "WeakReference null." }
                }
            }
        } catch (ex: Throwable) {
            logger.error(ex)
        }

        return result
    }

    override fun get(key: String): String? = getStringResource(key)
}
