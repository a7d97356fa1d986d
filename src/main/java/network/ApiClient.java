/*
 * Sends one form-encoded POST per call to the stored base URL and posts either the reply body or
 * the failure to the main thread. All calls share one background thread, so they run one at a time
 * in call order. The base URL is read when post is called, so a newly stored value applies to
 * later calls.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.elmemex.measure.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.BaseApplication;
import prefs.PreferenceStore;

/**
 * The app's client of its server: posts the params and the method, form-encoded, to the base URL
 * (the "api_base_url" setting, R.string.api_base_url until one is stored) and hands the reply
 * body, or the failure, to the callback on the main thread.
 */
public final class ApiClient {
    public static final String BASE_URL_KEY = "api_base_url";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public interface ApiCallback {
        void onSuccess(String response);

        void onFailure(String error, Exception e);
    }

    public static void post(Map<String, String> params, String method, ApiCallback callback) {
        String baseUrl = PreferenceStore.getInstance().getString(BASE_URL_KEY,
                BaseApplication.Companion.getContext().getString(R.string.api_base_url));
        EXECUTOR.execute(() -> {
            try {
                String body = send(baseUrl, params, method);
                MAIN.post(() -> callback.onSuccess(body));
            } catch (Exception e) {
                // Every failure, a status other than 200 included, reaches onFailure, and the
                // message may be null when the exception carries none.
                MAIN.post(() -> callback.onFailure(e.getMessage(), e));
            }
        });
    }

    private static String send(String baseUrl, Map<String, String> params, String method) throws Exception {
        // The method always comes first, and params follow in the map's iteration order, each
        // encoded: method x with a = "1 2" gives method=x&a=1+2.
        StringBuilder form = new StringBuilder("method=").append(URLEncoder.encode(method, "UTF-8"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream ends the body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Waits for the reply; only 200 counts as success, so any other 2xx status is also a
            // failure.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 only once it is complete, so a multi-byte character
                // split across two reads stays whole.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs whether the request succeeded or threw.
            connection.disconnect();
        }
    }
}
