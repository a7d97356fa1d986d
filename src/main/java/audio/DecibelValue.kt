package audio

/** The sound level the sound meter shows, in dB, as last measured. */
object DecibelValue {
    @Volatile
    private var value = 0f

    fun update(db: Float) {
        value = db
    }

    fun current() = value
}
