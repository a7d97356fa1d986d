package com.elmemex.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.AppConfig;
import app.AppHandler;

import prefs.PreferenceStore;

public final class BaseSplashActivity extends AppCompatActivity {
    private final Runnable next = () -> startNextPage(this);

    public BaseSplashActivity() {
        super();
    }

    private static final void startNextPage(BaseSplashActivity activity) {
        // A stored true agreement flag opens the main screen; false or unset opens the agreement
        // screen.
        activity.startActivity(PreferenceStore.getInstance().getBoolean(AgreementActivity.Companion.getAgreementKey(), false) ? new Intent(activity, AppConfig.Companion.getMainActivityClass()) : new Intent(activity, AgreementActivity.class));
        // Finishing keeps Back from returning to the splash.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.mipmap.splash);
        setContentView(imageView);
        // The splash image stays up for one second before moving on, unless the splash is gone by
        // then (Back, or a rotation, whose new splash waits its own second).
        AppHandler.Companion.getHandler().postDelayed(next, 1000L);
    }

    @Override
    protected void onDestroy() {
        AppHandler.Companion.getHandler().removeCallbacks(next);
        super.onDestroy();
    }
}
