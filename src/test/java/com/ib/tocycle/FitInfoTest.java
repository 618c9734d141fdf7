/*
 * Drives the fit-info search screens end to end with Robolectric against the stub server. The
 * tests cover the project list with paging and name search, the soil-item and condition form, the
 * list of matching sites with its map, and one site's detail. Each test logs in through the shared
 * ToCycle helpers. The private helpers chain the screens: conditions builds on projects, and sites
 * on conditions. Loads are awaited by polling until the screen's progress view is GONE. Rows are
 * built on demand from the adapter, where position 0 is the header.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ib.tocycle.view.FitInfoResult;
import com.ib.tocycle.view.FitInfoResultDetail;
import com.ib.tocycle.view.FitInfoSearch;
import com.ib.tocycle.view.FitInfoSearchDetail;
import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.MapView;
import com.ib.tocycle.view.ToCycleMain;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.DrawableResources;
import app.res.IdResources;
import app.session.ServerCheck;
import callout.PoiOverlay;
import res.ViewIds;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The fit-info search: my projects (fitInfoSearch.asp), their soil items and conditions (fitinfotsinfo.asp), the matching sites (fitInfoResult.asp) and a site (fitInfoResultDetail.asp). */
@RunWith(AppRunner.class)
public class FitInfoTest {

