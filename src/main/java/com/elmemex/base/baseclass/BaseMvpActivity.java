/*
 * Base activity for the presenter pattern: onCreate gets a presenter from the subclass and
 * attaches this activity to it as the view.
 */
package com.elmemex.base.baseclass;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import mvp.BasePresenter;

/**
 * desc   :MvpActivity基类
 */

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends RxAppCompatActivity {


    protected P presenter;

    /**
     * Subclasses build the presenter; onCreate stores it and hands it this screen as its view.
     */
    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // V has no bound, so this cast is unchecked and the subclass is expected to implement V;
        // presenter is set once a subclass's super.onCreate returns.
        presenter.attachView((V) this);
    }



    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
