/*
 * Builds its view in code, a spinner and a message in a row, and sets it as the content in the
 * constructor, so setMessage can change the text at any time. The show and dismiss wrappers check
 * isShowing first, so a repeated call does nothing.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmemex.measure.R;

/** A spinner with a line of text, shown while the screen waits. */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not dp, so they look smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(R.string.loading);
        messageView.setPadding(32, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setLoadingCancelable(boolean cancelable) {
        // Back-key cancel and outside-tap cancel are always set together.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public boolean isLoadingShowing() {
        return isShowing();
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
