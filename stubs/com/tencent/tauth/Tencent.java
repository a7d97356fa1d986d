/*
 * Stand-in for the QQ sign-in service (its SDK is not served and no QQ app is here): every
 * sign-in reports that it is unavailable.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import auth.AuthCallback;

public final class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Answers, after the caller has shown its waiting dialog, that QQ sign-in is unavailable. */
    public void login(Activity activity, String scope, AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError("QQ登录暂不可用"));
    }
}
