/*
 * Stand-in for the QQ sign-in service (its SDK is not served and no QQ app is here): every
 * sign-in reports that it is unavailable.
 */
package q5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import i4.AuthCallback;

public final class AuthClient {
    private AuthClient() {
    }

    public static AuthClient createInstance(String appId, Context context) {
        return new AuthClient();
    }

    /** Answers, after the caller has shown its waiting dialog, that QQ sign-in is unavailable. */
    public void login(Activity activity, String scope, AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError("QQ登录暂不可用"));
    }
}
