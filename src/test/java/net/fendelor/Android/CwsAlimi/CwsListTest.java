/*
 * Covers the hub and what it opens. An orderer (BALJU) and an EP user are logged in and the hub is
 * checked for each. The list is paged by number, next and previous, and home. Its two cascading
 * filter spinners reload it, and a row opens a detail screen. A rejected session closes the list,
 * settings toggles auto-login, and logout ends it. Each step waits on Cws.loading and on the row
 * codes, because every change sends a request to StubServer.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

import app.resources.FileItem;
import app.resources.NamedItem;
import app.resources.ViewIds;
import stub.StubServer;
import testing.Ui;

/** The hub, the info list (LIST, LIST_GUBUN) and its detail (LIST_VIEW), settings and the admin web. */
@RunWith(AppRunner.class)
public class CwsListTest {

    @Before
    public void server() throws Exception {
        // A fresh server for each test, because CwsStorageTest.connectionLost can stop it.
        StubServer.start();
    }

    @Test
    public void hubOpensStorageAndBothAdminWebVariantsAndHidesTheSectionForOrderers() throws Exception {
        WhMainActivity balju = Cws.hub(ViewIds.btn_balju, "balju01", "balju1234");
        // For a BALJU user the baljuLayout section is gone; the EP hub below shows it.
        assertEquals(View.GONE, balju.findViewById(ViewIds.baljuLayout).getVisibility());
        Cws.click(balju, ViewIds.whListButton);
        assertEquals(WhListActivity.class.getName(), shadowOf(balju).getNextStartedActivity().getComponent().getClassName());
        // Opening storage from the hub stores WH_LIST_GUBUN "1" before the storage screen starts.
        assertEquals("1", Cws.prefs().getString("WH_LIST_GUBUN", ""));
        Cws.click(balju, ViewIds.adminButton);
        // The orderer reaches the admin web through adminButton, the EP user through
        // adminFlagButton; each page must carry its own user's organisation and menu label.
        String page = adminPage(Cws.next(balju, CwsAdminWebView.class));
        assertTrue(page.contains("서울특별시 도시기반시설본부") && page.contains("메뉴 1"));

        // A second login in the same test: preferences now hold the EP user, replacing the
        // orderer.
        WhMainActivity ep = Cws.hub(ViewIds.btn_ep, "ep01", "ep5678");
        assertEquals(View.VISIBLE, ep.findViewById(ViewIds.baljuLayout).getVisibility());
        Cws.click(ep, ViewIds.adminFlagButton);
        page = adminPage(Cws.next(ep, CwsAdminWebView.class));
        assertTrue(page.contains("한빛건설(주)") && page.contains("메뉴 2"));
    }

    @Test
    public void listPagesByNumberNextAndPreviousAndHomeReturnsToPageOne() {
        ListActivity list = Cws.list(Cws.hub(ViewIds.btn_ep, "ep01", "ep5678"));
        // The first page holds five rows, with codes descending from the newest.
        assertEquals(Arrays.asList("1012", "1011", "1010", "1009", "1008"), Cws.codes(list));
        FileItem first = (FileItem) ((ListView) list.findViewById(ViewIds.listView)).getAdapter().getItem(0);
        assertEquals("강남대로 확장공사", first.title);
        assertEquals("서울 강남구 2017-03-20", first.name);
        assertNotNull(first.icon);
        LinearLayout pages = list.findViewById(ViewIds.paginationLayout);
        // Four paging children: index 1 is a page-number button leading to the page starting at
        // 1007, and the last child leads to the page starting at 1001.
        assertEquals(4, pages.getChildCount());
        page(list, pages.getChildAt(1), "1007");
        page(list, pages.getChildAt(pages.getChildCount() - 1), "1001");
        // Paging must not add or drop buttons; child 0 then leads back to the page starting at
        // 1007, and home returns to the first page.
        assertEquals(4, pages.getChildCount());
        page(list, pages.getChildAt(0), "1007");
        page(list, list.findViewById(ViewIds.homeButton), "1012");
    }

    @Test
    public void filtersCascadeAndEachChoiceReloadsTheList() {
        // The property is set before the list screen is built, so it applies to the spinners
        // created below.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ListActivity list = Cws.list(Cws.hub(ViewIds.btn_ep, "ep01", "ep5678"));
        Spinner first = list.findViewById(ViewIds.gubun1Spinner);
        Spinner second = list.findViewById(ViewIds.gubun2Spinner);
        // Picking entry 1 of the first spinner must refill the second with four entries and reload
        // the list to five matching rows; picking in the second then narrows it to three.
        assertEquals(3, first.getCount());
        first.setSelection(1);
        Ui.waitFor(() -> second.getCount() == 4 && !Cws.loading()
                && Cws.codes(list).equals(Arrays.asList("1012", "1010", "1008", "1007", "1004")));
        second.setSelection(1);
        Ui.waitFor(() -> !Cws.loading() && Cws.codes(list).equals(Arrays.asList("1012", "1007", "1003")));
    }

