package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ib.tocycle.view.ToCycleMain;
import com.ib.tocycle.view.ToCycleSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.map.MapEngine;
import app.res.IdResources;
import app.res.ViewIds;
import callout.PoiOverlay;
import com.nhn.android.maps.MapView;
import geo.GeoPoint;
import poi.OverlayItem;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The site search on the map (ToCycleSearch) and the screens it opens. */
@RunWith(AppRunner.class)
public class SearchTest {

    private ToCycleSearch search;

    @Before
    public void server() throws Exception {
        StubServer.start();
        MapEngine.getInstance().clearAll();
        ToCycle.loggedOut();
    }

    @After
    public void close() {
        if (search != null) search.finish();
    }

    private ToCycleSearch open() {
        ToCycleMain main = ToCycle.launch(null, ToCycleMain.class);
        main.findViewById(IdResources.toCycleSearchButton).performClick();
        search = ToCycle.next(main, ToCycleSearch.class);
        View root = search.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return search;
    }

    private MapView map() {
        return (MapView) ((ViewGroup) search.findViewById(ViewIds.mapLayout)).getChildAt(0);
    }

    /** The marker overlays on the map: [0] the location marker's, then the results'. */
    private PoiOverlay overlay(int i) {
        return (PoiOverlay) map().getOverlays().stream().filter(o -> o instanceof PoiOverlay).toArray()[i];
    }

    private void pick(String word, int row) {
        ((EditText) search.findViewById(ViewIds.searchEdit)).setText(word);
        search.findViewById(ViewIds.addressSearchButton).performClick();
        Ui.waitFor(() -> search.findViewById(ViewIds.addressListLayout).getVisibility() == View.VISIBLE);
        ListView list = search.findViewById(ViewIds.addressList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Ui.waitFor(() -> search.findViewById(ViewIds.progressLayout).getVisibility() == View.GONE);
    }

    @Test
    public void explore() {
        open();
        pick("중앙동", 0);
        System.out.println("TEXT " + ((TextView) search.findViewById(ViewIds.searchEdit)).getText());
        GeoPoint p = overlay(0).getItemSource().getItem(0).getPoint();
        System.out.println("POINT " + p.getLongitude() + " " + p.getLatitude());
        search.findViewById(ViewIds.siteSearchButton).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Ui.waitFor(() -> search.findViewById(ViewIds.progressLayout).getVisibility() == View.GONE);
        System.out.println("OVERLAYS " + map().getOverlays());
        PoiOverlay results = overlay(1);
        for (int i = 0; i < results.getItemCount(); i++) {
            OverlayItem item = results.getItemSource().getItem(i);
            System.out.println("ITEM " + item.getId() + " " + item.getTitle() + " " + item.getPoint().getLongitude());
        }
    }
}
