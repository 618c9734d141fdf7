/*
 * Drives the app's screens under Robolectric the way a user would. It builds the launcher, taps a
 * kind's button, fills in and submits the login form, then follows each started intent into the
 * next activity. Each step reads the intent the previous screen recorded through shadowOf and
 * builds that activity with setup(), so calls must follow the order in which screens start. The
 * waiting helpers poll Ui.waitFor until the progress dialog is gone and the expected outcome or
 * rows appear. Preferences live in one shared file, so a value written by one screen is visible to
 * the next screen and to the assertions.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.resources.FileItem;
import app.resources.ViewIds;
import testing.Ui;

/** Steps the CwsAlimi tests share: through the launcher, login and hub as a user does. */
final class Cws {

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private Cws() {
    }

    static SharedPreferences prefs() {
        // Every test seeds and reads this one file, so login results, auto-login and push flags
        // carry from screen to screen within a test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.rabiaband.pref", 0);
    }

    /** The screen that {@code from} started, built and shown; it must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // start gets null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and a first layout, so views can be found and clicked
        // as soon as this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The launcher's login screen for the kind of its button (btn_balju or btn_ep). */
    static LoginActivity loginScreen(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On create the launcher starts its permission prompt first; dropping that intent leaves
        // the login intent at the head of the queue for next below.
        shadowOf(main).getNextStartedActivity(); // its permission prompt
        click(main, button);
        return next(main, LoginActivity.class);
    }

    /** Types the pair, taps login and waits for the outcome (a started screen or a toast). */
    static LoginActivity logIn(LoginActivity login, String id, String password, boolean auto) {
        ((EditText) login.findViewById(ViewIds.edit_id)).setText(id);
        ((EditText) login.findViewById(ViewIds.edit_pwd)).setText(password);
        ((CheckBox) login.findViewById(ViewIds.check_auto_login)).setChecked(auto);
        // Clearing old toasts means a toast from an earlier step cannot end the wait below too
        // early.
        ShadowToast.reset();
        click(login, ViewIds.btn_login);
        // peek leaves the started intent queued, so callers can still hand the login screen to
        // next; the wait ends on either success (a started screen) or refusal (a toast).
        Ui.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return login;
    }

    static WhMainActivity hub(int button, String id, String password) {
        // Auto-login is always off here, so a hub reached this way leaves AUTO_LOGIN unset by the
        // check box.
        return next(logIn(loginScreen(button), id, password, false), WhMainActivity.class);
    }

    /** The hub's list screen once its spinners are filled and no load is running. */
    static ListActivity list(WhMainActivity hub) {
        click(hub, ViewIds.listButton);
        ListActivity list = next(hub, ListActivity.class);
        // The second spinner gets its adapter only after a request returns, and the dialog check
        // makes sure the first page load has also finished.
        Ui.waitFor(() -> ((android.widget.Spinner) list.findViewById(ViewIds.gubun2Spinner)).getAdapter() != null && !loading());
        return list;
    }

    /** Whether a screen's progress dialog (shown while a request runs) is up. */
    static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be any dialog the app showed, so only one that is still showing
        // counts as a running load.
        return dialog != null && dialog.isShowing();
    }

    /** The codes (GUBUN1) of the rows the list shows. */
    static List<String> codes(Activity screen) {
        ListView view = screen.findViewById(ViewIds.listView);
        List<String> codes = new ArrayList<>();
        // With no adapter yet, the loop stops at once and an empty list comes back instead of a
        // NullPointerException.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            codes.add(((FileItem) view.getAdapter().getItem(i)).code);
        }
        return codes;
    }
}
