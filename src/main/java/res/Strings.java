/*
 * Aliases for string resources, each field holding an R.string value; noFlash refers to the
 * resource named K.
 */
package res;

import com.elmemex.measure.R;

/** Strings under the names the screens use. */
public final class Strings {
    public static final int otherToolsTitle = R.string.other_tools_title;
    public static final int gpsDisabledTip = R.string.gps_disabled_tip;
    public static final int soundTitle = R.string.sound_title;
    public static final int decibel = R.string.decibel;
    public static final int noFlash = R.string.K;

    private Strings() {
    }
}
