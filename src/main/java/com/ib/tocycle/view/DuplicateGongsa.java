package com.ib.tocycle.view;

import android.content.Intent;

/**
 * Paged list of the sites that share the map marker of one site (tsClass 4). A row opens
 * FitInfoResultDetail with the visible flag this screen was given.
 */
public class DuplicateGongsa extends ToCycleSearchResult {

    @Override
    String getRequestUrl() {
        return "https://www.service.example/mobile/duplicateGongsa.asp";
    }

    @Override
    String getRequestParams() {
        Intent intent = getIntent();
        return "gongsaNum=" + encodeParam(intent.getStringExtra("gongsaNum"))
                + "&stage=" + encodeParam(intent.getStringExtra("stage"))
                + "&step=" + encodeParam(intent.getStringExtra("step"));
    }

    @Override
    boolean isDetailVisible() {
        return getIntent().getBooleanExtra("visible", false);
    }
}
