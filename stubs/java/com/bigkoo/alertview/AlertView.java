// Stand-in for com.bigkoo.alertview.AlertView (the AlertView library, which no registry serves):
// an action sheet at the bottom of the screen, one button per item (destructive items first, then
// the others, numbered from 0 in that order) and a cancel button that chooses nothing.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the whole sheet in the constructor as a plain Dialog docked to the bottom, so show() only
 * displays it.
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    private final Dialog dialog;

    /**
     * The style argument is ignored, so every sheet is an action sheet, while the library also
     * offers a centred Alert style.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            layout.addView(text(context, title, 18));
        }
        if (msg != null) {
            layout.addView(text(context, msg, 14));
        }
        int position = 0;
        for (String[] items : new String[][] {destructive, others}) {
            if (items == null) {
                continue;
            }
            for (String item : items) {
                final int chosen = position++;
                Button button = new Button(context);
                button.setText(item);
                if (items == destructive) {
                    button.setTextColor(Color.RED);
                }
                button.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AlertView.this, chosen);
                    }
                });
                layout.addView(button);
            }
        }
        if (cancel != null) {
            Button cancelButton = new Button(context);
            cancelButton.setText(cancel);
            // Cancel here only dismisses, whereas the library also reports it to onItemClick with
            // position -1.
            cancelButton.setOnClickListener(v -> dialog.dismiss());
            layout.addView(cancelButton);
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        return tv;
    }

    public void show() {
        dialog.show();
    }
}
