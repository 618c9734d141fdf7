/*
 * Extends the shared result list with a map button and a site table. readRow stores one SiteInfo
 * per gongsaNum as rows arrive on the worker thread, and the button copies that table into the
 * intent that starts MapView. The request builds its form body from the intent extras: the string
 * extras through encodeParam, the int extras as plain digits.
 */
package com.ib.tocycle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.SiteInfo;
import app.res.IdResources;
import res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the sites whose soil matches the items and conditions chosen in
 * FitInfoSearchDetail. The spinner conditions arrive as positions and are sent as they are. A row
 * opens FitInfoResultDetail under the fit-info title; the map button opens MapView with one
 * marker per site listed so far.
 */
public class FitInfoResult extends ToCycleSearchResult {

    /** The listed sites by gongsaNum, in list order; filled on the worker thread. */
    private final Map<String, SiteInfo> sites = Collections.synchronizedMap(new LinkedHashMap<String, SiteInfo>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(IdResources.titleText)).setText("맞춤정보검색");
        // The map button is made visible here because this screen has site coordinates to place on
        // a map.
        View mapButton = findViewById(R.id.mapButton);
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<SiteInfo> data;
                // Rows may be added on the worker thread during the copy; iterating a synchronized
                // map's values needs the map's own lock, and the new list gives MapView a fixed
                // snapshot.
                synchronized (sites) {
                    data = new ArrayList<>(sites.values());
                }
                // Only sites read so far go to the map, so it shows the pages already loaded.
                startActivity(new Intent(FitInfoResult.this, MapView.class).putParcelableArrayListExtra("data", data));
            }
        });
    }

    @Override
    String getRequestUrl() {
        return "https://www.service.example/mobile/fitInfoResult.asp";
    }

    @Override
    String getRequestParams() {
        Intent intent = getIntent();
        // schedule, kind and plan default to 0 when missing and need no encoding since they are
        // digits, e.g. "&kind=2"; the string values are encoded.
        return "gongsaNum=" + encodeParam(intent.getStringExtra("gongsaNum"))
                + "&stage=" + encodeParam(intent.getStringExtra("stage"))
                + "&step=" + encodeParam(intent.getStringExtra("step"))
                + "&tsNum=" + encodeParam(intent.getStringExtra("tsNum"))
                + "&schedule=" + intent.getIntExtra("schedule", 0)
                + "&kind=" + intent.getIntExtra("kind", 0)
                + "&plan=" + intent.getIntExtra("plan", 0)
                + "&distance=" + encodeParam(intent.getStringExtra("distance"));
    }

    @Override
    boolean isDetailVisible() {
        return true;
    }

    /** A site's rows carry the same marker values; its first row is kept. */
    @Override
    void readRow(JSONObject row) throws JSONException {
        // putIfAbsent keeps the first row for each gongsaNum, so later rows of that site neither
        // replace it nor move it in the LinkedHashMap order; the SiteInfo is still built for every
        // row. A missing key makes getString throw JSONException out of readRow.
        sites.putIfAbsent(row.getString("gongsaNum"), new SiteInfo(row.getString("gongsaName"), row.getString("gongsaNum"),
                row.getString("stage"), row.getString("step"), row.getString("category"), row.getString("colorCode"),
                row.getString("kind"), row.getString("company"), row.getString("tsNum"), row.getString("address"),
                row.getString("longitude"), row.getString("latitude")));
    }
}
