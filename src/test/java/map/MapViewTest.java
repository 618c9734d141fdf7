/*
 * Exercises the site map screen under Robolectric. Before each test, a login sets the session, and
 * the screen is opened with two sites and its window laid out at 480 by 800 so the map child has a
 * size. Tests drive the map by drawing it into an off-screen bitmap and advancing the main looper
 * 16 ms per frame until a condition holds, and they feed it hand-built MotionEvents for taps,
 * drags and pinches. Tile fetches are counted per path in MapRoutes.TILE_HITS and compared before
 * and after gestures and cache use. After each test the activity is torn down and the session
 * cleared.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.map.MapDataProvider;
import app.map.MapEngine;
import app.map.Tile;
import app.map.net.RequestDispatcher;
import app.map.net.SqliteTileCache;
import app.map.net.TileSourceFactory;
import app.map.result.ErrorInfo;
import app.map.result.GeoInfo;
import app.model.SiteInfo;
import app.net.ApiConfig;
import app.net.DataManager;
import callout.PoiOverlay;
import com.ib.tocycle.ToCycle;
import com.ib.tocycle.view.FitInfoResultDetail;
import com.ib.tocycle.view.Login;
import com.ib.tocycle.view.MapView;
import com.nhn.android.maps.MapController;
import com.nhn.android.maps.OverlayItem;
import com.nhn.android.maps.TrafficVersionManager;
import geo.GeoPoint;
import geo.PixelPoint;
import map.overlay.LabelOverlay;
import stub.MapRoutes;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The site map screen (MapView) and the map it stands on: tiles from the stand-in, gestures, markers and callouts, addresses. */
@RunWith(AppRunner.class)
public class MapViewTest {
    /**
     * Longitude first, then latitude, the same coordinates the two sites are given in start().
     */
    private static final GeoPoint CITY_HALL = new GeoPoint(126.978374, 37.5670135);
    private static final GeoPoint GWANGHWAMUN = new GeoPoint(126.976882, 37.5759879);

    /**
     * Kept so that close() can pause, stop and destroy the screen.
     */
    private ActivityController<MapView> opened;
    private MapView screen;
    /**
     * The map view inside lay_container_map. It is not the MapView activity of the same simple
     * name.
     */
    private com.nhn.android.maps.MapView map;
    /**
     * Every frame is drawn here. Its size must match the 480 by 739 pixel arrays and rectangles
     * that showsTiles and the tests use.
     */
    private final Bitmap frame = Bitmap.createBitmap(480, 739, Bitmap.Config.ARGB_8888);

    @Before
    public void openTheSiteMap() throws Exception {
        StubServer.start();
        // The map engine keeps its tiles in memory for every map view: start from none.
        MapEngine.getInstance().clearAll();
        // The menu the login opens is not needed here.
        shadowOf(ToCycle.logIn("tocycle01", "tc1234", false)).getNextStartedActivity();
        opened = start();
        screen = opened.get();
        View root = screen.getWindow().getDecorView();
        // Gives the window a fixed size, so the map's screen points and the frame's pixels line up
        // with the coordinates the tests use.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The map is the container's first child.
        map = (com.nhn.android.maps.MapView) ((ViewGroup) screen.findViewById(res.R.id.lay_container_map)).getChildAt(0);
    }

