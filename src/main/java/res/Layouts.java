/*
 * Aliases for layout resources, each field holding an R.layout value: the two base layouts and
 * four others reached through these names.
 */
package res;

import com.elmemex.measure.R;

/** Layouts under the names the screens use. */
public final class Layouts {
    public static final int activity_base = R.layout.activity_base;
    public static final int fragment_base = R.layout.fragment_base;
    public static final int activityRulerHome = R.layout.activity_ruler_home;
    public static final int activityOtherTools = R.layout.activity_other_tools;
    public static final int activitySound = R.layout.activity_sound;
    public static final int fragmentTools = R.layout.fragment_tools;

    private Layouts() {
    }
}
