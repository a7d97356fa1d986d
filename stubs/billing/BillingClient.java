/*
 * Stand-in for the payment service (none can be reached here): every payment answers unpaid.
 * Only a test's own call to setPaidForTest(true) makes it answer paid.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {
    public interface PayListener {
        void onResult(boolean paid);
    }

    private static boolean paidForTest;

    private BillingClient() {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, String vipType, int money, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(paidForTest));
    }
}
