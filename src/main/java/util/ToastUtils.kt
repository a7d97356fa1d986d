/*
 * Each getInstance call makes a new helper that holds the given context. Both show methods display
 * a short toast; the resource form looks up its text first.
 */
package util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** The app's one toast helper. */
class ToastUtils private constructor(private val context: Context) {

    fun show(text: CharSequence?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes textRes: Int) {
        show(context.getText(textRes))
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ToastUtils(context)
    }
}
