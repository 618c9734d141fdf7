/*
 * Drives the map site search screen end to end under Robolectric against the stub server, along
 * with the screens its markers, result list and the non-updated-sites menu open. Most tests open
 * the search screen through the main menu's button, enter or pick an address, set the three filter
 * spinners and run a site search. They then read back the map's PoiOverlay markers, toasts,
 * dialogs and started intents. The opened and search fields are shared by every helper; close()
 * tears the screen down, and tests that switch login close it mid-way and reopen. Each click waits
 * until the progress layout is gone, and the map helpers idle the main looper so positions are
 * read from a settled map.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.ib.tocycle.view.DuplicateGongsa;
import com.ib.tocycle.view.FitInfoResultDetail;
import com.ib.tocycle.view.GoljaeView;
import com.ib.tocycle.view.Launcher;
import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.Notice;
import com.ib.tocycle.view.PrivateView;
import com.ib.tocycle.view.ToCycleMain;
import com.ib.tocycle.view.ToCycleSearch;
import com.ib.tocycle.view.ToCycleSearchResult;
import com.ib.tocycle.view.UpdateAlarm;
import com.ib.tocycle.view.UpdateAlarmDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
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

import app.map.MapEngine;
import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.session.ServerCheck;
import callout.PoiOverlay;
import com.nhn.android.maps.MapView;
import geo.GeoPoint;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/**
 * The site search on the map (ToCycleSearch): addresses, the current location, the location marker, my sites, the
 * site markers and the screens their callouts open (site, shared spot, company, private site), the result list; and
 * the non-updated sites (UpdateAlarm). The sites searched are the Busan ones of tocycle-sites.json.
 */
@RunWith(AppRunner.class)
public class SearchTest {

    /**
     * The controller of the screen open now. It is null until open() or a direct build, and
     * close() uses it to run that screen through pause, stop and destroy.
     */
    private ActivityController<ToCycleSearch> opened;
    private ToCycleSearch search;

