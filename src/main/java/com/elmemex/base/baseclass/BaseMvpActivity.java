package com.elmemex.base.baseclass;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import mvp.BasePresenter;

/**
 * desc   :MvpActivity基类
 */

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends RxAppCompatActivity {


    /**
     * Subclasses build the presenter. onCreate calls this, but the result is not stored.
     */
    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        // always fails with a NullPointerException
        throw null;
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
