package util

import android.util.Log

/** The app's one logger. */
object LogUtils {
    private const val TAG = "measure"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    /** [tag] is a name or the object that logs. */
    fun e(tag: Any, msg: String?) {
        Log.e(if (tag is String) tag else tag.javaClass.simpleName, msg ?: "null")
    }
}
