package com.ib.tocycle.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.res.IdResources;

/**
 * Paged list of the sites whose soil matches the items and conditions chosen in
 * FitInfoSearchDetail. The spinner conditions arrive as positions and are sent as they are. A row
 * opens FitInfoResultDetail under the fit-info title.
 */
public class FitInfoResult extends ToCycleSearchResult {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(IdResources.titleText)).setText("맞춤정보검색");
    }

    @Override
    String getRequestUrl() {
        return "https://www.service.example/mobile/fitInfoResult.asp";
    }

    @Override
    String getRequestParams() {
        Intent intent = getIntent();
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
}
