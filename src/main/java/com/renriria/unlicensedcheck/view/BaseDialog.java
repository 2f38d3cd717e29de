/*
 * A dialog whose theme and content layout are both passed to the constructor and applied in that
 * order.
 */
package com.renriria.unlicensedcheck.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框：以给定的样式显示给定的布局
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int styleRes, int layoutRes) {
        super(context, styleRes);
        setContentView(layoutRes);
    }
}
