package res;

import com.elmemex.measure.R;

/** Drawables under the names the screens use. */
public final class Drawables {
    public static final int otherToolsIcon = R.drawable.ic_other_tools;

    private Drawables() {
    }
}
