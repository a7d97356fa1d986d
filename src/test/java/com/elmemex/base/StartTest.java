/*
 * Robolectric tests of the first-run path: splash, then the agreement screen with its "launch_tip"
 * dialog, then the main screen or the end of the app. agreementFromSplash advances the main looper
 * one second so the splash's delayed start runs. It checks that the splash went to
 * AgreementActivity and finished, then builds that activity from the captured intent. Each test
 * starts with empty preferences, because Robolectric gives each test a new application and
 * PreferenceStore rebuilds itself for a new context.
 */
package com.elmemex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmemex.measure.R;
import com.elmemex.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.AppConfig;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next one, and null once none is left.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AgreementActivity agreementFromSplash() {
        BaseSplashActivity splash = Robolectric.setupActivity(BaseSplashActivity.class);
        // Relies on the splash starting its next screen within one second of virtual time;
        // otherwise next is null and the lookup below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = nextStarted(splash);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        // Runs the main-thread work the agreement posted during setup before the tests look up its
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return agreement;
    }

    @Test
    public void firstRunAgreeStoresFlagAndOpensMainScreen() {
        AgreementActivity agreement = agreementFromSplash();
        DialogFragment dialog = (DialogFragment) agreement.getSupportFragmentManager().findFragmentByTag("launch_tip");
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.tv_dialog_launch_yes).performClick();

        // Agreeing must store the flag under the activity's own key; reading it through
        // PreferenceStore checks the same file the app uses.
        assertTrue(PreferenceStore.getInstance().getBoolean(AgreementActivity.Companion.getAgreementKey(), false));
        assertEquals(AppConfig.Companion.getMainActivityClass().getName(), nextStarted(agreement).getComponent().getClassName());
        assertTrue(agreement.isFinishing());

        // a second start skips the agreement
        BaseSplashActivity splash = Robolectric.setupActivity(BaseSplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppConfig.Companion.getMainActivityClass().getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void refuseEndsTheApp() {
        AgreementActivity agreement = agreementFromSplash();
        DialogFragment dialog = (DialogFragment) agreement.getSupportFragmentManager().findFragmentByTag("launch_tip");
        dialog.requireView().findViewById(R.id.tv_dialog_launch_no).performClick();
        assertTrue(agreement.isFinishing());
        // Refusing must finish the screen without starting any other and must leave the agreement
        // flag unset.
        assertNull(nextStarted(agreement));
        assertFalse(PreferenceStore.getInstance().getBoolean(AgreementActivity.Companion.getAgreementKey(), false));
    }

    @Test
    public void linksOpenTheirPagesAndBackLeaves() {
        AgreementActivity agreement = agreementFromSplash();
        DialogFragment dialog = (DialogFragment) agreement.getSupportFragmentManager().findFragmentByTag("launch_tip");
        TextView body = dialog.requireView().findViewById(R.id.tv_dialog_launch_body);
        // The dialog body must hold at least two clickable spans, the first opening the agreement
        // page and the second the privacy page, matching the order of pages.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        String[] pages = {"file:///android_asset/agreement.html", "file:///android_asset/privacy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(body);
            Intent intent = nextStarted(agreement);
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
            WebViewActivity page = controller.get();
            assertFalse(page.isFinishing());
            // The WebView is taken as the first child of the container layout, not found by id.
            // The loaded URL comes from its shadow, since nothing is rendered.
            WebView webView = (WebView) ((LinearLayout) page.findViewById(R.id.container)).getChildAt(0);
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
            // Back must finish each page before the next link is clicked.
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
    }
}
