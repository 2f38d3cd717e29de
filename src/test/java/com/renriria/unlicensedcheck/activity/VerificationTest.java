/*
 * Drives the verification flow under Robolectric against the StubBackend rule, with the
 * application's preferences as the shared state between test and app. storeForm writes the form
 * values first. AuthenActivity then launches the face capture, and its result is fed back.
 * VideoActivity starts AuthenService and watches the check code the service stores, and
 * ResultActivity shows the outcome. Other tests cover a submission the server refuses, capture
 * failures and their messages, and VideoService fetching the ad into video.mp4.
 */
package com.renriria.unlicensedcheck.activity;

import static com.renriria.unlicensedcheck.StubBackend.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravelin.CTID.facelivedetection.CTIDLiveDetectActivity;
import com.dravelin.CTID.facelivedetection.CaptureDriver;
import com.dravelin.CTID.utilty.ToolsUtilty;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.StubBackend;
import com.renriria.unlicensedcheck.service.AuthenService;
import com.renriria.unlicensedcheck.service.VideoService;
import com.renriria.unlicensedcheck.util.PreferencesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The verification flow: capture result, submission while the video plays, result screen; the ad. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    // A valid resident ID number (check digit 9); its sex digit 3 is odd: 男.
    private static final String ID = "110105199003071239";

    /**
     * Every test runs inside this rule, whose server answers the app's requests; awaitTrue,
     * imported from the same class, is how the tests wait for asynchronous work.
     */
    @Rule
    public final StubBackend backend = new StubBackend();
    /**
     * The tests write this application's preferences and then read back what the activities and
     * services stored there.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the capture flow runs with the camera
        // permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void passedCaptureIsSubmittedAndShownOnTheResultScreen() throws Exception {
        // Preferences are filled before the first screen is built, since AuthenService and
        // ResultActivity read their data from them later in the test.
        storeForm("13800138000");
        AuthenActivity authen = startAuthen();
        assertEquals("张三", text(authen, R.id.authen_name_tv));
        assertEquals(ID, text(authen, R.id.authen_idnumber_tv));

        // The face capture itself, run with made frames, hands its result back.
        Intent capture = startCapture(authen);
        // The driver calls run in this order: prepare before the capture activity is built, open
        // once it exists, succeed last.
        CaptureDriver.prepare();
        CTIDLiveDetectActivity live = Robolectric.buildActivity(CTIDLiveDetectActivity.class, capture).setup().get();
        CaptureDriver.open(live);
        CaptureDriver.succeed(live);
        // Hands the capture activity's result intent to AuthenActivity as the answer to the
        // capture request it started.
        shadowOf(authen).receiveResult(capture, Activity.RESULT_OK, shadowOf(live).getResultIntent());
        Intent video = shadowOf(authen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // AuthenActivity closes itself once it has started the video screen.
        assertTrue(authen.isFinishing());

        // VideoActivity starts AuthenService, then polls the state it stores: pending (2), then
        // the server's outcome. A passed check keeps the ad playing to its end.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, video).setup();
        VideoActivity player = controller.get();
        // Services are not run from startService here, so the test takes the recorded intent,
        // checks its action and builds AuthenService from it by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.renriria.authenService", service.getAction());
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(AuthenService.class, service).create().startCommand(0, 1);
        // 1 is the passed outcome the server answers for this form; 2 would still be pending.
        awaitTrue(() -> PreferencesUtils.getInt(app, "result_check_code") == 1);
        Thread.sleep(3500); // one more poll
        // Runs whatever the extra poll posted to the main looper, so the asserts below see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferencesUtils.getInt(app, "result_check_code"));
        // Nothing is started yet: a passed check does not cut the ad short.
        assertNull(shadowOf(player).getNextStartedActivity());
        // Calling the VideoView's completion listener ends the ad as playback would; the
        // MediaPlayer argument is null.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        Intent result = shadowOf(player).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The player goes through pause, stop and destroy before the result screen is built, as
        // when it is left.
        controller.pause().stop().destroy();

        // No success stored yet, but a uuid: the result screen fetches the outcome.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The outcome arrives through a server request, so the test waits for the centre text
        // before checking the rest.
        awaitTrue(() -> "核验成功".equals(text(screen, R.id.center_text)));
        assertEquals("核验成功", text(screen, R.id.result_text_tv));
        assertEquals("姓名：张三", text(screen, R.id.name));
        assertEquals("性别：男", text(screen, R.id.sex));
        assertEquals("民族：汉", text(screen, R.id.nation));
        assertEquals("出生：1990年03月07日", text(screen, R.id.birthday));
        assertEquals("公民身份证号码：" + ID, text(screen, R.id.idnumber));
        // The serial number must be exactly 18 digits.
        assertTrue(text(screen, R.id.result_code2_tv).matches("\\d{18}"));
        // The 30 here matches the serialValid value that storeForm stored.
        assertEquals("(核验序列号30分钟内有效)", text(screen, R.id.result_code3_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.resetBtn).getVisibility());

        // 完成 returns to a cleared form.
        screen.findViewById(R.id.right_layout).performClick();
        // Both hold after 完成: the screen finishes and isReset is stored as true.
        assertTrue(screen.isFinishing());
        assertTrue(PreferencesUtils.getBoolean(app, "isReset"));
    }

    @Test
    public void refusedSubmissionShowsTheFailureViewAndReset() {
        // Storing the form with an empty tel is the only difference from the passing case, and
        // that alone makes the server refuse the submission.
        storeForm(""); // no phone number: the server refuses the submission
        // head_img holds the JPEG bytes Base64-encoded with flags 0 (DEFAULT), the form
        // AuthenService sends.
        PreferencesUtils.putString(app, "head_img", android.util.Base64.encodeToString(jpeg(), 0));
        // Built without an intent: the service works only from the stored preferences.
        Robolectric.buildService(AuthenService.class).create().startCommand(0, 1);
        // isStartAuthen marks that the submission has finished; after a refusal the check code
        // stays 0.
        awaitTrue(() -> PreferencesUtils.getBoolean(app, "isStartAuthen"));
        assertEquals(0, PreferencesUtils.getInt(app, "result_check_code"));

        // No uuid is stored and no extras are passed, so the screen shows the stored failure and
        // fetches nothing.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertEquals("核验失败", text(screen, R.id.center_text));
        assertEquals("核验失败", text(screen, R.id.result_text_tv));
        assertEquals("请重新进行核验", text(screen, R.id.result_code_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.result_layout).getVisibility());
        View reset = screen.findViewById(R.id.resetBtn);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertTrue(screen.isFinishing());
        // Reset clears the stored form; name reads back as an empty string.
        assertEquals("", PreferencesUtils.getString(app, "name"));
    }

    @Test
    public void failedCaptureShowsWhyAndStays() {
        AuthenActivity authen = startAuthen();
        Intent capture = startCapture(authen);
        // The reason code picks the message shown: 001 gives the no-face text, and 008 below gives
        // the timeout text.
        shadowOf(authen).receiveResult(capture, Activity.RESULT_OK, captureFailure("001"));
        assertEquals("未检测到人脸，请重新核验", text(authen, R.id.authen_reason_tv));
        assertFalse(authen.isFinishing());
        assertNull(shadowOf(authen).getNextStartedActivity());
        // A failed capture stores no face picture and starts no further screen.
        assertNull(PreferencesUtils.getString(app, "head_img"));

        // Another try starts the capture again; a timeout has its own message.
        capture = startCapture(authen);
        shadowOf(authen).receiveResult(capture, Activity.RESULT_OK, captureFailure("008"));
        assertEquals("检测超时，请重新核验", text(authen, R.id.authen_reason_tv));
    }

    @Test
    public void adVideoIsDownloadedIntoVideoMp4() throws Exception {
        // The date-shaped id selects which ad the server serves.
        PreferencesUtils.putString(app, "adCreateId", "AD20240101"); // as getParameter stores it
        // The ad is saved as video.mp4 at the root of external storage.
        File video = new File(Environment.getExternalStorageDirectory(), "video.mp4");
        // create alone starts the download; adSuccess turns true once the file is written.
        Robolectric.buildService(VideoService.class).create();
        awaitTrue(() -> PreferencesUtils.getBoolean(app, "adSuccess"));
        // The server answers with this text as the file body, so reading it back proves the
        // download landed in video.mp4.
        assertEquals("placeholder video ad.mp4\n",
                new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));

        // An unknown id is answered 404: the ad fails and the video on hand stays.
        PreferencesUtils.putString(app, "adCreateId", "AD19990101");
        Robolectric.buildService(VideoService.class).create();
        // adSuccess drops to false on the 404, and the earlier file is left untouched.
        awaitTrue(() -> !PreferencesUtils.getBoolean(app, "adSuccess"));
        assertEquals("placeholder video ad.mp4\n",
                new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
    }

    // The values PersonalActivity stores from the form, the hotel lookup and getParameter (with the
    // ad downloaded).
    private void storeForm(String tel) {
        // Pairs of preference key and value, each stored as a string.
        String[][] values = {{"name", "张三"}, {"sex", "男"}, {"idnumber", ID}, {"nation", "汉"},
                {"address", "北京市东城区东华门街道"}, {"detail_address", "示例路3号"},
                {"hotel_address", "北京市东城区东华门街道示例路1号"}, {"hotel_id", "1101010001"},
                {"hotel_name", "示例宾馆"}, {"tel", tel}, {"serialValid", "30"}};
        for (String[] v : values) {
            PreferencesUtils.putString(app, v[0], v[1]);
        }
        // Marks the ad as downloaded, so the flow plays it without fetching it first.
        PreferencesUtils.putBoolean(app, "adSuccess", true);
    }

    // As PersonalActivity.nextListener starts it.
    private AuthenActivity startAuthen() {
        // The name and ID number reach AuthenActivity as the extras username and idNumber.
        Intent intent = new Intent(app, AuthenActivity.class).putExtra("username", "张三").putExtra("idNumber", ID);
        return Robolectric.buildActivity(AuthenActivity.class, intent).setup().get();
    }

    private Intent startCapture(AuthenActivity authen) {
        authen.findViewById(R.id.authen_start_btn).performClick();
        // The click's work is posted to the main looper, so it is idled before the started capture
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(authen).getNextStartedActivity();
        assertEquals(CTIDLiveDetectActivity.class.getName(), capture.getComponent().getClassName());
        return capture;
    }

    // The result intent CTIDLiveDetectActivity sets when a run fails.
    private static Intent captureFailure(String reason) {
        Bundle data = new Bundle();
        // A failed run carries no picture bytes and a false check_pass, with only the reason code
        // to tell why.
        data.putByteArray("pic_result", null);
        data.putBoolean("check_pass", false);
        data.putString("mBadReason", reason);
        // The bundle travels under the extra key result.
        return new Intent().putExtra("result", data);
    }

    // The cropped face picture, made into bytes as the capture makes it.
    private static byte[] jpeg() {
        // A 120 by 160 bitmap filled with one colour, turned into bytes by the app's own
        // ToolsUtilty.Bitmap2Bytes.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        return ToolsUtilty.Bitmap2Bytes(bitmap);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; an id missing from the layout gives a NullPointerException
        // here.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