    /** The screen with two sites: one with an earth-fill marker (category 1), one aggregate yard (category 5, kind 4). */
    private static ActivityController<MapView> start() {
        // The last two arguments are longitude and latitude as strings, matching CITY_HALL and
        // GWANGHWAMUN.
        ArrayList<SiteInfo> sites = new ArrayList<>(Arrays.asList(
                new SiteInfo("시청현장", "1001", "5", "2", "1", "1", "0", "가건설", "TS1", "서울 중구", "126.978374", "37.5670135"),
                new SiteInfo("광화문골재장", "1002", "2", "1", "5", "0", "4", "나건설", "TS2", "서울 종로구", "126.976882", "37.5759879")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapView.class).putParcelableArrayListExtra("data", sites);
        // setup() runs create through resume, so the map exists before the @Before method lays out
        // the window.
        return Robolectric.buildActivity(MapView.class, intent).setup();
    }

    @After
    public void close() {
        // Runs the screen through the rest of its lifecycle before the next test builds another.
        opened.pause().stop().destroy();
        ToCycle.loggedOut();
    }

    /** Draws the map frame after frame, 16 ms apart, until the condition holds. */
    private void drawUntil(BooleanSupplier condition) {
        Ui.waitFor(() -> {
            // Each poll draws a frame first, so the condition is judged on what was just painted.
            map.draw(new Canvas(frame));
            // Advancing the looper by 16 ms lets posted work and animations move on between
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /** The frame shows the stand-in's tiles of this zoom level (face or edge), and no blank tile is left. */
    private boolean showsTiles(int zoom) {
        // The blank tile's colour, sampled at (5, 5) of its drawable. Any pixel of that colour in
        // the frame means a tile is still missing.
        int blank = BitmapFactory.decodeResource(screen.getResources(), res.R.drawable.map_blank_tile).getPixel(5, 5);
        int[] pixels = new int[480 * 739];
        frame.getPixels(pixels, 0, 480, 0, 0, 480, 739);
        if (Arrays.stream(pixels).anyMatch(c -> c == blank)) return false;
        // Three points spread over the frame, its centre (240, 369) among them, must each carry
        // one of the colours MapRoutes gives the tiles of this zoom.
        for (int[] p : new int[][] {{100, 100}, {240, 369}, {400, 650}}) {
            int pixel = frame.getPixel(p[0], p[1]);
            if (Arrays.stream(MapRoutes.tileColors(zoom)).noneMatch(c -> c == pixel)) return false;
        }
        // The zoom must already be the one asked for and the controller idle, so a frame drawn
        // mid-animation does not count.
        return map.getMapController().getZoomLevel() == zoom && !map.getMapController().isBusy();
    }

    private void touch(int action, long downTime, long delay, float... xy) {
        // xy holds x, y pairs, one pair per pointer, and the pointer ids are 0, 1, … in that
        // order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event time is downTime plus delay. Meta and button state are 0, precision is 1 in x
        // and y, and device, edge flags, source and flags are 0.
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A quick tap, well after the last one. */
    private void tap(int x, int y) {
        // Idling 700 ms first keeps this tap from pairing with an earlier one into a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 0, x, y);
        // Up 50 ms after down, so the touch reads as a tap.
        touch(MotionEvent.ACTION_UP, t, 50, x, y);
    }

    /** A one-finger drag from the middle by (dx, dy) in ten steps over the given time, let go after holding still (or at once). */
    private void drag(int dx, int dy, long millis, long hold) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 0, 240, 369);
        // Ten moves, equal in distance and time. For dx -200 over 500 ms, each step is -20 px
        // every 50 ms.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, t, millis * i / 10, 240 + dx * i / 10, 369 + dy * i / 10);
        // A last move at the end point, hold ms later, so the finger is still when lifted.
        if (hold > 0) touch(MotionEvent.ACTION_MOVE, t, millis + hold, 240 + dx, 369 + dy);
        touch(MotionEvent.ACTION_UP, t, millis + hold, 240 + dx, 369 + dy);
    }

    /** Draws until the tiles of the map's zoom level are shown; returns that level. */
    private int tilesShown() {
        drawUntil(() -> showsTiles(map.getMapController().getZoomLevel()));
        return map.getMapController().getZoomLevel();
    }

    private Point onScreen(GeoPoint point) {
        return map.getMapProjection().toScreenPoint(point, null);
    }

    @Test
    public void sitesShowAsMarkersAndTheCalloutOpensTheSiteDetail() {
        int zoom = tilesShown();
        // Every tile fetched so far belongs to the starting zoom, whose path carries the level as
        // two digits: zoom 7 gives "/tiles/1/07/".
        assertTrue(MapRoutes.TILE_HITS.keySet().stream().allMatch(path -> path.startsWith(String.format("/tiles/1/%02d/", zoom))));
        // Both sites are in view, fitted around their middle.
        for (GeoPoint site : new GeoPoint[] {CITY_HALL, GWANGHWAMUN}) {
            assertTrue(new Rect(0, 0, 480, 739).contains(onScreen(site).x, onScreen(site).y));
        }

        Point marker = onScreen(CITY_HALL);
        // Tapped 14 px above the site's point, where its marker is drawn. The callout then becomes
        // the last overlay.
        tap(marker.x, marker.y - 14);
        assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof LabelOverlay);
        // Robolectric's canvas leaves the rect of getTextBounds as it was, so the callout's frame
        // would drift with each redraw: it is tapped as first laid out.
        tap(marker.x, marker.y - 60);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(FitInfoResultDetail.class.getName(), detail.getComponent().getClassName());
        // The site's name and number from its SiteInfo reach the detail screen's intent.
        assertEquals("시청현장", detail.getStringExtra("gongsaName"));
        assertEquals("1001", detail.getStringExtra("gongsaNum"));

        // A tap away from the markers and the callout closes the callout.
        tap(400, 100);
        assertFalse(map.getOverlays().stream().anyMatch(o -> o instanceof LabelOverlay));
    }

    @Test
    public void panFlingPinchAndDoubleTapMoveTheMapAndBringItsTiles() {
        int zoom = tilesShown();
        // A slow drag that stops before letting go moves the map by the drag.
        GeoPoint east = map.getMapProjection().getGeoPoint(440, 369);
        // Drags 200 px left over 500 ms, then holds still for 300 ms before letting go.
        drag(-200, 0, 500, 300);
        drawUntil(() -> showsTiles(zoom));
        assertEquals(east.longitude, map.getMapController().getCenterGeoPoint().longitude, 1e-5);
        // A quick one flings it further on, and the tiles that come into view are fetched.
        int hits = MapRoutes.TILE_HITS.size();
        GeoPoint farther = map.getMapProjection().getGeoPoint(440, 369);
        // 100 px in 50 ms, released at once: a fling. The centre must end past the point 200 px
        // right of the old centre, farther than the 100 px the finger moved.
        drag(-100, 0, 50, 0);
        drawUntil(() -> showsTiles(zoom) && MapRoutes.TILE_HITS.size() > hits);
        assertTrue(map.getMapController().getCenterGeoPoint().longitude > farther.longitude);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long t = SystemClock.uptimeMillis();
        // Fingers from 200 px apart to 400 px: twice the scale, one level in.
        touch(MotionEvent.ACTION_DOWN, t, 0, 140, 369);
        // The second finger goes down; its pointer index 1 is shifted into the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, 10, 140, 369, 340, 369);
        // Each step moves both fingers 10 px outward, so after ten steps they are 400 px apart.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, t, 10 + 20 * i, 140 - 10 * i, 369, 340 + 10 * i, 369);
        // Pointer 1 lifts at the final positions, 400 px apart, and the first finger lifts 10 ms
        // later.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, 240, 40, 369, 440, 369);
        touch(MotionEvent.ACTION_UP, t, 250, 40, 369);
        drawUntil(() -> showsTiles(zoom + 1));

        tap(240, 369);
        // The second tap is stamped 200 ms after the first, close enough for the pair to be a
        // double tap, which zooms in one more level.
        long second = SystemClock.uptimeMillis() + 200;
        touch(MotionEvent.ACTION_DOWN, second, 0, 240, 369);
        touch(MotionEvent.ACTION_UP, second, 50, 240, 369);
        drawUntil(() -> showsTiles(zoom + 2));
        assertTrue(MapRoutes.TILE_HITS.keySet().stream().anyMatch(path -> path.startsWith(String.format("/tiles/1/%02d/", zoom + 2))));
    }

    @Test
    public void controllerCallsCenterZoomAnimateAndFit() {
        MapController controller = map.getMapController();
        // Centres on Gwanghwamun and sets zoom level 13 in one call.
        controller.setCenterWithZoom(GWANGHWAMUN, 13);
        drawUntil(() -> showsTiles(13));
        assertEquals(GWANGHWAMUN.latitude, controller.getCenterGeoPoint().latitude, 0.0001);

        boolean[] arrived = {false};
        // The callback raises the flag when the animation ends. The wait needs both the flag and
        // the new tiles.
        controller.animateTo(CITY_HALL, () -> arrived[0] = true);
        drawUntil(() -> arrived[0] && showsTiles(13));
        assertEquals(CITY_HALL.latitude, controller.getCenterGeoPoint().latitude, 0.0001);

        // A rectangle (E6 degrees, top is north) of 1.8 km by 1.1 km: the map zooms out to show it, centered.
        controller.zoomToGeoRectAtLevel(new Rect(126970000, 37570000, 126990000, 37560000), 0);
        int zoom = tilesShown();
        assertTrue(zoom < 13);
        // The centre longitude is the midpoint: (126.97 + 126.99) / 2 = 126.98.
        assertEquals(126.98, controller.getCenterGeoPoint().longitude, 0.0001);
        // Both corners of the rectangle must land inside the frame.
        for (GeoPoint corner : new GeoPoint[] {new GeoPoint(126.97, 37.57), new GeoPoint(126.99, 37.56)}) {
            assertTrue(new Rect(0, 0, 480, 739).contains(onScreen(corner).x, onScreen(corner).y));
        }
    }

    @Test
    public void aMapStateListenerSetAfterTheClientIdHearsTheMapIsReady() {
        // The first map's data has loaded by the time its tiles are shown.
        tilesShown();
        // The map data is cached by now; the listener still hears of it.
        com.nhn.android.maps.MapView second = new com.nhn.android.maps.MapView(screen);
        second.setNcpClientId("YOUR_NCP_CLIENT_ID");
        // Starts as a non-null ErrorInfo, so the wait below ends only when onMapInit reports a
        // null error.
        ErrorInfo[] heard = {new ErrorInfo()};
        second.setOnMapStateChangeListener(new com.nhn.android.maps.MapView.MapViewListener() {
            public void onMapInit(com.nhn.android.maps.MapView view, ErrorInfo error) {
                heard[0] = error;
            }
            public void onCenterChanged(com.nhn.android.maps.MapView view, GeoPoint center) {
            }
            public void onAnimationStateChange(com.nhn.android.maps.MapView view, int kind, int phase) {
            }
            public void onMapUpdated(com.nhn.android.maps.MapView view) {
            }
            public void onZoomLevelChange(com.nhn.android.maps.MapView view, int zoomLevel) {
            }
        });
        Ui.waitFor(() -> heard[0] == null);
        // Loaded again with the overlay handler flag, it hears of it once more.
        heard[0] = new ErrorInfo();
        MapDataProvider.getInstance().loadData("YOUR_NCP_CLIENT_ID", new Handler(Looper.getMainLooper()), second, true);
        Ui.waitFor(() -> heard[0] == null);
    }

    @Test
    public void aTileAskedForAtAnotherZoomIsMadeAndFoundAtThatZoom() {
        int zoom = tilesShown();
        MapEngine engine = MapEngine.getInstance();
        // A tile at the visible corner, one level out. The created tile carries that zoom, and
        // asking again must return the same instance.
        PixelPoint corner = engine.getVisibleMin();
        Tile tile = engine.getOrCreateTile(corner.pixelX, corner.pixelY, zoom - 1, false);
        assertEquals(zoom - 1, tile.getZoom());
        assertSame(tile, engine.getOrCreateTile(corner.pixelX, corner.pixelY, zoom - 1, false));
    }

    @Test
    public void aClearedSelectionLeavesNoItemMarkedSelected() {
        tilesShown();
        PoiOverlay shown = (PoiOverlay) map.getOverlays().stream().filter(o -> o instanceof PoiOverlay).findFirst().get();
        // A local subclass exposes the overlay's selection members to the test. It is built on the
        // shown overlay's item source.
        class Pois extends PoiOverlay {
            Pois() {
                super(shown.getItemSource(), null, map.getMapController(), null);
            }
            void clearWithNoItem() {
                setSelectedItem(null);
            }
            void deselect(int index) {
                deselectItem(index);
            }
            int selected() {
                return selectedIndex;
            }
        }
        Pois pois = new Pois();
        pois.selectItemAt(0, false);
        assertEquals(0, pois.selected());
        pois.clearWithNoItem();
        assertNull(pois.getSelectedItem());
        // -1 means no selection, whether the selection was cleared with null or the selected index
        // was deselected.
        assertEquals(-1, pois.selected());

        pois.selectItemAt(1, false);
        pois.deselect(1);
        assertNull(pois.getSelectedItem());
        assertEquals(-1, pois.selected());

        // A selected item (state bit 4) has its marker drawn in the selected state.
        Drawable marker = new ColorDrawable();
        OverlayItem.setDrawableState(marker, 4);
        // A negative attribute in the set requires that state to be absent: selected, and not
        // focused.
        assertTrue(StateSet.stateSetMatches(new int[] {android.R.attr.state_selected, -android.R.attr.state_focused}, marker.getState()));
    }

    @Test
    public void theTrafficVersionIsAskedAgainAfterAnEmptyReply() {
        int[] asked = {0};
        // The first reply is empty and every later one carries version "7", so only a retry can
        // reach the listener.
        StubServer.route("/rts/wms", request -> ++asked[0] == 1 ? StubServer.Response.text("")
                : StubServer.Response.text(new JSONObject().put("version", "7").put("updateDate", "20260101").toString()));
        boolean[] changed = {false};
        TrafficVersionManager.TrafficListener listener = () -> changed[0] = true;
        TrafficVersionManager.getInstance().start(listener);
        try {
            Ui.waitFor(() -> asked[0] == 1);
            // The failed fetch is retried within 90 s (60 s, plus 30 s after a failure).
            Ui.waitFor(() -> {
                // Each poll moves the main looper on by 1 s, so the retry's delay passes in
                // simulated time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return changed[0];
            });
            // Exactly two requests: the empty one and the retry that changed the version.
            assertEquals(2, asked[0]);
        } finally {
            // The manager is shared through getInstance(), so the listener is removed even when an
            // assertion fails.
            TrafficVersionManager.getInstance().removeListener(listener);
        }
    }

    @Test
    public void reverseGeocodingGivesTheNearestAddress() {
        Object[] result = new Object[2];
        // Stores whichever of info and error arrives.
        screen.setMapDataProviderListener((GeoInfo info, ErrorInfo error) -> {
            result[0] = info;
            result[1] = error;
        });
        screen.findPlacemarkAtLocation(127.0360, 37.5010);
        // Either a result or an error ends the wait; the assertions below tell which one came.
        Ui.waitFor(() -> result[0] != null || result[1] != null);
        GeoInfo info = (GeoInfo) result[0];
        assertNull(result[1]);
        assertEquals("서울특별시 강남구 역삼동", info.province + " " + info.city + " " + info.dong);
        // The longitude is the address's own, within 1e-6, not the point that was asked for.
        assertEquals(127.036596, info.longitude, 1e-6);
    }

    @Test
    public void downloadedTilesAreKeptInTheTileCache() {
        // MapDataProvider leaves the cache off (its hasOverlay is never set); the data manager's
        // public calls turn it on: the tile databases, and ApiConfig.debug.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        DataManager.getInstance().init(screen, RequestDispatcher.getInstance(), TileSourceFactory.getInstance(), false);
        ApiConfig.setDebug(true);
        tilesShown();
        // Adapter 0 is the SQLite tile cache; the cast fails if it is anything else.
        SqliteTileCache cache = (SqliteTileCache) DataManager.getInstance().getAdapter(0);
        // Waits until the MapTile table holds one row per distinct tile path that was fetched.
        Ui.waitFor(() -> DatabaseUtils.queryNumEntries(cache.db, "MapTile") == MapRoutes.TILE_HITS.size());
        // Without the tiles in memory, the map draws them again from the cache, not the stand-in.
        MapEngine.getInstance().clearAll();
        tilesShown();
        // Every tile was fetched only once, so the second drawing came from the cache.
        assertTrue(MapRoutes.TILE_HITS.values().stream().allMatch(n -> n == 1));
    }

    @Test
    public void withoutLoginTheScreenLeadsToLogin() {
        // Cleared before opening, so the new screen finds no session.
        ToCycle.loggedOut();
        MapView other = start().get();
        // The screen shows an alert, and its positive button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(other::isFinishing);
        // The only screen started is Login, and the map screen finishes itself.
        assertEquals(Login.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}
