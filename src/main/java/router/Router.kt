// TEMP: replaced at integration
package router

import android.app.Activity

object Router {
    @Suppress("UNCHECKED_CAST")
    fun locationPage(): Class<out Activity> =
        Class.forName("com.lorvetro.module.ui.activity.WeatherActivity") as Class<out Activity>
}
