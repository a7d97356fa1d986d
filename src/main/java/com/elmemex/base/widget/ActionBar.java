/*
 * Builds its views in code in the constructor. They are a back text that calls the host Activity's
 * onBackPressed, a centred title, and on the right a text button and an icon button. Both
 * right-hand buttons stay hidden until their setter gives them content and a listener and makes
 * them visible. The setters only change text, icon, listener and visibility.
 */
package com.elmemex.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The title bar: a back control on the left, the title in the centre, a button on the right. */
public class ActionBar extends RelativeLayout {
    private final TextView back;
    private final TextView center;
    private final ImageView button;
    private final TextView buttonText;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 48dp to pixels: at density 3 this is 144 px. It is the bar's minimum height and
        // also the icon button's width and height.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        back = addText("返回", RelativeLayout.ALIGN_PARENT_START);
        // The bar's context must be an Activity, because the click casts it to one.
        back.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        center = addText("", RelativeLayout.CENTER_IN_PARENT);
        center.setTextSize(18);
        buttonText = addText("", RelativeLayout.ALIGN_PARENT_END);
        buttonText.setVisibility(GONE);
        button = new ImageView(context);
        LayoutParams params = new LayoutParams(height, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Pads a quarter of the height on each side, so at 144 px the icon draws in the middle 72
        // px.
        button.setPadding(height / 4, height / 4, height / 4, height / 4);
        button.setVisibility(GONE);
        addView(button, params);
    }

    private TextView addText(String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Uses raw pixels, not dp.
        view.setPadding(24, 0, 24, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setCenterText(int textRes) {
        center.setText(textRes);
    }

    public void setCenterText(String text) {
        center.setText(text);
    }

    public void setBackEnabled(boolean enabled) {
        back.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setButton(int icon, View.OnClickListener clickListener) {
        button.setImageResource(icon);
        button.setOnClickListener(clickListener);
        button.setVisibility(VISIBLE);
    }

    public void setButtonText(CharSequence text, View.OnClickListener clickListener) {
        buttonText.setText(text);
        buttonText.setOnClickListener(clickListener);
        buttonText.setVisibility(VISIBLE);
    }
}
