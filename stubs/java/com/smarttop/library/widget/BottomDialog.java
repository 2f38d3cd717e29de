// Stand-in for com.smarttop.library.widget.BottomDialog (the address selector library, which no
// registry serves): a dialog at the bottom of the screen holding an AddressSelector.
package com.smarttop.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class BottomDialog extends Dialog {

    private final AddressSelector selector;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        selector = new AddressSelector(context);
        setContentView(selector);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        selector.setOnAddressSelectedListener(listener);
    }

    public void setDialogDismisListener(AddressSelector.OnDialogCloseListener listener) {
        selector.setOnDialogCloseListener(listener);
    }

    public void setSelectorAreaPositionListener(AddressSelector.onSelectorAreaPositionListener listener) {
        selector.setOnSelectorAreaPositionListener(listener);
    }
}
