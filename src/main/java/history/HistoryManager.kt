/*
 * Every read parses the whole JSON list from the preferences, and every change rewrites all of it,
 * so no copy is held in memory. Insert, delete and updateRemark change the list and then tell each
 * listener, and clear removes the key. All callers share the one instance from getInstance.
 */
package history

import prefs.PreferenceStore
import record.DecibelInfo
import utils.JsonUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The saved sound tests, newest first, kept as JSON in the preferences so that they outlive the app.
 * Listeners hear of every change and of a recording that stopped.
 */
class HistoryManager private constructor() {
    interface Listener {
        fun onInserted(info: DecibelInfo)
        fun onRemoved(info: DecibelInfo)
        fun onUpdated(info: DecibelInfo)
        fun onCleared()
        fun onRecordStopped() {}
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        // Adding the same listener twice keeps one entry, so it is told only once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun getAll(): List<DecibelInfo> {
        val json = PreferenceStore.getInstance().getString(KEY, null) ?: return emptyList()
        return JsonUtils.fromJson(json, Array<DecibelInfo>::class.java).toList()
    }

    fun getCount(): Int = getAll().size

    fun insert(info: DecibelInfo) {
        // New entries go in front, keeping the list newest first.
        save(listOf(info) + getAll())
        listeners.forEach { it.onInserted(info) }
    }

    /** Entries are matched on their start time. */
    fun delete(info: DecibelInfo) {
        val all = getAll()
        // If no stored entry has this time, nothing changes and no listener is told; with
        // duplicate times only the first match is removed.
        val found = all.firstOrNull { it.dateTime == info.dateTime } ?: return
        save(all - found)
        listeners.forEach { it.onRemoved(found) }
    }

    fun updateRemark(remark: String, info: DecibelInfo) {
        val all = getAll()
        val index = all.indexOfFirst { it.dateTime == info.dateTime }
        if (index < 0) return
        // Written back at the same index, so the entry keeps its place in the list.
        val updated = DecibelInfo.copy(all[index], remark)
        save(all.toMutableList().also { it[index] = updated })
        listeners.forEach { it.onUpdated(updated) }
    }

    fun clear() {
        // With the key gone, getAll returns an empty list.
        PreferenceStore.getInstance().remove(KEY)
        listeners.forEach { it.onCleared() }
    }

    fun notifyRecordStopped() {
        listeners.forEach { it.onRecordStopped() }
    }

    private fun save(entries: List<DecibelInfo>) {
        PreferenceStore.getInstance().putString(KEY, JsonUtils.toJson(entries))
    }

    companion object {
        private const val KEY = "decibel_history"
        /**
         * Lazy, so the one instance is created on first use.
         */
        private val shared by lazy { HistoryManager() }

        fun getInstance(): HistoryManager = shared
    }
}
