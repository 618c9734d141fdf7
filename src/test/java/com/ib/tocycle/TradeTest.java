/*
 * Runs the trade screens end to end against the stub server. Each test logs in, opens ToCycleMain
 * with restart code "1", taps the trade button and waits for TradeMain's progress bar to go away
 * before reading any text. open(), detail() and loaded() chain one screen into the next by
 * building the intent the previous activity started, so every step depends on the tap just before
 * it. Assertions join view texts with spaces through text() and row(), which lets one string check
 * several fields of a row at once.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ib.tocycle.view.Launcher;
import com.ib.tocycle.view.LicenceList;
import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.Notice;
import com.ib.tocycle.view.Setting;
import com.ib.tocycle.view.ToCycleMain;
import com.ib.tocycle.view.TradeDetail;
import com.ib.tocycle.view.TradeList;
import com.ib.tocycle.view.TradeMain;
import com.ib.tocycle.view.TradeModifyDetail;
import com.ib.tocycle.view.TradeModifyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.res.IdResources;
import res.R;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** Trade notices from the main menu's trade button: counts (tradeCount.asp), lists (tradeDetail.asp, tradeModify.asp), one trade or request (tradeApply.asp). */
@RunWith(AppRunner.class)
public class TradeTest {

    @Before
    public void server() throws Exception {
        // The stub server is started for each test, and the static session from the previous test
        // is cleared, so every test logs in on its own.
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void countsTheSentAndReceivedTrades() {
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        // The count is placed inside the row's sentence: 2 for sent and 1 for received with this
        // member.
        assertEquals("2건의 발신목록이 있습니다.", text(trade, R.id.tvSendTrade));
        assertEquals("1건의 수신목록이 있습니다.", text(trade, R.id.tvReceiveTrade));
    }

    @Test
    public void countsThatAreNotNumbersShowTheToastAndHideTheProgressBar() {
        // An empty sendCount is not a number. The screen shows the network toast and leaves the
        // sent row's no-list text, yet the progress bar still goes away, so tradeMain() returns.
        StubServer.route("/mobile/tradeCount.asp", request -> StubServer.Response.text("{\"sendCount\":\"\",\"receiveCount\":\"1\"}"));
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        assertEquals("네트워크를 확인하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("발신목록이 없습니다.", text(trade, R.id.tvSendTrade));
    }

    @Test
    public void listsTheSentAndReceivedTrades() {
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        TradeList sent = open(trade, R.id.rlSendTrade, TradeList.class);
        ListView rows = sent.findViewById(R.id.lvTradeList);
        assertEquals("거래(반입/반출)발신목록 (2건)", text(sent, R.id.tvContentsTitle) + " " + text(sent, R.id.tvCount));
        // The adapter holds one item more than the two trades, and the trades sit at positions 1
        // and 2.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("1 인천 송도 물류단지 부지조성 5000 2024-03-20", row(rows, 1, R.id.tvItemNumber, R.id.tvItemTradeType, R.id.tvItemCompName, R.id.tvItemTradeDate));
        assertEquals("2 인천 송도 물류단지 부지조성 2000 2024-04-20", row(rows, 2, R.id.tvItemNumber, R.id.tvItemTradeType, R.id.tvItemCompName, R.id.tvItemTradeDate));
        TradeList received = open(trade, R.id.rlReceiveTrade, TradeList.class);
        rows = received.findViewById(R.id.lvTradeList);
        assertEquals("거래(반입/반출)수신목록 (1건)", text(received, R.id.tvContentsTitle) + " " + text(received, R.id.tvCount));
        assertEquals("1 인천 송도 물류단지 부지조성 3000 2024-04-02", row(rows, 1, R.id.tvItemNumber, R.id.tvItemTradeType, R.id.tvItemCompName, R.id.tvItemTradeDate));
    }

    @Test
    public void aMemberWithoutTradesKeepsTheTextsAndSeesEmptyRows() {
        // A member with no trades: the rows keep their no-list texts.
        TradeMain trade = tradeMain("tocycle03", "tc9012");
        assertEquals("발신목록이 없습니다.", text(trade, R.id.tvSendTrade));
        TradeList sent = open(trade, R.id.rlSendTrade, TradeList.class);
        ListView rows = sent.findViewById(R.id.lvTradeList);
        // On an empty list, position 1 is the no-data row, which is read as a plain TextView.
        assertEquals("(0건) 데이터가 없습니다.", text(sent, R.id.tvCount) + " " + ((TextView) rows.getAdapter().getView(1, null, rows)).getText());
        // Earlier started screens are cleared, so the null check below sees only what the tap on
        // the empty row started.
        shadowOf(sent).clearNextStartedActivities();
        rows.performItemClick(null, 1, 0);
        // A tap on the no-data row starts nothing.
        assertNull(shadowOf(sent).getNextStartedActivity());
        TradeModifyList received = open(trade, R.id.rlTradeModifyReceive, TradeModifyList.class);
        rows = received.findViewById(R.id.list_view);
        assertEquals("(0건) 데이터가 없습니다.", text(received, R.id.center_desc) + " " + ((TextView) rows.getAdapter().getView(1, null, rows)).getText());
    }

    @Test
    public void aTradeShowsBothPartiesItsScheduleAndItsTerms() {
        // Opens the first sent trade: the sent list from TradeMain, then its row 1, then the
        // detail screen's detailList.
        ListView detail = detail(open(tradeMain("tocycle01", "tc1234"), R.id.rlSendTrade, TradeList.class), R.id.lvTradeList, 1, TradeDetail.class);
        // This trade's detail has five items. The checks below read the parties at 0, a schedule
        // row at 2 and the terms summary at 4.
        assertEquals(5, detail.getAdapter().getCount());
        assertEquals("마곡지구 도로 확장공사 서울특별시 토사(사질토) 12000㎥ 2024.04.01~2024.12.31 타현장 반출 25km 2500원/㎥ 김현장 010-1234-5678",
                row(detail, 0, R.id.firstGongsaName, R.id.firstBalju, R.id.firstTsKind, R.id.firstAmount, R.id.firstDate, R.id.firstPlan, R.id.firstDistance, R.id.firstPrice, R.id.firstDamdang));
        assertEquals("인천 송도 물류단지 부지조성 토사(사질토) 20000㎥ 미정 3000원/㎥ 이공무 010-2345-6789",
                row(detail, 0, R.id.secondGongsaName, R.id.secondTsKind, R.id.secondAmount, R.id.secondPlan, R.id.secondPrice, R.id.secondDamdang));
        // A schedule row shows its date and its sato and sungto amounts. Here the sungto amount is
        // 0, and the next lines check that its mark is hidden while the sato mark shows.
        assertEquals("2024.06.01 2000 0", row(detail, 2, R.id.scheduleDate, R.id.scheduleSato, R.id.scheduleSungto));
        // A fresh view (null convertView), so its visibilities belong to position 2 alone.
        View second = detail.getAdapter().getView(2, null, detail);
        assertEquals(View.VISIBLE, second.findViewById(R.id.scheduleSatoMark).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.scheduleSungtoMark).getVisibility());
        assertEquals("5000㎥ 2024.05.01~2024.07.31 25km 2500원/㎥ 3000원/㎥ 1 루배(㎥)당 500원을 반입현장이 반출현장에게 제공 반출현장에서 운반 반출현장에서 상차  반입현장에서 하차",
                row(detail, 4, R.id.summaryAmount, R.id.summaryPeriod, R.id.summaryDistance, R.id.summarySatoUnit, R.id.summarySungtoUnit, R.id.summaryCost, R.id.summaryMove, R.id.summaryUp, R.id.summaryDown));
    }

    @Test
    public void aTradeWithoutScheduleStillShowsItsPartiesAndTerms() {
        ListView detail = detail(open(tradeMain("tocycle01", "tc1234"), R.id.rlSendTrade, TradeList.class), R.id.lvTradeList, 2, TradeDetail.class);
        // Without a schedule the list has three items: the parties, a single message at 1, and the
        // terms at 2.
        assertEquals(3, detail.getAdapter().getCount());
        assertEquals("판교 지하차도 개설공사 인천 송도 물류단지 부지조성", row(detail, 0, R.id.firstGongsaName, R.id.secondGongsaName));
        // The message row is a plain TextView rather than the schedule layout.
        assertEquals("등록된 거래 일정이 없습니다.", ((TextView) detail.getAdapter().getView(1, null, detail)).getText().toString());
        // Compared with the first trade, the side that pays and the side that carries and loads
        // are swapped.
        assertEquals("1 루배(㎥)당 1000원을 반출현장이 반입현장에게 제공 반입현장에서 운반 반입현장에서 상차 반출현장에서 하차",
                row(detail, 2, R.id.summaryCost, R.id.summaryMove, R.id.summaryUp, R.id.summaryDown));
    }

    @Test
    public void cancelAndChangeRequestsSentAndReceived() {
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        TradeModifyList sent = open(trade, R.id.rlTradeModifySend, TradeModifyList.class);
        // The modify lists use their own view ids (module_title, center_desc, list_view), not the
        // trade list's.
        assertEquals("거래(반입/반출) 취소,변경 발신(신청)목록 (1건)", text(sent, R.id.module_title) + " " + text(sent, R.id.center_desc));
        assertEquals("1 발신 인천 송도 물류단지 부지조성 2024-04-15", row(sent.findViewById(R.id.list_view), 1, R.id.num, R.id.type, R.id.name, R.id.date));
        ListView cancel = detail(sent, R.id.list_view, 1, TradeModifyDetail.class);
        assertEquals("삼송 연결도로 공사 36km", row(cancel, 0, R.id.firstGongsaName, R.id.firstDistance));
        // A cancel request's detail has four items, with the request's terms at position 3.
        assertEquals(4, cancel.getAdapter().getCount());
        assertEquals("3000㎥ 3500원/㎥ 무대반입/반출  반출,반입현장에서 분할운반", row(cancel, 3, R.id.amount, R.id.price, R.id.receiving, R.id.transport));

        TradeModifyList received = open(trade, R.id.rlTradeModifyReceive, TradeModifyList.class);
        assertEquals("1 수신 인천 송도 물류단지 부지조성 2024-04-10", row(received.findViewById(R.id.list_view), 1, R.id.num, R.id.type, R.id.name, R.id.date));
        ListView change = detail(received, R.id.list_view, 1, TradeModifyDetail.class);
        // The received change request is opened with tradeType "1" in its intent. The schedule and
        // terms below belong to that change.
        assertEquals("1", ((Activity) change.getContext()).getIntent().getStringExtra("tradeType"));
        assertEquals("2024.06.01 2000 2000", row(change, 2, R.id.scheduleDate, R.id.scheduleSato, R.id.scheduleSungto));
        assertEquals("4000㎥ 2024.05.01~2024.06.30 2500원/㎥", row(change, 3, R.id.amount, R.id.period, R.id.price));
    }

    @Test
    public void theRestartMenuAndTheCommonMenus() {
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        Menu menu = menu(trade);
        // TradeMain's options menu is the five-item restart menu.
        assertEquals(5, menu.size());
        for (int i = 0; i < 5; i++) {
            // Each item restarts Launcher with its position plus one as the globalRestart code:
            // item 0 sends "1" and item 4 sends "5".
            trade.onOptionsItemSelected(menu.getItem(i));
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only its
            // own restart.
            Intent restart = shadowOf(trade).getNextStartedActivity();
            assertEquals(Launcher.class.getName() + " " + (i + 1), restart.getComponent().getClassName() + " " + restart.getStringExtra("globalRestart"));
        }
        trade = tradeMain("tocycle01", "tc1234");
        TradeList list = open(trade, R.id.rlSendTrade, TradeList.class);
        TradeModifyList modify = open(trade, R.id.rlTradeModifySend, TradeModifyList.class);
        // The four screens below TradeMain: both lists, plus one detail screen from each. The
        // detail activities are taken from their lists' contexts.
        Activity[] screens = {list, modify, (Activity) detail(list, R.id.lvTradeList, 1, TradeDetail.class).getContext(),
                (Activity) detail(modify, R.id.list_view, 1, TradeModifyDetail.class).getContext()};
        // The common menu's order: item i must start targets[i].
        Class<?>[] targets = {ToCycleMain.class, Login.class, Notice.class, Setting.class};
        for (Activity screen : screens) {
            menu = menu(screen);
            assertEquals("메인 로그인 공지사항 설정", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
            for (int i = 0; i < 4; i++) {
                screen.onOptionsItemSelected(menu.getItem(i));
                // Each selection's intent is consumed by this read, so the next item's check is
                // not confused by it.
                assertEquals(targets[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void theRestartMenusLicenceListListsTheLibrariesWithTheirLicences() {
        TradeMain trade = tradeMain("tocycle01", "tc1234");
        // Item 2 sends restart code "3", and the launcher built from it must open LicenceList.
        trade.onOptionsItemSelected(menu(trade).getItem(2));
        // The restart intent is built into a real Launcher, so next() can take what that launcher
        // starts.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, shadowOf(trade).getNextStartedActivity()).setup().get();
        ListView licences = ToCycle.next(launcher, LicenceList.class).getListView();
        // Five libraries. Each item is a single string: name and version, a newline, then the
        // licence.
        assertEquals(5, licences.getAdapter().getCount());
        assertEquals("Apache HttpClient 4.5.14\nApache License 2.0", licences.getAdapter().getItem(0));
    }

    /** TradeMain from the main menu's trade button, logged in, with its counts loaded. */
    private static TradeMain tradeMain(String id, String password) {
        // Logs in through the login screen without auto-login, then relaunches with code "1" to
        // reach ToCycleMain.
        ToCycle.logIn(id, password, false);
        ToCycleMain main = ToCycle.launch("1", ToCycleMain.class);
        // The trade button's id comes from IdResources rather than R.
        main.findViewById(IdResources.tradeButton).performClick();
        return loaded(ToCycle.next(main, TradeMain.class));
    }

    /** The list screen a TradeMain row opens, loaded. */
    private static <T extends Activity> T open(TradeMain trade, int row, Class<T> type) {
        // row is the id of a clickable TradeMain row, such as R.id.rlSendTrade for the sent list.
        trade.findViewById(row).performClick();
        return loaded(ToCycle.next(trade, type));
    }

    /** The list of the detail screen that a tap on a list row opens, loaded. */
    private static ListView detail(Activity screen, int listId, int position, Class<? extends Activity> type) {
        ((ListView) screen.findViewById(listId)).performItemClick(null, position, 0);
        // Every detail screen keeps its entries in R.id.detailList. The returned list's context is
        // the detail activity, which callers use to reach its intent and menu.
        return loaded(ToCycle.next(screen, type)).findViewById(R.id.detailList);
    }

    private static <T extends Activity> T loaded(T screen) {
        // Waits until the progress bar is not shown, whether the load succeeded or failed. isShown
        // is also false when a parent view is hidden.
        Ui.waitFor(() -> !screen.findViewById(R.id.progressBar).isShown());
        return screen;
    }

    private static Menu menu(Activity screen) {
        // PopupMenu only supplies an empty real Menu for the activity to fill; its anchor is
        // needed only to construct it.
        Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
        // Fills the menu the way the activity does for its options menu. The boolean it returns is
        // ignored.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of a list position's views, joined by spaces. */
    private static String row(ListView list, int position, int... ids) {
        // A fresh view (null convertView), so nothing from another position is reused.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        // The first text gets no separator. Every id must point to a TextView, or the cast fails.
        // For texts "1" and "발신", the result is "1 발신".
        for (int id : ids) texts.append(texts.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        return texts.toString();
    }
}
