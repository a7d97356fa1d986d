/*
 * Measures sound level. A recorder writes to a temporary file in the cache directory, and while
 * the screen is resumed a coroutine polls its amplitude every 100 ms, turns it into decibels and
 * updates a text label and a disc view. Recording starts in onResume and ends in onPause, which
 * clears the polling flag, cancels the job and stops the recorder. onDestroy stops the recorder
 * again, and an ad is loaded into a frame once in initView.
 */
package com.elmemex.ui

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.TextView
import ad.AdLoader
import audio.DecibelValue
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.widget.SoundDiscView3
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import record.DecibelRecorder
import res.Ids
import res.Layouts
import res.Strings
import util.LogUtils
import java.io.File
import kotlin.math.log10

class SoundActivity : BaseActivity() {
    private lateinit var recorder: DecibelRecorder
    private var adHolder : AdLoader? = null

    /**
     * Loop condition for the poller. onPause sets it false, and onResume sets it true again before
     * launching a new loop.
     */
    private var recording = true
    private var poller: Job? = null

    override fun getLayoutId(): Int {
        return Layouts.activitySound
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Without shared storage the recording goes to the app's own cache.
        val dir = externalCacheDir ?: cacheDir
        if (dir != null && dir.exists()) {
            setActionBarTitleRes(Strings.soundTitle)
            // Any earlier temp file is deleted and created again, so each opening of the screen
            // records into an empty file.
            val file = File(dir, "temp.amr")
            if (file.exists()){
                file.delete()
            }
            file.createNewFile()
            recorder = DecibelRecorder(file)

            val builder = AdLoader.Builder(this, "decibel_meter")
            adHolder = builder.setAdContainer(findViewById<FrameLayout>(Ids.frameLayout))
                .build()
            adHolder?.load()
        }
    }

    override fun useActionBarLayout(): Boolean {
        return true
    }


    override fun onResume() {
        super.onResume()
        LogUtils.log("onResume")

        // Polling starts only when start reports success; otherwise the views keep whatever they
        // last showed.
        if (recorder.start()) {
            LogUtils.log("startRecording")
            recording = true
            try {
                poller = GlobalScope.launch {
                    while (recording) {
                        val ratio = recorder.amplitude

                        // 只对有效振幅换算分贝，避免对 0 取对数
                        if( ratio in 1..1000000){
                            // The value is 20 times log10 of the amplitude. An amplitude of 1
                            // gives 0 dB, 1000 gives 60 dB, and the upper bound of 1,000,000 gives
                            // 120 dB.
                            val db = log10(ratio.toDouble()).toFloat() * 20
                            DecibelValue.update(db)
                        }

                        // The loop runs on GlobalScope's default dispatcher, off the main thread,
                        // so the view updates are posted to the UI thread.
                        this@SoundActivity.runOnUiThread {
                            // Both views read DecibelValue.current rather than db, so when the
                            // amplitude is out of range the last stored value is shown again.
                            this@SoundActivity.findViewById<TextView>(Ids.decibelText).text = String.format(getString(Strings.decibel), DecibelValue.current().toInt().toString())
                            this@SoundActivity.findViewById<SoundDiscView3>(Ids.soundDisc).setDegree(DecibelValue.current().toInt())
                        }

                        // The amplitude is polled about every 100 ms. onPause cancels this loop, so
                        // a quick resume does not leave an old one running beside the new one.
                        delay(100)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onPause() {
        recording = false
        // The loop is told to stop, by both the flag and the cancel, before the recorder itself is
        // stopped.
        poller?.cancel()
        recorder.stop()
        super.onPause()
    }

    override fun onDestroy() {
        recorder.stop()
        super.onDestroy()
    }
}
