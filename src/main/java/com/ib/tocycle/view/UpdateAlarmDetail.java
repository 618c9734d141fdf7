/*
 * Puts the site's name into the list title and supplies the endpoint and the gongsaNum field; the
 * paging and rows come from the ToCycleSearchResult base.
 */
package com.ib.tocycle.view;

import android.os.Bundle;
import android.widget.TextView;

import app.res.IdResources;

/**
 * Paged list of the soil items not updated in one of the member's sites, opened from UpdateAlarm
 * with the site's gongsaNum and gongsaName. A row opens FitInfoResultDetail for that item.
 */
public class UpdateAlarmDetail extends ToCycleSearchResult {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title lookup needs the views the base onCreate sets up; a missing gongsaName extra
        // would show as the text "null".
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(IdResources.titleText)).setText("미갱신 알림 - " + getIntent().getStringExtra("gongsaName"));
    }

    @Override
    String getRequestUrl() {
        return "https://www.service.example/mobile/updateAlarmDetail.asp";
    }

    @Override
    String getRequestParams() {
        return "gongsaNum=" + encodeParam(getIntent().getStringExtra("gongsaNum"));
    }
}
