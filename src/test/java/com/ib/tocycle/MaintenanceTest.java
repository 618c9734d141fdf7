/*
 * Checks the server check that runs before requests. The stub server's SETTINGS map and route
 * overrides control its reply, and the notice screen, launched with "4", is the request it gates.
 * Maintenance shows a dialog and leaves the notice list unloaded, and a later launch loads the
 * list once the state is back to 0. A reply that is not JSON lets the request go on, and the check
 * itself is sent with an empty body.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ib.tocycle.view.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res.DrawableResources;
import app.session.ServerCheck;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The server check before every request (serverCheck.asp): maintenance stops the request with its dialog. */
@RunWith(AppRunner.class)
public class MaintenanceTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void maintenanceShowsItsDialogAndTheNextRequestRunsWhenItEnds() {
        // serverState 1 makes the stub report maintenance, as the dialog title asserted below
        // confirms.
        StubServer.SETTINGS.put("serverState", "1");
        Notice notice = ToCycle.launch("4", Notice.class);
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("점검안내", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        // isAvailable is true while the dialog is showing, so a finished check does not mean the
        // request ran. The null adapter shows the notice list was never loaded.
        assertTrue(ServerCheck.isAvailable());
        assertNull(((ListView) notice.findViewById(DrawableResources.noticeList)).getAdapter());
        // its button opens the home page and calls System.exit: never pressed here

        StubServer.SETTINGS.put("serverState", "0");
        Notice again = ToCycle.launch("4", Notice.class);
        Ui.waitFor(() -> ((ListView) again.findViewById(DrawableResources.noticeList)).getAdapter() != null);
    }

    @Test
    public void aCheckReplyThatIsNotJsonLetsTheRequestGoOn() {
        // A 404 reply is not JSON, yet the notice list must still load the stub's three notices.
        StubServer.route("/mobile/serverCheck.asp", request -> StubServer.Response.notFound());
        Notice notice = ToCycle.launch("4", Notice.class);
        Ui.waitFor(() -> ((ListView) notice.findViewById(DrawableResources.noticeList)).getAdapter() != null);
        assertEquals(3, ((ListView) notice.findViewById(DrawableResources.noticeList)).getAdapter().getCount());
    }

    @Test
    public void theCheckCarriesNoneOfTheRequestsFields() {
        // A CopyOnWriteArrayList lets the route handler add bodies while the test thread reads the
        // list.
        List<String> checkBodies = new CopyOnWriteArrayList<>();
        StubServer.route("/mobile/serverCheck.asp", request -> {
            checkBodies.add(new String(request.body));
            return StubServer.Response.text("{\"state\":\"0\"}");
        });
        ToCycle.logIn("tocycle02", "tc5678", false);
        assertTrue(app.session.AppUtil.loggedIn);
        // Exactly one check was made during the login, and its body was empty, so none of the
        // login's fields reached serverCheck.asp.
        assertEquals(List.of(""), checkBodies);
    }
}
