/*
 * Only the request URL and a single gongsaNum form field set this screen apart from the shared
 * ToCycleSearchResult list it extends.
 */
package com.ib.tocycle.view;

/**
 * Paged list of the soil items of the sites that share the map marker of one site (tsClass 4),
 * opened from ToCycleSearch with that site's gongsaNum. A row opens FitInfoResultDetail.
 */
public class DuplicateGongsa extends ToCycleSearchResult {

    @Override
    String getRequestUrl() {
        return "https://www.service.example/mobile/duplicateGongsa.asp";
    }

    @Override
    String getRequestParams() {
        // The gongsaNum extra goes through encodeParam before joining the form body.
        return "gongsaNum=" + encodeParam(getIntent().getStringExtra("gongsaNum"));
    }
}
