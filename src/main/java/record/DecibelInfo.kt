package record

import java.io.Serializable

/** One saved sound test: its levels in dB, the recording's path, when it began and how long it ran (ms). */
data class DecibelInfo(
    val minDecibel: Float,
    val maxDecibel: Float,
    val avgDecibel: Float,
    val path: String?,
    val description: String?,
    val remark: String?,
    val dateTime: Long,
    val duration: Int
) : Serializable {
    companion object {
        /** A copy of [info] in which only the remark is replaced. */
        @JvmStatic
        fun copy(info: DecibelInfo, remark: String): DecibelInfo = info.copy(remark = remark)
    }
}
