/*
 * Sends every start through one branch on the globalRestart extra, which picks the next activity;
 * this activity then finishes.
 */
package com.ib.tocycle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.session.AppUtil;

/**
 * Launch activity. A plain launch opens ToCycleMain with "init" set, so auto-login can run. The
 * restart menus come back here with "globalRestart": 1 home, 2 logout, 3 licence list, 4 notice,
 * 5 settings.
 */
public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("globalRestart");
        Intent next = new Intent(this, ToCycleMain.class);
        // No extra at all means a plain launch, and only this path sets "init".
        if (code == null) {
            next.putExtra("init", true);
        } else if (code.equals("2")) {
            // 로그아웃: Setting 과 같이 메모리의 로그인 정보만 지운다
            AppUtil.loggedIn = false;
            AppUtil.userId = "";
            AppUtil.companyNum = "";
            next = new Intent(this, Login.class);
        } else if (code.equals("3")) {
            next = new Intent(this, LicenceList.class);
        } else if (code.equals("4")) {
            next = new Intent(this, Notice.class);
        } else if (code.equals("5")) {
            next = new Intent(this, Setting.class);
        }
        // Code "1", or any value not listed, falls through to ToCycleMain without "init".
        startActivity(next);
        // Finishing right after startActivity keeps this activity off the back stack, so Back from
        // the next screen does not come here.
        finish();
    }
}
