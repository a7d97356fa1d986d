package app

import android.app.Application
import android.content.Context
import com.elmemex.ui.RulerHomeActivity

/** The application: keeps itself reachable for the code that has no context at hand. */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        AppConfig.mainActivityClass = RulerHomeActivity::class.java
    }

    companion object {
        lateinit var application: BaseApplication

        fun getContext(): Context = application
    }
}
