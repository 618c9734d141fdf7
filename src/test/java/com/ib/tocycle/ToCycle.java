/*
 * Drives the ToCycle screens the way a user would, for tests. launch() opens Launcher with an
 * optional restart code, and next() takes the intent an activity started, checks its class and
 * builds that screen. logIn() builds on launch("2") and waits for the outcome. Because AppUtil
 * carries the session in static fields from one test to the next, tests call loggedOut() first.
 * holdRequests() replaces the stub server's server-check route with one that blocks until the
 * returned latch is released.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

import com.ib.tocycle.view.Launcher;
import com.ib.tocycle.view.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.session.AppUtil;
import res.R;
import stub.StubServer;
import testing.Ui;

/** Steps the ToCycle tests share: the launcher, the screens it opens and a login, as a user does them. */
public final class ToCycle {

    /**
     * Private, since the class only holds static helpers.
     */
    private ToCycle() {
    }

    /** Forgets the session a screen left in AppUtil (static, and all tests share one sandbox). */
    public static void loggedOut() {
        // All three session fields are reset together, so no test starts with the id or company
        // number of an earlier login.
        AppUtil.loggedIn = false;
        AppUtil.userId = null;
        AppUtil.companyNum = null;
    }

    public static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The name "tocycle" has to match the file the app writes
        // for these to be the app's own preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tocycle", 0);
    }

    /** The screen the launcher opens, for a restart code ("1".."5") or, with null, for a plain launch. */
    public static <T extends Activity> T launch(String globalRestart, Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Launcher.class);
        // Without a code, the extra is left off altogether rather than set to null.
        if (globalRestart != null) intent.putExtra("globalRestart", globalRestart);
        // setup() runs the launcher through create, start and resume, so whatever it starts during
        // those steps is what next() picks up.
        return next(Robolectric.buildActivity(Launcher.class, intent).setup().get(), type);
    }

    /** The screen that {@code from} started, built and shown; it must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with both class names when a different screen was started. If nothing was started,
        // the intent is null and this line throws a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is reused, so the new screen sees the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Login (reached by the restart menu's logout), after typing the pair and tapping login: waits for a started screen or a toast. */
    public static Login logIn(String id, String password, boolean auto) {
        Login login = launch("2", Login.class);
        ((EditText) login.findViewById(R.id.login_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_autologin)).setChecked(auto);
        // Reset first, so a toast left from an earlier test cannot end the wait below at once.
        ShadowToast.reset();
        // Screens an earlier login started are dropped, so only this login's outcome is waited for.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_confirm).performClick();
        // Either a started screen or a toast ends the wait. Callers tell the two apart through the
        // activity's started intents or ShadowToast.
        Ui.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Holds every request at the stand-in's server check until the latch is counted down. */
    public static CountDownLatch holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        // Every request to this path waits in await() until the latch reaches zero, then gets the
        // same JSON reply.
        StubServer.route("/mobile/serverCheck.asp", request -> {
            held.await();
            return StubServer.Response.text("{\"state\":\"0\"}");
        });
        // The caller must count the latch down, or requests to this path stay blocked.
        return held;
    }
}
