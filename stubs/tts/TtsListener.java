/*
 * Stand-in for the speech SDK (not served): the speaker hands on to the platform TextToSpeech;
 * only the members the app calls.
 */
package tts;

public interface TtsListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, TtsError error);
}
