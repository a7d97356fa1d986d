package audio

import android.media.MediaRecorder
import java.io.File

/** Records the microphone into [file]; [amplitude] is the loudest sample since it was last read. */
class AudioRecorder(private val file: File) {
    @Volatile
    private var recorder: MediaRecorder? = null

    val amplitude: Int
        get() = try {
            recorder?.maxAmplitude ?: 0
        } catch (e: IllegalStateException) {
            0
        }

    /** Starts recording; false when the microphone cannot be had. */
    fun start(): Boolean {
        if (recorder != null) return true
        val r = MediaRecorder()
        return try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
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

    fun stop() {
        val r = recorder ?: return
        recorder = null
        try {
            r.stop()
        } catch (e: RuntimeException) {
            // stopped before any sound was recorded
        }
        r.release()
    }
}
