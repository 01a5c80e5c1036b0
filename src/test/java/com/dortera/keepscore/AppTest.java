/*
 * Base class for Robolectric tests that launch MainActivity through an ActivityController, drive
 * it with clicks, long clicks and dialog buttons, and read back view text, visibility and stored
 * preferences. Launching and every tap, long press and dialog button press run the main looper to
 * idle afterwards, so posted work is done before a test asserts. wait() instead moves the main
 * looper's clock forward, which lets timed callbacks such as clock ticks fire at known times.
 * Tests write settings with commit before launch or relaunch, because the activity reads them as
 * it starts. events() asks the activity to save first, then reads the last game's own preferences
 * file.
 */
package com.dortera.keepscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the app as a user does: launched from the manifest, taps, dialogs, settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * setTestPurchase is static, so a purchase set by one test would otherwise carry into the next
     * one.
     */
    @After
    public void noPurchase() {
        BillingClient.setTestPurchase(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String key(int id) {
        return app().getString(id);
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static SharedPreferences lastGame() {
        // Mode 0 is MODE_PRIVATE. The file name comes from the PREF_LAST_GROUP string resource.
        return app().getSharedPreferences(key(R.string.PREF_LAST_GROUP), 0);
    }

    static void setting(int id, String value) {
        // commit writes at once rather than in the background, so a launch that follows reads the
        // value.
        settings().edit().putString(key(id), value).commit();
    }

    static void setting(int id, boolean value) {
        settings().edit().putBoolean(key(id), value).commit();
    }

    /** What a purchase made earlier leaves: the billing stand-in holds it. */
    static void purchased() {
        BillingClient.setTestPurchase(MainActivity.SKU_PREMIUM);
    }

    MainActivity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, in
        // that order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Leaves the app and comes back to a new MainActivity, as after the process was ended. */
    MainActivity relaunch() {
        // The old activity is fully torn down, so the new one can only restore what was persisted.
        controller.pause().stop().destroy();
        return launch();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            tap(id);
        }
    }

    void longPress(int id) {
        activity.findViewById(id).performLongClick();
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The text field of the latest dialog. */
    static EditText dialogField() {
        return field(dialog().getWindow().getDecorView());
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search. The loop condition fails at once for a leaf that is not a ViewGroup,
        // so that branch returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The game's scoring events as saveGameData stores them: ",team-points-period-seconds...". */
    String events() {
        // Saving first makes the string match the game held in memory, not the last automatic
        // save.
        activity.saveGameData();
        return lastGame().getString(key(R.string.PREF_LAST_TENNISSCORE), null);
    }
}
