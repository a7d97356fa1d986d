package app

import android.app.Activity

class AppConfig {
    companion object {
        /** The screen that the start opens after the splash and the agreement. */
        var mainActivityClass: Class<out Activity>? = null
    }
}