    @Test
    public void rowOpensItsDetailWithLabelValueRowsAndTheLinksOfTheUsersKind() {
        ListActivity list = Cws.list(Cws.hub(ViewIds.btn_ep, "ep01", "ep5678"));
        // An EP user gets epMenuLayout and not menuLayout on the list.
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.epMenuLayout).getVisibility());
        assertEquals(View.GONE, list.findViewById(ViewIds.menuLayout).getVisibility());
        ListView rows = list.findViewById(ViewIds.listView);
        // Position 1 is the second row (code 1011); the view argument may be null because only the
        // position and id reach the listener.
        rows.performItemClick(null, 1, 1);
        ListViewActivity detail = Cws.next(list, ListViewActivity.class);
        ListView lines = detail.findViewById(ViewIds.listView);
        // The detail arrives as six label/value rows; each NamedItem holds the label in code and
        // the value in name.
        Ui.waitFor(() -> !Cws.loading() && lines.getAdapter() != null && lines.getAdapter().getCount() == 6);
        NamedItem name = (NamedItem) lines.getAdapter().getItem(0);
        assertEquals("공사명 한빛초등학교 증축공사", name.code + " " + name.name);
        assertEquals(View.VISIBLE, detail.findViewById(ViewIds.epLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(ViewIds.otherLayout).getVisibility());
    }

    @Test
    public void rejectedSessionClosesTheListAndEndsAutoLogin() {
        // User 299 is stored with AUTO_LOGIN set to OK, so the login screen goes straight to the
        // hub without any typing.
        Cws.prefs().edit().putString("USER_GUBUN", "EP").putString("AUTO_LOGIN", "OK").putInt("USER_NUM", 299).putInt("USER_MAG_NUM", 20).commit();
        WhMainActivity hub = Cws.next(Cws.loginScreen(ViewIds.btn_ep), WhMainActivity.class);
        Cws.click(hub, ViewIds.listButton);
        ListActivity list = Cws.next(hub, ListActivity.class);
        // The list must close itself and switch AUTO_LOGIN to NOT, so the next launch asks for the
        // password again.
        Ui.waitFor(list::isFinishing);
        assertEquals("NOT", Cws.prefs().getString("AUTO_LOGIN", ""));
    }

    @Test
    public void settingsSwitchAutoLoginAndLogoutEndsIt() {
        // Logs in with the auto-login box ticked, so AUTO_LOGIN is OK when settings opens.
        ListActivity list = Cws.list(Cws.next(Cws.logIn(Cws.loginScreen(ViewIds.btn_ep), "ep01", "ep5678", true), WhMainActivity.class));
        Cws.click(list, ViewIds.settingsButton);
        SettingActivity settings = Cws.next(list, SettingActivity.class);
        CheckBox autoLogin = settings.findViewById(ViewIds.check_auto_login);
        assertTrue(autoLogin.isChecked());
        // Each click writes the preference at once, NOT then OK, with no save step.
        autoLogin.performClick();
        assertEquals("NOT", Cws.prefs().getString("AUTO_LOGIN", ""));
        autoLogin.performClick();
        assertEquals("OK", Cws.prefs().getString("AUTO_LOGIN", ""));
        // Logout sits on the list screen, not in settings; it finishes the list, sets AUTO_LOGIN
        // to NOT and resets PUSH_ALERT to EMPTY.
        Cws.click(list, ViewIds.logoutButton);
        assertTrue(list.isFinishing());
        assertEquals("NOT", Cws.prefs().getString("AUTO_LOGIN", ""));
        assertEquals("EMPTY", Cws.prefs().getString("PUSH_ALERT", ""));
    }

    /** Taps a paging button and waits for the page whose first row is firstCode. */
    private static void page(ListActivity list, View button, String firstCode) {
        button.performClick();
        // The size check keeps get(0) from throwing while a reload has emptied the list.
        Ui.waitFor(() -> !Cws.loading() && Cws.codes(list).size() > 0 && Cws.codes(list).get(0).equals(firstCode));
    }

    /** The page the admin web view loaded, as the stand-in serves it. */
    private static String adminPage(CwsAdminWebView web) throws Exception {
        // The shadow web view only records the URL it was asked to load, so the page is fetched
        // over HTTP here to read its content.
        String url = shadowOf((WebView) web.findViewById(ViewIds.adminWebView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