    /**
     * Starts the stub server and calls ToCycle.loggedOut before every test, so no test inherits
     * the session of an earlier one.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void myProjectsArePagedAndSearchedByName() {
        FitInfoSearch search = projects("tocycle01", "tc1234");
        ListView list = search.findViewById(ViewIds.fitInfoList);
        assertEquals("(6건)", text(search, ViewIds.totalCountText));
        // The account has six projects, but a page holds five, so the count is header + five rows
        // + the load-more row.
        assertEquals(1 + 5 + 1, list.getAdapter().getCount());
        assertEquals("마곡지구 도로 확장공사", text(row(list, 1), ViewIds.itemName));
        // Row 6 is the load-more row here, because rows 1 to 5 hold the first page.
        row(list, 6).findViewById(ViewIds.loadMoreButton).performClick();
        loaded(search, ViewIds.loadingProgress);
        // After load-more there are six projects behind the header and no load-more row, so the
        // count is still 7 but made up differently.
        assertEquals(1 + 6, list.getAdapter().getCount());
        assertEquals("삼송 연결도로 공사", text(row(list, 6), ViewIds.itemName));
        ((EditText) search.findViewById(ViewIds.searchInput)).setText("미사");
        search.findViewById(ViewIds.searchButton).performClick();
        loaded(search, ViewIds.loadingProgress);
        // A name search replaces the list rather than appending to it: one match gives a total of
        // one and header + one row.
        assertEquals("(1건)", text(search, ViewIds.totalCountText));
        assertEquals(1 + 1, list.getAdapter().getCount());
        click(list, 1);
        // Tapping a project passes its number, stage, step and name as string extras to
        // FitInfoSearchDetail.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(FitInfoSearchDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2024002", detail.getStringExtra("gongsaNum"));
        assertEquals("3", detail.getStringExtra("stage"));
        assertEquals("1", detail.getStringExtra("step"));
        assertEquals("미사 택지조성 2공구", detail.getStringExtra("gongsaName"));
    }

    @Test
    public void loadMoreAndSearchTappedWhileAnotherRequestRunsChangeNothing() {
        FitInfoSearch search = projects("tocycle01", "tc1234");
        ListView list = search.findViewById(ViewIds.fitInfoList);
        // The returned latch holds the app's requests until it is counted down. The finally block
        // releases it even when an assertion fails, so later steps are not left waiting.
        CountDownLatch held = ToCycle.holdRequests();
        FitInfoSearchDetail detail;
        try {
            // A project's soil items are still loading when load-more and a search are tapped.
            click(list, 1);
            detail = ToCycle.next(search, FitInfoSearchDetail.class);
            // Waits until ServerCheck reports the app busy, so the taps below meet the in-flight
            // request instead of racing it.
            Ui.waitFor(() -> !ServerCheck.isAvailable());
            row(list, 6).findViewById(ViewIds.loadMoreButton).performClick();
            ((EditText) search.findViewById(ViewIds.searchInput)).setText("미사");
            search.findViewById(ViewIds.searchButton).performClick();
            // Both the load-more tap and the search tap are refused with the busy toast.
            assertEquals("다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            held.countDown();
        }
        loaded(detail, DrawableResources.progressBar);
        // The list still shows the first page and the load-more row, proving the refused load-more
        // added nothing; a second load-more now succeeds.
        assertEquals(1 + 5 + 1, list.getAdapter().getCount());
        row(list, 6).findViewById(ViewIds.loadMoreButton).performClick();
        loaded(search, ViewIds.loadingProgress);
        assertEquals(1 + 6, list.getAdapter().getCount());
        assertEquals("삼송 연결도로 공사", text(row(list, 6), ViewIds.itemName));
    }

    @Test
    public void loggedOutIsSentToLoginAndNoProjectsShowTheNoDataRow() {
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        main.findViewById(IdResources.fitInfoSearchButton).performClick();
        FitInfoSearch refused = ToCycle.next(main, FitInfoSearch.class);
        // The search screen turns a logged-out user away with a dialog; confirming it finishes
        // that screen and starts Login.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("로그인 후 이용가능한 메뉴입니다.", dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(refused::isFinishing);
        ToCycle.next(refused, Login.class);

        // This account has no projects: the total is zero, there is no load-more footer, and a
        // single no-data row at position 1 starts nothing when tapped.
        FitInfoSearch search = projects("tocycle03", "tc9012");
        ListView list = search.findViewById(ViewIds.fitInfoList);
        assertEquals("(0건)", text(search, ViewIds.totalCountText));
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("데이터가 없습니다.", text(row(list, 1), ViewIds.itemName));
        click(list, 1);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void soilItemsAreTickedWithTheConditionsBeforeSearching() {
        FitInfoSearchDetail detail = conditions(1);
        ListView list = detail.findViewById(DrawableResources.fitListView);
        assertEquals("마곡지구 도로 확장공사", text(detail, DrawableResources.gongsaNameText));
        // Header plus three soil-item rows; row 1 shows its item in fitInfoText and its plan and
        // volume in amountText.
        assertEquals(1 + 3, list.getAdapter().getCount());
        assertEquals("사토(토사)", text(row(list, 1), DrawableResources.fitInfoText));
        assertEquals("타현장 반출(12000㎥)", text(row(list, 1), DrawableResources.amountText));
        assertEquals("순성토(토사)", text(row(list, 3), DrawableResources.fitInfoText));
        assertEquals(5, ((Spinner) detail.findViewById(DrawableResources.scheduleSpinner)).getCount());
        // Searching with nothing ticked is refused with a toast. With items ticked but an empty
        // distance, sites returns null because no activity was started.
        detail.findViewById(DrawableResources.searchButton).performClick();
        assertEquals("토석을 선택하세요.", ShadowToast.getTextOfLatestToast());
        Intent result = sites(detail, "");
        assertEquals("거리를 입력하세요", ShadowToast.getTextOfLatestToast());
        assertNull(result);
        // A distance lets the search start FitInfoResult. Ticked rows 1 and 3 arrive joined as
        // "1,3", the untouched schedule as index 0, the plan as the selection 1 made by sites, and
        // the distance as the typed string.
        result = sites(detail, "30");
        assertEquals(FitInfoResult.class.getName(), result.getComponent().getClassName());
        assertEquals("2024001", result.getStringExtra("gongsaNum"));
        assertEquals("1,3", result.getStringExtra("tsNum"));
        assertEquals(0, result.getIntExtra("schedule", -1));
        assertEquals(1, result.getIntExtra("plan", -1));
        assertEquals("30", result.getStringExtra("distance"));
    }

    @Test
    public void aProjectWithoutSoilItemsShowsTheNoDataRowAndRefusesTheSearch() {
        // Project 5 has no soil items, so tapping its lone no-data row ticks nothing, and a search
        // with a distance is still refused.
        FitInfoSearchDetail detail = conditions(5);
        ListView list = detail.findViewById(DrawableResources.fitListView);
        assertEquals(1 + 1, list.getAdapter().getCount());
        assertEquals("데이터가 없습니다.", ((TextView) row(list, 1)).getText().toString());
        click(list, 1);
        ((EditText) detail.findViewById(DrawableResources.distanceInput)).setText("30");
        detail.findViewById(DrawableResources.searchButton).performClick();
        assertEquals("토석을 선택하세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void matchingSitesAreListedAndOpenTheirDetail() {
        FitInfoSearchDetail detail = conditions(1);
        // The intent captured from the detail screen is replayed with Robolectric.buildActivity,
        // because the shadow only records started activities and does not launch them.
        FitInfoResult result = loaded(Robolectric.buildActivity(FitInfoResult.class, sites(detail, "30")).setup().get(), IdResources.loadingProgress);
        ListView list = result.findViewById(IdResources.resultList);
        assertEquals("맞춤정보검색", text(result, IdResources.titleText));
        assertEquals("(2건)", text(result, IdResources.totalCountText));
        assertEquals("삼송 연결도로 공사", text(row(list, 1), IdResources.gongsaNameText));
        // tsInfoText joins item, plan and volume with CRLF line breaks.
        assertEquals("사토(토사)\r\n민간사업자 반출\r\n6000㎥", text(row(list, 1), IdResources.tsInfoText));
        assertEquals("인천 송도 물류단지 부지조성", text(row(list, 2), IdResources.gongsaNameText));
        click(list, 1);
        // A tapped site passes its number, tsNum "1" and visible=true to FitInfoResultDetail.
        Intent site = shadowOf(result).getNextStartedActivity();
        assertEquals(FitInfoResultDetail.class.getName(), site.getComponent().getClassName());
        assertEquals("2024006", site.getStringExtra("gongsaNum"));
        assertEquals("1", site.getStringExtra("tsNum"));
        assertTrue(site.getBooleanExtra("visible", false));

        // Reuses the same detail screen, so sites sees row 1 already ticked and leaves rows 1 and
        // 3 as they are; distance "1" matches no site.
        FitInfoResult none = loaded(Robolectric.buildActivity(FitInfoResult.class, sites(detail, "1")).setup().get(), IdResources.loadingProgress);
        list = none.findViewById(IdResources.resultList);
        assertEquals("(0건)", text(none, IdResources.totalCountText));
        assertEquals("데이터가 없습니다.", ((TextView) row(list, 1)).getText().toString());
        click(list, 1);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void theMapButtonShowsOneMarkerPerListedSiteWhoseCalloutOpensIt() {
        FitInfoResult result = loaded(Robolectric.buildActivity(FitInfoResult.class, sites(conditions(1), "30")).setup().get(), IdResources.loadingProgress);
        result.findViewById(res.R.id.mapButton).performClick();
        MapView map = ToCycle.next(result, MapView.class);
        // The map view is the first child of lay_container_map, and its overlays are searched for
        // the PoiOverlay that holds the site markers.
        PoiOverlay markers = (PoiOverlay) ((com.nhn.android.maps.MapView) ((ViewGroup) map.findViewById(res.R.id.lay_container_map))
                .getChildAt(0)).getOverlays().stream().filter(o -> o instanceof PoiOverlay).findFirst().get();
        // One marker per listed site, so two here.
        assertEquals(2, markers.getItemCount());
        // The title packs several site fields, using ';', ':' and parentheses as separators.
        assertEquals("삼송 연결도로 공사;한빛건설(주):1(경기도 고양시 덕양구 삼송동 300)", markers.getItemSource().getItem(0).getTitle());
        // Calls the overlay's info-tap listener directly, as a tap on the second marker's callout
        // would. The detail it opens carries an empty tsNum, unlike a tap in the list.
        markers.getEventListener().onItemInfoTap(markers, markers.getItemSource().getItem(1));
        Intent site = shadowOf(map).getNextStartedActivity();
        assertEquals(FitInfoResultDetail.class.getName(), site.getComponent().getClassName());
        assertEquals("인천 송도 물류단지 부지조성", site.getStringExtra("gongsaName"));
        assertEquals("", site.getStringExtra("tsNum"));
    }

    @Test
    public void siteDetailShowsItsHeaderAndSoilRowsOrKeepsTheHeaderWhenEmpty() {
        FitInfoResult result = loaded(Robolectric.buildActivity(FitInfoResult.class, sites(conditions(1), "30")).setup().get(), IdResources.loadingProgress);
        click(result.findViewById(IdResources.resultList), 1);
        FitInfoResultDetail site = loaded(ToCycle.next(result, FitInfoResultDetail.class), DrawableResources.progressBar);
        assertEquals("맞춤정보 검색", text(site, DrawableResources.titleText));
        // The header strings pair by index with the ids on the next line, starting with the stage
        // label.
        String[] header = {"시공 단계", "삼송 연결도로 공사", "경기도 고양시 덕양구 삼송동 300", "고양시", "한빛건설(주)", "동부감리(주)", "미래설계(주)"};
        int[] ids = {DrawableResources.stageText, DrawableResources.gongsaNameText, DrawableResources.addrText, DrawableResources.baljuText,
                DrawableResources.sigongText, DrawableResources.gamriText, DrawableResources.designText};
        for (int i = 0; i < ids.length; i++) assertEquals(header[i], text(site, ids[i]));
        ListView list = site.findViewById(DrawableResources.listView);
        assertEquals(1 + 1, list.getAdapter().getCount());
        // Here the item name wraps with a plain \n, unlike the CRLF in the result list.
        assertEquals("사토\n(토사)", text(row(list, 1), DrawableResources.itemNameText));
        assertEquals("사질토", text(row(list, 1), DrawableResources.itemPhoneText));
        assertEquals("2024-06-01~2024-10-31", text(row(list, 1), DrawableResources.itemMemoText));
        site.findViewById(DrawableResources.searchButton).performClick();
        // The search button leads back to FitInfoSearch.
        assertEquals(FitInfoSearch.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());

        // A hand-built intent for project 2024005 with visible=false: the search button is hidden,
        // the header still loads, and the empty soil list shows the no-data row.
        Intent empty = new Intent(site, FitInfoResultDetail.class).putExtra("gongsaNum", "2024005").putExtra("stage", "1")
                .putExtra("step", "0").putExtra("tsNum", "").putExtra("visible", false);
        site = loaded(Robolectric.buildActivity(FitInfoResultDetail.class, empty).setup().get(), DrawableResources.progressBar);
        assertEquals("기본설계 단계", text(site, DrawableResources.stageText));
        assertEquals("김포 한강로 배수지 신설", text(site, DrawableResources.gongsaNameText));
        assertEquals(View.GONE, site.findViewById(DrawableResources.searchButton).getVisibility());
        assertEquals("데이터가 없습니다.", ((TextView) row(site.findViewById(DrawableResources.listView), 1)).getText().toString());
    }

    /** Logs in, opens the fit-info search from the main menu's button and waits for the first page. */
    private static FitInfoSearch projects(String id, String password) {
        ToCycleMain main = ToCycle.next(ToCycle.logIn(id, password, false), ToCycleMain.class);
        main.findViewById(IdResources.fitInfoSearchButton).performClick();
        // Waits for the first page, so callers always start from five rows and the load-more row.
        return loaded(ToCycle.next(main, FitInfoSearch.class), ViewIds.loadingProgress);
    }

