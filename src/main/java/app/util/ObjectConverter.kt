/*
 * Flattens any supported container into a new list of its values, picking a copy strategy by
 * runtime type. It returns an empty list for null, for unsupported types (after a debug log) and
 * when a ClassCastException is caught.
 */
package app.util

import android.util.SparseArray
import androidx.collection.SimpleArrayMap
import app.diagnostics.MiscErrorCode
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Helper function to convert a collection-like object (Collection, Map, SparseArray,
 * SimpleArrayMap or Iterable) into a List
 */
@SuppressWarnings("ComplexMethod")
fun <T> convertObjectToList(collection: Any?): List<T> = try {
    when (collection) {
        is Collection<*> -> {
            // Collection is tested before Iterable so it is copied in one step; casts to T are
            // unchecked, so elements are not verified here.
            ArrayList(collection as Collection<T>)
        }
        is Map<*, *> -> { // a Map is not a Collection, so its values are copied instead
            ArrayList(collection.values as Collection<T>)
        }
        is SparseArray<*> -> {
            // Walks by index, so values come out in ascending key order; for keys 3->"a" and
            // 1->"b" the list is ["b", "a"].
            val size = collection.size()
            val list = ArrayList<T>(size)
            for (i in 0 until size) {
                val key = collection.keyAt(i)
                list.add(
                    collection.get(key) as T
                )
            }
            list
        }
        is SimpleArrayMap<*, *> -> {
            // Casting to Any? type arguments lets get be called with the key read back from keyAt.
            val map = collection as SimpleArrayMap<Any?, Any?>
            val size = map.size()
            val list = ArrayList<T>(size)
            for (i in 0 until size) {
                val key = map.keyAt(i)
                list.add(
                    map.get(key) as T
                )
            }
            list
        }
        is Iterable<*> -> {
            collection.map { (it as T) }
        }
        null -> emptyList()
        else -> {
            val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            logger.d(MiscErrorCode.UNKNOWN_TYPE_TO_LIST)
            emptyList()
        }
    }
} catch (e: ClassCastException) {
    val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
    logger.d(MiscErrorCode.OBJECT_TO_LIST_ERROR, e)
    emptyList()
}
