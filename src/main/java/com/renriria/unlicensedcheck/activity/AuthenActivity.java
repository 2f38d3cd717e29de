/*
 * Camera permission is requested through RxPermissions before CTIDLiveDetectActivity starts under
 * request code 103, and the outcome comes back in onActivityResult as a Bundle extra named
 * "result".
 */
package com.renriria.unlicensedcheck.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dravelin.CTID.facelivedetection.CTIDLiveDetectActivity;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows the name and ID number from the form and runs the face liveness capture. A passed capture
 * stores its picture as "head_img" (AuthenService sends it as authPic) and opens VideoActivity; a
 * failed one shows why and stays for another try.
 */
public class AuthenActivity extends BaseActivity {
    /**
     * Ties onActivityResult to the liveness request; results for any other request code are
     * ignored.
     */
    private static final int LIVE_CODE = 103;
    private TextView reasonTv;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_authen;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setTitle(R.string.authen_message);
        ((TextView) findViewById(R.id.authen_name_tv)).setText(getIntent().getStringExtra("username"));
        ((TextView) findViewById(R.id.authen_idnumber_tv)).setText(getIntent().getStringExtra("idNumber"));
        reasonTv = findViewById(R.id.authen_reason_tv);
    }

    // 开始人脸核验
    public void startListener(View view) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {
                        // Clears the previous failure reason before a new attempt.
                        reasonTv.setText("");
                        startActivityForResult(new Intent(context, CTIDLiveDetectActivity.class), LIVE_CODE);
                    } else {
                        showToast("相机权限被拒绝！");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that returns no result bundle, leaves the screen unchanged.
        if (requestCode != LIVE_CODE || resultCode != RESULT_OK || data == null
                || data.getBundleExtra("result") == null) {
            return;
        }
        Bundle result = data.getBundleExtra("result");
        if (result.getBoolean("check_pass")) {
            // The key "encryption" holds the picture bytes returned by the detector.
            byte[] picture = result.getByteArray("encryption");
            // NO_WRAP keeps the Base64 text on one line; commit writes it synchronously, before
            // VideoActivity starts.
            PreferencesUtils.putString(context, "head_img", Base64.encodeToString(picture, Base64.NO_WRAP));
            startActivity(new Intent(context, VideoActivity.class));
            // Finishing here leaves VideoActivity in place of this screen on the back stack.
            finish();
        } else {
            reasonTv.setText(badReason(result.getString("mBadReason")));
        }
    }

    /**
     * Maps the detector's mBadReason codes to messages; any other code, or null, gets the general
     * failure text.
     */
    private String badReason(String code) {
        if ("001".equals(code)) {
            return "未检测到人脸，请重新核验";
        } else if ("002".equals(code)) {
            return "检测到多张人脸，请重新核验";
        } else if ("003".equals(code)) {
            return "活体检测失败，请重新核验";
        } else if ("004".equals(code)) {
            return "未获取到照片，请重新核验";
        } else if ("008".equals(code)) {
            return "检测超时，请重新核验";
        }
        return "核验未通过，请重新核验";
    }
}
