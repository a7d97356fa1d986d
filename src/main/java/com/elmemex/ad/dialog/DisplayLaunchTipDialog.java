/*
 * Shows a non-cancelable consent dialog whose body links to the service agreement and privacy
 * policy, and reports the user's yes or no to a LaunchTipListener. onAttach stores the context and
 * sets the frameless style. onCreateView then inflates the layout, wires both buttons to onClick
 * and builds the linked body text. Each link opens WebViewActivity with a type_key extra that
 * tells the two pages apart.
 */
package com.elmemex.ad.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elmemex.ad.R;
import com.elmemex.ui.activity.WebViewActivity;

import util.LogUtils;

public class DisplayLaunchTipDialog extends DialogFragment implements View.OnClickListener {
    private LaunchTipListener listener;
    private Context context;

    /**
     * Each bracketed title gets a ClickableSpan and a color span over its whole length before
     * being appended, so the spans travel with it into the builder.
     */
    private void setupAgreementText(TextView textView) {
        SpannableStringBuilder  spannableStringBuilder = new SpannableStringBuilder();
        SpannableString service = new SpannableString("《用户服务协议》");
        SpannableString privacy = new SpannableString("《隐私政策》");
        service.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LogUtils.INSTANCE.log("点击了服务");
                Intent intent = new Intent(context, WebViewActivity.class);
                // Here 0 marks the service agreement; the privacy handler below sends 1.
                intent.putExtra("type_key",0);
                startActivity(intent);
            }
        },0,service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LogUtils.INSTANCE.log("点击了隐私");
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type_key",1);
                startActivity(intent);
            }
        },0,privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        service.setSpan(new ForegroundColorSpan(Color.parseColor("#0E67FF")), 0,service.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setSpan(new ForegroundColorSpan(Color.parseColor("#0E67FF")), 0,privacy.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder
                .append("\t\t\t\t\n请您在使用前仔细阅读并同意")
                .append(service)
                .append("和")
                .append(privacy)
                .append("。");
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans, so
        // the titles would be colored but inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface LaunchTipListener {
        void onAgree();

        void onRefuse();
    }

    public void setListener(LaunchTipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The link handlers build their intents from this context, so it must be set before
        // onCreateView runs.
        this.context = context;
        // setStyle only takes effect before the dialog is created, which onAttach precedes.
        setStyle(STYLE_NO_FRAME, R.style.FullDialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_dialog_launch_no) {
            // Neither branch dismisses the dialog; that is left to the listener.
            listener.onRefuse();
        } else if (id == R.id.tv_dialog_launch_yes) {
            listener.onAgree();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_display_launch_tip, container, false);
        // Back presses and outside taps cannot close the dialog, so the user has to pick a button.
        setCancelable(false);
        TextView tvNo = inflate.findViewById(R.id.tv_dialog_launch_no);
        TextView tvYes = inflate.findViewById(R.id.tv_dialog_launch_yes);
        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);
        setupAgreementText(inflate.findViewById(R.id.tv_dialog_launch_body));
        return inflate;
    }
}
