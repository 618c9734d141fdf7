/*
 * Stand-in for the support library's ActionBar: setTitle sets the title and setIcon the icon of the
 * platform's action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }
}
