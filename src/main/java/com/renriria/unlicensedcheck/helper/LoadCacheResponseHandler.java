/*
 * Each response body is read as UTF-8 text and parsed as JSON before it reaches the
 * LoadDatahandler, so callers never handle raw bytes; a missing body reads as an empty string and
 * so fails parsing.
 */
package com.renriria.unlicensedcheck.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renriria.unlicensedcheck.util.Log;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 把应答转成JSONObject交给LoadDatahandler：JSON应答走onSuccess，其余（网络错误、非2xx、
 * 非JSON）走onFailure，其JSONObject总带有"message"；最后onFinish
 */
public class LoadCacheResponseHandler extends AsyncHttpResponseHandler {

    private final LoadDatahandler handler;

    /**
     * The context is accepted but not kept.
     */
    public LoadCacheResponseHandler(Context context, LoadDatahandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = toText(responseBody);
        try {
            // A 2xx reply whose body is not JSON is turned into a failure carrying "数据解析失败".
            handler.onSuccess(new JSONObject(body));
        } catch (JSONException e) {
            Log.e("应答不是JSON: " + body);
            handler.onFailure(body, message("数据解析失败"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String body = toText(responseBody);
        Log.e("请求失败 " + statusCode + ": " + error + " " + body);
        JSONObject response;
        try {
            response = new JSONObject(body);
            // A JSON error body keeps its own message; only when it has none is the status added,
            // e.g. 500 gives "请求失败(500)".
            if (!response.has("message")) {
                response.put("message", "请求失败(" + statusCode + ")");
            }
        } catch (JSONException e) {
            // A status of 0 is reported as a connection failure; any other status is named in the
            // message.
            response = message(statusCode == 0 ? "网络连接失败" : "请求失败(" + statusCode + ")");
        }
        // The error string is the throwable's text when there is one, otherwise the raw body.
        handler.onFailure(error == null ? body : error.toString(), response);
    }

    @Override
    public void onFinish() {
        handler.onFinish();
    }

    private static String toText(byte[] body) {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    private static JSONObject message(String message) {
        JSONObject response = new JSONObject();
        // put with a non-null key and a String value does not throw, so the catch stays empty.
        try {
            response.put("message", message);
        } catch (JSONException e) {
        }
        return response;
    }
}
