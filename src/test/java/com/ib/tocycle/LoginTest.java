/*
 * Drives the login screen and the launch-time auto-login against a stub server under Robolectric,
 * and checks three things: the latest toast, the static session fields in AppUtil, and the saved
 * preferences. Before every test the @Before method starts the stub server and calls
 * ToCycle.loggedOut. A test therefore depends only on its own steps, not on session fields left by
 * an earlier one. Each assertion reads ShadowToast's latest toast, so it checks the message left
 * by the action just before it.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.ToCycleMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.res.IdResources;
import app.session.AppUtil;
import codec.StringCodec;
import res.R;
import stub.StubServer;
import stub.ToCycleData;
import testing.AppRunner;
import testing.Ui;

/** Logging in (login.asp) and the auto-login on launch that a ticked login sets up. */
@RunWith(AppRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        // The stub server must be running before any screen is launched, because login and
        // auto-login both send their requests to it.
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void emptyFieldsAndAWrongPairAreRefused() {
        // The first click has both fields empty and gets the toast asking for the ID. Once the ID
        // is filled, the next click gets the password toast, so the ID is checked before the
        // password.
        Login login = ToCycle.launch("2", Login.class);
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals("아이디를 입력하세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_id)).setText("tocycle01");
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals("비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        // tc5678 is the password that logs tocycle02 in below, so it is wrong for tocycle01. The
        // refusal must start no screen, leave loggedIn false and save no id.
        login = ToCycle.logIn("tocycle01", "tc5678", true);
        assertEquals("아이디 패스워드를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppUtil.loggedIn);
        assertFalse(ToCycle.prefs().contains("id"));
    }

    @Test
    public void rightPairFillsTheSessionSavesAutoLoginAndOpensTheMenu() throws Exception {
        // With the third argument true, the preferences gain the autoLogin flag, the id and a pwd
        // value. The asserts below show pwd holds the member's stub token, not the typed password.
        Login login = ToCycle.logIn("tocycle02", "tc5678", true);
        assertEquals("로그인 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtil.loggedIn);
        assertEquals("1002", AppUtil.userId);
        assertEquals("502", AppUtil.companyNum);
        assertTrue(ToCycle.prefs().getBoolean("autoLogin", false));
        // The stored id is StringCodec.encrypt applied to StringCodec.encode. Changing either step
        // or their order changes the value this comparison expects.
        assertEquals(StringCodec.encrypt(StringCodec.encode("tocycle02")), ToCycle.prefs().getString("id", ""));
        // members.get(1) is the stub member whose session values 1002 and 502 are asserted above
        // for tocycle02.
        assertEquals(ToCycleData.members.get(1).getString("token"), ToCycle.prefs().getString("pwd", ""));
        ToCycle.next(login, ToCycleMain.class);
    }

    @Test
    public void launchLogsInWithTheStoredIdAndToken() {
        // A ticked login stores the id and token. Resetting the toasts means the login toast
        // asserted at the end can only come from the launch's own auto-login.
        ToCycle.logIn("tocycle01", "tc1234", true);
        ToCycle.loggedOut();
        ShadowToast.reset();
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        // The auto-login completes asynchronously. The test polls for the session flag, then waits
        // for the loading view to be hidden before reading the toast.
        Ui.waitFor(() -> AppUtil.loggedIn);
        assertEquals("1001", AppUtil.userId);
        assertEquals("501", AppUtil.companyNum);
        Ui.waitFor(() -> main.findViewById(IdResources.loadingProgress).getVisibility() == View.GONE);
        assertEquals("로그인 되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceWithWifiAndNoMobileDataLogsIn() {
        // Mobile data is removed and Wi-Fi is reported connected, so login must succeed on Wi-Fi
        // alone. Passing false skips the auto-login settings.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Login login = ToCycle.logIn("tocycle02", "tc5678", false);
        assertEquals("로그인 되었습니다.", ShadowToast.getTextOfLatestToast());
        ToCycle.next(login, ToCycleMain.class);
    }
}
