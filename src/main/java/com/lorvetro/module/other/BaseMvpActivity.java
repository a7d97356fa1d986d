/*
 * Activity base for the MVP pattern. After the base onCreate has set up the layout, it asks the
 * subclass for a presenter and attaches itself as that presenter's view, and onDestroy detaches
 * the presenter and drops the reference.
 */
package com.lorvetro.module.other;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements BaseView {
    protected P presenter;

    public BaseMvpActivity() {
    }

    protected abstract P createPresenter();

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = this.createPresenter();
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.detachView();
            this.presenter = null;
        }

    }
}
