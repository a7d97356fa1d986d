/*
 * Base fragment for the presenter pattern. onCreateView puts the subclass layout inside the shared
 * fl_content frame, then creates the presenter and attaches this fragment to it. The presenter
 * therefore exists when onViewCreated records the host activity and calls initView. A new
 * presenter is created every time the view is created.
 */
package com.elmemex.base.baseclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elmemex.base.R;
import com.trello.rxlifecycle3.components.support.RxFragment;

import mvp.BasePresenter;

import dialog.LoadingDialog;

public abstract class BaseMvpFragment<V, P extends BasePresenter<V>> extends RxFragment {
    public Activity hostActivity;
    protected View rootView;
    protected P presenter;
    protected abstract P createPresenter();
    protected abstract int getLayoutId();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup contentView = rootView.findViewById(R.id.fl_content);
        contentView.addView(getLayoutInflater().inflate(getLayoutId(),null));
        presenter = createPresenter();
        // The cast to V is unchecked, so the subclass is expected to implement V.
        presenter.attachView((V) this);
        return rootView;
    }




    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        hostActivity = activity;
        new LoadingDialog(activity);

        initView();
    }

    /**
     * Empty hook for subclasses, called at the end of onViewCreated with hostActivity set and the
     * presenter attached.
     */
    protected void initView(){}

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
