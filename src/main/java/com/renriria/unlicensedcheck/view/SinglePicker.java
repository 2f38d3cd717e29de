/*
 * Builds a fresh bottom-anchored dialog on each show(), holding cancel and confirm buttons, an
 * optional header view, an optional search box and a NumberPicker wheel. The setters only store
 * options, so they must be called before show() to take effect. The shown list maps each wheel
 * position to an index in the full item list. filter() rebuilds that list and the wheel together,
 * and the confirm button translates the wheel value back through it.
 */
package com.renriria.unlicensedcheck.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog that picks one item of a list on a wheel. Items are shown by toString(). The
 * search box narrows the wheel to the items whose text contains what was typed; confirming hands
 * back the item's index in the full list, or -1 and null when nothing matches.
 */
public class SinglePicker<T> {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final Activity activity;
    private final List<T> items;
    /**
     * Maps a wheel position to an item index: shown.get(p) is the index in items of the p-th
     * displayed entry. It is empty when the filter matches nothing.
     */
    private final List<Integer> shown = new ArrayList<>();
    private boolean canceledOnTouchOutside;
    private boolean showSearch;
    /**
     * An index into the full list, applied in show() only when it is in range and only right after
     * the unfiltered fill.
     */
    private int selectedIndex;
    private boolean cycleDisable;
    private View headerView;
    private OnItemPickListener<T> onItemPickListener;
    /**
     * Created in show() before filter() first runs; filter() dereferences it.
     */
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnItemPickListener(OnItemPickListener<T> onItemPickListener) {
        this.onItemPickListener = onItemPickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancelBtn = new Button(activity);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        Button okBtn = new Button(activity);
        okBtn.setText("确定");
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (onItemPickListener != null) {
                // An empty shown list means the wheel holds only the blank entry, so -1 and null
                // are reported instead of reading the wheel.
                if (shown.isEmpty()) {
                    onItemPickListener.onItemPicked(-1, null);
                } else {
                    // The wheel value is a position among the filtered entries. For example, with
                    // items [a, ab, b] and key "b", shown is [1, 2], so wheel value 1 maps to
                    // index 2 and item "b".
                    int index = shown.get(wheel.getValue());
                    onItemPickListener.onItemPicked(index, items.get(index));
                }
            }
        });
        // Zero width with weight 1 splits the button row evenly between the two buttons.
        buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        if (headerView != null) {
            layout.addView(headerView);
        }
        if (showSearch) {
            EditText searchEdt = new EditText(activity);
            searchEdt.setHint("搜索");
            searchEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so a query of only spaces becomes empty and lists every item.
                    filter(s.toString().trim());
                }
            });
            layout.addView(searchEdt);
        }
        wheel = new NumberPicker(activity);
        // Keeps the wheel's inner text field from taking focus, so values cannot be typed into it.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel);
        // An empty key lists every item, so wheel positions equal item indexes here, which lets
        // setValue take selectedIndex directly.
        filter("");
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            wheel.setValue(selectedIndex);
        }

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Anchored to the bottom of the screen and stretched to full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Shows on the wheel the items whose text contains key (all of them when key is empty). */
    private void filter(String key) {
        shown.clear();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // String.valueOf turns a null item into "null", which is then matched and shown as
            // that text.
            String name = String.valueOf(items.get(i));
            if (name.contains(key)) {
                shown.add(i);
                names.add(name);
            }
        }
        // INVISIBLE rather than GONE, so the wheel keeps its space in the dialog when nothing
        // matches.
        wheel.setVisibility(shown.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // The range 0..size-1 needs at least one displayed value, so a single blank entry fills an
        // empty match list; confirm still reports -1 because shown stays empty.
        if (names.isEmpty()) {
            names.add("");
        }
        // The old values are cleared first so they never have to fit the new range while min and
        // max are being changed.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.size() - 1);
        wheel.setDisplayedValues(names.toArray(new String[0]));
        // Each filter returns to the first match, so a previous position never points past a
        // shorter list.
        wheel.setValue(0);
        // Applied again after each range change; cycleDisable true stops the wheel from looping
        // from the last entry back to the first.
        wheel.setWrapSelectorWheel(!cycleDisable);
    }
}
