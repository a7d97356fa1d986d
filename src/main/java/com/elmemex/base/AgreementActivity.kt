/*
 * Shows the launch-tip dialog and acts on its answer. Agreeing stores agreementKey as true in
 * PreferenceStore, opens AppConfig.mainActivityClass and closes this screen; refusing only closes
 * this screen.
 */
package com.elmemex.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppConfig
import com.elmemex.ad.dialog.DisplayLaunchTipDialog
import prefs.PreferenceStore

/** First run: the user agrees to the terms before the main screen opens, or the app closes. */
class AgreementActivity : AppCompatActivity(), DisplayLaunchTipDialog.LaunchTipListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        // After a recreation the fragment manager restores the dialog itself, so only the listener
        // is set again on the restored instance and no second dialog is shown.
        if (savedInstanceState == null) {
            val dialog = DisplayLaunchTipDialog()
            dialog.setListener(this)
            dialog.show(supportFragmentManager, "launch_tip")
        } else {
            (supportFragmentManager.findFragmentByTag("launch_tip") as? DisplayLaunchTipDialog)?.setListener(this)
        }
    }

    override fun onAgree() {
        PreferenceStore.getInstance().putBoolean(agreementKey, true)
        startActivity(Intent(this, AppConfig.mainActivityClass))
        finish()
    }

    override fun onRefuse() {
        finish()
    }

    companion object {
        val agreementKey = "agreement_accepted"
    }
}
