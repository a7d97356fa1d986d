/*
 * Stand-in for the analytics SDK (not served): the screens report their foreground time to it and
 * it records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
