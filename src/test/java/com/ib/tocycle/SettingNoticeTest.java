/*
 * Checks the settings and notice screens against the stub server. Each screen is launched through
 * ToCycle.launch with a screen code ("5" settings, "4" notices, "2" login), starting logged out.
 * Settings are checked through the stored autoLogin preference and AppUtil's login state. Notices
 * are checked through their list adapter, rebuilding row views after each click to see the current
 * state.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.Notice;
import com.ib.tocycle.view.Setting;
import com.ib.tocycle.view.ToCycleMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res.DrawableResources;
import app.res.LayoutIds;
import app.session.AppUtil;
import stub.StubServer;
import stub.ToCycleData;
import testing.AppRunner;
import testing.Ui;

/** The settings screen (version, auto-login switch, log out or log in) and the notices (notice.asp). */
@RunWith(AppRunner.class)
public class SettingNoticeTest {

    /**
     * A fresh stub server and no login before every test, so the notice data and the session start
     * the same each time.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void settingsShowTheVersionAndSwitchAutoLogin() {
        Setting setting = ToCycle.launch("5", Setting.class);
        assertEquals("설정", ((TextView) setting.findViewById(LayoutIds.textTitle)).getText().toString());
        assertEquals("1.0", ((TextView) setting.findViewById(LayoutIds.textVersion)).getText().toString());
        setting.findViewById(LayoutIds.checkAutoLogin).performClick();
        // Each click flips the stored autoLogin. Reading with the opposite default proves the key
        // was actually written each time.
        assertTrue(ToCycle.prefs().getBoolean("autoLogin", false));
        setting.findViewById(LayoutIds.checkAutoLogin).performClick();
        assertFalse(ToCycle.prefs().getBoolean("autoLogin", true));
    }

    @Test
    public void settingsLogInWhenLoggedOutAndLogOutWhenLoggedIn() {
        Setting setting = ToCycle.launch("5", Setting.class);
        // Logged out, the logout area is hidden and the same text opens the login screen instead.
        assertFalse(setting.findViewById(LayoutIds.LogoutArea).isShown());
        setting.findViewById(LayoutIds.textLogout).performClick();
        ToCycle.next(setting, Login.class);

        ToCycle.logIn("tocycle01", "tc1234", false);
        setting = ToCycle.launch("5", Setting.class);
        assertTrue(setting.findViewById(LayoutIds.LogoutArea).isShown());
        setting.findViewById(LayoutIds.textLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그아웃 하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes clears the login flag and the user id, then returns to the main menu.
        Ui.waitFor(() -> !AppUtil.loggedIn);
        assertEquals("", AppUtil.userId);
        ToCycle.next(setting, ToCycleMain.class);
    }

    @Test
    public void noticesListAndARowOpensAndClosesItsContent() {
        ListView list = notices();
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("모바일 서비스 안내 - 2024-03-04", text(rows.getView(0, null, list), DrawableResources.noticeTitle).getText().toString());
        // Content starts hidden. Clicking row 0 shows it and a second click hides it again, each
        // state read from a newly built row view.
        assertEquals(View.GONE, text(rows.getView(0, null, list), DrawableResources.noticeContent).getVisibility());
        list.performItemClick(null, 0, 0);
        TextView content = text(rows.getView(0, null, list), DrawableResources.noticeContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("모바일에서도 토석정보를 조회하고 입력할 수 있습니다.\r\n자세한 사용법은 홈페이지를 참고해 주세요.", content.getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, text(rows.getView(0, null, list), DrawableResources.noticeContent).getVisibility());
    }

    @Test
    public void anEmptyNoticeListShowsItsEmptyRow() {
        // With no notices the adapter still holds one row, whose content text has nothing in it.
        ToCycleData.notices.clear();
        ListView list = notices();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text(list.getAdapter().getView(0, null, list), DrawableResources.noticeContent).getText().toString());
    }

    @Test
    public void theCommonMenuOpensTheOtherScreens() {
        // Login, settings and the notice screen must each build the same four-item menu in the
        // same order.
        Activity[] screens = {ToCycle.launch("2", Login.class), ToCycle.launch("5", Setting.class), (Activity) notices().getContext()};
        Class<?>[] targets = {ToCycleMain.class, Login.class, Notice.class, Setting.class};
        String[] words = {"메인", "로그인", "공지사항", "설정"};
        for (Activity screen : screens) {
            Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
            screen.onCreateOptionsMenu(menu);
            assertEquals(4, menu.size());
            for (int i = 0; i < 4; i++) {
                assertEquals(words[i], menu.getItem(i).getTitle().toString());
                screen.onOptionsItemSelected(menu.getItem(i));
                Intent started = shadowOf(screen).getNextStartedActivity();
                // Choosing the screen's own entry starts nothing; every other entry starts its
                // target screen.
                assertEquals(targets[i] == screen.getClass() ? null : targets[i].getName(), started == null ? null : started.getComponent().getClassName());
            }
        }
    }

    /** The notice list of the screen the launcher's notice code opens, once loaded. */
    private static ListView notices() {
        Notice notice = ToCycle.launch("4", Notice.class);
        assertEquals("공지사항", ((TextView) notice.findViewById(DrawableResources.titleText)).getText().toString());
        ListView list = notice.findViewById(DrawableResources.noticeList);
        // Loaded means the adapter is set and the progress bar no longer shown.
        Ui.waitFor(() -> list.getAdapter() != null && !notice.findViewById(DrawableResources.progressBar).isShown());
        return list;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }
}
