/*
 * Shared base for the app's screens. onCreate keeps the activity as context, calls
 * doBeforeSetContent, inflates the layout from getContentViewID (activity_main when it returns 0),
 * takes the shared RequestClient, builds a cancelable progress dialog with a transparent window,
 * and calls init last. The default init only wires the title bar, so a subclass that overrides
 * init must call super.init before it uses titleTv or the other bar views.
 */
package com.renriria.unlicensedcheck.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.util.PreferencesUtils;

public abstract class BaseActivity extends Activity {

    public Context context;

    public Dialog progressDialog;

    public TextView titleTv, leftTv, rightTv;
    public ImageView leftIv, leftIv2, rightIv;
    public LinearLayout leftLayout, rightLayout;

    public RequestClient requestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Hook that runs before any layout is set, for work that has to come before
        // setContentView.
        doBeforeSetContent();

        if (getContentViewID() != 0) {
            setContentView(getContentViewID());
        } else {
            setContentView(R.layout.activity_main);
        }
        requestClient = RequestClient.getRequestClient();

        progressDialog = new Dialog(BaseActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Runs last, so subclasses can rely on the layout, the dialog and the request client
        // already existing.
        init(savedInstanceState);
    }

    protected void doBeforeSetContent() {
    }

    protected abstract int getContentViewID();

    /**
     * titleTv stays null until setTitleBar has run from init.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleTv.setText(resId);
    }

    public void init(Bundle savedInstanceState) {
        // 初始化导航栏
        setTitleBar();
    }

    /**
     * Every layout in use must contain these ids, since leftIv and leftLayout are used without a
     * null check.
     */
    public void setTitleBar() {
        titleTv = findViewById(R.id.center_text);
        leftTv = findViewById(R.id.left_text);
        leftIv = findViewById(R.id.left_image);
        leftIv2 = findViewById(R.id.left_image2);
        leftLayout = findViewById(R.id.left_layout);
        rightIv = findViewById(R.id.right_image);
        rightTv = findViewById(R.id.right_text);
        rightLayout = findViewById(R.id.right_layout);

        leftIv.setVisibility(View.VISIBLE);
        leftIv.setImageResource(R.mipmap.back);

        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area simply closes the screen.
                finish();
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes empty strings instead of removing the keys; other keys such as resultSuccess and
     * head_img_id are left as they are.
     */
    public void clearData() {
        PreferencesUtils.putString(context, "name", "");
        PreferencesUtils.putString(context, "sex", "");
        PreferencesUtils.putString(context, "nation", "");
        PreferencesUtils.putString(context, "idnumber", "");
        PreferencesUtils.putString(context, "resultCode", "");
    }
}
