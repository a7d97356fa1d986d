/*
 * Builds an explicit intent for the target class, copies in any extras, and starts it from the
 * given context.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Starts screens: the app's one helper for it. */
object ActivityNav {
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, target: Class<out Activity>, extras: Bundle? = null) {
        val intent = Intent(context, target)
        if (extras != null) intent.putExtras(extras)
        // The platform requires FLAG_ACTIVITY_NEW_TASK when the context starting the activity is
        // not itself an Activity, for example the application.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
