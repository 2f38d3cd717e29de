/*
 * Walks through the app's first launch and prints the visible texts of each screen instead of
 * asserting. It builds MainActivity, prints it and the consent dialog, taps agree, and advances
 * the main looper 3 s to catch the next started intent. It builds PersonalActivity from that
 * intent and gives the form about 3 s of real time with looper idling for its server replies. It
 * then prints the form, plus any new dialog and the latest toast.
 */
package com.renriria.unlicensedcheck.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriria.unlicensedcheck.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host: MainActivity under Robolectric, against the stub server that
 * Constant.getServiceUrl() names, printing each screen it shows. Run by name only (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void launch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("MainActivity", main.getWindow().getDecorView());
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("privacy dialog", privacy.getWindow().getDecorView());

        System.out.println("-- the user taps 同意");
        privacy.findViewById(R.id.privacy_agree_btn).performClick();
        // Advanced 3 s so the delayed start of the next screen runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("-- 3 s later it opens " + next.getComponent().getShortClassName());

        Activity form = Robolectric.buildActivity(PersonalActivity.class, next).setup().get();
        // Thirty rounds of a 100 ms sleep plus an idle: replies arrive on other threads and are
        // posted to the main looper, so both real time and idling are needed.
        for (int i = 0; i < 30; i++) { // the form's start-up requests to the stub server
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("PersonalActivity", form.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Printed only when it is a dialog other than the consent one and is still showing.
        if (dialog != privacy && dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.length() > 0 || tv.getHint() != null) {
                // A non-empty text prints as it is; an empty field prints its hint in brackets,
                // for example [搜索].
                System.out.println("  " + (tv.length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
