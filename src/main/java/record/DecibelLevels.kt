package record

/** Words for a sound level in dB. */
object DecibelLevels {
    private val levels = listOf(
        20f to "非常安静，如同深夜",
        40f to "安静，如同轻声细语",
        60f to "一般，如同室内交谈",
        70f to "有些吵闹，令人烦躁",
        90f to "很吵，长时间会损伤听力",
        120f to "非常吵，会损伤听力"
    )

    /** Null while no level was measured (the "no sample" marker or not a number). */
    @JvmStatic
    fun describe(db: Float): String? {
        if (db == Float.MIN_VALUE || db.isNaN()) return null
        return levels.firstOrNull { db < it.first }?.second ?: "极度吵闹，难以忍受"
    }
}
