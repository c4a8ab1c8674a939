/*
 * Keeps a process-wide map from each Activity to its ViewTagStore, as a singleton that forwards
 * every MutableMap member to one private HashMap. Because keys, values and entries return the
 * HashMap's live views, removing through them changes the map itself.
 */
package app.interaction.exchange

import android.app.Activity

internal object SessionActivityMap : MutableMap<Activity, ViewTagStore> {

    private val sessions: HashMap<Activity, ViewTagStore> = hashMapOf()

    override val keys: MutableSet<Activity> get() = sessions.keys

    override val values: MutableCollection<ViewTagStore> get() = sessions.values

    override fun isEmpty(): Boolean = sessions.isEmpty()

    override val entries: MutableSet<MutableMap.MutableEntry<Activity, ViewTagStore>>
        get() = sessions.entries

    override fun containsKey(key: Activity): Boolean {
        return sessions.containsKey(key)
    }

    override fun containsValue(value: ViewTagStore): Boolean {
        return sessions.containsValue(value)
    }

    override fun get(key: Activity): ViewTagStore? {
        return sessions[key]
    }

    override val size: Int get() = sessions.size

    override fun remove(key: Activity): ViewTagStore? {
        return sessions.remove(key)
    }

    /**
     * Putting an activity that is already present replaces its store and returns the old one; a
     * new activity returns null.
     */
    override fun put(key: Activity, value: ViewTagStore): ViewTagStore? {
        return sessions.put(key, value)
    }

    override fun putAll(from: Map<out Activity, ViewTagStore>) {
        sessions.putAll(from)
    }

    override fun clear() {
        sessions.clear()
    }
}
