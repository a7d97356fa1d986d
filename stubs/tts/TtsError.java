/*
 * Stand-in for the speech SDK (not served): the speaker hands on to the platform TextToSpeech;
 * only the members the app calls.
 */
package tts;

public final class TtsError {
    public final String message;

    public TtsError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
