/*
 * Robolectric tests of the guest registration form against a local test server run by the
 * StubBackend rule. Fields are filled by setting text and by driving the form's dialogs: a button
 * dialog for sex, a searchable wheel for nation, a four-level list for the address, and a scanner
 * result for the hotel. The next button is tapped repeatedly to read which validation toast comes
 * first. The valid path waits for server-backed checks before the face check screen starts, and
 * server values are changed through backend.server.data to steer the replies.
 */
package com.renriria.unlicensedcheck.activity;

import static com.renriria.unlicensedcheck.StubBackend.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.StubBackend;
import com.renriria.unlicensedcheck.util.PreferencesUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private static final String MALE_ID = "110101199003070011";
    private static final String FEMALE_ID = "11010119900307002X";

    @Rule
    public final StubBackend backend = new StubBackend();
    private PersonalActivity form;

    @Before
    public void setUp() {
        backend.server.data.setProperty("version.version", "1"); // no update dialog over the form
        // Camera and storage are granted before the form is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form = Robolectric.buildActivity(PersonalActivity.class).setup().get();
    }

    @Test
    public void nextChecksEachFieldInOrder() {
        // Each expectToast taps next on the form as it stands and reads the first failing rule, so
        // these steps follow the order of the form's checks.
        expectToast("请输入姓名");
        text(R.id.name_item_tv).setText("Zhang");
        // A Latin name and a one-character name are both rejected with the same message.
        expectToast("请输入正确姓名");
        text(R.id.name_item_tv).setText("张");
        expectToast("请输入正确姓名");
        text(R.id.name_item_tv).setText("张三");
        expectToast("请选择性别");
        pickSex("女");
        text(R.id.idnumber_item_tv).setText("110101199003070012"); // wrong check digit
        expectToast("请输入正确的身份证号");
        text(R.id.idnumber_item_tv).setText(MALE_ID);
        expectToast("请选择民族");
        pickNation("回");
        assertEquals("回", text(R.id.nation_item_tv).getText().toString());
        // A search that matches nothing makes the picker report -1, which leaves no valid nation,
        // so next asks for it again.
        pickNation("xyz"); // the search matches nothing
        expectToast("请选择民族");
        // An empty search keeps the full list with the wheel on its first entry, here 汉.
        pickNation("");
        assertEquals("汉", text(R.id.nation_item_tv).getText().toString());
        expectToast("请选择户籍地址");
        // The first entry is picked at each level, giving the address asserted below.
        chooseAddress();
        assertEquals("北京市市辖区东城区东华门街道", text(R.id.address_item_tv).getText().toString());
        expectToast("请输入详细地址");
        text(R.id.detail_address_item_tv).setText("示例路1号");
        expectToast("请扫描酒店二维码");
        text(R.id.hotel_address_item_tv).setText("北京市东城区东华门街道示例路1号");
        text(R.id.tel_item_tv).setText("23800138000");
        expectToast("请输入正确的手机号");
        text(R.id.tel_item_tv).setText("13800138000");
        expectToast("请选择正确的性别"); // odd sex digit, 女 chosen
        text(R.id.idnumber_item_tv).setText(FEMALE_ID);
        pickSex("男");
        expectToast("请选择正确的性别");

        // A cancelled storage request counts as refused: 下一步 goes no further.
        form.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // After that refusal, next shows the settings hint instead of going on.
        expectToast("您没有权限，请到设置-应用管理启用相关权限");
    }

    @Test
    public void scannedHotelCodeFillsTheHotel() throws InterruptedException {
        // The scanned text's id parameter is looked up on the server; the reply fills the hotel
        // address and saves the hotel's name and id to preferences.
        scan("https://hotel.example/qr?id=1001");
        awaitTrue(() -> "北京市东城区东华门街道示例路1号".equals(text(R.id.hotel_address_item_tv).getText().toString()));
        assertEquals("示例宾馆", PreferencesUtils.getString(form, "hotel_name"));
        assertEquals("1101010001", PreferencesUtils.getString(form, "hotel_id"));

        ShadowToast.reset();
        scan("https://hotel.example/qr?id=9999");
        awaitTrue(() -> "未找到该酒店".equals(ShadowToast.getTextOfLatestToast()));
        // Asserted right after the scan with no waiting, so this toast is raised on the main
        // thread without a server round trip.
        scan("https://hotel.example/qr");
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLinkOpensItsPage() throws IOException {
        form.findViewById(R.id.tv_agreements).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // titleTv is read directly as a field of WebActivity.
        assertEquals("《用户协议》", web.titleTv.getText().toString());
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Reads the packaged asset to check the page content itself, not only its URL.
        String page = new String(web.getAssets().open("user_agreement.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("用户协议"));
    }

    @Test
    public void validFormGoesToFaceCheckForANewGuestAndStopsAtTheMonthlyQuota() throws InterruptedException {
        text(R.id.name_item_tv).setText("张三");
        pickSex("男");
        text(R.id.idnumber_item_tv).setText(MALE_ID);
        pickNation("汉");
        chooseAddress();
        text(R.id.detail_address_item_tv).setText("示例路1号");
        scan("https://hotel.example/qr?id=1001");
        awaitTrue(() -> text(R.id.hotel_address_item_tv).length() > 0);
        text(R.id.tel_item_tv).setText("13800138000");

        ShadowToast.reset();
        form.findViewById(R.id.next_btn).performClick();
        ShadowActivity shadow = shadowOf(form);
        // The checks behind next reach the server, so the test waits until a start-for-result
        // shows up.
        awaitTrue(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent authen = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AuthenActivity.class.getName(), authen.getComponent().getClassName());
        assertEquals("张三", authen.getStringExtra("username"));
        assertEquals(MALE_ID, authen.getStringExtra("idNumber"));
        // The success path shows no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // With verifyNumber set to 0 on the server, the same valid form stops at the monthly quota
        // toast.
        backend.server.data.setProperty("video.verifyNumber", "0");
        form.findViewById(R.id.next_btn).performClick();
        awaitTrue(() -> "您本月核验次数已用完".equals(ShadowToast.getTextOfLatestToast()));
    }

    private TextView text(int id) {
        return form.findViewById(id);
    }

    private void expectToast(String message) {
        ShadowToast.reset();
        form.findViewById(R.id.next_btn).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private void pickSex(String sex) {
        ((View) text(R.id.sex_item_tv).getParent()).performClick();
        // The sex is chosen by the dialog button whose text equals the wanted label.
        find(dialogView(), Button.class, sex).performClick();
    }

    private void pickNation(String search) {
        ((View) text(R.id.nation_item_tv).getParent()).performClick();
        View picker = dialogView();
        // Setting the search text runs the picker's filter before the confirm button reads the
        // wheel.
        find(picker, EditText.class, null).setText(search);
        find(picker, Button.class, "确定").performClick();
    }

    private void chooseAddress() {
        ((View) text(R.id.address_item_tv).getParent()).performClick();
        ListView list = find(dialogView(), ListView.class, null);
        for (int level = 0; level < 4; level++) { // province, city, county, street
            // Position 0 is clicked at each of the four levels.
            list.performItemClick(null, 0, 0);
        }
    }

    /** Taps the hotel row and answers the scanner it opens with the decoded text. */
    private void scan(String barCode) {
        ((View) text(R.id.hotel_address_item_tv).getParent()).performClick();
        // Idles so any work posted by the row click runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The scanner's reply is handed back directly, with RESULT_OK and the decoded text under
        // barCode.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("barCode", barCode));
    }

    private static View dialogView() {
        // The latest dialog is the one opened by the last row tap.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static <V extends View> V find(View root, Class<V> type, String text) {
        // Depth-first: the root is tested first, then its children in order. A text filter casts
        // the match to TextView, which holds for Button and EditText.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches; callers dereference the result, so a missing view
        // fails the test with a NullPointerException.
        return null;
    }

}
