/*
 * Checks the main menu under Robolectric in two ways. First, its six buttons must be shown with
 * their labels, and each must start its own screen. Second, each options-menu item must finish the
 * menu and restart through Launcher with a globalRestart extra that names the item. In each test
 * the arrays are parallel and indexed by the same i, so a new button or item needs an entry at the
 * same position in every array. Before every test the stub server is started and ToCycle.loggedOut
 * is called.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ib.tocycle.view.FitInfoSearch;
import com.ib.tocycle.view.InputGongsa;
import com.ib.tocycle.view.Launcher;
import com.ib.tocycle.view.LicenceList;
import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.Notice;
import com.ib.tocycle.view.NotifyMain;
import com.ib.tocycle.view.Setting;
import com.ib.tocycle.view.ToCycleMain;
import com.ib.tocycle.view.ToCycleSearch;
import com.ib.tocycle.view.TradeMain;
import com.ib.tocycle.view.UpdateAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.res.IdResources;
import app.session.AppUtil;
import app.session.ServerCheck;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The main menu the launcher opens: its six buttons and its restart menu, which goes back through the launcher. */
@RunWith(AppRunner.class)
public class MainMenuTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void launcherOpensTheMainMenuWithItsSixButtons() {
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        int[] buttons = {IdResources.toCycleSearchButton, IdResources.fitInfoSearchButton, IdResources.notifyButton,
                IdResources.updateAlarmButton, IdResources.tradeButton, IdResources.inputGongsaButton};
        String[] words = {"지역/위치정보검색", "맞춤정보검색", "맞춤 알림", "미갱신 알림", "거래 알림", "토석정보 입력"};
        Class<?>[] screens = {ToCycleSearch.class, FitInfoSearch.class, NotifyMain.class, UpdateAlarm.class, TradeMain.class, InputGongsa.class};
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by that click. The started screen is never created, so the menu stays current
        // for the next button.
        for (int i = 0; i < buttons.length; i++) {
            Button button = main.findViewById(buttons[i]);
            assertTrue(button.isShown());
            assertEquals(words[i], button.getText().toString());
            button.performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // This test never logs in, yet the loading view must still end up hidden.
        assertEquals(View.GONE, ((LinearLayout) main.findViewById(IdResources.loadingProgress)).getVisibility());
    }

    @Test
    public void eachRestartItemReachesItsScreenThroughTheLauncher() {
        // Logging in first matters for item 1, logout, which must land on Login with loggedIn
        // false.
        ToCycle.logIn("tocycle01", "tc1234", false);
        Class<?>[] screens = {ToCycleMain.class, Login.class, LicenceList.class, Notice.class, Setting.class};
        String[] words = {"메인", "로그아웃", "라이선스 목록", "공지사항", "설정"};
        for (int i = 0; i < screens.length; i++) {
            // A fresh main screen is launched on each turn, because selecting an item finishes the
            // previous one.
            ToCycleMain main = ToCycle.launch("1", ToCycleMain.class);
            // The PopupMenu only supplies an empty Menu. onCreateOptionsMenu is called directly to
            // fill it with exactly five items.
            Menu menu = new PopupMenu(main, main.findViewById(android.R.id.content)).getMenu();
            main.onCreateOptionsMenu(menu);
            assertEquals(5, menu.size());
            assertEquals(words[i], menu.getItem(i).getTitle().toString());
            assertTrue(main.onOptionsItemSelected(menu.getItem(i)));
            assertTrue(main.isFinishing());
            Launcher launcher = ToCycle.next(main, Launcher.class);
            // globalRestart carries the item's index plus one as a string. Item 0, the main
            // screen, sends "1"; item 1, logout, sends "2"; item 4, settings, sends "5".
            assertEquals(String.valueOf(i + 1), launcher.getIntent().getStringExtra("globalRestart"));
            Activity screen = ToCycle.next(launcher, screens[i].asSubclass(Activity.class));
            // Waiting for ServerCheck.isAvailable lets the screen's server check finish before the
            // screen is closed and the next turn starts.
            if (screens[i] == Login.class) assertFalse(AppUtil.loggedIn);
            Ui.waitFor(ServerCheck::isAvailable);
            screen.finish();
        }
    }
}
