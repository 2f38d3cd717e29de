/*
 * Sends the identity and hotel details saved in preferences to the auth endpoint and writes the
 * server's verdict back into preferences. onCreate resets result_check_code to -1, and each start
 * command builds one signed request in authen. Every value except the photo goes through
 * DesUtils.encode, while the signature is built from the plain values in the same order as the
 * listed names. The asynchronous handler then stores 1 with the confirmed details, a server-chosen
 * code with a uuid while waiting, or 0 with a retry message. Each of its callbacks also sets
 * isStartAuthen.
 */
package com.renriria.unlicensedcheck.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.renriria.unlicensedcheck.helper.LoadCacheResponseHandler;
import com.renriria.unlicensedcheck.helper.LoadDatahandler;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 提交核验结果
 */

public class AuthenService extends Service {

    /**
     * Application context taken in onCreate; authen and every callback read and write preferences
     * through it, so authen relies on onCreate having run first, which the service lifecycle
     * ensures.
     */
    private Context context;
    public RequestClient requestClient;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        // Runs once per service instance, so -1 marks that no verdict has arrived yet; later start
        // commands on the same instance do not reset it.
        PreferencesUtils.putInt(context, "result_check_code", -1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command sends a fresh submission, even if an earlier one is still in flight.
        authen();
        return super.onStartCommand(intent, flags, startId);
    }

