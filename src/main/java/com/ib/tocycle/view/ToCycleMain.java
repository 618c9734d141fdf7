/*
 * Shows the main menu of six buttons, each opening another screen, and on a fresh start may log in
 * automatically with the id and password kept in the "tocycle" preferences. onCreate runs
 * initState only while AppUtil.loggedIn is false. initState reads the stored credentials and calls
 * autoLogin when auto login is enabled and the starting intent carries init=true. autoLogin posts
 * to the server on a worker thread and hands every UI change back through the Handler made in
 * initState. The back key must be pressed twice within 2000 ms to finish and clear the shared
 * login fields, and the options menu relaunches the app's launch activity with a globalRestart
 * extra.
 */
package com.ib.tocycle.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutResources;
import res.MenuResources;
import app.session.AppUtil;
import app.session.ServerCheck;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ToCycleMain extends AppCompatActivity {

    /**
     * Set by menuClickListener to the screen for the clicked button and started right after in the
     * same click.
     */
    private Intent nextIntent;
    private LinearLayout loadingLayout;
    private String memberId;
    private String memberPwd;
    /**
     * Written by the login thread and read inside the Runnable it posts, so the posted code sees
     * the parsed response object.
     */
    private JSONObject userInfo;
    /**
     * Created in initState on the main thread, so every Runnable posted to it runs on the main
     * thread, where views and toasts may be touched.
     */
    private Handler handler;
    /**
     * True from the moment an ExitTimer is constructed until its countdown finishes; onKeyDown
     * reads it to tell a first back press from a second.
     */
    private boolean exitPending;

    /**
     * One listener serves all six menu buttons and picks the target screen by view id. While
     * ServerCheck.isAvailable() is false, for example during auto login, no screen opens and a
     * toast asks the user to retry later.
     */
    private final View.OnClickListener menuClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(ServerCheck.isAvailable()){
                if(view.getId() == IdResources.toCycleSearchButton) {
                    nextIntent = new Intent(ToCycleMain.this, ToCycleSearch.class);

                }else if(view.getId() == IdResources.fitInfoSearchButton) {
                    nextIntent = new Intent(ToCycleMain.this, FitInfoSearch.class);

                }else if(view.getId() == IdResources.notifyButton) {
                    nextIntent = new Intent(ToCycleMain.this, NotifyMain.class);

                }else if(view.getId() == IdResources.updateAlarmButton) {
                    nextIntent = new Intent(ToCycleMain.this,UpdateAlarm.class);

                }else if(view.getId() == IdResources.tradeButton) {
                    nextIntent = new Intent(ToCycleMain.this, TradeMain.class);

                }else if(view.getId() == IdResources.inputGongsaButton) {
                    nextIntent = new Intent(ToCycleMain.this, InputGongsa.class);
                }
                startActivity(nextIntent);
            }else{
                Toast.makeText(ToCycleMain.this,"로그인 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Every button gets the density-based text size and the shared menu listener; the ids are
     * looked up in the layout set in onCreate, so setContentView must run first.
     */
    private void initButtons(){
        float textSize = getButtonTextSize();
        ((Button)findViewById(IdResources.toCycleSearchButton)).setTextSize(textSize);
        ((Button)findViewById(IdResources.fitInfoSearchButton)).setTextSize(textSize);
        ((Button)findViewById(IdResources.notifyButton)).setTextSize(textSize);
        ((Button)findViewById(IdResources.updateAlarmButton)).setTextSize(textSize);
        ((Button)findViewById(IdResources.tradeButton)).setTextSize(textSize);
        ((Button)findViewById(IdResources.inputGongsaButton)).setTextSize(textSize);

        ((Button)findViewById(IdResources.toCycleSearchButton)).setOnClickListener(menuClickListener);
        ((Button)findViewById(IdResources.fitInfoSearchButton)).setOnClickListener(menuClickListener);
        ((Button)findViewById(IdResources.notifyButton)).setOnClickListener(menuClickListener);
        ((Button)findViewById(IdResources.updateAlarmButton)).setOnClickListener(menuClickListener);
        ((Button)findViewById(IdResources.tradeButton)).setOnClickListener(menuClickListener);
        ((Button)findViewById(IdResources.inputGongsaButton)).setOnClickListener(menuClickListener);
    }

    /**
     * Loads the saved credentials and starts autoLogin only for a launch marked with the init
     * extra and with auto login enabled. It must run after setContentView because it looks up the
     * loading view.
     */
    private void initState(){
        Intent gotIntent = getIntent();
        handler = new Handler();
        loadingLayout = (LinearLayout) findViewById(IdResources.loadingProgress);

        // Missing keys fall back to an empty string, so the non-empty check below skips auto login
        // when either value was never saved.
        SharedPreferences prefs = getSharedPreferences("tocycle",MODE_PRIVATE);
        memberId = prefs.getString("id","");
        memberPwd = prefs.getString("pwd","");

        // A screen opened without init=true never logs in here, even with auto login enabled and
        // credentials saved.
        if(AppUtil.isAutoLoginEnabled(this) && gotIntent.getBooleanExtra("init",false)){
            if(memberId != null && memberPwd != null && !memberId.equals("") && !memberPwd.equals("")){
                autoLogin();
            }
        }
    }

    /**
     * Runs the login request on a background thread and ends in one of three outcomes: a null
     * response gives a failure toast, an object with an isEmpty key means the id or password was
     * rejected, and anything else is taken as success. When ServerCheck is busy, no thread starts
     * and a toast asks to retry.
     */
    private void autoLogin(){
        if(ServerCheck.isAvailable()){
            // Shown before the thread starts and hidden by the last Runnable the thread posts.
            loadingLayout.setVisibility(View.VISIBLE);
            new Thread(){
                public void run() {
                    String requestUrl = "https://www.soilshare.example/mobile/login.asp";
                    // Both values are form-encoded, so an id of "a b" is sent as id=a+b.
                    String params = "id=" + encodeParam(memberId) + "&pwd=" + encodeParam(memberPwd);

                    // When requestServer reports failure the thread ends here, before any of the
                    // posts below are made.
                    if (!ServerCheck.requestServer(requestUrl, params, ToCycleMain.this, handler)) {
                        return;
                    }
                    userInfo = ServerCheck.getResponseObject();

                    if (userInfo == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ToCycleMain.this, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (userInfo.has("isEmpty")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ToCycleMain.this, "아이디 패스워드를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // On success, memNum and comNum go into the shared AppUtil
                                    // fields and loggedIn is set, so onCreate skips auto login
                                    // when this screen is created again. If either key is missing,
                                    // the JSONException leaves those fields unchanged and no
                                    // success toast appears.
                                    AppUtil.userId = userInfo.getString("memNum");
                                    AppUtil.companyNum = userInfo.getString("comNum");
                                    AppUtil.loggedIn = true;
                                    Toast.makeText(ToCycleMain.this, "로그인 되었습니다.", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Posted after the outcome Runnable on the same Handler, so it runs after the
                    // toast for that outcome has been shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() { loadingLayout.setVisibility(View.GONE); }
                    });
                }
            }.start();
        }else{
            Toast.makeText(this,"다른 요청작업 중입니다. 작업이 끝난 후 다시 시도하시기 바랍니다.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * String.valueOf turns a null into the text "null", so a missing value is sent as that word
     * instead of throwing. UTF-8 is a charset every Java platform must support, so the
     * IllegalStateException branch is not expected to run. Example: "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //폰의 밀도에 따라서 글씨크기 조정를 조정한다
    private int getButtonTextSize() {
        // Low, medium and high density buckets, up to 240 dpi, get 11; any other density, such as
        // 320 dpi, gets 16. Button.setTextSize(float) takes the value in scaled pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_HIGH || density == DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_LOW){
            return 11;
        }
        return 16;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initState and initButtons, which both look up views in this layout.
        setContentView(LayoutResources.toCycleMain);
        // In this file loggedIn is set by a successful auto login and cleared by the
        // double-back exit. While it is true, initState is skipped, so handler and loadingLayout
        // stay null. They are used only from autoLogin, which only initState calls.
        if (!AppUtil.loggedIn) { initState(); }
        // Runs on every creation, whether or not a login has already happened.
        initButtons();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the action bar title and icon each time the menu is created, then inflates the main
        // menu; returning true makes the menu show.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("토석정보공유시스템");
        Drawable menu_icon = getResources().getDrawable(DrawableResources.actionBarIcon);
        actionBar.setIcon(menu_icon);
        getMenuInflater().inflate(MenuResources.mainMenu, menu);
        return true;
    }

    //두 번째 '뒤로' 입력을 기다리는 동안 종료 대기 상태를 유지한다
    class ExitTimer extends CountDownTimer {

        /**
         * Marks the exit as pending as soon as the timer is constructed, before start is called;
         * onFinish clears it when the countdown ends.
         */
        public ExitTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
            exitPending = true;
        }

        @Override
        public void onFinish() {
            exitPending = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and opens a 2000 ms window. A second press inside that
        // window clears loggedIn, userId and companyNum, then finishes. Every first press
        // starts a new timer.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
            if (exitPending) {
                AppUtil.loggedIn = false;
                AppUtil.userId = "";
                AppUtil.companyNum = "";
                finish();
                return true;
            }else {
                Toast.makeText(this,"종료하시려면 한번더 '뒤로'를 눌러주세요.",Toast.LENGTH_SHORT).show();
                // Example: presses at 0 ms and 1500 ms finish the screen, while presses at 0 ms
                // and 2500 ms make the second one count as a first press again.
                ExitTimer exitTimer = new ExitTimer(2000,1);
                exitTimer.start();
            }
        }
        // Returned for every key not consumed above, including the first back press.
        return false;
    }

    /**
     * Each of the five restart options finishes this screen and starts the package's launch
     * activity in a new task, clearing activities above it, and tags it with globalRestart set to
     * the option number "1" to "5". Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent restartIntent = null;

        int id = item.getItemId();
        if (id == IdResources.restartOption1) {
            finish();
            // The launch intent comes from the package manager, so it targets whichever activity
            // the package declares as its launcher.
            restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.putExtra("globalRestart", "1");

        } else  if (id == IdResources.restartOption2) {
            finish();
            restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.putExtra("globalRestart", "2");
        } else if (id == IdResources.restartOption3) {
            finish();
            restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.putExtra("globalRestart", "3");

        } else if (id == IdResources.restartOption4) {
            finish();
            restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.putExtra("globalRestart", "4");
        } else if (id == IdResources.restartOption5) {
            finish();
            restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.putExtra("globalRestart", "5");
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only after one of the five branches has set restartIntent.
        startActivity(restartIntent);
        return true;
    }
}
