/*
 * Fragment counterpart of the MVP activity base: the presenter from createPresenter is attached in
 * onCreate and detached in onDestroy, where the field still keeps its reference.
 */
package com.lorvetro.module.other;

import android.os.Bundle;

public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment implements BaseView {
    protected P presenter;

    public BaseMvpFragment() {
    }

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = this.createPresenter();
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.detachView();
        }

    }
}
