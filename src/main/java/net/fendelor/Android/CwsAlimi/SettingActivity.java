/*
 * Shows the auto-login choice as a checkbox and writes the new choice back to the preference store
 * on every click.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.resources.LayoutIds;
import app.resources.PrefsStore;
import app.resources.ViewIds;

/**
 * Settings screen: the auto-login option that LoginActivity stores as AUTO_LOGIN ("OK" or "NOT").
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySetting);

        final PrefsStore pStore = new PrefsStore(this);
        final CheckBox autoLogin = (CheckBox) findViewById(ViewIds.check_auto_login);
        // Any stored value other than OK, including the NOT default, shows the box unchecked.
        autoLogin.setChecked(pStore.getString("AUTO_LOGIN", "NOT").equals("OK"));
        autoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click listeners run after the box toggles, so isChecked is already the new
                // state.
                pStore.putString("AUTO_LOGIN", autoLogin.isChecked() ? "OK" : "NOT");
            }
        });
    }
}
