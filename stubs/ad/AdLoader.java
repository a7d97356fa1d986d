/*
 * Stand-in for the ad service (no ad network is reachable here): it keeps the containers the
 * screens hand it and shows no ad in them.
 */
package ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdLoader {
    private static boolean adsDisabled;
    private final ViewGroup bannerContainer;
    private final ViewGroup adContainer;

    private AdLoader(Builder builder) {
        bannerContainer = builder.bannerContainer;
        adContainer = builder.adContainer;
    }

    /** Called when the user no longer sees ads (VIP). */
    public static void disableAds() {
        adsDisabled = true;
    }

    /** No ad is served: the containers stay empty and take no room. */
    public void load() {
        for (ViewGroup container : new ViewGroup[]{bannerContainer, adContainer}) {
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(adsDisabled ? View.GONE : container.getVisibility());
            }
        }
    }

    public void destroy() {
        for (ViewGroup container : new ViewGroup[]{bannerContainer, adContainer}) {
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    public static final class Builder {
        private ViewGroup bannerContainer;
        private ViewGroup adContainer;

        public Builder(Context context, String placement) {
        }

        public Builder setBannerContainer(ViewGroup container) {
            bannerContainer = container;
            return this;
        }

        public Builder setAdContainer(ViewGroup container) {
            adContainer = container;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
