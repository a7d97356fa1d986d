/*
 * Stand-in for the page analytics (no analytics service is reachable here): the screens create one
 * per page and it records nothing.
 */
package tracker;

import android.content.Context;

public final class PageTracker {
    public PageTracker(Context context) {
    }
}
