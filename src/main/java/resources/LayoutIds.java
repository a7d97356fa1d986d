package resources;

import com.elmemex.measure.R;

/** Layouts under the names the screens use. */
public final class LayoutIds {
    public static final int layout_activity_webview = R.layout.activity_webview;

    private LayoutIds() {
    }
}
