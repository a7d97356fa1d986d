/*
 * Reads the saved test passed in the intent, fills the page's text views with its remark,
 * description, time, levels and length, and prepares a media player on its recording file. The one
 * button then toggles between play and pause, and the player is released when the screen is
 * destroyed.
 */
package com.ixravo.module_decibel.ui.activity

import android.media.MediaPlayer
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.ixravo.module_decibel.R
import record.DecibelInfo
import util.ToastUtils
import java.text.DateFormat
import java.text.NumberFormat

/** Shows one saved test (extra "decibel_info") and plays its recording, with play/pause. */
class PlayRecordingActivity : BaseActivity() {
    private val player = MediaPlayer()

    override fun getLayoutId() = R.layout.i

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("录音回放")
        // The extra must be present and be a DecibelInfo, or the cast throws.
        val info = intent.getSerializableExtra("decibel_info") as DecibelInfo
        // Levels always show exactly one decimal, in the default locale's style; for example, 63
        // shows as 63.0.
        val format = NumberFormat.getInstance().apply {
            maximumFractionDigits = 1
            minimumFractionDigits = 1
        }
        findViewById<TextView>(R.id.j).text = info.remark
        findViewById<TextView>(R.id.m).text = info.description
        findViewById<TextView>(R.id.A).text = DateFormat.getInstance().format(info.dateTime)
        findViewById<TextView>(R.id.u).text = format.format(info.maxDecibel)
        findViewById<TextView>(R.id.v).text = format.format(info.minDecibel)
        findViewById<TextView>(R.id.c).text = format.format(info.avgDecibel)
        // Adding 500 before the whole-number division by 1000 rounds milliseconds to the nearest
        // second: 1499 gives 1s, 1500 gives 2s.
        findViewById<TextView>(R.id.l).text = "${(info.duration + 500) / 1000}s"
        val button = findViewById<TextView>(R.id.o)
        try {
            player.setDataSource(info.path)
            player.prepare()
        } catch (e: Exception) {
            // If the file is missing or unreadable, the button is disabled and no listeners are
            // set, so start is never called on an unprepared player.
            button.isEnabled = false
            ToastUtils.getInstance(this).show("录音无法播放")
            return
        }
        // When playback ends, the label returns to play, and the next tap starts again from the
        // beginning.
        player.setOnCompletionListener { button.text = "播放" }
        button.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
                button.text = "播放"
            } else {
                player.start()
                button.text = "暂停"
            }
        }
    }

    override fun onDestroy() {
        // The player exists from construction even when preparation failed, so it is released in
        // every case.
        player.release()
        super.onDestroy()
    }
}
