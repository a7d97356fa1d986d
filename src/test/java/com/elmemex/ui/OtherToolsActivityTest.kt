/*
 * Exercises the other-tools screen: the version check, the about-us and feedback entries, sending
 * feedback to a local HTTP server, and launching the location and decibel tools depending on GPS
 * and permission. Each test gets its own OtherToolsActivity. The helpers click views by id and
 * switch the GPS provider on the shadow LocationManager. The feedback test serves replies from a
 * variable it changes between sends and records each decoded request body.
 */
package com.elmemex.ui

import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.UiTesting.answerPermission
import com.elmemex.ui.UiTesting.app
import com.elmemex.ui.UiTesting.idle
import com.elmemex.ui.UiTesting.nextStarted
import com.elmemex.ui.activity.FeedBackActivity
import com.sun.net.httpserver.HttpServer
import network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class OtherToolsActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so this initializer gives every test
     * a fresh activity.
     */
    private val screen = Robolectric.setupActivity(OtherToolsActivity::class.java)

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    /**
     * Changes only the shadow LocationManager's view of the GPS provider, which the location tile
     * consults when clicked.
     */
    private fun gps(on: Boolean) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    @Test
    fun versionAboutUsAndFeedbackEntries() {
        click(R.id.checkVersion)
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast())
        click(R.id.aboutUs)
        assertEquals(AboutUsActivity::class.java.name, nextStarted(screen))
        // Robolectric records started intents without launching them, so AboutUsActivity is set up
        // separately to check its labels.
        val about = Robolectric.setupActivity(AboutUsActivity::class.java)
        assertEquals("测量工具", about.findViewById<TextView>(R.id.tvAppName).text.toString())
        assertEquals("版本 1.0.0", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        click(R.id.feedback)
        assertEquals(FeedBackActivity::class.java.name, nextStarted(screen))
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 20 ms, which is about 4 s of
     * waiting. It returns null if no toast appears, which then fails the caller's assertEquals.
     */
    private fun awaitToast(): String? {
        // Resetting first means only a toast shown after this call counts, not the one left over
        // from an earlier step.
        ShadowToast.reset()
        for (i in 0 until 200) {
            idle()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun feedbackGoesToTheServer() {
        val received = mutableListOf<String>()
        // A var captured by the handler, so reassigning it sets the body of the next reply.
        var reply = """{"msg":"OK"}"""
        // Port 0 lets the system pick a free port on loopback, and a backlog of 0 uses the system
        // default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            received += URLDecoder.decode(exchange.requestBody.readBytes().toString(Charsets.UTF_8), "UTF-8")
            val body = reply.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        PreferenceStore.getInstance().putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:${server.address.port}/")
        val feedback = Robolectric.setupActivity(FeedBackActivity::class.java)
        val send = { text: String ->
            feedback.findViewById<EditText>(R.id.etContent).setText(text)
            feedback.findViewById<View>(R.id.btnSend).performClick()
        }
        try {
            // Blank input is rejected locally with an immediate toast, so no polling is needed.
            send("  ")
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
            // A reply whose msg is not OK is shown verbatim as the toast, and the activity stays
            // open.
            reply = """{"msg":"内容过长"}"""
            send("尺子不准")
            assertEquals("内容过长", awaitToast())
            // single() fails unless exactly one request arrived, so the blank send above made no
            // request.
            assertEquals("method=feedback.submit&content=尺子不准", received.single())
            reply = """{"msg":"OK"}"""
            send("尺子不准")
            assertEquals("提交成功，感谢您的反馈", awaitToast())
            // An OK reply shows the thank-you toast and finishes the activity.
            assertTrue(feedback.isFinishing)
        } finally {
            // Stopping in finally frees the port even when an assertion above throws.
            server.stop(0)
        }
        // With the server gone, the still-present activity accepts another send and reports the
        // connection failure.
        send("尺子不准")
        assertEquals("无法连接到服务器", awaitToast())
    }

    @Test
    fun locationToolWithGpsOffOpensTheLocationSettings() {
        // With GPS off the tile shows a tip and starts the system location settings instead of the
        // tool.
        gps(false)
        click(R.id.locationTool)
        assertEquals(app.getString(R.string.gps_disabled_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun locationToolAsksThePermissionThenOpensTheLocationPage() {
        // With GPS on, the tile shows a rationale, and once the permission is granted it starts
        // the location page, compared here by its class-name string.
        gps(true)
        click(R.id.locationTool)
        assertEquals("为了获得当前位置，我们将向您申请定位权限", answerPermission(screen, true))
        assertEquals("com.lorvetro.module.ui.activity.WeatherActivity", nextStarted(screen))
    }

    @Test
    fun otherToolOpensTheDecibelPage() {
        click(R.id.otherTool)
        assertEquals("com.ixravo.module_decibel.ui.activity.DecibelActivity", nextStarted(screen))
    }
}
