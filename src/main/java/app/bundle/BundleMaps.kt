package app.bundle

import android.os.Bundle
import android.os.Parcelable

/*
 * Utility methods to transform instances of `Map` types with [Parcelable] values to and from
 * instances of [Bundle].
 */

fun <V : Parcelable> toBundle(map: Map<String, V>): Bundle = Bundle().apply {
  map.entries.forEach { putParcelable(it.key, it.value) }
}

fun <V : Parcelable> toBundleList(mapList: List<Map<String, V>>): List<Bundle> = mapList.map { toBundle(it) }

fun <V : Parcelable> fromBundle(bundle: Bundle, classLoader: ClassLoader?): MutableMap<String, V> =
  HashMap<String, V>().also { map ->
    bundle.apply {
      // A null classLoader keeps the bundle's current loader; a given one is set before any value
      // is read.
      classLoader?.let { this.classLoader = it }
      // Keys whose getParcelable returns null are left out, so the map may hold fewer keys than
      // the bundle.
      keySet().forEach { key -> getParcelable<V>(key)?.let { value -> map[key] = value } }
    }
  }

fun <V : Parcelable> fromBundleList(bundleList: List<Bundle>, classLoader: ClassLoader?): List<MutableMap<String, V>> =
  bundleList.map { fromBundle<V>(it, classLoader) }
