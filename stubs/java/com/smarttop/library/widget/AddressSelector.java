// Stand-in for com.smarttop.library.widget.AddressSelector (the address selector library, which
// no registry serves): steps from province to city to county to street over its own address data
// (res/raw/smarttop_address.txt), one list per level, a tab per level to go back, and a close
// button. The last level chosen (or one without entries below it) ends the choice.
package com.smarttop.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarttop.library.R;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AddressSelector extends LinearLayout {

    public interface OnDialogCloseListener {
        void dialogclose();
    }

    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition);
    }

    private static final int LEVELS = 4;

    /** Each entry: code, parent code, name. */
    private final List<String[]> data = new ArrayList<>();
    private final String[][] chosen = new String[LEVELS][];
    private final int[] positions = new int[LEVELS];
    private final TextView[] tabs = new TextView[LEVELS];
    private final ListView listView;
    private List<String[]> shown = new ArrayList<>();
    private int level;
    private OnAddressSelectedListener addressSelectedListener;
    private OnDialogCloseListener dialogCloseListener;
    private onSelectorAreaPositionListener areaPositionListener;

    public AddressSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        readData();

        LinearLayout tabRow = new LinearLayout(context);
        for (int i = 0; i < LEVELS; i++) {
            final int level = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding(24, 24, 24, 24);
            tabs[i].setOnClickListener(v -> showLevel(level));
            tabRow.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setGravity(Gravity.CENTER);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> {
            if (dialogCloseListener != null) {
                dialogCloseListener.dialogclose();
            }
        });
        tabRow.addView(close);
        addView(tabRow);

        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) -> choose(position));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 800));
        showLevel(0);
    }

    private void readData() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.smarttop_address), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    data.add(line.split(",", 3));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String[]> children(String parentCode) {
        List<String[]> list = new ArrayList<>();
        for (String[] entry : data) {
            if (entry[1].equals(parentCode)) {
                list.add(entry);
            }
        }
        return list;
    }

    private void showLevel(int level) {
        if (level > 0 && chosen[level - 1] == null) {
            return;
        }
        this.level = level;
        shown = children(level == 0 ? "0" : chosen[level - 1][0]);
        List<String> names = new ArrayList<>();
        for (String[] entry : shown) {
            names.add(entry[2]);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < LEVELS; i++) {
            tabs[i].setText(i < level && chosen[i] != null ? chosen[i][2] : i == level ? "请选择" : "");
            tabs[i].setTextColor(i == level ? Color.RED : Color.DKGRAY);
        }
    }

    private void choose(int position) {
        chosen[level] = shown.get(position);
        positions[level] = position;
        for (int i = level + 1; i < LEVELS; i++) {
            chosen[i] = null;
            positions[i] = 0;
        }
        if (level + 1 < LEVELS && !children(chosen[level][0]).isEmpty()) {
            showLevel(level + 1);
            return;
        }
        if (areaPositionListener != null) {
            areaPositionListener.selectorAreaPosition(positions[0], positions[1], positions[2], positions[3]);
        }
        if (addressSelectedListener != null) {
            Province province = null;
            City city = null;
            County county = null;
            Street street = null;
            if (chosen[0] != null) {
                province = new Province();
                province.code = chosen[0][0];
                province.name = chosen[0][2];
            }
            if (chosen[1] != null) {
                city = new City();
                city.code = chosen[1][0];
                city.name = chosen[1][2];
            }
            if (chosen[2] != null) {
                county = new County();
                county.code = chosen[2][0];
                county.name = chosen[2][2];
            }
            if (chosen[3] != null) {
                street = new Street();
                street.code = chosen[3][0];
                street.name = chosen[3][2];
            }
            addressSelectedListener.onAddressSelected(province, city, county, street);
        }
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        addressSelectedListener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        dialogCloseListener = listener;
    }

    public void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        areaPositionListener = listener;
    }
}
