/*
 * Runs a sound-level test screen: a toggle button starts a recording into a new file in the app's
 * files directory, a Timer samples the recorder every 100 ms through DecibelSampleTask, and the
 * minimum, maximum and average readings are shown as they change. Stopping cancels the timer,
 * stops the recorder, measures the file's length with a MediaPlayer and, if it is at least 500 ms
 * long, saves a DecibelInfo entry through HistoryManager. The public static helpers give
 * DecibelSampleTask and RecordToggleAction access to private state and actions. Views are found
 * through findCachedView, which caches them until the view is destroyed.
 */
package com.ixravo.module_decibel.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixravo.module_decibel.R;
import com.ixravo.module_decibel.view.WaveViewDouble;
import com.elmemex.base.baseclass.BaseFragment;

import record.DecibelInfo;
import record.DecibelLevels;
import record.DecibelRecorder;

import history.HistoryManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import wave.WaveHelper;

import ad.AdLoader;

import permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import kotlin.jvm.internal.Ref.IntRef;

import prefs.PreferenceStore;
import util.ToastUtils;

public final class DecibelFragment extends BaseFragment {

    private DecibelRecorder recorder;
    /**
     * Float.MIN_VALUE for maximum and average and Float.MAX_VALUE for minimum mark "no reading
     * yet"; the setters skip the display while a field holds its marker, and the first real sample
     * beats either marker in the comparisons.
     */
    private float maxDecibel = Float.MIN_VALUE;
    private float minDecibel = Float.MAX_VALUE;
    private float avgDecibel = Float.MIN_VALUE;
    private WaveHelper waveHelper;
    private AdLoader adView;
    private Timer timer;
    /**
     * View lookups keyed by id; cleared in onDestroyView so a recreated view is searched afresh.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * The files directory is resolved by FilesDirSupplier on first use and reused afterwards.
     */
    private final Lazy<File> filesDirLazy = LazyKt.lazy(FilesDirSupplier.INSTANCE);

    private final File getRecordFile() {
        return filesDirLazy.getValue();
    }

    {
        // Readings are shown with exactly one decimal place, e.g. 65 as 65.0.
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    @Override
    public void onDestroyView() {
        // Stops any recording before the view goes away, while the toggle button can still be
        // found and reset.
        this.stopRecording();
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.g;
    }

    private final void beginRecording() {
        try {
            timer = new Timer();
            ((TextView) findCachedView(R.id.I)).setSelected(true);
            ((TextView) findCachedView(R.id.I)).setText("关闭测试");
            // Resets the statistics to their markers so a new test is not compared against the
            // previous test's values.
            setMaxDecibel(Float.MIN_VALUE);
            setMinDecibel(Float.MAX_VALUE);
            setAverageDecibel(Float.MIN_VALUE);
            // The file is named after the current time in milliseconds; while a file of that name
            // exists, a bracketed counter is appended to the name.
            String fileName = String.valueOf(System.currentTimeMillis());
            File file = new File(getRecordFile(), fileName);
            int suffix = 0;
            while (file.exists()) {
                suffix++;
                fileName = fileName + "(" + suffix + ")";
                file = new File(getRecordFile(), fileName);
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            DecibelRecorder newRecorder = new DecibelRecorder(file);
            recorder = newRecorder;
            // If the recorder cannot start, stopRecording resets the button and clears the
            // recorder, then a toast reports the failure.
            if (!newRecorder.start()) {
                stopRecording();
                ToastUtils.getInstance(requireContext()).show("录音失败");
                return;
            }
            // Sample counter shared by every tick of this recording; it starts at 0 and the task
            // uses it both to skip early samples and to average.
            IntRef count = new IntRef();
            Timer currentTimer = timer;
            if (currentTimer != null) {
                // First sample after 100 ms, then one every 100 ms until the timer is cancelled.
                currentTimer.schedule(new DecibelSampleTask(newRecorder, this, count), 100L, 100L);
            }
        } catch (IOException e) {
            // The IOException from createNewFile leaves this method unwrapped through rethrow.
            throw rethrow(e);
        }
    }

    private final void stopRecording() {
        // Cancelling the timer first stops further ticks from sampling a recorder that is being
        // stopped.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (recorder != null) {
            recorder.stop();
        }
        ((TextView) findCachedView(R.id.I))
                .setSelected(false);
        ((TextView) findCachedView(R.id.I)).setText("开始测试");
        // The field is cleared before the save path runs, so later calls find no recorder; the
        // local reference keeps the file for saving.
        DecibelRecorder currentRecorder = recorder;
        recorder = null;
        if (currentRecorder == null) return;
        File file = currentRecorder.getFile();
        if (file == null) return;
        // Without a description for the average level, the recording is not saved.
        String des = DecibelLevels.describe(avgDecibel);
        if (des == null) return;
        // The player is used only to read the duration; it is released in the error listener, in
        // the prepared listener, and on an exception.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepareAsync();
            // A recording that cannot be prepared releases its player and is not saved.
            player.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                return true;
            });
            player.setOnPreparedListener(mp -> {
                int duration = mp.getDuration();
                mp.release();
                // Recordings shorter than 500 ms are not saved.
                if (duration < 500) return;
                HistoryManager target = HistoryManager.Companion.getInstance();
                // The start time is worked back from the end: saving at time T with a 3000 ms file
                // gives T - 3000. The remark number is the history count plus one, so with 4 saved
                // entries it ends in 5.
                target.insert(new DecibelInfo(
                        minDecibel,
                        maxDecibel,
                        avgDecibel,
                        file.getAbsolutePath(),
                        des,
                        "备注" + (HistoryManager.Companion.getInstance().getCount() + 1),
                        System.currentTimeMillis() - duration,
                        duration
                ));
            });
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    private final void setAverageDecibel(float avgDecibel) {
        this.avgDecibel = avgDecibel;
        // The field is always stored, but the text changes only when the fragment is attached and
        // the value is not the marker.
        if (!isAdded() || avgDecibel == Float.MIN_VALUE) return;
        ((TextView) findCachedView(R.id.c)).setText(numberFormat.format(avgDecibel) + "dB");
    }

