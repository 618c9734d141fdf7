/*
 * Shows the static activity_main_info layout as a plain screen with no logic, input or navigation
 * of its own.
 */
package net.fendelor.Android.CwsAlimi;

import android.app.Activity;
import android.os.Bundle;

import app.resources.LayoutIds;

public class MainInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main_info);

    }
}