    private void authen() {
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("name", DesUtils.encode(PreferencesUtils.getString(context, "name")));
            requestParams.put("sex", DesUtils.encode(PreferencesUtils.getString(context, "sex")));
            requestParams.put("idCard", DesUtils.encode(PreferencesUtils.getString(context, "idnumber")));
            requestParams.put("national", DesUtils.encode(PreferencesUtils.getString(context, "nation")));
            requestParams.put("areaAddress", DesUtils.encode(PreferencesUtils.getString(context, "address")));
            requestParams.put("address", DesUtils.encode(PreferencesUtils.getString(context, "detail_address")));
            requestParams.put("hotelAddres", DesUtils.encode(PreferencesUtils.getString(context, "hotel_address")));
            requestParams.put("hotelId", DesUtils.encode(PreferencesUtils.getString(context, "hotel_id")));
            requestParams.put("hotelName", DesUtils.encode(PreferencesUtils.getString(context, "hotel_name")));
            requestParams.put("mobile", DesUtils.encode(PreferencesUtils.getString(context, "tel")));
            // The photo value is sent trimmed but not encoded; the signature below uses the same
            // trimmed text so both sides see identical input.
            requestParams.put("authPic", PreferencesUtils.getString(context, "head_img").trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String authTime = sdf.format(new Date());
            // The timestamp is formatted once and reused in the signature, so the sent value and
            // the signed value cannot drift apart.
            requestParams.put("authTime", DesUtils.encode(authTime));
            requestParams.put("appType", DesUtils.encode("1"));

            // The signature joins the plain, unencoded values in exactly the order of the name
            // list passed to post, ending with authTime and the app type "1". Reordering either
            // the list or this concatenation without the other produces a signature the server
            // cannot reproduce.
            String signature = PreferencesUtils.getString(context, "name") +
                    PreferencesUtils.getString(context, "sex") +
                    PreferencesUtils.getString(context, "idnumber") +
                    PreferencesUtils.getString(context, "nation") +
                    PreferencesUtils.getString(context, "address") +
                    PreferencesUtils.getString(context, "detail_address") +
                    PreferencesUtils.getString(context, "hotel_address") +
                    PreferencesUtils.getString(context, "hotel_id") +
                    PreferencesUtils.getString(context, "hotel_name") +
                    PreferencesUtils.getString(context, "tel") +
                    PreferencesUtils.getString(context, "head_img").trim() +
                    authTime +
                    "1";
            // A local client from RequestClient.getRequestClient() is used here; the requestClient
            // field is not assigned.
            RequestClient requestClient = RequestClient.getRequestClient();
            requestClient.post("app/trc/trcAuth/auth", requestParams,
                    "name,sex,idCard,national,areaAddress,address,hotelAddres,hotelId,hotelName,mobile,authPic,authTime,appType",
                    signature,
                    new LoadCacheResponseHandler(context, new LoadDatahandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Set on every callback path so a waiting caller learns that the
                            // request has finished, whatever its outcome.
                            PreferencesUtils.putBoolean(context, "isStartAuthen", true);
                            Log.i("提交认证 response: " + response);
                            if (response != null) {
                                try {
                                    // A missing "code" key throws JSONException, which the catch
                                    // below only logs, so none of the result keys are written.
                                    if(response.getInt("code") == 200) {
                                        Object data = response.get("data");
                                        Gson gson = new Gson();
                                        // Gson maps data by JSON field name onto Authen; a JSON
                                        // null data gives a null Authen, and then nothing is
                                        // stored.
                                        Authen authen = gson.fromJson(data.toString(), Authen.class);
                                        if (authen != null) {
                                            PreferencesUtils.putBoolean(context, "resultSuccess", true);
                                            // On success the server's values overwrite the locally
                                            // entered name, sex, nation and ID number, so later
                                            // reads see the confirmed data.
                                            PreferencesUtils.putString(context, "name", authen.name);
                                            PreferencesUtils.putString(context, "sex", authen.sex);
                                            PreferencesUtils.putString(context, "nation", authen.national);
                                            PreferencesUtils.putString(context, "idnumber", authen.idCard);
                                            PreferencesUtils.putString(context, "resultCode", authen.serialNumber);
                                            PreferencesUtils.putString(context, "head_img_id", authen.authPic);
                                            PreferencesUtils.putInt(context, "result_check_code", 1);
                                        }
                                    } else if("等待核验".equals(response.getString("message"))) {
                                        Object data = response.get("data");
                                        Gson gson = new Gson();
                                        Authen authen = gson.fromJson(data.toString(), Authen.class);
                                        if (authen != null) {
                                            PreferencesUtils.putBoolean(context, "resultSuccess", false);
                                            PreferencesUtils.putString(context, "uuid", authen.uuid);
                                            // The pending code comes from the server's result
                                            // field, not a fixed value, and uuid is kept for a
                                            // later lookup.
                                            PreferencesUtils.putInt(context, "result_check_code", authen.result);
                                            Log.i("==========uuid: " + authen.uuid);
                                        }
                                    } else {
                                        // Any other non-200 answer is a rejection: code 0 plus a
                                        // fixed retry message.
                                        PreferencesUtils.putInt(context, "result_check_code", 0);
                                        PreferencesUtils.putBoolean(context, "resultSuccess", false);
                                        PreferencesUtils.putString(context, "resultMessage", "请重新进行核验");
                                    }
                                } catch (Exception e) {
                                    Log.e(e.toString());
                                    Log.i("error: " + e.toString());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error, JSONObject response) {
                            try {
                                PreferencesUtils.putBoolean(context, "isStartAuthen", true);
                                // Code 0 is written before the message is read, so a failure
                                // response with no "message" still records 0 but skips
                                // resultSuccess and resultMessage.
                                PreferencesUtils.putInt(context, "result_check_code", 0);
                                Log.i("提交认证异常: " + response.getString("message"));
                                PreferencesUtils.putBoolean(context, "resultSuccess", false);
                                PreferencesUtils.putString(context, "resultMessage", "请重新进行核验");
                            } catch (JSONException e) {
                                Log.i("error2: " + e.toString());
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure, so isStartAuthen ends up true even if
                            // the handlers above threw before setting it.
                            PreferencesUtils.putBoolean(context, "isStartAuthen", true);
                        }
                    }));
        } catch (Exception error) {
            // Errors while building the request, such as an encoding failure, stop the send, so no
            // callback runs and the stored code stays as it was.
            Log.i("error2: " + error.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    /**
     * Gson target for the response's data object; fields are filled by matching JSON names, and
     * result feeds result_check_code on the waiting path.
     */
    class Authen {
        public String id;
        public int result;
        public String name;
        public String authPic;
        public String sex;
        public String idCard;
        public String national;
        public String serialNumber;
        public String uuid;
    }
}
