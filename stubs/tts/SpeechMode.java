/*
 * Stand-in for the speech SDK (not served): the speaker hands on to the platform TextToSpeech;
 * only the members the app calls.
 */
package tts;

public enum SpeechMode {
    ONLINE
}