    /**
     * Each test starts from a fresh stub server, an empty map engine and no login, so overlays and
     * the session never carry over from another test.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
        MapEngine.getInstance().clearAll();
        ToCycle.loggedOut();
    }

    @After
    public void close() {
        // Nothing is done when no screen was built, as in the tests that only launch other
        // screens.
        if (opened != null) opened.pause().stop().destroy();
    }

    /** The search screen from the main menu's button. */
    private void open() {
        // The intent the menu button started is handed to the new controller, so the search screen
        // receives exactly the extras the menu put on it.
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        main.findViewById(IdResources.toCycleSearchButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ToCycleSearch.class.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(ToCycleSearch.class, intent).setup();
        search = opened.get();
    }

    private MapView map() {
        // The map view is taken as the first child of the map layout.
        return (MapView) ((ViewGroup) search.findViewById(ViewIds.mapLayout)).getChildAt(0);
    }

    /** The location marker's overlay (first) or the latest search results' (last). */
    private PoiOverlay overlay(boolean results) {
        // Only PoiOverlay instances count, kept in the map's overlay order. The location marker's
        // overlay is first and each site search adds one after it, so the last one holds the
        // latest results; with a single PoiOverlay both choices return the same one.
        Object[] overlays = map().getOverlays().stream().filter(o -> o instanceof PoiOverlay).toArray();
        return (PoiOverlay) overlays[results ? overlays.length - 1 : 0];
    }

    private GeoPoint marker() {
        // The location marker is item 0 of the first overlay.
        return overlay(false).getItemSource().getItem(0).getPoint();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles are collected in overlay item order, which is the order the assertions compare
        // against.
        for (int i = 0; i < overlay(true).getItemCount(); i++) titles.add(overlay(true).getItemSource().getItem(i).getTitle());
        return titles;
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Resetting the toasts first makes getTextOfLatestToast report only what this click
        // raised, never one from an earlier step.
        ShadowToast.reset();
        search.findViewById(id).performClick();
        // The caller asserts only after the request the click started has answered and hidden the
        // progress layout.
        Ui.waitFor(() -> search.findViewById(ViewIds.progressLayout).getVisibility() == View.GONE);
    }

    /** Searches the address word and, when suggestions come, picks that row. */
    private void pick(String word, int row) {
        ((EditText) search.findViewById(ViewIds.searchEdit)).setText(word);
        click(ViewIds.addressSearchButton);
        ListView list = search.findViewById(ViewIds.addressList);
        // A negative row skips the pick, which is how the refused and unknown words are checked by
        // their toasts alone. The row view is built from the adapter so the list's click listener
        // gets a real view and position.
        if (row >= 0) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Picking a row starts its own lookup, hence the second wait.
        Ui.waitFor(() -> search.findViewById(ViewIds.progressLayout).getVisibility() == View.GONE);
    }

    /** Opens the screen, picks the Busan (0) or Ansan (1) address and searches with the filters at these positions (-1: the hint). */
    private void searchSites(int place, int... positions) {
        open();
        // The same word gives the Busan place at row 0 and the Ansan place at row 1, as the
        // address test shows.
        pick("중앙동", place);
        int[] spinners = {ViewIds.inoutPlanSpinner, ViewIds.tsGubunSpinner, ViewIds.distanceSpinner};
        // A negative position leaves that spinner on its hint. For example, searchSites(0, 1, 0,
        // 0) sets the plan spinner to 1 and the kind and distance spinners to 0.
        for (int i = 0; i < 3; i++) if (positions[i] >= 0) ((Spinner) search.findViewById(spinners[i])).setSelection(positions[i]);
        click(ViewIds.siteSearchButton);
    }

    /** Where the point is on the map once the map has stopped moving. */
    private Point onScreen(GeoPoint point) {
        // The bitmap canvas is only a draw target. Drawing once per round lets the map's movement
        // advance frame by frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map().getWidth(), map().getHeight(), Bitmap.Config.ARGB_8888));
        // Each round draws once and idles 16 ms of main looper time, about one frame, until the
        // map controller no longer reports busy.
        Ui.waitFor(() -> {
            map().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return !map().getMapController().isBusy();
        });
        // A further 700 ms of idle passes before the projection turns the geo point into screen
        // pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return map().getMapProjection().toScreenPoint(point, null);
    }

    private void touch(int action, long downTime, long delay, int x, int y) {
        // The event time is downTime plus delay, so all events of one gesture share a down time
        // and step forward in time; meta state is 0.
        map().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, x, y, 0));
    }

    private void tap(int x, int y) {
        // 700 ms of idle separates this tap in time from the previous gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 0, x, y);
        // The up comes 50 ms after the down at the same point: a short tap with no movement.
        touch(MotionEvent.ACTION_UP, t, 50, x, y);
    }

    /** The screen the results' marker at this index opens through its callout's info tap. */
    private <T extends Activity> T infoTap(int index, Class<T> type) {
        // The overlay's listener is called directly with the item, as a tap on the callout's info
        // would. ToCycle.next then returns the screen that call started, as the given type.
        overlay(true).getEventListener().onItemInfoTap(overlay(true), overlay(true).getItemSource().getItem(index));
        return ToCycle.next(search, type);
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder all = new StringBuilder();
        // Texts are joined by single spaces in the order of the ids, with no leading space. An
        // empty text still adds its separator, which is why some expected strings end in spaces.
        for (int id : ids) all.append(all.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        return all.toString();
    }

    private static String row(ListView list, int position, int... ids) {
        // A fresh row view with no recycled view, so it shows the adapter's data as it is now.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return all.toString();
    }

    private static <T extends Activity> T loaded(T screen, int progress) {
        // Each screen passes its own progress view id, since the screens use different ones.
        Ui.waitFor(() -> screen.findViewById(progress).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void addressSearchRefusesAnEmptyWordAndMovesTheMarkerToThePickedPlace() {
        open();
        // An empty word, a word with a city before it and an unknown word each end in a toast,
        // with no row picked.
        pick("", -1);
        assertEquals("검색하려는 읍,면 또는 동을 입력하세요.", ShadowToast.getTextOfLatestToast());
        pick("부산 중앙동", -1);
        assertEquals("검색하려는 읍,면 또는 동만 입력하세요.", ShadowToast.getTextOfLatestToast());
        pick("신촌동", -1);
        assertEquals("주소를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());

        // Row 1 of the two suggestions is the Ansan place. Afterwards the suggestion layout is
        // hidden, and the box and the marker hold that place's address and point.
        pick("중앙동", 1);
        ListView list = search.findViewById(ViewIds.addressList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("부산광역시 중구 중앙동1가", row(list, 0, ViewIds.addressText));
        assertEquals(View.GONE, search.findViewById(ViewIds.addressListLayout).getVisibility());
        assertEquals("경기도 안산시 단원구 중앙동", text(ViewIds.searchEdit));
        assertEquals(126.8385, marker().getLongitude(), 1e-6);
        assertEquals(37.318, marker().getLatitude(), 1e-6);
    }

    @Test
    public void withoutAGpsFixIn10SecondsTheNetworkFindsTheCurrentLocation() {
        // The fine location permission lets the screen ask for a fix. 11 seconds of idle passes
        // its 10-second GPS wait, after which the network fallback toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("GPS수신상태가 좋지 못하여 기지국으로 현재 위치를 찾습니다.", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(127.036);
        here.setLatitude(37.501);
        // The network fix is turned into an address in the search box, and the marker moves to its
        // longitude.
        shadowOf(search.getSystemService(LocationManager.class)).simulateLocation(here);
        Ui.waitFor(() -> text(ViewIds.searchEdit).equals("서울특별시 강남구 역삼동"));
        assertEquals(127.036, marker().getLongitude(), 1e-6);
    }

    @Test
    public void afterALocationFixTheWholeMapInViewFillsWithTiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(127.036);
        here.setLatitude(37.501);
        shadowOf(search.getSystemService(LocationManager.class)).simulateLocation(here);
        Ui.waitFor(() -> text(ViewIds.searchEdit).equals("서울특별시 강남구 역삼동"));
        // Waits for the map to settle on the marker before the panel is toggled.
        onScreen(marker());
        // Hiding the search panel brings tiles into view that the map passed by while it moved.
        click(ViewIds.toggleButton);
        // The pixel at (5, 5) of the blank tile drawable gives the colour of a tile not yet drawn.
        // The wait below ends only when no pixel of a full frame has it.
        int blank = BitmapFactory.decodeResource(search.getResources(), res.R.drawable.map_blank_tile).getPixel(5, 5);
        Bitmap frame = Bitmap.createBitmap(map().getWidth(), map().getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        // Each round redraws the whole map and idles one frame so pending tiles can arrive.
        Ui.waitFor(() -> {
            map().draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            return Arrays.stream(pixels).noneMatch(c -> c == blank);
        });
    }

    @Test
    public void draggingTheLocationMarkerPutsItsAddressInTheSearchBox() {
        open();
        pick("중앙동", 0);
        ((EditText) search.findViewById(ViewIds.searchEdit)).setText("");
        Point from = onScreen(marker());
        long t = SystemClock.uptimeMillis();
        // The press lands 10 px above the marker's point. Five moves of 8 px follow, 40 ms apart,
        // then the up at 40 px right and 40 px lower than the press: y - 10 + 40 = y + 30.
        touch(MotionEvent.ACTION_DOWN, t, 0, from.x, from.y - 10);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, t, 40 * i, from.x + 8 * i, from.y - 10 + 8 * i);
        touch(MotionEvent.ACTION_UP, t, 240, from.x + 40, from.y + 30);
        Ui.waitFor(() -> text(ViewIds.searchEdit).equals("부산광역시 중구 중앙동1가"));
        // The marker's point moves by the drag, 40 px right and 40 px down, so its longitude
        // matches the projection of (x + 40, y + 40); the 10 px grab offset is kept.
        assertEquals(map().getMapProjection().getGeoPoint(from.x + 40, from.y + 40).getLongitude(), marker().getLongitude(), 1e-6);
    }

    @Test
    public void mySitesNeedALoginAndMoveTheMarkerToThePickedSite() {
        open();
        // Logged out, the button asks to log in, and yes starts the login screen.
        click(ViewIds.mySiteButton);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후에 이용 가능합니다.\n로그인 하시겠습니까?", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Closed here so the next open builds a new screen under the new login.
        close();

        ToCycle.logIn("tocycle03", "tc9012", false);
        open();
        click(ViewIds.mySiteButton);
        // This member has no registered sites, so only a toast comes.
        assertEquals("등록된 공사현장이 없습니다.", ShadowToast.getTextOfLatestToast());
        close();

        ToCycle.logIn("tocycle01", "tc1234", false);
        open();
        click(ViewIds.mySiteButton);
        // The site list dialog's adapter items are MenuItems. Row 5 is the last of six, and
        // picking it moves the marker to that site and puts its address into the box.
        ListView sites = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(6, sites.getAdapter().getCount());
        assertEquals("삼송 연결도로 공사", ((MenuItem) sites.getAdapter().getItem(5)).getTitle().toString());
        sites.performItemClick(sites.getAdapter().getView(5, null, sites), 5, 5);
        Ui.waitFor(() -> text(ViewIds.searchEdit).equals("서울특별시 종로구 세종로"));
        assertEquals(126.89, marker().getLongitude(), 1e-6);
    }

    @Test
    public void siteSearchShowsTheFilteredSitesWhoseCalloutsOpenTheScreenOfTheirKind() {
        open();
        // Before any address is picked, the site search only toasts.
        click(ViewIds.siteSearchButton);
        assertEquals("검색할 읍,면,동을 입력한후 상세위치를 검색해 주세요", ShadowToast.getTextOfLatestToast());
        close();

        // 반입 (fill) only, within 5 km: the private site has surplus soil, and of the two sites at the station only one takes fill.
        searchSites(0, 1, 0, 0);
        assertEquals(Arrays.asList("북항 재개발 부지조성", "남항골재(주)", "부산역 지하보도 신설공사", "초량 배수지 확장공사"), titles());
        close();

        // The hints: every site within 10 km.
        searchSites(0, -1, -1, -1);
        // Five markers with every filter on its hint: the two sites at the station share one
        // marker.
        assertEquals(Arrays.asList("중앙동 근린생활시설 신축", "북항 재개발 부지조성", "남항골재(주)", "부산역 광장 정비공사 외 1곳", "초량 배수지 확장공사"), titles());
        assertEquals("전체 전체 10km", ((Spinner) search.findViewById(ViewIds.inoutPlanSpinner)).getSelectedItem() + " "
                + ((Spinner) search.findViewById(ViewIds.tsGubunSpinner)).getSelectedItem() + " " + ((Spinner) search.findViewById(ViewIds.distanceSpinner)).getSelectedItem());
        // A finished search hides the search panel.
        assertEquals(View.GONE, search.findViewById(ViewIds.searchPanel).getVisibility());

        // The first tap, 14 px above item 1's point, opens its callout. The second tap, 60 px
        // above, hits the callout and starts the detail screen.
        Point site = onScreen(overlay(true).getItemSource().getItem(1).getPoint());
        tap(site.x, site.y - 14);
        // The callout is tapped as first laid out (see MapViewTest).
        tap(site.x, site.y - 60);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(FitInfoResultDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2026001 3 0 false", detail.getStringExtra("gongsaNum") + " " + detail.getStringExtra("stage") + " "
                + detail.getStringExtra("step") + " " + detail.getBooleanExtra("visible", true));

        // Items 0, 2 and 3 are the private site, the company and the shared spot, each opening its
        // own screen type, and each is loaded by its own progress id.
        PrivateView own = loaded(infoTap(0, PrivateView.class), LayoutIds.progressBar);
        assertEquals("중앙동 근린생활시설 신축 정민간 사토 800㎥ 현장 내 임시적치 가능\r\n평일 09~18시 반출",
                texts(own, LayoutIds.textGongsaName, LayoutIds.textUser, LayoutIds.textTSClass, LayoutIds.textAmount, LayoutIds.textEtc));
        GoljaeView company = loaded(infoTap(2, GoljaeView.class), DrawableResources.progressBar);
        assertEquals("남항골재(주) 최골재 605-81-12345 051-123-4567", texts(company, DrawableResources.companyNameText,
                DrawableResources.masterText, DrawableResources.bizNumText, DrawableResources.telText));
        DuplicateGongsa shared = loaded(infoTap(3, DuplicateGongsa.class), IdResources.loadingProgress);
        ListView rows = shared.findViewById(IdResources.resultList);
        assertEquals("(2건)", texts(shared, IdResources.totalCountText));
        // Sites start at row 1 of the shared spot's list, as in the result list.
        assertEquals("부산역 광장 정비공사 부산역 지하보도 신설공사", row(rows, 1, IdResources.gongsaNameText) + " " + row(rows, 2, IdResources.gongsaNameText));
    }

    @Test
    public void aSiteSearchShowsEveryFoundSiteOnTheMap() {
        // From Ansan, 17 to 40 km off: 반입 암 within 30 km finds one site, all within 20 km two, within 40 km six.
        for (int[] found : new int[][] {{1, 2, 4, 1}, {-1, -1, 3, 2}, {-1, -1, 5, 6}}) {
            // Closes the previous round's screen; the first round has none.
            if (opened != null) close();
            searchSites(1, found[0], found[1], found[2]);
            assertEquals(found[3], overlay(true).getItemCount());
            for (int i = 0; i < found[3]; i++) {
                Point site = onScreen(overlay(true).getItemSource().getItem(i).getPoint());
                // Every found site must land inside the map's bounds once the map has settled.
                assertTrue(found[3] + " sites: " + site, new Rect(0, 0, map().getWidth(), map().getHeight()).contains(site.x, site.y));
                // A single site is in the middle.
                if (found[3] == 1) assertEquals(0, Math.hypot(site.x - map().getWidth() / 2.0, site.y - map().getHeight() / 2.0), 1);
            }
        }
    }

    @Test
    public void theResultListIsPagedAndARowOpensItsSite() {
        open();
        // Before a site search there are no results to list, only a toast.
        click(ViewIds.resultListButton);
        assertEquals("위치검색 후 결과를 볼 수 있습니다.", ShadowToast.getTextOfLatestToast());
        close();

        searchSites(0, -1, -1, -1);
        click(ViewIds.resultListButton);
        ToCycleSearchResult list = loaded(ToCycle.next(search, ToCycleSearchResult.class), IdResources.loadingProgress);
        ListView rows = list.findViewById(IdResources.resultList);
        assertEquals("(6건)", texts(list, IdResources.totalCountText));
        // Six sites with a first page of five: one leading row, five site rows, and a footer row
        // at position 6 holding the More button.
        assertEquals(1 + 5 + 1, rows.getAdapter().getCount());
        assertEquals("1 북항 재개발 부지조성 사토(토사)\r\n타현장 반출\r\n9000㎥ 2027-03-01~2027-12-31",
                row(rows, 1, IdResources.rowNumberText, IdResources.gongsaNameText, IdResources.tsInfoText, IdResources.dateText));
        // The footer is no list item: only its button reacts.
        assertFalse(rows.getAdapter().isEnabled(6));
        // The footer's button loads the next page. After it the footer is gone and all six sites
        // follow the leading row: 1 + 6 rows.
        rows.getAdapter().getView(6, null, rows).findViewById(IdResources.moreButton).performClick();
        loaded(list, IdResources.loadingProgress);
        assertEquals(1 + 6, rows.getAdapter().getCount());
        assertEquals("초량 배수지 확장공사", row(rows, 6, IdResources.gongsaNameText));
        // Row 4 opens that site's detail with its site and ts numbers as extras.
        rows.performItemClick(null, 4, 4);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(FitInfoResultDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2026002 1", detail.getStringExtra("gongsaNum") + " " + detail.getStringExtra("tsNum"));
        close();

        // No site near Ansan: no marker, and an empty list.
        searchSites(1, -1, -1, -1);
        // Ansan has no site within 10 km, so the latest overlay is empty and the list shows its
        // empty row at position 1.
        assertEquals(0, overlay(true).getItemCount());
        click(ViewIds.resultListButton);
        list = loaded(ToCycle.next(search, ToCycleSearchResult.class), IdResources.loadingProgress);
        rows = list.findViewById(IdResources.resultList);
        assertEquals("(0건) 데이터가 없습니다.", texts(list, IdResources.totalCountText) + " " + ((TextView) rows.getAdapter().getView(1, null, rows)).getText());
    }

    @Test
    public void moreTappedWhileAnotherRequestRunsSkipsNoPage() {
        searchSites(0, -1, -1, -1);
        click(ViewIds.resultListButton);
        ToCycleSearchResult list = loaded(ToCycle.next(search, ToCycleSearchResult.class), IdResources.loadingProgress);
        ListView rows = list.findViewById(IdResources.resultList);
        // Requests are held until this latch is counted down. The finally releases it even when an
        // assertion fails, so the later waits cannot hang.
        CountDownLatch held = ToCycle.holdRequests();
        FitInfoResultDetail site;
        try {
            // A site's detail is still loading when More is tapped.
            rows.performItemClick(null, 1, 1);
            site = ToCycle.next(list, FitInfoResultDetail.class);
            // Once ServerCheck reports no free server, the More tap is refused with the busy toast
            // instead of taking the next page.
            Ui.waitFor(() -> !ServerCheck.isAvailable());
            rows.getAdapter().getView(6, null, rows).findViewById(IdResources.moreButton).performClick();
            assertEquals("다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            held.countDown();
        }
        // After the detail has loaded, More works and the whole page still arrives: 1 + 6 rows,
        // with the sixth site last.
        loaded(site, DrawableResources.progressBar);
        rows.getAdapter().getView(6, null, rows).findViewById(IdResources.moreButton).performClick();
        loaded(list, IdResources.loadingProgress);
        assertEquals(1 + 6, rows.getAdapter().getCount());
        assertEquals("초량 배수지 확장공사", row(rows, 6, IdResources.gongsaNameText));
    }

    @Test
    public void withoutANetworkTheScreenLeadsBackToTheMenuAndStopsCleanly() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both mobile and wifi are set to disconnected, so the screen, built directly rather than
        // from the menu, finds no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        opened = Robolectric.buildActivity(ToCycleSearch.class).setup();
        search = opened.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.", shadowOf(dialog).getMessage().toString());
        // Yes leads back to the main menu.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(ToCycleMain.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        close();
        // Cleared so the @After close does not run this controller's lifecycle a second time.
        opened = null;
    }

    @Test
    public void companyAndPrivateSiteInfoShowEmptyForAnUnknownNumber() {
        // A site number the stub has no record of. Both screens show their title and empty fields,
        // hence the trailing spaces that texts() leaves.
        Intent unknown = new Intent().putExtra("gongsaNum", "999");
        GoljaeView company = loaded(Robolectric.buildActivity(GoljaeView.class, unknown).setup().get(), DrawableResources.progressBar);
        assertEquals("지역/위치정보검색 ", texts(company, DrawableResources.titleText, DrawableResources.companyNameText));
        PrivateView own = loaded(Robolectric.buildActivity(PrivateView.class, unknown).setup().get(), LayoutIds.progressBar);
        assertEquals("지역/위치정보검색  ", texts(own, LayoutIds.textTitle, LayoutIds.textGongsaName, LayoutIds.textEtc));
    }

    @Test
    public void helpAndPanelToggleAndTheMenuOpensItsScreens() {
        open();
        click(ViewIds.helpButton);
        assertEquals(View.VISIBLE, search.findViewById(ViewIds.helpLayout).getVisibility());
        click(ViewIds.helpCloseButton);
        assertEquals(View.GONE, search.findViewById(ViewIds.helpLayout).getVisibility());
        click(ViewIds.toggleButton);
        // Hiding sets the panel to GONE (8) and the button to its show label; the second click
        // restores VISIBLE (0).
        assertEquals("보 임 8", text(ViewIds.toggleButton) + " " + search.findViewById(ViewIds.searchPanel).getVisibility());
        click(ViewIds.toggleButton);
        assertEquals("숨 김 0", text(ViewIds.toggleButton) + " " + search.findViewById(ViewIds.searchPanel).getVisibility());

        // A PopupMenu supplies a real Menu for the screen to fill, since no options menu is shown
        // here; item 2 starts the notices.
        Menu menu = new PopupMenu(search, search.findViewById(android.R.id.content)).getMenu();
        search.onCreateOptionsMenu(menu);
        assertEquals("공지사항", menu.getItem(2).getTitle().toString());
        search.onOptionsItemSelected(menu.getItem(2));
        assertEquals(Notice.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonUpdatedSitesNeedALoginListTheMembersSitesAndOpenTheirItems() {
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        // Logged out, the alarm screen still opens but shows a login dialog. Yes finishes it and
        // starts the login screen.
        main.findViewById(IdResources.updateAlarmButton).performClick();
        UpdateAlarm refused = ToCycle.next(main, UpdateAlarm.class);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 이용가능한 메뉴입니다.", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(refused::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // A member with no sites sees the empty row at position 1.
        UpdateAlarm none = alarms("tocycle03", "tc9012");
        ListView rows = none.findViewById(IdResources.list_view);
        assertEquals("(0건) 데이터가 없습니다.", texts(none, IdResources.center_desc) + " " + ((TextView) rows.getAdapter().getView(1, null, rows)).getText());

        UpdateAlarm alarm = alarms("tocycle01", "tc1234");
        rows = alarm.findViewById(IdResources.list_view);
        // Four sites, numbered from 1 at rows 1 to 4. Opening row 1 shows that site's three items.
        assertEquals("미갱신 알림 (4건)", texts(alarm, IdResources.top_title, IdResources.center_desc));
        assertEquals("1 마곡지구 도로 확장공사", row(rows, 1, IdResources.num, IdResources.name));
        assertEquals("4 삼송 연결도로 공사", row(rows, 4, IdResources.num, IdResources.name));
        rows.performItemClick(null, 1, 1);
        UpdateAlarmDetail items = loaded(ToCycle.next(alarm, UpdateAlarmDetail.class), IdResources.loadingProgress);
        assertEquals("미갱신 알림 - 마곡지구 도로 확장공사 (3건)", texts(items, IdResources.titleText, IdResources.totalCountText));

        // Here the notices are item 3, and choosing them restarts through the Launcher with 4 in
        // the globalRestart extra.
        Menu menu = new PopupMenu(alarm, alarm.findViewById(android.R.id.content)).getMenu();
        alarm.onCreateOptionsMenu(menu);
        assertEquals("공지사항", menu.getItem(3).getTitle().toString());
        alarm.onOptionsItemSelected(menu.getItem(3));
        assertEquals("4", ToCycle.next(alarm, Launcher.class).getIntent().getStringExtra("globalRestart"));
    }

    private static UpdateAlarm alarms(String id, String password) {
        // Logs in without auto login, takes the main menu that follows, and returns the alarm list
        // once its progress bar is gone.
        ToCycleMain main = ToCycle.next(ToCycle.logIn(id, password, false), ToCycleMain.class);
        main.findViewById(IdResources.updateAlarmButton).performClick();
        return loaded(ToCycle.next(main, UpdateAlarm.class), IdResources.progressBar);
    }
}
