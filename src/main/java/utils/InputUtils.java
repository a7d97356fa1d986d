/*
 * For each view, asks the input method manager to hide the keyboard using that view's window
 * token.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputUtils {
    private InputUtils() {
    }

    /** Closes the soft keyboard of these views. */
    public static void hideSoftInput(View... views) {
        for (View view : views) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard however it was opened, not only when it was shown
            // implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
