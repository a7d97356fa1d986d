/*
 * Fragment base that defers setup until the page is both created and visible. lazyLoadIfReady runs
 * the setup steps once, and only when the created, visible and first-load flags all hold.
 * Visibility arrives through setUserVisibleHint, and onResume sends it again. The inflated root
 * view is kept and returned when the view is created again.
 */
package com.elmemex.base.baseclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

import mvp.BasePresenter;

/**
 * desc   : 实现了懒加载的Frag基类
 *
 */

public abstract class LazyBaseFragment<V, P extends BasePresenter<V>> extends RxFragment {

    protected boolean isVisibleToUser;
    protected View rootView;
    private boolean isFirstLoad = true;
    private boolean isViewCreated;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    /**
     * 在视图创建后触发
     */
    protected abstract void initData();

    protected abstract P createPresenter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated only once per fragment instance; later calls return the same view.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only sets the flag; for a page that is already visible, the load happens when onResume
        // sends the hint again.
        isViewCreated = true;
    }

    protected void lazyLoadIfReady() {
        if (isViewCreated && isVisibleToUser && isFirstLoad) {
            lazyLoad();
            // Cleared after the steps run, so later hints never repeat them for this instance.
            isFirstLoad = false;
        }
    }

    /**
     * 懒加载
     */
    private void lazyLoad() {
        // Steps run in a fixed order: presenter, views, data, then listeners.
        createPresenter();
        initView();
        initData();
        initListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The hint defaults to true, so a fragment shown without a pager still loads here once its
        // view exists.
        if (getUserVisibleHint())
            setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so it matches the parameter.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            // 可以看到
            lazyLoadIfReady();
        } else {
            // 不可见
            this.isVisibleToUser = false;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
