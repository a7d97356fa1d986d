/*
 * Common base for the app's activities. onCreate sets pan mode for the keyboard and builds the
 * content from the subclass layout id, nesting it in a base layout when hasActionBar is true. It
 * then colours the status bar, pushes the activity onto the shared ActivityStack, optionally
 * registers with the default EventBus and creates a PageTracker, and onDestroy undoes the stack
 * push and the registration. Subclasses fill in their views in initViews, which runs once the
 * window is attached, after onCreate has set the content view.
 */
package com.lorvetro.module.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.ActivityStack;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import res.Colors;
import res.Ids;
import res.Layouts;
import tracker.PageTracker;

public abstract class BaseActivity extends FragmentActivity {
    protected ImmersionBar statusBarHelper;
    protected Context context;

    public BaseActivity() {
    }

    /**
     * A color of 0 keeps the ImmersionBar default; init applies the settings, and the helper stays
     * in statusBarHelper for subclasses.
     */
    protected void initStatusBar(int color) {
        this.statusBarHelper = ImmersionBar.with(this);
        if (color != 0) {
            this.statusBarHelper.statusBarColor(color);
        }

        this.statusBarHelper.init();
    }

    /**
     * Subclasses return true to be registered in onCreate and unregistered in onDestroy; both
     * calls read this method, so its answer must stay the same.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The window pans to keep the focused field above the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (this.hasActionBar()) {
            this.setContentView(Layouts.activity_base);
            ((ViewGroup)this.findViewById(Ids.content_container)).addView(this.getLayoutInflater().inflate(this.getLayoutId(), null));
        } else {
            this.setContentView(this.getLayoutId());
        }

        this.initStatusBar(Colors.status_bar_color);
        // Removed again in onDestroy, so the stack holds the activities built on this base that
        // have been created and not yet destroyed.
        ActivityStack.getInstance().getStack().push(this);
        if (this.isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }

        new PageTracker(this.context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }

        ActivityStack.getInstance().getStack().remove(this);
    }

    protected boolean hasActionBar() {
        return false;
    }

    /**
     * An empty array counts as granted, so no settings page opens.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /** Opens the app's settings page when any requested permission was denied. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!this.allGranted(grantResults)) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }

    }
}
