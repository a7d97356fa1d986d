/*
 * Base fragment that puts the subclass layout inside a shared fl_content frame. Once the view
 * exists, it records the host activity, creates a loading dialog for it and calls onViewReady.
 * showLoading and dismissLoading do nothing until onViewCreated has created the dialog. The view
 * helpers skip null entries.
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

import dialog.LoadingDialog;

public abstract class BaseFragment extends RxFragment {
    protected View rootView;
    protected LoadingDialog loadingDialog;
    protected abstract int getLayoutId();
    public Activity hostActivity;

    public void showLoading() {
       if(loadingDialog!=null){ loadingDialog.showLoading();}
    }

    public void dismissLoading() {
       // Unlike BaseActivity, this does not first ask the dialog whether it is showing.
       if(loadingDialog!=null){ loadingDialog.dismissLoading();}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup contentView = rootView.findViewById(R.id.fl_content);
        // The content is inflated without a parent, so its root layout_ attributes are dropped.
        contentView.addView(getLayoutInflater().inflate(getLayoutId(),null));
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        hostActivity = activity;
        // A new dialog is made each time the view is created, bound to the current activity.
        loadingDialog = new LoadingDialog(activity);
        onViewReady();
    }

    /**
     * Subclass hook, called last in onViewCreated after hostActivity and loadingDialog are set.
     */
    protected void onViewReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
