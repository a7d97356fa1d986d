package res;

import com.elmemex.measure.R;

/** Colours under the names the screens use. */
public final class Colors {
    public static final int status_bar_color = R.color.colorPrimary;

    private Colors() {
    }
}
