/*
 * Shows PopupWindowView's row popup under an anchor button in a bare activity, then checks its
 * placement, its rows and the tap callback. The data are two parallel lists, and row i shows item
 * i of each, so the lists must be the same length.
 */
package com.elmemex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowViewTest {

    @Test
    public void showsRowsUnderAnchorAndReportsTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        // Lays the anchor out, so its position and height are known before the popup is placed.
        shadowOf(Looper.getMainLooper()).idle();

        // Java cannot create a generic array directly, so a raw array holds the labels and, in
        // parallel, their units.
        ArrayList<String>[] data = new ArrayList[] {
                new ArrayList<>(Arrays.asList("Length", "Area")), new ArrayList<>(Arrays.asList("cm", "m²"))};
        PopupWindowView popup = new PopupWindowView(activity, data, anchor, 0);
        // A one-element array lets the lambda record the tapped position; -1 means no tap yet.
        int[] tapped = {-1};
        popup.setListener(position -> tapped[0] = position);
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.getPopupWindow().isShowing());
        int[] anchorAt = new int[2], listAt = new int[2];
        anchor.getLocationOnScreen(anchorAt);
        popup.getPopupWindow().getContentView().getLocationOnScreen(listAt);
        // The popup's top edge must sit exactly on the anchor's bottom edge, with no gap.
        assertEquals(anchorAt[1] + anchor.getHeight(), listAt[1]);

        RecyclerView list = popup.getPopupWindow().getContentView().findViewById(R.id.m1);
        assertEquals(2, list.getChildCount());
        // Row 1 pairs the second label with the second unit.
        assertEquals("Area", ((TextView) list.getChildAt(1).findViewById(R.id.Q1)).getText().toString());
        assertEquals("m²", ((TextView) list.getChildAt(1).findViewById(R.id.v2)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
    }
}
