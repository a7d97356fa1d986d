/*
 * Stand-in for the speech SDK (not served): the speaker hands on to the platform TextToSpeech;
 * only the members the app calls.
 */
package tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * One shared speaker drives the platform TextToSpeech: setAppId, setApiKey, auth and setParam
 * ignore their arguments, init shuts down any earlier engine first, and the listener gets only
 * speech start, finish and error calls, never synthesize ones.
 */
public final class TtsSpeaker {
    public static final String PARAM_VOICE = "voice";
    private static final TtsSpeaker INSTANCE = new TtsSpeaker();
    private Context context;
    private TtsListener listener;
    private TextToSpeech engine;

    private TtsSpeaker() {
    }

    public static TtsSpeaker getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(TtsListener listener) {
        this.listener = listener;
    }

    /** The platform engine needs no app id, keys or sign-in. */
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void auth(SpeechMode mode) {
    }

    /** The platform engine speaks with its default voice. */
    public void setParam(String key, String value) {
    }

    public void init(SpeechMode mode) {
        if (engine != null) engine.shutdown();
        engine = new TextToSpeech(context, status -> {
            if (status != TextToSpeech.SUCCESS && listener != null) {
                listener.onError(null, new TtsError("TextToSpeech init failed: " + status));
            }
        });
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                if (listener != null) listener.onSpeechStart(id);
            }

            @Override
            public void onDone(String id) {
                if (listener != null) listener.onSpeechFinish(id);
            }

            @Override
            public void onError(String id) {
                if (listener != null) listener.onError(id, new TtsError("speech failed"));
            }
        });
    }

    public void stop() {
        if (engine != null) engine.stop();
    }

    public void release() {
        if (engine != null) engine.shutdown();
        engine = null;
        listener = null;
    }
}
