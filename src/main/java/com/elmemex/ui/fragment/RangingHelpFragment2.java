/*
 * Help page whose tvIKnow text view forwards its click to a callback the host supplies through
 * setClickCallback. With no callback set, a click does nothing. The page inflates
 * fragment_ranging_help2, and its view lookups are cached in viewCache, which is cleared when the
 * view is destroyed.
 */
package com.elmemex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmemex.measure.R;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class RangingHelpFragment2 extends Fragment {
    private Function0<Unit> clickCallback;

    public Map<Integer, View> viewCache = new LinkedHashMap();

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * A miss falls back to findViewById on the root view. Null results are not stored, so an early
     * lookup is retried on the next call.
     */
    public View findCachedView(int i) {
        View result = viewCache.get(i);
        if (result == null) {
            View view = getView();
            if (view != null && (result = view.findViewById(i)) != null) {
                viewCache.put(i, result);
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranging_help2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) findCachedView(R.id.tvIKnow)).setOnClickListener((v) -> {
                    // The field is read when the click happens, so a callback set after
                    // onViewCreated is still used.
                    Function0<Unit> callback = this.clickCallback;
                    if (callback != null) {
                        callback.invoke();
                    }

                }
        );
    }

    public final void setClickCallback(Function0<Unit> clickCallback) {
        this.clickCallback = clickCallback;
    }
}
