/*
 * A process-wide bridge between the history screens and HistoryManager, built lazily on the first
 * getInstance call. Screen actions go straight to the manager, and each manager event is passed on
 * to every attached Callback. The callback list is copy-on-write, so a callback can detach itself
 * during a notification without disturbing the loop.
 */
package presenter

import history.HistoryManager
import record.DecibelInfo
import java.util.concurrent.CopyOnWriteArrayList

/** The history screens' access to [HistoryManager]: passes their actions on and its changes back. */
class DecibelPresenter private constructor(private val manager: HistoryManager) : HistoryManager.Listener {
    interface Callback {
        fun onItemRemoved(decibelInfo: DecibelInfo)
        fun onItemInserted(decibelInfo: DecibelInfo)
        fun onItemsCleared()
        fun onItemUpdated(decibelInfo: DecibelInfo)
    }

    private val callbacks = CopyOnWriteArrayList<Callback>()

    /**
     * Registers once per presenter, and the presenter is a single shared instance; nothing here
     * removes the listener again.
     */
    init {
        manager.addListener(this)
    }

    fun getHistory(): List<DecibelInfo> = manager.getAll()

    /**
     * Attaching the same callback twice is ignored, so it gets each event only once.
     */
    fun attach(callback: Callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    /**
     * The shared presenter keeps a reference to every attached callback until it is detached here.
     */
    fun detach(callback: Callback) {
        callbacks.remove(callback)
    }

    fun delete(decibelInfo: DecibelInfo) = manager.delete(decibelInfo)

    fun updateRemark(remark: String, decibelInfo: DecibelInfo) = manager.updateRemark(remark, decibelInfo)

    fun clearAll() = manager.clear()

    override fun onInserted(info: DecibelInfo) = callbacks.forEach { it.onItemInserted(info) }

    override fun onRemoved(info: DecibelInfo) = callbacks.forEach { it.onItemRemoved(info) }

    override fun onUpdated(info: DecibelInfo) = callbacks.forEach { it.onItemUpdated(info) }

    override fun onCleared() = callbacks.forEach { it.onItemsCleared() }

    companion object {
        private val shared by lazy { DecibelPresenter(HistoryManager.getInstance()) }

        fun getInstance(): DecibelPresenter = shared
    }
}
