/*
 * Tests login against StubServer. Empty fields are refused one at a time, a wrong pair is refused,
 * and a right pair stores the user in preferences and opens the hub. A stored auto-login for one
 * kind skips the form for that kind and is cleared by the other kind. The push token is registered
 * after login, once per user kind, as seen in the DEVICE_ID that CwsRoutes keeps for each user.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.shadows.ShadowToast;

import app.resources.ViewIds;
import stub.CwsRoutes;
import stub.StubServer;
import testing.Ui;

/** Logging in (alimiWeb.aspx LOGIN), auto-login, and the push token registration after it (SETTING). */
@RunWith(AppRunner.class)
public class CwsLoginTest {

    @Before
    public void server() throws Exception {
        // Started before each test so every login request gets an answer.
        StubServer.start();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = Cws.loginScreen(ViewIds.btn_ep);
        // An empty id is reported first; only after the id is filled does the empty password get
        // its own toast.
        Cws.click(login, ViewIds.btn_login);
        assertEquals("아이디를 입력하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(ViewIds.edit_id)).setText("ep01");
        Cws.click(login, ViewIds.btn_login);
        assertEquals("비밀번호를 입력하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        // A wrong password: logIn waits for the refusal toast, no screen may start and the login
        // screen stays open.
        Cws.logIn(login, "ep01", "ep1234", false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("아이디와 비밀번호 정보가 일치하지 않습니다."));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPairStoresTheUserAndOpensTheHub() {
        // A right pair finishes the login screen and stores the kind, number, group number and
        // organisation name of the user.
        LoginActivity login = Cws.logIn(Cws.loginScreen(ViewIds.btn_balju), "balju01", "balju1234", false);
        Cws.next(login, WhMainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("BALJU", Cws.prefs().getString("USER_GUBUN", ""));
        assertEquals(101, Cws.prefs().getInt("USER_NUM", 0));
        assertEquals(10, Cws.prefs().getInt("USER_MAG_NUM", 0));
        assertEquals("서울특별시 도시기반시설본부", Cws.prefs().getString("USER_ORG_NAME", ""));
        // The fallback is "NOT", so this passes whether AUTO_LOGIN is stored as NOT or not stored
        // at all.
        assertEquals("NOT", Cws.prefs().getString("AUTO_LOGIN", "NOT"));
    }

    @Test
    public void autoLoginLogsTheSameKindInAndTheOtherKindResetsIt() {
        // Ticking the box stores OK; relaunching the same kind then finishes the login screen at
        // once and starts the hub.
        Cws.logIn(Cws.loginScreen(ViewIds.btn_ep), "ep01", "ep5678", true);
        assertEquals("OK", Cws.prefs().getString("AUTO_LOGIN", ""));
        LoginActivity again = Cws.loginScreen(ViewIds.btn_ep);
        assertTrue(again.isFinishing());
        Cws.next(again, WhMainActivity.class);
        // Launching the other kind keeps its login form open and clears both AUTO_LOGIN and
        // PUSH_ALERT.
        LoginActivity other = Cws.loginScreen(ViewIds.btn_balju);
        assertFalse(other.isFinishing());
        assertEquals("NOT", Cws.prefs().getString("AUTO_LOGIN", ""));
        assertEquals("EMPTY", Cws.prefs().getString("PUSH_ALERT", ""));
    }

    @Test
    public void pushTokenIsRegisteredOncePerUserKind() throws Exception {
        Cws.logIn(Cws.loginScreen(ViewIds.btn_ep), "ep01", "ep5678", false);
        // PUSH_ALERT becomes OK once registration is done, and the server must then hold this
        // device's Firebase token for the user.
        Ui.waitFor(() -> Cws.prefs().getString("PUSH_ALERT", "").equals("OK"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), CwsRoutes.user("ep01").getString("DEVICE_ID"));
        // Removing the recorded token makes any second registration visible.
        CwsRoutes.user("ep01").remove("DEVICE_ID");
        Cws.logIn(Cws.loginScreen(ViewIds.btn_ep), "ep01", "ep5678", false);
        // There is no event to wait for when nothing should be sent, so the test sleeps, then lets
        // queued main-thread work run before checking.
        Thread.sleep(500);
        Ui.waitFor(() -> true);
        assertFalse(CwsRoutes.user("ep01").has("DEVICE_ID"));
        Cws.logIn(Cws.loginScreen(ViewIds.btn_balju), "balju01", "balju1234", false);
        // A login of the other kind must register again.
        Ui.waitFor(() -> CwsRoutes.user("balju01").has("DEVICE_ID"));
    }
}
