/*
 * Exercises the soil-info input screens with Robolectric against the stub server: the project list
 * InputGongsa, a project's detail InputGongsaDetail with its outbound and inbound tabs, and the
 * per-item form InputGongsaTS. The tests cover paging and name search, publishing a draft and
 * adding a round, editing and saving an item, a save the server refuses, reloads on returning to a
 * screen, a missing network, and requests held while the app is busy. StubServer.route swaps one
 * endpoint's response to script errors and empty results.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ib.tocycle.view.InputGongsa;
import com.ib.tocycle.view.InputGongsaDetail;
import com.ib.tocycle.view.InputGongsaTS;
import com.ib.tocycle.view.ToCycleMain;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.res.DrawableResources;
import app.res.IdResources;
import app.session.ServerCheck;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** Soil-info input from the main menu (InputGongsa.asp, InputGongsaDetail.asp, gongsi.asp, inputGongsaMo.asp). */
@RunWith(AppRunner.class)
public class InputGongsaTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void myProjectsArePagedWithStatusAndSoilAndFoundByName() {
        InputGongsa list = projects();
        assertEquals("(6건)", text(list, IdResources.total_count));
        // Header, the five-project first page and the read-more row, seven entries in total.
        assertEquals(7, rows(list, IdResources.listview));
        View first = row(list, IdResources.listview, 1);
        assertEquals("마곡지구 도로 확장공사", text(first, IdResources.list_gongsa_name));
        // Cells join their values with CRLF: each soil type is followed by its volume in
        // parentheses, and the stage cell shows the stage and then the status.
        assertEquals("사토\r\n(16500)\r\n순성토\r\n(3000)", text(first, IdResources.list_ts_amount));
        assertEquals("시공단계\r\n공시", text(first, IdResources.list_stage_status));
        assertEquals("실시설계\r\n작성중", text(row(list, IdResources.listview, 3), IdResources.list_stage_status));
        row(list, IdResources.listview, 6).findViewById(IdResources.btn_read_more).performClick();
        loaded(list, IdResources.progress);
        // After read more the count is still 7, but now it is header plus all six projects with no
        // read-more row.
        assertEquals(7, rows(list, IdResources.listview));
        assertEquals("삼송 연결도로 공사", text(row(list, IdResources.listview, 6), IdResources.list_gongsa_name));
        search(list, "판교");
        assertEquals("판교 지하차도 개설공사", text(row(list, IdResources.listview, 1), IdResources.list_gongsa_name));
        // A name with no match leaves only the no-data row, and tapping it starts nothing.
        search(list, "없는 공사");
        assertEquals("데이터가 없습니다.", ((TextView) row(list, IdResources.listview, 1)).getText().toString());
        tap(list, IdResources.listview, 1);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aProjectShowsItsOutboundAndInboundItemsInTwoTabs() {
        InputGongsaDetail detail = open(projects(), 1);
        assertEquals("시공 신규", text(detail, IdResources.tv_gongsa_state));
        assertEquals("서울특별시", text(detail, IdResources.tv_balju_name));
        assertEquals("마곡지구 도로 확장공사", text(detail, IdResources.tv_gongsa_name));
        // The tab title is split across two TextViews and read here as one string; the first tab
        // lists the outbound items.
        assertEquals("사토 목록(2)", text(detail, IdResources.tv_tstab_first) + text(detail, IdResources.tv_tstab_second));
        View item = row(detail, IdResources.lv_ts, 2);
        // In an item row, tv_date carries the soil type and volume on two CRLF lines, and tv_kind
        // carries the plan.
        assertEquals("풍화암(리핑암)\r\n4500", text(item, IdResources.tv_date));
        assertEquals("사토장(임시적치장)에 적치", text(item, IdResources.tv_kind));
        assertEquals("진행중", text(item, IdResources.tv_progress_state));
        // btn_second switches to the inbound tab, which retitles the header and refills lv_ts with
        // that tab's single item.
        detail.findViewById(IdResources.btn_second).performClick();
        assertEquals("순성토 목록(1)", text(detail, IdResources.tv_tstab_first) + text(detail, IdResources.tv_tstab_second));
        assertEquals("토사(점질토)\r\n3000", text(row(detail, IdResources.lv_ts, 1), IdResources.tv_date));
    }

