/*
 * Checks the version check PersonalActivity runs on start, with the server's version answer set
 * through backend.server.data. Version 16, above the installed 15, shows the update dialog. Its
 * update button downloads the package and opens the installer on a content Uri whose bytes match
 * what getVersionFile serves. Version 15 shows no dialog.
 */
package com.renriria.unlicensedcheck.activity;

import static com.renriria.unlicensedcheck.StubBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.StubBackend;
import com.renriria.unlicensedcheck.constant.Constant;
import com.renriria.unlicensedcheck.util.DesUtils;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The version check PersonalActivity runs on start, against the stub server (installed versionCode 15). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() {
        // The id is what the package is fetched by; the instructions become the dialog's message.
        backend.server.data.setProperty("version.id", "APK016");
        backend.server.data.setProperty("version.instructions", "1.修复已知问题");
        // Storage permissions let the download write the package without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateDownloadsAndAsksToInstall() throws Exception {
        backend.server.data.setProperty("version.version", "16");
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // await keeps trying until the supplier gives a non-null value; versionDialog gives null
        // until the version dialog is showing.
        Dialog dialog = await(() -> versionDialog());
        assertEquals("检测到有新版本", text(dialog, R.id.tv_title));
        assertEquals("1.修复已知问题", text(dialog, R.id.tv_msg));

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        assertFalse(dialog.isShowing());
        // The commit dismissed the version dialog and the download opened its own, so the latest
        // dialog is now the downloading one.
        Dialog downloading = ShadowDialog.getLatestDialog();
        Intent install = await(() -> shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The progress text keeps its last value, 100%, after the dialog is dismissed.
        assertEquals("已下载 100%", text(downloading, R.id.tv_progress));
        assertFalse(downloading.isShowing());

        // The file handed to the installer is the package getVersionFile serves.
        byte[] served;
        // The id goes DES-encoded, as the app sends it.
        try (InputStream in = new URL(Constant.getServiceUrl() + "app/version/getVersionFile?id="
                + DesUtils.encode("APK016")).openStream()) {
            served = in.readAllBytes();
        }
        // Left open: closing a ParcelFileDescriptor under Robolectric needs java.io opened on Java 17.
        assertArrayEquals(served, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void versionNotNewerShowsNoDialog() throws Exception {
        backend.server.data.setProperty("version.version", "15");
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The logged response shows the version answer was handled; the loop after it gives about
        // a second for anything it would have started.
        await(() -> ShadowLog.getLogsForTag("unlicensedcheck").stream()
                .filter(l -> l.msg.startsWith("获取版本信息 response")).findAny().orElse(null));
        for (int i = 0; i < 20; i++) { // time for a version request, were one made
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(versionDialog());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    private static Dialog versionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has a tv_title view counts; anything else gives null, which
        // keeps await waiting.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_title) != null ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

}
