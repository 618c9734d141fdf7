package com.ib.tocycle.view;

import model.DefaultProvider;
import app.session.ServerCheck;

import org.json.JSONException;

/**
 * Runs one request off the UI thread: type 0 loads the stored item and type 1 saves the form.
 * Results reach the activity only through posts to its handler.
 */
class RequestThread extends Thread {
    final InputGongsaTS activity;
    final int type;

    RequestThread(InputGongsaTS ac, int t) {
        super();
        this.activity = ac;
        this.type = t;
    }

    public void run() {
        if (this.type == 0) {
            String urlString = "https://www.service.example/mobile/inputGongsaMo.asp";
            StringBuilder sb = new StringBuilder();
            sb.append("type=").append(this.type);
            // A load identifies the item by these four values taken from the intent.
            sb.append("&gongsaNum=").append(this.activity.gongsaNum);
            sb.append("&stage=").append(this.activity.stage);
            sb.append("&step=").append(this.activity.step);
            sb.append("&tsNum=").append(this.activity.tsNum);
            if (!ServerCheck.requestServer(urlString, sb.toString(),
                    this.activity, this.activity.handler)) {
                return;
            }
        } else if (this.type == 1) {
            String urlString2 = "https://www.service.example/mobile/inputGongsaMo.asp";
            StringBuilder sb2 = new StringBuilder();
            sb2.append("type=").append(this.type);
            sb2.append("&gongsaNum=").append(this.activity.gongsaNum);
            sb2.append("&stage=").append(this.activity.stage);
            sb2.append("&step=").append(this.activity.step);
            sb2.append("&tsNum=").append(this.activity.tsNum);
            // The form's fields are URL-encoded. A null field becomes the text "null", because
            // encodeParam writes it that way.
            sb2.append("&tsClass=").append(ToCycleSearchResult.encodeParam(this.activity.tsClass));
            sb2.append("&inoutPlan=").append(ToCycleSearchResult.encodeParam(this.activity.inoutPlan));
            sb2.append("&satojang=").append(ToCycleSearchResult.encodeParam(this.activity.satojang));
            sb2.append("&tempSDate=").append(ToCycleSearchResult.encodeParam(this.activity.tempStartDate));
            sb2.append("&tempEDate=").append(ToCycleSearchResult.encodeParam(this.activity.tempEndDate));
            sb2.append("&planning=").append(ToCycleSearchResult.encodeParam(this.activity.planning));
            sb2.append("&gongsaName=").append(ToCycleSearchResult.encodeParam(this.activity.gongsaName));
            sb2.append("&inoutSDate=").append(ToCycleSearchResult.encodeParam(this.activity.inoutStartDate));
            sb2.append("&inoutEDate=").append(ToCycleSearchResult.encodeParam(this.activity.inoutEndDate));
            sb2.append("&complete=").append(this.activity.complete);
            if (!ServerCheck.requestServer(urlString2, sb2.toString(),
                    this.activity, this.activity.handler)) {
                return;
            }
        }
        this.activity.response = ServerCheck.getResponseObject();
        try {
            if (this.activity.response == null) {
                this.activity.handler.post(new NetworkErrorToast(this));
            } else if (this.type == 0) {
                // getString throws JSONException for any missing key, and in that case tsInfo
                // keeps its earlier value.
                this.activity.tsInfo = new DefaultProvider(this.activity.response.getString("tsKind"), this.activity.response.getString("kindDetail"), this.activity.response.getString("amount"), this.activity.response.getString("inoutPlan"), this.activity.response.getString("satojang"), this.activity.response.getString("tempSDate"), this.activity.response.getString("tempEDate"), this.activity.response.getString("planning"), this.activity.response.getString("gongsaName"), this.activity.response.getString("inoutSDate"), this.activity.response.getString("inoutEDate"));
            } else if (this.type == 1) {
                // Only the presence of "isError" marks a failure; its value is not read.
                if (this.activity.response.has("isError")) {
                    this.activity.handler.post(new SaveFailToast(this));
                } else {
                    this.activity.handler.post(new SaveSuccessRunnable(this));
                }
            }
        } catch (JSONException e) {
            System.out.println("JSONE IOException occured");
        }
        // Posted last on the same handler, so it runs after any toast or success runnable posted
        // above.
        this.activity.handler.post(new PostRequestRunnable(this));
    }
}
