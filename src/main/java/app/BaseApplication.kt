package app

import android.app.Application
import android.content.Context

/** The application: keeps itself reachable for the code that has no context at hand. */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        lateinit var application: BaseApplication

        fun getContext(): Context = application
    }
}
