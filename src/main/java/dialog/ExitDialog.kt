/*
 * Shows a dialog without a title: confirm dismisses it and then finishes every activity that
 * ActivityStack holds, and cancel only dismisses it.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import app.ActivityStack
import com.elmemex.measure.R

/** Asks before leaving the app: confirm ends every open screen, cancel stays. */
class ExitDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_exit)
        findViewById<View>(R.id.tvExitCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvExitConfirm).setOnClickListener {
            dismiss()
            ActivityStack.getInstance().finishAll()
        }
    }
}