    @Test
    public void aProjectWithoutItemsShowsAnEmptyList() {
        // Project 5 has no items: the first tab counts zero, and its no-data row starts nothing.
        InputGongsaDetail detail = open(projects(), 5);
        assertEquals("김포 한강로 배수지 신설", text(detail, IdResources.tv_gongsa_name));
        assertEquals("사토 목록(0)", text(detail, IdResources.tv_tstab_first) + text(detail, IdResources.tv_tstab_second));
        assertEquals("데이터가 없습니다.", ((TextView) row(detail, IdResources.lv_ts, 1)).getText().toString());
        tap(detail, IdResources.lv_ts, 1);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aDraftIsPublishedAndAPublishedProjectGetsANextRound() {
        InputGongsa list = projects();
        InputGongsaDetail draft = open(list, 3);
        assertEquals("작성중 공시", text(draft, IdResources.tv_progress_state) + " " + text(draft, IdResources.btn_detail_submit));
        // Publishing updates the same screen in place: the status text changes, a toast confirms
        // it, and the button becomes the add-round button.
        draft.findViewById(IdResources.btn_detail_submit).performClick();
        Ui.waitFor(() -> text(draft, IdResources.tv_progress_state).equals("공시"));
        assertEquals("공시되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("차수추가", text(draft, IdResources.btn_detail_submit));
        InputGongsaDetail published = open(list, 2);
        assertEquals("시공1차", text(published, IdResources.tv_gongsa_state));
        // Project 2 is already published at round 1; submitting adds round 2 and puts the status
        // back to draft.
        published.findViewById(IdResources.btn_detail_submit).performClick();
        Ui.waitFor(() -> text(published, IdResources.tv_gongsa_state).equals("시공2차"));
        assertEquals("차수가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("작성중", text(published, IdResources.tv_progress_state));
    }

    @Test
    public void anItemShowsItsStoredPlanAndSavesTheEditedOne() {
        InputGongsaTS form = item(1, 1);
        assertEquals("토사(사질토) 12000", text(form, DrawableResources.tsKindText) + " " + text(form, DrawableResources.amountText));
        assertEquals("타현장 반출", text(form, DrawableResources.inoutPlanText));
        assertEquals("토석정보공유시스템을 활용한 계획 수립", text(form, DrawableResources.planningText));
        assertEquals("미사 택지조성 2공구", text(form, DrawableResources.gongsaNameText));
        assertEquals("2024-4-1 2024-12-31", text(form, DrawableResources.inoutStartText) + " " + text(form, DrawableResources.inoutEndText));
        form.findViewById(DrawableResources.inoutPlanSelect).performClick();
        // Picks entry 3 of the plan dialog; the reloaded form shows it as a different plan,
        // labelled with gongsaNameTitle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        form.findViewById(DrawableResources.gongsaNameSelect).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(DrawableResources.gongsaNameText)).setText("마곡지구 1&2공구");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> !name.isShowing());
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // DatePicker months are zero-based: month 0 day 10 and month 5 day 30 come back as
        // year-1-10 and year-6-30, without zero padding.
        pick(form, DrawableResources.inoutStartSelect, year, 0, 10);
        pick(form, DrawableResources.inoutEndSelect, year, 5, 30);
        form.findViewById(DrawableResources.saveButton).performClick();
        // A successful save starts the next activity, and that is the signal to stop waiting; the
        // list it opens is then allowed to finish loading.
        Ui.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        loaded(ToCycle.next(form, InputGongsa.class), IdResources.progress);
        // Reopening the form with its original intent reloads the item from the stub, so the
        // asserts check what was stored rather than what the form still showed.
        InputGongsaTS again = Robolectric.buildActivity(InputGongsaTS.class, form.getIntent()).setup().get();
        loaded(again, DrawableResources.progressBar);
        assertEquals("동일사업 타 공구 반출", text(again, DrawableResources.inoutPlanText));
        assertEquals("타공구명 마곡지구 1&2공구", text(again, DrawableResources.gongsaNameTitle) + " " + text(again, DrawableResources.gongsaNameText));
        assertEquals(year + "-1-10 " + year + "-6-30", text(again, DrawableResources.inoutStartText) + " " + text(again, DrawableResources.inoutEndText));
    }

    @Test
    public void aSaveTheServerRefusesShowsTheFailToast() {
        InputGongsaTS form = item(4, 1);
        form.findViewById(DrawableResources.saveButton).performClick();
        // The save first shows a dialog; confirming it leads to the fail toast, the progress view
        // hiding, and no screen being started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> "저장에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        loaded(form, DrawableResources.progressBar);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aReturnReloadsTheFirstPageAndAReadMoreRefusedWhileBusyKeepsThePage() {
        ToCycleMain main = ToCycle.next(ToCycle.logIn("tocycle01", "tc1234", false), ToCycleMain.class);
        main.findViewById(IdResources.inputGongsaButton).performClick();
        // Built through an ActivityController from the started intent, so the test can drive the
        // list's lifecycle.
        ActivityController<InputGongsa> controller = Robolectric.buildActivity(InputGongsa.class, shadowOf(main).getNextStartedActivity()).setup();
        InputGongsa list = controller.get();
        loaded(list, IdResources.progress);
        View more = row(list, IdResources.listview, 6).findViewById(IdResources.btn_read_more);
        more.performClick();
        loaded(list, IdResources.progress);
        // Stopping and restarting reloads the first page: after read more had shown all six
        // projects, the list is back to header, five projects and read more.
        controller.pause().stop().restart().start().resume();
        loaded(list, IdResources.progress);
        assertEquals(7, rows(list, IdResources.listview));
        assertEquals("마곡지구 도로 확장공사", text(row(list, IdResources.listview, 1), IdResources.list_gongsa_name));
        // With requests held, the reload on return stays in flight, so the read-more tap meets a
        // busy app and must change nothing.
        CountDownLatch latch = ToCycle.holdRequests();
        try {
            controller.pause().stop().restart().start().resume();
            Ui.waitFor(() -> !ServerCheck.isAvailable());
            more.performClick();
        } finally {
            latch.countDown();
        }
        loaded(list, IdResources.progress);
        // Read more still works after the reload and fetches the sixth project, showing the
        // refused tap left the page state intact.
        more.performClick();
        loaded(list, IdResources.progress);
        assertEquals("삼송 연결도로 공사", text(row(list, IdResources.listview, 6), IdResources.list_gongsa_name));
    }

    @Test
    public void withoutANetworkTheListScreenSurvivesAReturn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both mobile and Wi-Fi as disconnected in the ConnectivityManager shadow before the
        // screen is created.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ActivityController<InputGongsa> controller = Robolectric.buildActivity(InputGongsa.class).setup();
        // With no network, the list screen shows a dialog; confirming it starts ToCycleMain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(ToCycleMain.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Nothing is asserted after this return, so the test passes as long as the return does not
        // throw.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void aPublishAfterAFailedLoadIsConfirmed() {
        InputGongsa list = projects();
        // From here on, every InputGongsaDetail.asp call returns a plain error body, so the
        // detail's load ends with the unknown-error toast.
        StubServer.route("/mobile/InputGongsaDetail.asp", request -> StubServer.Response.text("error"));
        InputGongsaDetail draft = open(list, 3);
        assertEquals("알수 없는 장애가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        // Publishing still goes through from the failed screen; the test waits for the publish
        // toast and then for pb_refresh to hide.
        draft.findViewById(IdResources.btn_detail_submit).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast("공시되었습니다."));
        loaded(draft, IdResources.pb_refresh);
    }

    @Test
    public void aReloadThatFindsNoItemsEmptiesTheList() {
        InputGongsaDetail draft = open(projects(), 3);
        assertEquals("사토 목록(1)", text(draft, IdResources.tv_tstab_first) + text(draft, IdResources.tv_tstab_second));
        // The reload after publishing returns only the header object and an isEmpty marker, which
        // must clear the one item shown before.
        StubServer.route("/mobile/InputGongsaDetail.asp", request -> StubServer.Response.text(
                "[{\"balju\":\"서울특별시\",\"status\":2,\"gongsaName\":\"공사\"},{\"isEmpty\":\"1\"}]"));
        draft.findViewById(IdResources.btn_detail_submit).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast("공시되었습니다."));
        loaded(draft, IdResources.pb_refresh);
        assertEquals("사토 목록(0)", text(draft, IdResources.tv_tstab_first) + text(draft, IdResources.tv_tstab_second));
        assertEquals("데이터가 없습니다.", ((TextView) row(draft, IdResources.lv_ts, 1)).getText().toString());
    }

    @Test
    public void aFormStillLoadingIgnoresResetAndTakesAnOutboundPlan() {
        InputGongsaDetail detail = open(projects(), 1);
        tap(detail, IdResources.lv_ts, 1);
        // The hold begins before the form is obtained, so its item load is still pending while the
        // buttons below are used.
        CountDownLatch latch = ToCycle.holdRequests();
        InputGongsaTS form;
        try {
            form = ToCycle.next(detail, InputGongsaTS.class);
            // Reset is ignored during the load. Plan entry 1 shows satojangSelect and hides
            // tempStartSelect.
            form.findViewById(DrawableResources.resetButton).performClick();
            form.findViewById(DrawableResources.inoutPlanSelect).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals(View.VISIBLE, form.findViewById(DrawableResources.satojangSelect).getVisibility());
            assertEquals(View.GONE, form.findViewById(DrawableResources.tempStartSelect).getVisibility());
        } finally {
            latch.countDown();
        }
        loaded(form, DrawableResources.progressBar);
        // Once loaded, the stored plan fills inoutPlanText.
        assertEquals("타현장 반출", text(form, DrawableResources.inoutPlanText));
    }

    /** InputGongsa from the main menu's input button, logged in as tocycle01 (six projects), its first page loaded. */
    private static InputGongsa projects() {
        ToCycleMain main = ToCycle.next(ToCycle.logIn("tocycle01", "tc1234", false), ToCycleMain.class);
        main.findViewById(IdResources.inputGongsaButton).performClick();
        InputGongsa list = ToCycle.next(main, InputGongsa.class);
        loaded(list, IdResources.progress);
        return list;
    }

    private static InputGongsaDetail open(InputGongsa list, int position) {
        tap(list, IdResources.listview, position);
        InputGongsaDetail detail = ToCycle.next(list, InputGongsaDetail.class);
        // The detail's load ends when pb_refresh is GONE.
        loaded(detail, IdResources.pb_refresh);
        return detail;
    }

    /** The form of the item at this position of the project's first tab. */
    private static InputGongsaTS item(int project, int position) {
        InputGongsaDetail detail = open(projects(), project);
        tap(detail, IdResources.lv_ts, position);
        InputGongsaTS form = ToCycle.next(detail, InputGongsaTS.class);
        loaded(form, DrawableResources.progressBar);
        return form;
    }

    private static void search(InputGongsa list, String name) {
        ((EditText) list.findViewById(IdResources.search)).setText(name);
        list.findViewById(IdResources.search_button).performClick();
        // Waits for the search reload, so callers read the new rows.
        loaded(list, IdResources.progress);
    }

    private static void pick(Activity form, int select, int year, int month, int day) {
        // Opens the date dialog for that select, sets the date and confirms; month is zero-based,
        // as in Calendar.
        form.findViewById(select).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> !picker.isShowing());
    }

    private static void loaded(Activity screen, int progress) {
        // Same polling rule as the fit-info tests: a load ends when the given progress view is
        // GONE.
        Ui.waitFor(() -> screen.findViewById(progress).getVisibility() == View.GONE);
    }

    private static int rows(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    /** The row the screen's adapter makes for this list position (0 is the list header). */
    private static View row(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * Passes a null view, so the listener gets only the position, with an id equal to it; no row
     * is built.
     */
    private static void tap(Activity screen, int list, int position) {
        ((ListView) screen.findViewById(list)).performItemClick(null, position, position);
    }

    private static String text(Object parent, int id) {
        // One helper serves both activities and row views; the parent must be one or the other for
        // the cast to hold.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