    /** The search conditions of tocycle01's project in that list position, loaded. */
    private static FitInfoSearchDetail conditions(int position) {
        FitInfoSearch search = projects("tocycle01", "tc1234");
        click(search.findViewById(ViewIds.fitInfoList), position);
        // Waits for the soil items, so the rows exist before callers tick or read them.
        return loaded(ToCycle.next(search, FitInfoSearchDetail.class), DrawableResources.progressBar);
    }

    /** Ticks soil items 1 and 3 (once), sets plan to "any" and the distance, and searches: the started intent or null. */
    private static Intent sites(FitInfoSearchDetail detail, String distance) {
        ListView list = detail.findViewById(DrawableResources.fitListView);
        // A click toggles a checkbox, so rows are ticked only while row 1 is unticked; a second
        // call on the same screen would otherwise untick rows 1 and 3.
        if (!((CheckBox) row(list, 1).findViewById(DrawableResources.checkBox)).isChecked()) {
            click(list, 1);
            click(list, 3);
        }
        ((Spinner) detail.findViewById(DrawableResources.planSpinner)).setSelection(1);
        ((EditText) detail.findViewById(DrawableResources.distanceInput)).setText(distance);
        detail.findViewById(DrawableResources.searchButton).performClick();
        // Returns null when validation refused the search, since then no activity was started.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static <T extends Activity> T loaded(T screen, int progress) {
        // A load counts as finished when the screen's progress view turns GONE; callers pass that
        // view's id because each screen uses a different one.
        Ui.waitFor(() -> screen.findViewById(progress).getVisibility() == View.GONE);
        return screen;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
        // beyond the visible area can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Passes the built row as the clicked view and the position as the id as well.
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
