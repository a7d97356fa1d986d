/*
 * Reads one meta-data entry from the application's own manifest through PackageManager, using
 * GET_META_DATA.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppMetaUtils {
    private AppMetaUtils() {
    }

    /** The application's manifest meta-data value for key, "" when absent. */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so that case and a
            // missing key both give "". toString turns a numeric value into text, so an integer 5
            // becomes "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
