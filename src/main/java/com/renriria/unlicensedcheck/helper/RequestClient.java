/*
 * Posts form parameters to paths under the service base URL through one shared AsyncHttpClient,
 * held by a lazily created singleton. Each request carries three DES-encrypted headers: the
 * millisecond timestamp, the comma-separated names of the signed parameters, and an MD5 chain
 * built over the access key, that timestamp and the caller's joined values.
 */
package com.renriria.unlicensedcheck.helper;

import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renriria.unlicensedcheck.constant.Constant;
import com.renriria.unlicensedcheck.util.AppMD5Util;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * @Description: 签名请求：timeStamp、keyValue（参数名）、signature三个请求头，均DES加密，
 * 签名算法与VideoService下载视频时相同
 */
public class RequestClient {

    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static RequestClient requestClient;
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * synchronized keeps two threads from creating two instances on first use.
     */
    public static synchronized RequestClient getRequestClient() {
        if (requestClient == null) {
            requestClient = new RequestClient();
        }
        return requestClient;
    }

    /**
     * @param keys      the names of the signed parameters, comma separated
     * @param signature the plain values of those parameters, joined in the same order
     */
    public void post(String path, RequestParams params, String keys, String signature,
                     AsyncHttpResponseHandler handler) {
        String url = Constant.getServiceUrl() + path;
        try {
            String timeStamp = System.currentTimeMillis() + "";
            // The chain is MD5 of the hex MD5 of the Base64 of MD5(key + timeStamp + signature);
            // every MD5 gives 32 hex characters, so the header encrypts a 32-character string.
            String md5 = AppMD5Util.getMD5(AppMD5Util.getMD5(Base64.encodeToString(
                    AppMD5Util.getMD5(ACCESS_KEY + timeStamp + signature).getBytes(), Base64.NO_WRAP)));
            Header[] headers = {
                    new BasicHeader("timeStamp", DesUtils.encode(timeStamp)),
                    new BasicHeader("keyValue", DesUtils.encode(keys)),
                    new BasicHeader("signature", DesUtils.encode(md5))
            };
            Log.i("post: " + url);
            // A null Context means the request is not tied to any context for cancelling.
            client.post(null, url, headers, params, null, handler);
        } catch (Exception e) {
            Log.e("post " + url + ": " + e);
        }
    }
}
