package vip;

import com.elmemex.bean.UserBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

import prefs.PreferenceStore;
import utils.JsonUtils;

/**
 * The user's VIP state (vip.VipChecker and i4.VipStatus are this class), read from the stored
 * login: a logged-in user is VIP when a purchase set "isvip" or the server's user bean holds a
 * VIP level that has not expired (13 is lifetime).
 */
public final class VipManager {
    private VipManager() {
    }

    /** The flag the callers pass (true at the gated tools) has no use that the code shows: it changes nothing. */
    public static boolean isVip(boolean flag) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        UserBean.Data data = userData();
        return prefs.getBoolean("islogin", false) && (prefs.getBoolean("isvip", false)
                || data != null && (data.getVip() == 13 || data.getVip() > 0 && isFuture(data.getViptime())));
    }

    /** The VIP end of the stored user bean ("yyyy-MM-dd HH:mm:ss"), "" when there is none. */
    public static String vipExpireTime() {
        UserBean.Data data = userData();
        return data == null || data.getViptime() == null ? "" : data.getViptime();
    }

    private static UserBean.Data userData() {
        try {
            UserBean bean = JsonUtils.fromJson(PreferenceStore.getInstance().getString("userbean"), UserBean.class);
            return bean == null ? null : bean.getData();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isFuture(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
