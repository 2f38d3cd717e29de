/*
 * Sends the qrCode request PersonalActivity makes through RequestClient, with the id DES-encoded
 * and a signature computed over the id key and a chosen plain value. An Answer receives the
 * callbacks through LoadCacheResponseHandler and records which one ran. Signing the value that was
 * sent yields the hotel, an unknown id yields a JSON code other than 200, and a signature over
 * another value lands in onFailure.
 */
package com.renriria.unlicensedcheck.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.loopj.android.http.RequestParams;
import com.renriria.unlicensedcheck.StubBackend;
import com.renriria.unlicensedcheck.util.DesUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signed requests through RequestClient, answered by the stub server as the app's backend. */
@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    @Test
    public void signedRequestGetsTheHotel() throws Exception {
        // Signing the same value that is sent makes a valid request.
        Answer answer = qrCode("1001", "1001");
        assertNull(answer.failure);
        assertEquals(200, answer.success.getInt("code"));
        JSONObject hotel = answer.success.getJSONObject("data");
        assertEquals("示例宾馆", hotel.getString("slgmc"));
        assertEquals("1101010001", hotel.getString("slgbm"));
        assertEquals("北京市东城区东华门街道示例路1号", hotel.getString("allFullAddr"));
    }

    @Test
    public void refusalsReachTheHandlerWithAMessage() throws Exception {
        // Unknown hotel: a JSON answer with a code other than 200, which the screen shows.
        Answer unknown = qrCode("9999", "9999");
        // The server's refusal still arrives through onSuccess, carried as the code inside the
        // JSON.
        assertEquals(500, unknown.success.getInt("code"));
        assertEquals("未找到该酒店", unknown.success.getString("message"));

        // Signature computed from another value than the one sent: refused, onFailure.
        Answer tampered = qrCode("1001", "1002");
        assertNull(tampered.success);
        assertEquals("签名验证失败", tampered.failure.getString("message"));
    }

    // The request PersonalActivity.getQRCodeLocation makes.
    private Answer qrCode(String id, String signed) throws Exception {
        RequestParams params = new RequestParams();
        params.put("id", DesUtils.encode(id));
        Answer answer = new Answer();
        RequestClient.getRequestClient().post("app/trc/trcAuth/qrCode", params, "id", signed,
                new LoadCacheResponseHandler(RuntimeEnvironment.getApplication(), answer));
        // onFinish ends the wait; success and failure are read only after it has run.
        StubBackend.awaitTrue(() -> answer.finished);
        return answer;
    }

    /**
     * Each JSON field stays null until its callback runs, so a test tells success from failure by
     * which one is set.
     */
    static class Answer implements LoadDatahandler {
        JSONObject success;
        JSONObject failure;
        boolean finished;

        @Override
        public void onSuccess(JSONObject response) {
            success = response;
        }

        @Override
        public void onFailure(String error, JSONObject response) {
            failure = response;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }
}
