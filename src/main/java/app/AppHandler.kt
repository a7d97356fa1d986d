/*
 * Shares one Handler bound to the main thread's looper across the app.
 */
package app

import android.os.Handler
import android.os.Looper

class AppHandler {
    companion object {
        val handler = Handler(Looper.getMainLooper())
    }
}
