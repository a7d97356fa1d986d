package resources;

import com.elmemex.measure.R;

/** View ids under the names the screens use. */
public final class ViewIds {
    public static final int container = R.id.container;

    private ViewIds() {
    }
}
