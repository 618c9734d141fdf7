/*
 * Stand-in for the Android support library's AppCompatActivity (the library is served only as AARs,
 * under other names): an Activity whose support action bar hands on to the platform's action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * The library builds its own action bar rather than wrapping the platform's.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
