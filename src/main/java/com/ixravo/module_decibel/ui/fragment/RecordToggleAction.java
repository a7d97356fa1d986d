package com.ixravo.module_decibel.ui.fragment;

import android.view.View;

import com.ixravo.module_decibel.R$id;

import history.HistoryManager;

import g7.r_2;

import r7.a_2;

import s7.i_2;

import wave.WaveHelper;

/**
 * The start/stop toggle, run through the permission request. The button's selected state, set by
 * begin/stopRecording, decides the direction.
 */
final class RecordToggleAction extends i_2 implements a_2 {
    RecordToggleAction(View view, DecibelFragment fragment) {
        super(0);

        this.view = view;
        this.fragment = fragment;
    }

    public final void toggleRecording() {
        boolean shouldStart = false;
        if (!view.isSelected()) {
            shouldStart = true;
        }
        if (shouldStart) {
            // A timer still set means a session is running, so it is stopped before a new one
            // begins.
            if (DecibelFragment.getTimer(fragment) != null) {
                DecibelFragment.callStopRecording(this.fragment);
            }

            WaveHelper helper = DecibelFragment.getWaveHelper(fragment);
            // Starts the wave animation only if it is not already running.
            if (!helper.isRunning()) {
                helper = DecibelFragment.getWaveHelper(fragment);
                helper.start();
            }

            DecibelFragment.callBeginRecording(this.fragment);
            // 0 is View.VISIBLE; the stop branch uses 4, View.INVISIBLE.
            fragment.findCachedView(R$id.L)
                    .setVisibility(0);
        } else {
            DecibelFragment.callStopRecording(this.fragment);
            // History listeners are notified only after the recorder has stopped.
            HistoryManager.Companion.getInstance().notifyRecordStopped();
            fragment.findCachedView(R$id.L)
                    .setVisibility(4);
        }
    }

    @Override
    public Object invoke() {
        this.toggleRecording();
        return r_2.a;
    }


    private final View view;

    private final DecibelFragment fragment;
}
