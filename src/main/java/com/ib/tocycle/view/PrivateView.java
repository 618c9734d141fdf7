/*
 * Fetches one record for the gongsaNum passed in the Intent and fills a set of TextViews with its
 * fields. onCreate checks the network before initViews, which sets up handler and the progress bar
 * and then starts loadInfo. loadInfo runs the request on a worker thread, stores the parsed
 * PrivateInfo in info, then posts back to the main thread, where showInfo copies info into the
 * views. This is how handler, info and the progress bar are shared between the two threads.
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

import app.res.LayoutIds;
import app.res.LayoutResources;
import res.MenuResources;

import app.session.AppUtil;
import app.session.ServerCheck;

import app.model.PrivateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateView extends Activity {

    private ProgressBar progressBar;

    private PrivateInfo info;      // 개인공사 정보
    private String gongsaNum;

    private JSONObject infoObject; // 서버에서 받은 JSONObject
    /**
     * Created on the main thread in initViews, so the runnables posted to it update views on the
     * UI thread.
     */
    private Handler handler;

    /**
     * Starts the fetch only when ServerCheck.isAvailable() is true; otherwise it shows the busy
     * toast and the fields stay as the layout set them.
     */
    private void loadInfo(){
        if(ServerCheck.isAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String param = "gongsaNum="+gongsaNum;
                    // If requestServer returns false, the thread returns here and posts nothing
                    // back.
                    if(!ServerCheck.requestServer("https://www.soilexchange.example/mobile/privateInfo.asp", param, PrivateView.this, handler)) return;
                    infoObject = ServerCheck.getResponseObject();
                    try {
                        // A null response shows the error toast and leaves info unassigned, so on
                        // a first load the later post skips showInfo.
                        if(infoObject == null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PrivateView.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else {
                            // A response carrying isEmpty becomes PrivateInfo(true) rather than
                            // null, so showInfo still runs for it.
                            if (infoObject.has("isEmpty")) info = new PrivateInfo(true); // 조회 결과가 없음
                            else {
                                // All nine keys are required; a missing one throws JSONException
                                // before info is assigned, leaving it null on a first load.
                                info = new PrivateInfo(infoObject.getString("gongsaName"), infoObject.getString("addr"), infoObject.getString("user"),
                                        infoObject.getString("phone"), infoObject.getString("tsClass"), infoObject.getString("tsKind"),
                                        infoObject.getString("amount"), infoObject.getString("date"), infoObject.getString("etc"));
                            }
                        }

                    } catch (JSONException e) {
                        System.out.println("JSONE IOException occured");
                    }
                    // Runs after the try block on every path past the request, so the progress bar
                    // is hidden even after a parse failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info != null) showInfo();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            };
            thread.start();
        }
        else{
            Toast.makeText(this, "다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 레이아웃 초기 설정
    private void initViews(){
        Intent intent = getIntent();

        // handler and progressBar have to be set before loadInfo, which uses both.
        handler = new Handler();
        progressBar = (ProgressBar) findViewById(LayoutIds.progressBar);
        gongsaNum = intent.getStringExtra("gongsaNum");
        // loadInfo only starts the thread, so the title below is set at once while the fetch is
        // still running.
        loadInfo();
        TextView textView = (TextView) findViewById(LayoutIds.textTitle);
        textView.setText("지역/위치정보검색");
    }

    // 조회결과 텍스트뷰에 Set
    private void showInfo(){
        // Called only from the posted runnable on the main thread, and only with info non-null.
        TextView textView = (TextView) findViewById(LayoutIds.textGongsaName);
        textView.setText(info.getGongsaName());
        textView = (TextView) findViewById(LayoutIds.textAddr);
        textView.setText(info.getAddr());
        textView = (TextView) findViewById(LayoutIds.textUser);
        textView.setText(info.getUser());
        textView = (TextView) findViewById(LayoutIds.textPhone);
        textView.setText(info.getPhone());
        textView = (TextView) findViewById(LayoutIds.textTSClass);
        textView.setText(info.getTsClass());
        textView = (TextView) findViewById(LayoutIds.textTSKind);
        textView.setText(info.getTsKind());
        textView = (TextView) findViewById(LayoutIds.textAmount);
        textView.setText(info.getAmount());
        textView = (TextView) findViewById(LayoutIds.textDate);
        textView.setText(info.getDate());
        textView = (TextView) findViewById(LayoutIds.textEtc);
        // Line breaks in etc arrive as <br /> and become CRLF, so a<br />b shows as a and b on two
        // lines.
        textView.setText(info.getEtc().replace("<br />", "\r\n"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.activity_private_view);

        // When offline, initViews is never called and no request is made; confirming opens
        // ToCycleMain with FLAG_ACTIVITY_CLEAR_TOP.
        if(!AppUtil.isNetworkConnected(this)){ // 인터넷 연결 점검
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다."+"네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PrivateView.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
        else{
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each recognised item id opens its screen with FLAG_ACTIVITY_CLEAR_TOP, and the return
        // value comes from the superclass.
        Intent intent = null;
        int itemId = item.getItemId();
        if(itemId == LayoutIds.menu_home) intent = new Intent(this, ToCycleMain.class);
        else if(itemId == LayoutIds.menu_login) intent = new Intent(this, Login.class);
        else if(itemId == LayoutIds.menu_notice) intent = new Intent(this, Notice.class);
        else if(itemId == LayoutIds.menu_setting) intent = new Intent(this, Setting.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); // 인텐트만 생성하고 아무런 동작을 안했으므로 실행시킨다
        return super.onOptionsItemSelected(item);
    }

}
