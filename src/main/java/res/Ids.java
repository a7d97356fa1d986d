package res;

import com.elmemex.measure.R;

/** View ids under the names the screens use. */
public final class Ids {
    public static final int content_container = R.id.fl_content;
    public static final int action_bar = R.id.actionbar;

    private Ids() {
    }
}
