// TEMP: replaced at integration
package router

import android.app.Activity
import com.ixravo.module_decibel.ui.activity.DecibelActivity

object Router {
    @Suppress("UNCHECKED_CAST")
    fun locationPage(): Class<out Activity> =
        Class.forName("com.lorvetro.module.ui.activity.WeatherActivity") as Class<out Activity>

    fun otherPage(): Class<out Activity> = DecibelActivity::class.java
}
