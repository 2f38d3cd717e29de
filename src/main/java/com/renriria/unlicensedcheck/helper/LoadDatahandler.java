package com.renriria.unlicensedcheck.helper;

import org.json.JSONObject;

/**
 * @Description: 请求结果回调
 */
public interface LoadDatahandler {

    void onSuccess(JSONObject response);

    // response always holds "message"
    void onFailure(String error, JSONObject response);

    void onFinish();
}
