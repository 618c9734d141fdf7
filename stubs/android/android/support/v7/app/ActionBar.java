/*
 * Stand-in for the support library's ActionBar under the shrunk member names the code calls: v sets
 * the title and q the icon of the platform's action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void v(CharSequence title) {
        bar.setTitle(title);
    }

    public void q(Drawable icon) {
        bar.setIcon(icon);
    }
}
