/*
 * Hosts RulerHomeFragment and ToolsFragment in a bare FragmentActivity. Non-VIP users are sent to
 * PayActivity from gated tiles, while free and permission tiles open their tools. After becomeVip
 * the VIP markers hide and the gated tiles open their tools. becomeVip writes islogin and isvip
 * and then pauses and resumes the host, which gives the shown fragment a resume in which to pick
 * up the new flags.
 */
package com.elmemex.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elmemex.measure.R
import com.elmemex.ui.UiTesting.answerPermission
import com.elmemex.ui.UiTesting.nextStarted
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.fragment.RulerHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import tools.ToolsFragment

/** The tool grids of other versions, run in a plain fragment host. */
@RunWith(RobolectricTestRunner::class)
class ToolGridsTest {
    /**
     * The controller is kept so becomeVip can drive the host's lifecycle.
     */
    private val controller: ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val host = controller.get()

    /**
     * commitNow makes the fragment's views findable through the host as soon as this returns.
     */
    private fun show(fragment: Fragment) = host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    private fun click(id: Int) = host.findViewById<View>(id).performClick()

    private fun visibility(id: Int) = host.findViewById<View>(id).visibility

    /**
     * Both flags are set, and the pause and resume let the fragment refresh its VIP markers.
     */
    private fun becomeVip() {
        PreferenceStore.getInstance().putBoolean("islogin", true).putBoolean("isvip", true)
        controller.pause().resume()
    }

    @Test
    fun rulerHomeFragmentSendsNonVipToPayAndOpensToolsForVip() {
        show(RulerHomeFragment())
        assertEquals(View.VISIBLE, visibility(R.id.G2))
        // Each of these four tiles sends a non-VIP user to PayActivity.
        for (id in intArrayOf(R.id.A1, R.id.T, R.id.G2, R.id.F2)) {
            click(id)
            assertEquals(PayActivity::class.java.name, nextStarted(host))
        }
        // This tile shows a permission prompt first and opens CycleRulerActivity once it is
        // granted.
        click(R.id.L)
        answerPermission(host, true)
        assertEquals(CycleRulerActivity::class.java.name, nextStarted(host))
        click(R.id.d1)
        assertEquals(MirrorActivity::class.java.name, nextStarted(host))
        click(R.id.v0)
        assertEquals(HorizontalActivity::class.java.name, nextStarted(host))

        becomeVip()
        assertEquals(View.GONE, visibility(R.id.G2))
        assertEquals(View.GONE, visibility(R.id.F2))
        assertEquals(View.GONE, visibility(R.id.n))
        click(R.id.A1)
        assertEquals(RulerActivity::class.java.name, nextStarted(host))
        click(R.id.T)
        assertEquals(RangingActivity::class.java.name, nextStarted(host))
    }

    @Test
    fun flashButtonsBeforeAndroid6StayLit() {
        // Both fragments are shown in turn in the same host, each paired with the id of its own
        // flash button.
        for ((fragment, button) in listOf(RulerHomeFragment() to R.id.s0, ToolsFragment() to R.id.flashIcon)) {
            show(fragment)
            // The helper receives the fragment and a click on that fragment's button, found within
            // its own view.
            UiTesting.legacyTorchToggles(fragment) { fragment.requireView().findViewById<View>(button).performClick() }
        }
    }

    @Test
    fun toolsFragmentAsksPermissionsAndGatesVipTools() {
        show(ToolsFragment())
        click(R.id.soundIcon)
        // Denying the prompt starts nothing.
        answerPermission(host, false)
        assertNull(nextStarted(host))
        click(R.id.rangingLayout)
        assertEquals(PayActivity::class.java.name, nextStarted(host))
        click(R.id.flashIcon)
        // This test declares no flash feature, so the flash icon ends in the unsupported toast.
        assertEquals("当前手机不支持闪光灯", ShadowToast.getTextOfLatestToast())

        becomeVip()
        // After becomeVip the VIP label is gone and the ruler tile opens RulerActivity directly.
        assertEquals(View.GONE, visibility(R.id.vipText))
        click(R.id.rulerLayout)
        assertEquals(RulerActivity::class.java.name, nextStarted(host))
    }
}
