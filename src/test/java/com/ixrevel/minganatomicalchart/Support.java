/*
 * Shared fixtures for the screen tests. It holds one lazily created AppServer for the whole JVM,
 * plus helpers that drive views by id, pump the main looper while the app waits on the server,
 * follow started activities and sign in. server() must run before any screen that talks to the
 * network, since it is what sets NetUtil.SERVER_PROPERTY; login() calls it itself. The view
 * helpers cast without checking, so a wrong id or view type fails with a NullPointerException or
 * ClassCastException.
 */
package com.ixrevel.minganatomicalchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.ui.activity.sub.LoginActivity;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The stand-in server, started once, and steps the screen tests share. */
final class Support {
    static final String PHONE = "13800000000";
    static final String PASSWORD = "123456";
    /**
     * Static, so every test class in the same JVM reuses this one server and whatever state it has
     * gathered.
     */
    private static AppServer server;

    static AppServer server() throws Exception {
        if (server == null) {
            server = new AppServer(0);
        }
        // Set on every call, not only when the server is created, so a test that cleared or
        // replaced the property gets it back.
        System.setProperty(NetUtil.SERVER_PROPERTY, server.getUrl());
        return server;
    }

    /** Grants location and phone and puts the device at Dongzhimen, Beijing. */
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9288);
        fix.setLongitude(116.4163);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the server's answer has been handled. */
    static void await(BooleanSupplier done) {
        // Polls at most 1000 times with a 10 ms sleep, about ten seconds in all. The sleep gives
        // the server's thread time to answer, and idle() then runs the callbacks that answer
        // posted to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, because the last idle() may be what made the condition
        // true.
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer");
        }
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next intent started from the activity. It is null if nothing was started, so a
        // missing navigation fails here with a NullPointerException before the assertion runs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the target with the captured intent, so its extras arrive, and takes it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses the confirm button of the last alert dialog. */
    static void confirm() {
        // getLatestAlertDialog() is null if no alert dialog has been shown yet, and then this line
        // throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the login screen. */
    static void login() throws Exception {
        server();
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_pass, PASSWORD);
        click(login, R.id.btn_login);
        // Waits until the login answer has stored a non-empty user_id preference; the empty
        // default stands for "not signed in".
        await(() -> !"".equals(SharedPreferencesUtil.getParam(login, "user_id", "")));
        // Discards the intents queued by the successful login, so a later follow() or
        // getNextStartedActivity() sees only what the test's own clicks start.
        shadowOf(login).clearNextStartedActivities();
    }
}
