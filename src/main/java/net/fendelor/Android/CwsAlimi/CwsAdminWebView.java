/*
 * Opens the admin page for the stored user inside this screen, building the query from saved login
 * values and the menu flag passed with the intent.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.LayoutIds;
import app.resources.PrefsStore;
import app.resources.ViewIds;

/**
 * The CWS admin web site for the logged-in user, in a WebView. The "adminMenuFlag" extra ("2")
 * opens the alternate admin menu; without it the default menu ("1") is shown.
 */
public class CwsAdminWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCwsAdmin);

        String menuFlag = getIntent().getStringExtra("adminMenuFlag");
        PrefsStore pStore = new PrefsStore(this);

        WebView webView = (WebView) findViewById(ViewIds.adminWebView);
        // A plain WebViewClient keeps the pages the site navigates to inside this WebView instead
        // of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // User values are appended as stored: a missing USER_GUBUN sends EMPTY, and missing
        // numbers send 0.
        webView.loadUrl("https://service.example/mobile/cwsAdmin.aspx"
                + "?USER_GUBUN=" + pStore.getString("USER_GUBUN", "EMPTY")
                + "&USER_NUM=" + pStore.getInt("USER_NUM", 0)
                + "&USER_MAG_NUM=" + pStore.getInt("USER_MAG_NUM", 0)
                + "&MENU_FLAG=" + (menuFlag == null ? "1" : menuFlag));
    }
}
