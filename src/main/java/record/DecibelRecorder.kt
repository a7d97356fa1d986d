package record

import android.media.MediaRecorder
import java.io.File
import kotlin.math.log10

/** Records the microphone into [file] and gives the current level in dB from the recorder's amplitude. */
class DecibelRecorder(val file: File) {
    @Volatile
    private var recorder: MediaRecorder? = null

    /** The largest amplitude since the last read; 0 when not recording. */
    val amplitude: Int
        get() = try {
            recorder?.maxAmplitude ?: 0
        } catch (e: IllegalStateException) {
            0
        }

    /** False when the microphone could not be started; nothing is left running then. */
    fun start(): Boolean {
        val r = MediaRecorder()
        return try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            recorder = r
            true
        } catch (e: Exception) {
            r.release()
            false
        }
    }

    /** 20·log10 of the largest amplitude since the last call; null when not recording. */
    @Synchronized
    fun getDecibel(): Float? {
        val amplitude = recorder?.maxAmplitude ?: return null
        return (20 * log10(amplitude.toDouble())).toFloat()
    }

    @Synchronized
    fun stop() {
        val r = recorder ?: return
        recorder = null
        try {
            r.stop()
        } catch (e: RuntimeException) {
            // stopped before any audio was written: the file stays empty
        }
        r.release()
    }
}
