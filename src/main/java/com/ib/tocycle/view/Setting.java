/*
 * Shows the app version, stores the auto-login choice and handles logging out. setupViews opens
 * the tocycle SharedPreferences and a single Editor, which clickListener reuses for every write.
 * Login state lives in the static AppUtil fields loggedIn, userId and companyNum, which the logout
 * dialog clears. Other screens read loggedIn, as NotifyTS does before it builds its list.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.LayoutResources;
import res.MenuResources;

import app.session.AppUtil;

public class Setting extends Activity {

    private SharedPreferences prefs;
    /**
     * One Editor is kept for the life of the activity and reused by each auto-login write.
     */
    private SharedPreferences.Editor editor;

    private void setupViews(){
        // Opens the preferences file tocycle in private mode; autoLogin reads as false until a
        // value has been saved.
        prefs = getSharedPreferences("tocycle", Context.MODE_PRIVATE);
        editor = prefs.edit();

        TextView textView = (TextView) findViewById(LayoutIds.textTitle);
        textView.setText("설정");

        // 현재 버전 표시
        PackageInfo pInfo;
        try {
            // Reads versionName for this app's own package; flags 0 asks for no extra data. If the
            // package is not found, the trace is printed and the version text stays as the layout
            // set it.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            textView = (TextView) findViewById(LayoutIds.textVersion);
            textView.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The logout area is made visible only while AppUtil.loggedIn is true. Otherwise its
        // visibility comes from the layout.
        if(AppUtil.loggedIn) findViewById(LayoutIds.LogoutArea).setVisibility(View.VISIBLE);

        ((CheckBox) findViewById(LayoutIds.checkAutoLogin)).setChecked(prefs.getBoolean("autoLogin", false));
        // Both views share clickListener, which branches on the id of the clicked view.
        findViewById(LayoutIds.checkAutoLogin).setOnClickListener(clickListener);
        findViewById(LayoutIds.textLogout).setOnClickListener(clickListener);
    }
    // 자동로그인 체크박스, 로그아웃 클릭 리스너
    private final View.OnClickListener clickListener = new View.OnClickListener(){

        public void onClick(View v){
            if(v.getId() == LayoutIds.checkAutoLogin){
                // 자동로그인 체크
                editor.putBoolean("autoLogin", ((CheckBox)findViewById(LayoutIds.checkAutoLogin)).isChecked());
                // commit writes to storage synchronously before it returns.
                editor.commit();
            }
            else if(v.getId() == LayoutIds.textLogout){
                // The same textLogout view logs out when the user is logged in and opens Login
                // otherwise.
                if(AppUtil.loggedIn){          // 이미 로그인 상태이므로 로그아웃 창 show
                    AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                    builder.setTitle("안내")
                            .setMessage("로그아웃 하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //로그아웃 처리
                                    AppUtil.loggedIn = false;
                                    AppUtil.userId = "";
                                    AppUtil.companyNum = "";
                                    // ToCycleMain 으로 이동
                                    Intent intent = new Intent(Setting.this, ToCycleMain.class);
                                    // If ToCycleMain is already in the task,
                                    // FLAG_ACTIVITY_CLEAR_TOP closes the screens above it,
                                    // including this one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("취소", null);
                    builder.show();
                }
                else{
                    // 로그인 화면으로 이동
                    Intent intent = new Intent(Setting.this, Login.class);
                    // Login is opened without FLAG_ACTIVITY_CLEAR_TOP, so Setting stays below it.
                    startActivity(intent);
                }

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.activity_setting);

        // When offline, setupViews never runs, so the version, the checkbox and the listeners are
        // never set up.
        if(!AppUtil.isNetworkConnected(this)){ // 인터넷 연결 점검
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
                    .setMessage("네트워크에 연결되어 있지 않습니다."+"네트워크 연결후 다시 시도해 주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Setting.this, ToCycleMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
        else{
            setupViews();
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
        Intent intent = null;
        int itemId = item.getItemId();
        // Choosing the settings item returns false and starts nothing, as this screen is already
        // Setting.
        if(itemId == LayoutIds.menu_home) intent = new Intent(this, ToCycleMain.class);
        else if(itemId == LayoutIds.menu_login) intent = new Intent(this, Login.class);
        else if(itemId == LayoutIds.menu_notice) intent = new Intent(this, Notice.class);
        else if(itemId == LayoutIds.menu_setting) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); // 인텐트만 생성하고 아무런 동작을 안했으므로 실행시킨다
        return super.onOptionsItemSelected(item);
    }


}
