/*
 * Builds a consent dialog that cannot be cancelled, with its body text assembled from five string
 * resources and the two link pieces wrapped in clickable spans. Taps on either link or either
 * button are forwarded to one optional listener, which can be set after construction. The two
 * buttons dismiss the dialog before forwarding. With no listener set, a link tap does nothing and
 * a button tap only dismisses.
 */
package com.renriria.unlicensedcheck.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;

/**
 * 隐私政策弹窗：正文里的《用户协议》《隐私政策》带下划线可点击，同意或拒绝后关闭。
 */
public class PrivacyDialog extends Dialog {

    /**
     * Read at tap time, not at construction, so a listener set after the constructor still gets
     * every tap; null makes link taps no-ops and button taps dismiss-only.
     */
    private UnderlineClickListener underlineClickListener;

    public PrivacyDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps cannot close it, so the two buttons are the only way out.
        setCancelable(false);

        TextView contentTv = findViewById(R.id.privacy_content_tv);
        // The order of appends matters: start text, agreements link, joiner, policy link, end
        // text. Each span's range comes from the builder's length at the moment of its append.
        SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.privacy_dialog_start));
        appendLink(text, context.getString(R.string.user_agreements_link), true);
        text.append(context.getString(R.string.privacy_dialog_and));
        appendLink(text, context.getString(R.string.privacy_policies_link), false);
        text.append(context.getString(R.string.privacy_dialog_end));
        contentTv.setText(text);
        // Without LinkMovementMethod the TextView would draw the spans but never deliver clicks to
        // them.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacy_agree_btn).setOnClickListener(v -> {
            // Dismissed first, so the callback can start another screen or finish the activity
            // with the dialog already gone.
            dismiss();
            if (underlineClickListener != null) {
                underlineClickListener.onClickAgree(v);
            }
        });
        findViewById(R.id.privacy_refuse_btn).setOnClickListener(v -> {
            dismiss();
            if (underlineClickListener != null) {
                underlineClickListener.onClickRefuse(v);
            }
        });
    }

    // 追加一段带下划线的链接文字，点击时回调对应的方法
    private void appendLink(SpannableStringBuilder text, String link, final boolean agreements) {
        // The span runs from the length before the append to the length after it; for example, a
        // 10-character prefix and a 6-character link give the range [10, 16). EXCLUSIVE_EXCLUSIVE
        // keeps text appended at its ends from extending the span.
        int start = text.length();
        text.append(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (underlineClickListener == null) {
                    return;
                }
                // The flag chosen at append time picks the callback: true for the agreements link,
                // false for the policy link.
                if (agreements) {
                    underlineClickListener.onAgreementsClick();
                } else {
                    underlineClickListener.onPrivacyClick();
                }
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setUnderlineClickListener(UnderlineClickListener underlineClickListener) {
        this.underlineClickListener = underlineClickListener;
    }

    /**
     * Two link callbacks with no arguments, and two button callbacks that receive the tapped
     * button view.
     */
    public interface UnderlineClickListener {
        void onAgreementsClick();

        void onPrivacyClick();

        void onClickAgree(View v);

        void onClickRefuse(View v);
    }
}
