// TEMP: replaced at integration
package router

import android.app.Activity

object Router {
    fun locationPage(): Class<out Activity> = Activity::class.java

    fun otherPage(): Class<out Activity> = Activity::class.java
}
