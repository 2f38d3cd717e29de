/*
 * Shows the outcome of an identity check from values kept in preferences. init reads resultSuccess
 * and passes it to showView. On success it fills name, sex and nation, a birth date cut from the
 * ID number, a photo fetched from the service and the serial number. On failure with a stored uuid
 * it clears the uuid and asks the server through getAuthenResult, whose reply stores the fields
 * and calls showView again; with no uuid it draws the failure layout. clearData runs when the
 * screen is destroyed and from the done and reset actions, so the person fields do not outlive the
 * screen.
 */
package com.renriria.unlicensedcheck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.constant.Constant;
import com.renriria.unlicensedcheck.helper.LoadCacheResponseHandler;
import com.renriria.unlicensedcheck.helper.LoadDatahandler;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.renriria.unlicensedcheck.util.StringUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {

    private LinearLayout personLayout;
    private Button resetBtn;

    private TextView resultTv, resultCodeTv, resultCode2Tv, resultCode3Tv, nameTv, sexTv, nationTv, birthdayTv, idNumberTv;
    private ImageView resultIv, headIv, titleBarHeadIv;
    /**
     * Feeds only the first showView call; later refreshes read resultSuccess from preferences
     * again.
     */
    private boolean isSuccess = false;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        isSuccess = PreferencesUtils.getBoolean(context, "resultSuccess");
        findView();
        showView(isSuccess);

        // A stored adSuccess of false brings up the stored adMessage as a toast.
        if (!PreferencesUtils.getBoolean(context, "adSuccess")) {
            showToast(PreferencesUtils.getString(context, "adMessage"));
        }
    }

    private void findView() {
        resultIv = findViewById(R.id.result_icon_iv);
        resultTv = findViewById(R.id.result_text_tv);
        resultCodeTv = findViewById(R.id.result_code_tv);
        resultCode2Tv = findViewById(R.id.result_code2_tv);
        resultCode3Tv = findViewById(R.id.result_code3_tv);
        nameTv = findViewById(R.id.name);
        sexTv = findViewById(R.id.sex);
        nationTv = findViewById(R.id.nation);
        birthdayTv = findViewById(R.id.birthday);
        idNumberTv = findViewById(R.id.idnumber);

        headIv = findViewById(R.id.head_iv);
        personLayout = findViewById(R.id.result_layout);
        resetBtn = findViewById(R.id.resetBtn);

        // Hides the back arrow and the title bar head image; setTitleBar must already have run in
        // super.init, or leftIv is null.
        leftIv.setVisibility(View.GONE);
        titleBarHeadIv = findViewById(R.id.head_b);
        titleBarHeadIv.setVisibility(View.GONE);
    }

    /**
     * Clears the stored person fields and closes the screen.
     */
    public void resetListener(View view) {
        clearData();
        finish();
    }

    private void getAuthenResult(String uuid) {
        try {
            RequestParams params = new RequestParams();
            // The uuid is encoded with DesUtils and sent in the query string with empty params; an
            // exception while the request is built or sent lands in the outer catch.
            RequestClient.getRequestClient().post("app/trc/trcAuth/getAuthLog?uuid=" + DesUtils.encode(uuid), params, "", "",
                    new LoadCacheResponseHandler(context, new LoadDatahandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.i("获取认证结果 response: " + response);
                            // A screen already left stores nothing after onDestroy cleared it.
                            if (response != null && !isDestroyed()) {
                                try {
                                    // Only a code of 200 with a data field is acted on; any other
                                    // reply leaves the view as it is.
                                    if (response.getInt("code") == 200 && response.has("data")) {
                                        Object obj = response.get("data");
                                        Authen au = new Gson().fromJson(obj.toString(), Authen.class);
                                        if (au != null) {
                                            // A result of 1 means success and stores the person
                                            // fields, the serial number and the photo id; any
                                            // other value stores a failure with a retry message.
                                            if (au.result == 1) {
                                                PreferencesUtils.putBoolean(context, "resultSuccess", true);
                                                PreferencesUtils.putString(context, "name", au.name);
                                                PreferencesUtils.putString(context, "sex", au.sex);
                                                PreferencesUtils.putString(context, "nation", au.national);
                                                PreferencesUtils.putString(context, "idnumber", au.idCard);
                                                PreferencesUtils.putString(context, "resultCode", au.serialNumber);
                                                PreferencesUtils.putString(context, "head_img_id", au.authPic);
                                            } else {
                                                PreferencesUtils.putBoolean(context, "resultSuccess", false);
                                                PreferencesUtils.putString(context, "resultMessage", "请重新进行核验");
                                            }
                                            // Re-enters showView; on failure the uuid was already
                                            // cleared, so the failure layout is drawn instead of
                                            // starting another query.
                                            showView(PreferencesUtils.getBoolean(context, "resultSuccess", false));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(e.toString());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String responseString, JSONObject errorResponse) {
                            try {
                                // A reply whose body has no message field is dropped without a
                                // toast.
                                showToast(errorResponse.getString("message"));
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    }));
        } catch (Exception e) {
            // Dropping the uuid makes the showView(false) call below draw the failure layout
            // instead of trying the query again.
            PreferencesUtils.putString(context, "uuid", null);
            showView(false);
        }
    }

    private void showView(boolean success) {
        if (success) {
            setTitle(R.string.result_message);
            personLayout.setVisibility(View.VISIBLE);
            resetBtn.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText("完成");
            // Done marks isReset as true, clears the person fields and closes the screen.
            rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PreferencesUtils.putBoolean(context, "isReset", true);
                    clearData();
                    finish();
                }
            });

            nameTv.setText("姓名：" + PreferencesUtils.getString(context, "name"));
            sexTv.setText("性别：" + PreferencesUtils.getString(context, "sex"));
            nationTv.setText("民族：" + PreferencesUtils.getString(context, "nation"));

            // 处理出生年月
            if (StringUtils.isNoEmpty(PreferencesUtils.getString(context, "idnumber"))
                    && PreferencesUtils.getString(context, "idnumber").length() > 14) {
                String idNumber = PreferencesUtils.getString(context, "idnumber");
                String year = idNumber.substring(6, 10);
                String month = idNumber.substring(10, 12);
                String day = idNumber.substring(12, 14);
                birthdayTv.setText("出生：" + year + "年" + month + "月" + day + "日");
            } else {
                birthdayTv.setText("出生：");
            }

            idNumberTv.setText("公民身份证号码：" + PreferencesUtils.getString(context, "idnumber"));

            // The photo is downloaded by its stored id from the service base URL; with no id, a
            // bundled placeholder is used.
            if (StringUtils.isNoEmpty(PreferencesUtils.getString(context, "head_img_id"))) {
                Glide.with(context)
                        .load(Constant.getServiceUrl()
                                + "api/sys/picture/downloadOrigPic/"
                                + PreferencesUtils.getString(context, "head_img_id"))
                        .into(headIv);
            } else {
                headIv.setImageResource(R.mipmap.photo);
            }

            resultIv.setImageResource(R.mipmap.success);
            resultTv.setTextColor(getResources().getColor(R.color.green3));
            resultTv.setText("核验成功");

            resultCode2Tv.setVisibility(View.VISIBLE);
            resultCode3Tv.setVisibility(View.VISIBLE);
            resultCodeTv.setText("请将下列核验序列号提交至旅馆");
            resultCode2Tv.setText(PreferencesUtils.getString(context, "resultCode"));
            // serialValid gives the minutes the serial stays valid; without it, a dash is shown in
            // its place.
            if (StringUtils.isNoEmpty(PreferencesUtils.getString(context, "serialValid"))) {
                resultCode3Tv.setText("(核验序列号" + PreferencesUtils.getString(context, "serialValid") + "分钟内有效)");
            } else {
                resultCode3Tv.setText("(核验序列号-分钟内有效)");
            }
        } else {
            // A stored uuid means the result still has to be fetched, so this branch queries the
            // server instead of drawing anything.
            if (StringUtils.isNoEmpty(PreferencesUtils.getString(context, "uuid"))) {
                getAuthenResult(PreferencesUtils.getString(context, "uuid"));
                // Cleared right after the request is issued, so the showView call in onSuccess
                // cannot start a second query.
                PreferencesUtils.putString(context, "uuid", null);
            } else {
                setTitle(R.string.result_message2);
                personLayout.setVisibility(View.GONE);
                resetBtn.setVisibility(View.VISIBLE);
                resultIv.setImageResource(R.mipmap.error);
                resultTv.setTextColor(getResources().getColor(R.color.red4));
                resultTv.setText("核验失败");
                resultCode2Tv.setVisibility(View.GONE);
                resultCode3Tv.setVisibility(View.GONE);
                resultCodeTv.setText(PreferencesUtils.getString(context, "resultMessage"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the person fields once the screen is gone; the isDestroyed check in onSuccess
        // keeps a late reply from writing them back.
        clearData();
    }

    /**
     * Shape of the data object in the getAuthenResult reply, filled by Gson through matching field
     * names; VideoActivity reads it too, using only result.
     */
    class Authen {
        public int result;
        public String id;
        public String uuid;// 认证标识 UUID
        public String name;// 姓名
        public String sex;// 性别
        public String national;// 民族
        public String idCard;// 公民身份证号码
        public String authPic;// 认证结果照片
        public String serialNumber;// 认证序列号
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_result;
    }
}
