/*
 * Robolectric tests of the splash screen's consent and permission flow. The first test agrees with
 * storage granted and checks the start of PersonalActivity at the 3 s mark. It also checks that a
 * second launch shows no dialog and that leaving early drops the start. The second covers refusing
 * consent, and cancelled or denied permission results that toast and keep the splash open. The
 * third taps the policy link span and checks the WebActivity intent.
 */
package com.renriria.unlicensedcheck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.util.PreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchAgreeOpensFormAfterDelayAndDialogStaysAway() {
        // Storage is granted up front so agreeing can lead straight to the delayed start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.privacy_agree_btn).performClick();
        // The agree tap stores is_first_launch as true at once, before any delay runs.
        assertTrue(PreferencesUtils.getBoolean(activity, "is_first_launch"));
        // Nothing has started at 2.9 s, and the start appears by 3.1 s, which brackets the 3 s
        // delay.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Reset so getLatestDialog sees only dialogs from the next launch.
        ShadowDialog.reset();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // Leaving the splash within the 3 s: nothing opens afterwards.
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void refusingClosesWithoutConsentAndARefusedPermissionKeepsTheSplash() {
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_refuse_btn).performClick();
        assertTrue(refused.isFinishing());
        // Refusing finishes the splash and leaves is_first_launch false.
        assertFalse(PreferencesUtils.getBoolean(refused, "is_first_launch"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree_btn).performClick();
        activity.onRequestPermissionsResult(0x66, new String[0], new int[0]); // a cancelled request
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // One denied entry counts as a refusal even when the other entry is granted.
        activity.onRequestPermissionsResult(0x66, new String[2],
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // After the delay the splash shows a second message instead of opening the form.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("您没有权限！", ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains every started intent; none may name a component, so no screen of the app was
        // opened.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertNull(started.getComponent()); // only the permission request
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyLinkOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_content_tv);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Spans come back in text order, so index 1 is the policy link, which was appended second.
        links[1].onClick(content);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", web.getStringExtra("url"));
        assertEquals(activity.getString(R.string.privacy_policies_link), web.getStringExtra("title"));
    }
}
