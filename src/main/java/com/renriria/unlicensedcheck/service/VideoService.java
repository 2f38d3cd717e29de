/*
 * Downloads a video file for the id saved as adCreateId and stores it as video.mp4 in the external
 * storage root, recording the outcome in preferences. The download starts once, from onCreate.
 * downloadFile signs the request with a timestamp and a hash of a fixed key, the timestamp and the
 * id, then sends it asynchronously with OkHttp. The callbacks set adSuccess and, on success,
 * adTime. updateADVersion posts an empty request and starts the same download again when a
 * non-null answer comes back.
 */
package com.renriria.unlicensedcheck.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;

import com.renriria.unlicensedcheck.constant.Constant;
import com.renriria.unlicensedcheck.helper.LoadCacheResponseHandler;
import com.renriria.unlicensedcheck.helper.LoadDatahandler;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.util.AppMD5Util;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 更新视频广告
 */

public class VideoService extends Service {

    /**
     * Application context from onCreate, used by both OkHttp callbacks to write the preference
     * results.
     */
    private Context context;
    public RequestClient requestClient;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        // There is no onStartCommand override, so repeated starts of an already running service do
        // not download again.
        downloadFile();
    }

    private void updateADVersion() {
        RequestParams requestParams = new RequestParams();
        RequestClient requestClient = RequestClient.getRequestClient();
        // Empty path, field list and signature; the answer's content is only logged and never
        // read.
        requestClient.post("", requestParams, "", "",
                new LoadCacheResponseHandler(context, new LoadDatahandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.i("请求广告信息 response: " + response);
                        if (response != null) {
                            try {
                                downloadFile();
                            } catch (Exception e) {
                                Log.e(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, JSONObject response) {
                        try {
                            Log.i("广告请求异常: " + response.getString("message"));
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }));
    }

    private void downloadFile() {
        Log.i("=== 下载视频 ===");
        String id = PreferencesUtils.getString(context, "adCreateId");
        try {
            // The id is DES-encoded in the URL, while the signature below hashes the plain id.
            String url = Constant.getServiceUrl() + "app/trc/trcAuth/download?id=" + DesUtils.encode(id);
            Log.i("===== url : " + url);

            // Taken before the request is built, so adTime also includes request setup, not only
            // the transfer.
            final long startTime = System.currentTimeMillis();
            String timeStamp = System.currentTimeMillis() + "";
            // The fixed key, timestamp and plain id are MD5-hashed; the hex text's bytes are
            // Base64-encoded without line breaks and then hashed twice more.
            String md5 = AppMD5Util.getMD5(AppMD5Util.getMD5(Base64.encodeToString(AppMD5Util.getMD5("YOUR_ACCESS_KEY" + timeStamp + id).getBytes(), Base64.NO_WRAP)));
            String t = null, key = null, s = null;
            try {
                t = DesUtils.encode(timeStamp);
                // keyValue carries the encoded name "id", matching the one parameter mixed into
                // the signature.
                key = DesUtils.encode("id");
                s = DesUtils.encode(md5);
            } catch (Exception e) {
                // An encoding failure is only printed, so the builder below then receives null for
                // any header value not yet set.
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .addHeader("timeStamp", t)
                    .addHeader("keyValue", key)
                    .addHeader("signature", s)
                    .url(url)
                    .build();
            // A new client is created for each download and the call is queued, so both callbacks
            // run later on OkHttp's threads.
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    PreferencesUtils.putBoolean(context, "adSuccess", false);
                    // A transport failure stores the exception text for display, and the existing
                    // video.mp4 is left untouched.
                    PreferencesUtils.putString(context, "adMessage", e.toString());
                    e.printStackTrace();
                    Log.i("=== videoService onFailure: " + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    BufferedSink sink = null;
                    try {
                        // An error answer is no video: the file on hand stays.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }

                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        Log.i("path: " + path);

                        // 保存在外部存储根目录
                        File file = new File(path, "video.mp4");
                        if (file.exists()) {
                            // Once the old file is deleted, a failure while writing leaves a
                            // partial file behind and adSuccess false.
                            file.delete();
                        }
                        sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                        sink.close();
                        // adSuccess becomes true only after the whole body has been written and
                        // the sink closed.
                        PreferencesUtils.putBoolean(context, "adSuccess", true);
                        long finishTime = System.currentTimeMillis() - startTime;
                        // Elapsed milliseconds from request setup to finished write; a start at
                        // 1000 and a finish at 4500 store 3500.
                        PreferencesUtils.putLong(context, "adTime", finishTime);
                        Log.i("=================== finish()");
                    } catch (Exception e) {
                        Log.e("=== error: " + e.toString());
                        e.printStackTrace();
                        PreferencesUtils.putBoolean(context, "adSuccess", false);
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                        // The response is closed on every path, including the thrown non-2xx case,
                        // which releases its connection.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service does its work only when it is created.
        return null;
    }

}
