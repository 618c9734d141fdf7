/*
 * Shows one company's details: the "gongsaNum" intent extra is sent to the server as comNum and
 * the returned object fills five text views. onCreate calls initData only when the device is
 * online; otherwise a dialog offers a return to ToCycleMain. loadCompany requests and parses on a
 * worker thread, stores the result in the company field, then posts showCompany and the
 * progress-bar reset to the main thread through handler. The options menu starts the home, login,
 * notice or setting screen.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import model.CompanyInfo;
import app.res.DrawableResources;
import app.res.LayoutIds;
import app.res.LayoutResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for showing basic company information
 *
 */
public class GoljaeView extends Activity {

    /**
     * Read from the "gongsaNum" extra but sent to the server under the key comNum.
     */
    private String comNum;

    private JSONObject response;
    private ProgressBar progressBar;
    /**
     * Written on the loader thread and read by showCompany on the main thread; it stays null if
     * the response is null or parsing fails before assignment.
     */
    private CompanyInfo company;

    /**
     * Created on the main thread in initData, so runnables posted from the loader run there.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must precede this call.
        setContentView(LayoutIds.goljaeView);

        if (AppUtil.isNetworkConnected(this)) {
            initData();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다.네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GoljaeView.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            alertDialog.show();
        }
    }

    private void initData() {
        Intent intent = getIntent();

        handler = new Handler();

        // Found before loadCompany, which makes it visible immediately.
        progressBar = (ProgressBar) findViewById(DrawableResources.progressBar);

        comNum = intent.getStringExtra("gongsaNum");

        loadCompany();

        ((TextView) findViewById(DrawableResources.titleText)).setText("지역/위치정보검색");
    }

    /**
     * Get basic information from the server
     */
    private void loadCompany() {
        if (ServerCheck.isAvailable()) {

            progressBar.setVisibility(View.VISIBLE);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    String url = "https://www.service.example/mobile/comInfo.asp";
                    String param = "comNum=" + comNum;

                    // On failure the thread ends here without posting showCompany or hiding the
                    // bar.
                    if (!ServerCheck.requestServer(url, param, GoljaeView.this, handler)) {
                        return;
                    }

                    // This endpoint answers with a single JSON object rather than an array.
                    response = ServerCheck.getResponseObject();
                    try {
                        if (response == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GoljaeView.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // An "isEmpty" key produces a CompanyInfo built with true instead of
                            // field values.
                            if (response.has("isEmpty")) {
                                company = new CompanyInfo(true);
                            } else {
                                // getString throws JSONException when any of the five keys is
                                // absent, leaving company as it was.
                                company = new CompanyInfo(response.getString("comName"),
                                        response.getString("master"),
                                        response.getString("bizNum"),
                                        response.getString("tel"),
                                        response.getString("addr"));
                            }
                        }
                    } catch (JSONException je) {
                        System.out.println("JSONE IOException occured");
                    }
                    // Posted after both the null and the parsed cases, so once the request
                    // succeeds showCompany runs on the main thread and the bar is hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCompany();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            };
            thread.start();
        } else {
            Toast.makeText(GoljaeView.this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCompany() {
        // nothing to show when the request failed
        if (company == null) {
            return;
        }
        ((TextView) findViewById(DrawableResources.companyNameText)).setText(company.getName());
        ((TextView) findViewById(DrawableResources.masterText)).setText(company.getMaster());
        ((TextView) findViewById(DrawableResources.bizNumText)).setText(company.getBizNum());
        ((TextView) findViewById(DrawableResources.telText)).setText(company.getTel());
        ((TextView) findViewById(DrawableResources.addrText)).setText(company.getAddress());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(LayoutResources.commonMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A recognised id starts its screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
        // in the task is brought forward.
        int id = item.getItemId();

        Intent intent = null;
        if (id == DrawableResources.menuHome) {
            intent = new Intent(this, ToCycleMain.class);
        } else if (id == DrawableResources.menuLogin) {
            intent = new Intent(this, Login.class);
        } else if (id == DrawableResources.menuNotice) {
            intent = new Intent(this, Notice.class);
        } else if (id == DrawableResources.menuSetting) {
            intent = new Intent(this, Setting.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }
}
