/*
 * Start screen that requests any runtime permissions not yet granted, refreshes the push token
 * when a network is active, and routes the user onward. Two buttons open LoginActivity with the
 * userFlag extra BALJU or EP, which that activity stores as the user type and uses for its label
 * and auto-login check. Two other buttons open MainInfoActivity or an external video. The options
 * menu restarts the app's launch activity in the same way as LoginActivity's menu.
 */
package net.fendelor.Android.CwsAlimi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import net.fendelor.Android.CwsAlimi.fcm.MyInstanceIDListenerService;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import res.MenuIds;

public class MainActivity extends AppCompatActivity {

    ImageButton baljuButton, epButton, infoButton, videoButton;
    /**
     * Used only by initPush to trigger a token refresh.
     */
    MyInstanceIDListenerService instanceIdService = new MyInstanceIDListenerService();

    /**
     * Asks the push service object to refresh its token; onCreate calls this only when a network
     * is active, so no refresh is attempted offline.
     */
    public void initPush(){
        instanceIdService.onTokenRefresh();
    }

    @Override
    public void onBackPressed() {
        // Closes this activity instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);

        // permissionList holds every permission the screen asks for; permissionArray collects only
        // those not yet granted, so the request lists just the missing ones.
        List<String> permissionArray = new ArrayList<>();
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.CAMERA);
        // From API 30 the phone number needs READ_PHONE_NUMBERS, and earlier versions need
        // READ_PHONE_STATE. LoginActivity reads the line number; without this permission its
        // SecurityException is caught and PHONE_NUMBER keeps its earlier value.
        if (Build.VERSION.SDK_INT >= 30) {
            permissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
        } else {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        for (String permission : permissionList) {
            int permissionResult = ContextCompat.checkSelfPermission(this, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(permission);
            }
        }
        // Requests only when something is missing, with request code 1; when everything is granted
        // no dialog appears.
        if (permissionArray.toArray().length != 0) {
            ActivityCompat.requestPermissions(this, permissionArray.toArray(new String[0]), 1);
        }

        ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which skips the token
        // refresh.
        NetworkInfo networkInfo = cMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            initPush();
        }

        baljuButton = (ImageButton) findViewById(ViewIds.btn_balju);
        baljuButton.setOnClickListener(
            new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent loginStart = new Intent(getApplicationContext(), LoginActivity.class);
                        // LoginActivity compares this flag with the stored USER_GUBUN to decide
                        // whether auto-login applies.
                        loginStart.putExtra("userFlag", "BALJU");
                        startActivity(loginStart);
                    }
                }
        );

        epButton = (ImageButton) findViewById(ViewIds.btn_ep);
        epButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent loginStart = new Intent(getApplicationContext(), LoginActivity.class);
                        loginStart.putExtra("userFlag", "EP");
                        startActivity(loginStart);
                    }
                }
        );

        infoButton = (ImageButton) findViewById(ViewIds.btn_info);
        infoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent infoStart = new Intent(getApplicationContext(), MainInfoActivity.class);
                        startActivity(infoStart);
                    }
                }
        );

        videoButton = (ImageButton) findViewById(ViewIds.btn_video);
        videoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW hands the address to whichever installed app handles it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=iSaIsEldSbk"));
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same title, icon and menu as LoginActivity.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("공사정보 관리");
        actionBar.setIcon(getResources().getDrawable(DrawableIds.ic_action_bar));

        getMenuInflater().inflate(MenuIds.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        String globalRestart = "";
        int id = item.getItemId();

        // Each of the five items finishes this screen and restarts the launch activity with
        // globalRestart 1 to 5; unmatched items use the default handling.
        if (id == ViewIds.action_alimi) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "1";
        } else if (id == ViewIds.action_whinfo) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "2";
        } else if (id == ViewIds.action_safeinfo) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "3";
        } else if (id == ViewIds.action_mbrserver) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "4";
        } else if (id == ViewIds.action_stgserver) {
            finish();
            i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalRestart = "5";
        } else {
            return super.onOptionsItemSelected(item);
        }
        i.putExtra("globalRestart", globalRestart);
        startActivity(i);
        return true;
    }

}
