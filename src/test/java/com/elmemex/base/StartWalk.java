/*
 * Drives the real launch path under Robolectric with native graphics, so views draw into real
 * bitmaps. Each step passes the intent captured from the previous screen to start, which builds
 * the activity with that intent, runs setup and drains the main looper. save lays a view out at a
 * fixed 1080 by 1920 pixels and writes it as a PNG, so every image has the same size.
 */
package com.elmemex.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmemex.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: launches the launcher activity as the system does, walks
 * splash -> agreement (agree) -> main screen and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWalk {

    @Test
    public void walk() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in the app's package that answers MAIN/LAUNCHER, as a home
        // screen would; get(0) throws when none is declared.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = start(launch);
        save(activity, "1-splash");
        // Advances virtual time one second so the splash's scheduled hand-off runs before the next
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity = start(shadowOf(activity).getNextStartedActivity());
        save(activity, "2-agreement");
        // The dialog has its own window, so it is saved from its own decor view; the activity's
        // decor view does not contain it.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("launch_tip");
        save(dialog.requireDialog().getWindow().getDecorView(), "2-agreement-dialog");
        dialog.requireView().findViewById(R.id.tv_dialog_launch_yes).performClick();

        // Only the agree path is walked; whatever screen the agreement starts becomes the third
        // image, named by its class.
        activity = start(shadowOf(activity).getNextStartedActivity());
        save(activity, "3-" + activity.getClass().getSimpleName());
        System.out.println("start walk ended on " + activity.getClass().getName());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component, so the walk follows whatever the app
        // starts without naming the activities.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + type.getName());
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws Exception {
        int width = 1080, height = 1920;
        // EXACTLY specs force this size whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
