/*
 * Common base for fragments. onCreate keeps the host activity and creates a PageTracker, and
 * onCreateView nests the subclass layout inside the base fragment layout and optionally registers
 * with the default EventBus. onViewCreated then calls initViews once the view exists. The EventBus
 * registration is undone in onDestroy, not in onDestroyView.
 */
package com.lorvetro.module.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import res.Ids;
import res.Layouts;
import tracker.PageTracker;

public abstract class BaseFragment extends Fragment {
    private View rootView;
    protected Activity hostActivity;

    public BaseFragment() {
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    public void hideViews(View... views) {
        for (View view : views) {
            // Hidden but still taking layout space.
            view.setVisibility(View.INVISIBLE);
        }

    }

    public void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = this.getActivity();
        new PageTracker(this.hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned root to
        // the container itself.
        this.rootView = inflater.inflate(Layouts.fragment_base, container, false);
        ((ViewGroup)this.rootView.findViewById(Ids.content_container)).addView(this.getLayoutInflater().inflate(this.getLayoutId(), null));
        if (this.isEventBusEnabled()) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.isEventBusEnabled()) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

    }
}
