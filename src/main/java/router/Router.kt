package router

import android.app.Activity
import com.ixravo.module_decibel.ui.activity.DecibelActivity
import com.lorvetro.module.ui.activity.WeatherActivity

/** The pages of the app's modules that other screens open. */
object Router {
    /** The location tool: the weather and city module. */
    fun locationPage(): Class<out Activity> = WeatherActivity::class.java

    /** The other tool: the decibel module's page. */
    fun otherPage(): Class<out Activity> = DecibelActivity::class.java
}
