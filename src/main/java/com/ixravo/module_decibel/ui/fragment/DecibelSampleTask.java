/*
 * Timer task that reads the recorder's current decibel value on each tick and passes finite
 * readings to the fragment's UI thread. There, the shared counter is advanced, the first two
 * samples are ignored, and the rest update the live reading, the column view, the minimum, the
 * maximum and a running average.
 */
package com.ixravo.module_decibel.ui.fragment;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.ixravo.module_decibel.R;
import com.ixravo.module_decibel.view.ColumnarDecibel;

import record.DecibelRecorder;

import java.util.TimerTask;

import kotlin.jvm.internal.Ref.IntRef;

public final class DecibelSampleTask extends TimerTask {
    @Override
    public void run() {
        Float db = recorder.getDecibel();
        if (db == null) {
            return;
        }
        float value = db.floatValue();
        Log.i(fragment.getClass().getSimpleName(), "分贝值：" + value);
        // Infinite readings are logged but never shown or counted.
        if (value == Float.NEGATIVE_INFINITY || value == Float.POSITIVE_INFINITY) return;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateDecibel(count, fragment, value));
        }
    }

    private static final void updateDecibel(IntRef count, DecibelFragment fragment, float db) {
        // The counter changes only here, on the UI thread, so ticks do not race on it.
        int sampleCount = ++count.element;
        if (sampleCount <= 2) {
            return;
        }
        TextView textView = (TextView) fragment.findCachedView(R.id.j);
        if (textView != null) {
            textView.setText(DecibelFragment.getNumberFormat(fragment).format(db) + "dB");
        }
        ColumnarDecibel columnar = (ColumnarDecibel) fragment.findCachedView(R.id.k);
        if ((columnar != null)) {
            columnar.setDecibel(db);
        }

        if (db < DecibelFragment.getMinDecibel(fragment)) {
            DecibelFragment.updateMinDecibel(fragment, db);
        }
        if (db > DecibelFragment.getMaxDecibel(fragment)) {
            DecibelFragment.updateMaxDecibel(fragment, db);
        }

        // Running mean over the samples from the third on: with n = count - 2 used samples, avg =
        // (db + (n - 1) * old) / n. Readings of 60 then 70 give 60, then (70 + 60) / 2 = 65.
        DecibelFragment.updateAverageDecibel(fragment, (db + ((count.element - 3f) * DecibelFragment.getAvgDecibel(fragment))) / (count.element - 2f));
    }

    DecibelSampleTask(DecibelRecorder recorder, DecibelFragment fragment, IntRef count) {
        super();
        this.recorder = recorder;
        this.fragment = fragment;
        this.count = count;
    }


    private final DecibelRecorder recorder;

    private final DecibelFragment fragment;

    private final IntRef count;
}
