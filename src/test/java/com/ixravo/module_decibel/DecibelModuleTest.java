/*
 * Runs the sound meter screens under Robolectric with a microphone whose amplitude the test sets,
 * then checks the readings, the saved history and the playback screen. A test starts with a tap on
 * the start button and a confirmation of its dialog, and the test then delivers the microphone
 * permission result itself. Readings arrive over real time, so the assertions poll through
 * waitFor. The duration a saved test records matches the media duration passed to startTest.
 * History rows are found by forcing a layout of the list and keeping the children that hold view
 * j.
 */
package com.ixravo.module_decibel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.module_decibel.ui.activity.DecibelActivity;
import com.ixravo.module_decibel.ui.activity.PlayRecordingActivity;
import com.ixravo.module_decibel.view.WaveViewDouble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import history.HistoryManager;
import record.DecibelInfo;

/**
 * Microphone replaces the MediaRecorder shadow for every test here, so each recorder reports the
 * amplitude the test sets; the qualifier gives a screen 1600 dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = DecibelModuleTest.Microphone.class)
public class DecibelModuleTest {

    /** The microphone: the recorder's amplitude is what the test sets. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Volatile, so a value written by the test thread is seen by any thread that polls the
         * recorder.
         */
        static volatile int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    /**
     * Runs up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 s in all, and stops
     * once the condition holds; the final assertion fails if it never did.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<View> rows(DecibelActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With no item animator, rows that are added or removed show up among the children at
        // once.
        list.setItemAnimator(null);
        // Measures and lays out the list by hand at 1000 × 3000 px, so it binds its rows without a
        // frame being drawn.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that contain view j count as rows; any others are skipped.
            if (list.getChildAt(i).findViewById(R.id.j) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static DecibelActivity open() {
        DecibelActivity activity = Robolectric.setupActivity(DecibelActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DecibelActivity startTest(int mediaDuration, boolean grant) {
        // Every data source reports mediaDuration ms, and the saved test records that value as its
        // duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(mediaDuration, 0));
        DecibelActivity activity = open();
        // Taps start and confirms the dialog it opens; the permission request comes after that.
        activity.findViewById(R.id.I).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // Delivers the result itself, using the request code of the last permission request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, perms,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void measureShowsLevelsAndSavesTheTestInTheHistory() throws Exception {
        // 20 · log10(1000) = 60 dB; in the same way, 10000 gives 80 dB below.
        Microphone.amplitude = 1000; // 60 dB
        DecibelActivity activity = startTest(1500, true);
        assertEquals("关闭测试", text(activity.getWindow().getDecorView(), R.id.I));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.L).getVisibility());
        // Half a second of animation must move the wave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((WaveViewDouble) activity.findViewById(R.id.N)).getWaveShiftRatio() > 0);
        waitFor(() -> text(activity.findViewById(R.id.decibel_fragment), R.id.c).equals("60.0dB"));
        Microphone.amplitude = 10000; // 80 dB
        waitFor(() -> text(activity.findViewById(R.id.decibel_fragment), R.id.u).equals("80.0dB"));
        View meter = activity.findViewById(R.id.decibel_fragment);
        // After readings of 60 dB and then 80 dB, j shows 80, v shows 60 and c shows a value
        // strictly between them.
        assertEquals("80.0dB", text(meter, R.id.j));
        assertEquals("60.0dB", text(meter, R.id.v));
        float avg = Float.parseFloat(text(meter, R.id.c).replace("dB", ""));
        assertTrue(avg > 60 && avg < 80);

        activity.findViewById(R.id.I).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始测试", text(meter, R.id.I));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.L).getVisibility());
        // The stopped test is the first stored entry, with the media duration and a file inside
        // the app's files directory.
        DecibelInfo saved = HistoryManager.Companion.getInstance().getAll().get(0);
        assertEquals(1500, saved.getDuration());
        assertTrue(saved.getPath().startsWith(activity.getFilesDir().getPath()));
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        // j shows the default remark, m shows the entry's description and l shows 1500 ms as 2s.
        assertEquals("备注1", text(rows.get(0), R.id.j));
        assertEquals(saved.getDescription(), text(rows.get(0), R.id.m));
        assertEquals("2s", text(rows.get(0), R.id.l));
        // leaving the page after the test was stopped saves it no second time
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.decibel_fragment)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the fragment after the stop leaves the count at one.
        assertEquals(1, HistoryManager.Companion.getInstance().getCount());
    }

    @Test
    public void testUnderHalfASecondIsNotSaved() throws Exception {
        Microphone.amplitude = 1000;
        // A 300 ms recording is not kept, unlike the 1500 ms one in the test above.
        DecibelActivity activity = startTest(300, true);
        waitFor(() -> text(activity.findViewById(R.id.decibel_fragment), R.id.c).equals("60.0dB"));
        activity.findViewById(R.id.I).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, HistoryManager.Companion.getInstance().getCount());
    }

    @Test
    public void deniedMicrophoneStartsNoTest() {
        DecibelActivity activity = startTest(1500, false);
        assertEquals("开始测试", text(activity.getWindow().getDecorView(), R.id.I));
        // The start button is neither relabelled nor selected.
        assertFalse(activity.findViewById(R.id.I).isSelected());
    }

    @Test
    public void infoIconShowsNoticeThatItsButtonCloses() {
        DecibelActivity activity = open();
        // Icon a opens a notice, and the notice's button t dismisses it.
        activity.findViewById(R.id.a).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.t).performClick();
        assertFalse(notice.isShowing());
    }

    private static DecibelInfo entry(String remark, long dateTime, String path) {
        // Every entry has the same levels of 50, 70 and 60, the same description and 2400; entries
        // differ only by remark, time and path.
        return new DecibelInfo(50f, 70f, 60f, path, "一般", remark, dateTime, 2400);
    }

    @Test
    public void historyListsNewestFirstRenamesDeletesAndClears() {
        HistoryManager history = HistoryManager.Companion.getInstance();
        // Entries are inserted oldest first, yet the list must show the newer one on top.
        history.insert(entry("old", 1000L, "/a"));
        history.insert(entry("new", 2000L, "/b"));
        DecibelActivity activity = open();
        List<View> rows = rows(activity);
        assertEquals("new", text(rows.get(0), R.id.j));
        assertEquals("old", text(rows.get(1), R.id.j));
        // Row view u shows the 70 level with one decimal.
        assertEquals("70.0", text(rows.get(0), R.id.u));

        rename(rows.get(1), "客厅");
        // An empty remark is ignored and the earlier one stays, but the dialog still closes.
        rename(rows(activity).get(1), "");
        assertEquals("客厅", text(rows(activity).get(1), R.id.j));
        // getAll returns entries in the same newest-first order as the rows.
        assertEquals("客厅", history.getAll().get(1).getRemark());

        rows(activity).get(0).performClick();
        // A tap on a row opens a menu dialog, and its delete item removes the newer entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteItem).performClick();
        assertEquals(1, rows(activity).size());
        assertEquals(1000L, history.getAll().get(0).getDateTime());

        // This confirmation is a framework AlertDialog, not the AppCompat one the start button
        // opens.
        activity.findViewById(R.id.clearAll).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity).size());
        assertEquals(0, history.getCount());
    }

    /**
     * Opens the row's menu, picks rename, types the remark into the edit dialog and confirms; the
     * edit dialog must close whatever was typed.
     */
    private static void rename(View row, String remark) {
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.renameItem).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.remarkInput)).setText(remark);
        edit.findViewById(R.id.confirm).performClick();
        assertFalse(edit.isShowing());
    }

    @Test
    public void entryButtonOpensPlayerThatPlaysAndPauses() {
        HistoryManager.Companion.getInstance().insert(entry("客厅", 1000L, "/rec/1"));
        // Only this path has media info, 2400 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rec/1"), new MediaInfo(2400, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player that is created, so the one the screen uses is the last in the
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DecibelActivity list = open();
        // The row's button o starts the player screen, and the player is built from that intent.
        rows(list).get(0).findViewById(R.id.o).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        PlayRecordingActivity play = Robolectric.buildActivity(PlayRecordingActivity.class, intent).setup().get();
        assertEquals("客厅", text(play.getWindow().getDecorView(), R.id.j));
        TextView button = play.findViewById(R.id.o);
        button.performClick();
        // Button o toggles: the first tap shows the pause label with the last player playing, and
        // the second restores the play label and stops it.
        assertEquals("暂停", button.getText().toString());
        assertTrue(players.get(players.size() - 1).isPlaying());
        button.performClick();
        assertEquals("播放", button.getText().toString());
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void recordingThatCannotBeOpenedIsNotPlayable() {
        // Builds the player's intent directly; no media info is registered for /missing in this
        // test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordingActivity.class)
                .putExtra("decibel_info", entry("x", 1L, "/missing"));
        PlayRecordingActivity play = Robolectric.buildActivity(PlayRecordingActivity.class, intent).setup().get();
        // A recording the player cannot open leaves the button disabled and shows a toast.
        assertFalse(play.findViewById(R.id.o).isEnabled());
        assertEquals("录音无法播放", ShadowToast.getTextOfLatestToast());
    }
}
