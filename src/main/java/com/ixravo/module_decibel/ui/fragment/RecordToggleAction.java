/*
 * Starts or stops a recording when the permission request runs it. The button's selected state,
 * which beginRecording and stopRecording set, tells which mode is current.
 */
package com.ixravo.module_decibel.ui.fragment;

import android.view.View;

import com.ixravo.module_decibel.R;

import history.HistoryManager;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import wave.WaveHelper;

final class RecordToggleAction implements Function0<Unit> {
    RecordToggleAction(View view, DecibelFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    public final void toggleRecording() {
        if (!view.isSelected()) {
            // A timer that is still present gets stopped before the wave animation starts and a
            // new recording begins.
            if (DecibelFragment.getTimer(fragment) != null) {
                DecibelFragment.callStopRecording(this.fragment);
            }

            WaveHelper helper = DecibelFragment.getWaveHelper(fragment);
            if (!helper.isRunning()) {
                helper.start();
            }

            DecibelFragment.callBeginRecording(this.fragment);
            fragment.findCachedView(R.id.L)
                    .setVisibility(View.VISIBLE);
        } else {
            DecibelFragment.callStopRecording(this.fragment);
            // After stopping, HistoryManager is told that recording has stopped, and the R.id.L
            // view is hidden.
            HistoryManager.Companion.getInstance().notifyRecordStopped();
            fragment.findCachedView(R.id.L)
                    .setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Unit invoke() {
        this.toggleRecording();
        return Unit.INSTANCE;
    }


    private final View view;

    private final DecibelFragment fragment;
}
