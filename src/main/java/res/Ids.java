/*
 * Maps the view-id names the screens use to the R.id values of this module. Each field just holds
 * the matching R value, so renaming an id in a layout means changing the line here too. Field
 * names mix snake_case and camelCase. Several fields point at an id with a different name, so
 * search for the R name, not the field name, when tracing a view.
 */
package res;

import com.elmemex.measure.R;

/** View ids under the names the screens use. */
public final class Ids {
    /**
     * The field name differs from the id it holds, fl_content.
     */
    public static final int content_container = R.id.fl_content;
    /**
     * The field name differs from the id it holds, actionbar.
     */
    public static final int action_bar = R.id.actionbar;
    public static final int rulerItem = R.id.rulerItem;
    public static final int cycleRulerItem = R.id.cycleRulerItem;
    public static final int flashlightItem = R.id.flashlightItem;
    public static final int soundItem = R.id.soundItem;
    public static final int compassItem = R.id.compassItem;
    public static final int horizontalItem = R.id.horizontalItem;
    public static final int distanceItem = R.id.distanceItem;
    public static final int handleItem = R.id.handleItem;
    public static final int checkVersion = R.id.checkVersion;
    public static final int aboutUs = R.id.aboutUs;
    public static final int feedback = R.id.feedback;
    public static final int locationTool = R.id.locationTool;
    public static final int otherTool = R.id.otherTool;
    public static final int ll_native_ad = R.id.ll_native_ad;
    public static final int bannerAd = R.id.bannerAd;
    public static final int frameLayout = R.id.frameLayout;
    public static final int decibelText = R.id.decibelText;
    public static final int soundDisc = R.id.soundDisc;
    public static final int rulerLayout = R.id.rulerLayout;
    public static final int cycleRulerIcon = R.id.cycleRulerIcon;
    public static final int flashIcon = R.id.flashIcon;
    public static final int soundIcon = R.id.soundIcon;
    public static final int compassIcon = R.id.compassIcon;
    public static final int horizontalIcon = R.id.horizontalIcon;
    public static final int rangingLayout = R.id.rangingLayout;
    public static final int handleIcon = R.id.handleIcon;
    public static final int mirrorIcon = R.id.mirrorIcon;
    public static final int vipText = R.id.vipText;
    public static final int vipIcon = R.id.vipIcon;

    private Ids() {
    }
}
