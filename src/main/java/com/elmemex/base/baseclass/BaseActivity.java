/*
 * Base activity that builds the shared screen in onCreate. It creates the loading dialog and
 * inflates the subclass layout, either alone or inside a frame with an action bar. It then styles
 * the status bar, pushes the activity onto the shared activity stack, and calls initView and
 * afterInit in that order. onDestroy removes it from that stack.
 */
package com.elmemex.base.baseclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.elmemex.base.R;
import com.elmemex.base.widget.ActionBar;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import app.ActivityStack;

import dialog.LoadingDialog;

public abstract class BaseActivity extends RxAppCompatActivity  {

    protected LoadingDialog loadingDialog;
    protected ActionBar actionBar;
    protected ImmersionBar immersionBar;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected boolean isLoadingCancelable() {
        return false;
    }

    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * When true, onCreate puts the subclass layout inside the action-bar layout and fills
     * actionBar; otherwise actionBar stays null and every setActionBar helper below does nothing.
     */
    protected boolean useActionBarLayout() {
        return false;
    }

    /**
     * A colour of 0 skips the colour call, so only a nonzero value changes the status bar before
     * init applies it.
     */
    protected void initImmersionBar(int statusColor) {
        immersionBar = ImmersionBar.with(this);
        if (statusColor != 0) {
            immersionBar.statusBarColor(statusColor);
        }
        immersionBar.init();
    }

    protected void setActionBarButton(int icon, View.OnClickListener clickListener) {
        if (actionBar != null) {
            actionBar.setButton(icon, clickListener);
        }
    }

    protected void setActionBarButtonText(CharSequence text, View.OnClickListener clickListener) {
        if (actionBar != null) {
            actionBar.setButtonText(text, clickListener);
        }
    }


    protected void setActionBarBackEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setBackEnabled(enabled);
        }
    }

    protected void setActionBarTitleRes(int titleRes) {
        if (actionBar != null) {
            actionBar.setCenterText(titleRes);
        }
    }



    protected void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setCenterText(title);
        }
    }


    /**
     * View afterInit.
     */
    protected void afterInit() {

    }

    /**
     * Both setContentView overloads record this activity as hostActivity, so the field is filled
     * as soon as onCreate sets a layout.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        hostActivity = this;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hostActivity = this;
    }

    public Activity hostActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingCancelable(isLoadingCancelable());

        if (useActionBarLayout()) {
            setContentView(R.layout.activity_base);
            ViewGroup contentView = findViewById(R.id.fl_content);
            // The layout is inflated with no parent, so the layout_ attributes on its root are not
            // applied inside fl_content.
            contentView.addView(getLayoutInflater().inflate(getLayoutId(), null));
            actionBar = findViewById(R.id.actionbar);
        } else {
            setContentView(getLayoutId());
        }

        initImmersionBar(getStatusBarColor());
        // The bar is configured a second time with dark status text and keyboard handling, so init
        // runs twice on each creation.
        immersionBar.statusBarDarkFont(true).keyboardEnable(true).init();

        // This push pairs with the remove in onDestroy; initView runs afterwards and finds the
        // layout, action bar and dialog already in place.
        ActivityStack.getInstance().getStack().push(this);
        initView();
        afterInit();
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.showLoading();
        }
    }

    public void dismissLoading() {
        // Dismisses only while the dialog reports it is showing, so a call with nothing shown does
        // nothing.
        if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
            loadingDialog.dismissLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().getStack().remove(this);
    }

    public void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

}
