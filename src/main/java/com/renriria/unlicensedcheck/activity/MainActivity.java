/*
 * Entry screen that gates the app behind privacy consent and storage permissions. Until consent is
 * stored, a PrivacyDialog is shown whose links open bundled pages in WebActivity; agreeing stores
 * the flag and continues, and refusing closes the screen. Continuing makes the status bar
 * transparent, asks for the storage permissions on Lollipop and later, and posts a message delayed
 * by 3 s. Its handler opens PersonalActivity when isPermission is still true and consent is
 * stored. Only a refused permission answer clears isPermission, so that answer must arrive within
 * the delay to stop navigation.
 */
package com.renriria.unlicensedcheck.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.renriria.unlicensedcheck.view.PrivacyDialog;

public class MainActivity extends BaseActivity {

    /**
     * Request code sent with the storage permission request and matched when the answer comes
     * back.
     */
    private final static int CAMERA_CODE = 0x66;
    /**
     * Set to true in init; only a refused permission answer sets it to false, and nothing sets it
     * back afterwards.
     */
    private boolean isPermission;
    private String[] PERMISSION_PIC = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        isPermission = true;
        // The privacy dialog comes first until is_first_launch has been stored as true, which
        // happens only in onClickAgree.
        if (!PreferencesUtils.getBoolean(MainActivity.this, "is_first_launch")) {
            PrivacyDialog privacyDialog = new PrivacyDialog(MainActivity.this);
            privacyDialog.setUnderlineClickListener(new PrivacyDialog.UnderlineClickListener() {
                @Override
                public void onAgreementsClick() {
                    // Both links open WebActivity on a page bundled in assets, titled with the
                    // link text taken from resources.
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("url", "file:///android_asset/user_agreement.html");
                    intent.putExtra("title",
                            MainActivity.this.getResources().getString(R.string.user_agreements_link));
                    startActivity(intent);
                }

                @Override
                public void onPrivacyClick() {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("url", "file:///android_asset/privacy_policy.html");
                    intent.putExtra("title",
                            MainActivity.this.getResources().getString(R.string.privacy_policies_link));
                    startActivity(intent);
                }

                @Override
                public void onClickAgree(View v) {
                    // Saved before the delay starts, so the flag check in the handler passes on
                    // this same launch.
                    PreferencesUtils.putBoolean(MainActivity.this, "is_first_launch", true);
                    // Below Lollipop no window change and no permission request are made, yet the
                    // delayed step below still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        getPermission();
                    }
                    handler.sendEmptyMessageDelayed(0, 3000);
                }

                @Override
                public void onClickRefuse(View v) {
                    // The flag stays unset, so the dialog shows again on the next launch.
                    finish();
                }
            });
            privacyDialog.show();
        } else {
            // Returning users take the same steps as after agreeing, without the dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                getPermission();
            }
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    private void getPermission() {
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If both permissions are already granted, nothing is asked and isPermission keeps its
        // true value; if either one is missing, both are requested.
        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED || writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSION_PIC, CAMERA_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == CAMERA_CODE) {
            // Indices follow PERMISSION_PIC order: 0 is read, 1 is write. Refusing either one
            // blocks navigation, as does a cancelled request, which delivers no results.
            if (grantResults.length < 2
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                isPermission = false;
                showToast("没有权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Created during construction on the main thread, so messages are handled there; the content
     * of the message is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Needs both a permission answer that was not a refusal and stored consent; for
            // example, refusing write access within the 3 s leaves isPermission false, so a toast
            // shows and the screen stays.
            if (isPermission && PreferencesUtils.getBoolean(MainActivity.this, "is_first_launch")) {
                Intent intent = new Intent(context, PersonalActivity.class);
                // Brings an existing PersonalActivity to the front instead of stacking a second
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // Closing this screen keeps Back from returning to it.
                finish();
            } else {
                showToast("您没有权限！");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A screen left within the 3 s no longer moves on.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_main;
    }

}