    /**
     * Static bridge so DecibelSampleTask can set the private average.
     */
    public static final void updateAverageDecibel(DecibelFragment fragment, float avgDecibel) {
        fragment.setAverageDecibel(avgDecibel);
    }

    private final void setMaxDecibel(float maxDecibel) {
        this.maxDecibel = maxDecibel;
        if (!isAdded() || maxDecibel == Float.MIN_VALUE) return;
        ((TextView) findCachedView(R.id.u)).setText(numberFormat.format(maxDecibel) + "dB");
    }

    public static final void updateMaxDecibel(DecibelFragment fragment, float maxDecibel) {
        fragment.setMaxDecibel(maxDecibel);
    }

    private final void setMinDecibel(float minDecibel) {
        this.minDecibel = minDecibel;
        if (!isAdded() || minDecibel == Float.MAX_VALUE) return;
        ((TextView) findCachedView(R.id.v)).setText(numberFormat.format(minDecibel) + "dB");
    }

    public static final void updateMinDecibel(DecibelFragment fragment, float minDecibel) {
        fragment.setMinDecibel(minDecibel);
    }

    private final void showNoticeDialog() {
        // The dialog cannot be closed by back or an outside touch; only a click on the R.id.t view
        // dismisses it.
        View noticeView = LayoutInflater.from(getContext()).inflate(R.layout.c, null);
        AlertDialog noticeDialog = new AlertDialog.Builder(getContext())
                .setView(noticeView)
                .setCancelable(false)
                .show();
        Window window = noticeDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.c);
        }
        noticeView.findViewById(R.id.t).setOnClickListener(v -> {
            noticeDialog.dismiss();
        });
    }

    public final void bindClickListeners() {
        ((ImageView) findCachedView(R.id.a)).setOnClickListener(v -> {
            showNoticeDialog();
        });
        ((TextView) findCachedView(R.id.I)).setOnClickListener(v -> {
            Context context = getContext();
            if (context != null) {
                // The record button goes through a permission request for RECORD_AUDIO, with a
                // RecordToggleAction handed to PermissionHelper as the action to run.
                PermissionHelper.INSTANCE.request(context,
                        "我们将向您申请录音权限，该功能需要调用麦克风采集当前场景内的声音",
                        new String[]{"android.permission.RECORD_AUDIO"}, new RecordToggleAction(v, this));
            }
        });
    }


    @Override
    protected void onViewReady() {
        // Both wave borders are 1 dp wide, converted to pixels for this screen.
        waveHelper = new WaveHelper((WaveViewDouble) findCachedView(R.id.N));
        ((WaveViewDouble) findCachedView(R.id.N)).setFirstWaveBorder(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                Color.parseColor("#28C57C"));
        ((WaveViewDouble) findCachedView(R.id.N)).setSecondWaveBorder(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),
                Color.parseColor("#28C57C"));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A recreated view gets a new loader; the one of the old view is released first.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdLoader.Builder(activity, "list_page")
                    .setBannerContainer((FrameLayout) findCachedView(R.id.d))
                    .setAdContainer((FrameLayout) findCachedView(R.id.r))
                    .build();
            if (adView != null) {
                adView.load();
            }
        }
        bindClickListeners();
    }

    public static final WaveHelper getWaveHelper(DecibelFragment fragment) {
        return fragment.waveHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume: the ad containers are hidden when the stored isvip flag is true
        // and shown otherwise.
        if (PreferenceStore.getInstance().getBoolean("isvip",false)) {
            hideViews(
                    findCachedView(R.id.r),
                    findCachedView(R.id.d));
        } else {
            showViews(
                    findCachedView(R.id.r),
                    findCachedView(R.id.d));
        }
    }



    @Override
    public void onDestroy() {
        // Stops the wave animation and releases the ad loader when the fragment itself is
        // destroyed; waveHelper is created in onViewReady.
        waveHelper.cancel();
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    public static final float getAvgDecibel(DecibelFragment fragment) {
        return fragment.avgDecibel;
    }

    public static final float getMaxDecibel(DecibelFragment fragment) {
        return fragment.maxDecibel;
    }

    public static final float getMinDecibel(DecibelFragment fragment) {
        return fragment.minDecibel;
    }

    public static final NumberFormat getNumberFormat(DecibelFragment fragment) {
        return fragment.numberFormat;
    }

    /**
     * Bridges that let RecordToggleAction start and stop a recording and check whether a timer is
     * active.
     */
    public static final void callBeginRecording(DecibelFragment fragment) {
        fragment.beginRecording();
    }

    public static final void callStopRecording(DecibelFragment fragment) {
        fragment.stopRecording();
    }

    public static final Timer getTimer(DecibelFragment fragment) {
        return fragment.timer;
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public View findCachedView(int id) {
        // Returns the cached view, or searches the root view and caches a hit; with no root view
        // or no such id it returns null and caches nothing.
        View v = viewCache.get(id);
        if (v == null) {
            View root = getView();
            v = root == null ? null : root.findViewById(id);
            if (v != null) {
                viewCache.put(id, v);
            }
        }
        return v;
    }

    // Rethrows the checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the throw compile without declaring the checked type; the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
