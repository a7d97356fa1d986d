/*
 * Checks membership state and the plan screen against stored login data, using the server and
 * waiting helpers inherited from ServerTestBase. The login flag and the user record are written
 * straight into PreferenceStore, and VipManager reads them back. The payment result comes from a
 * static switch on BillingClient, which the test turns on and then clears in a finally block.
 */
package com.elmemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.measure.R;
import com.elmemex.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import billing.BillingClient;
import prefs.PreferenceStore;
import vip.VipManager;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends ServerTestBase {

    /**
     * Stores the login flag and a user record as JSON with vip set to 1 and the given expiry time;
     * between calls only the flag and the expiry change.
     */
    private static void storeUser(boolean loggedIn, String viptime) {
        PreferenceStore.getInstance().putBoolean("islogin", loggedIn).putString("userbean",
                "{\"msg\":\"OK\",\"data\":{\"id\":3,\"vip\":1,\"viptime\":\"" + viptime + "\"}}");
    }

    /**
     * The list must have at least three children. The selected row's time text must be #FF9436 and
     * every other row's must be #3E3E3E.
     */
    private static void assertSelected(RecyclerView list, int selected) {
        for (int i = 0; i < 3; i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.tvTime);
            assertEquals(Color.parseColor(i == selected ? "#FF9436" : "#3E3E3E"), time.getCurrentTextColor());
        }
    }

    @Test
    public void payActivitySelectsOnePlanAndPaymentStaysUnpaid() {
        PreferenceStore.getInstance().putBoolean("islogin", true).putString("userbean", registerAndLogin("13800000006", "abc123"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView list = pay.findViewById(R.id.rv_vip);
        // The plan rows arrive later, and the checks below need all three laid out.
        await(() -> list.getChildCount() == 3);
        // With no tap yet the middle plan is selected; only the last row's icon is shown, and the
        // first row's is gone.
        assertSelected(list, 1);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.ivVipIcon).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivVipIcon).getVisibility());

        list.getChildAt(0).findViewById(R.id.llContainer).performClick();
        // Runs posted work due within 100 ms, so the new selection is redrawn before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSelected(list, 0);

        click(pay, R.id.tv_pay);
        awaitToast("支付未完成");
        assertFalse(VipManager.isVip(false));
        assertFalse(pay.isFinishing());

        // The switch is static, so the finally block clears it and a failed assertion cannot leave
        // later payments succeeding.
        BillingClient.setPaidForTest(true);
        try {
            click(pay, R.id.tv_pay);
            awaitToast("支付成功");
            assertTrue(VipManager.isVip(false));
            assertTrue(pay.isFinishing());
        } finally {
            BillingClient.setPaidForTest(false);
        }
    }

    @Test
    public void vipStateFollowsTheStoredLogin() {
        // A far-future expiry counts as membership and is returned exactly as stored.
        storeUser(true, "2099-01-01 00:00:00");
        assertTrue(VipManager.isVip(false));
        assertEquals("2099-01-01 00:00:00", VipManager.vipExpireTime());
        storeUser(true, "2000-01-01 00:00:00");
        // An expiry in the past is not membership.
        assertFalse(VipManager.isVip(true));
        storeUser(false, "2099-01-01 00:00:00");
        // When logged out, even a stored isvip flag does not make the user a member.
        PreferenceStore.getInstance().putBoolean("isvip", true);
        assertFalse(VipManager.isVip(false));
    }
}
