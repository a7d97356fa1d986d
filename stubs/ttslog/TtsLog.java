/*
 * Stand-in for the speech SDK (not served): the speaker hands on to the platform TextToSpeech;
 * only the members the app calls.
 */
package ttslog;

public final class TtsLog {
    private static boolean printable;

    private TtsLog() {
    }

    public static void setPrintable(boolean printable) {
        TtsLog.printable = printable;
    }
}
