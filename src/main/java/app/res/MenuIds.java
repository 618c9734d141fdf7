/*
 * Gives short names to the menu resource id used by the search screen.
 */
package app.res;

import res.R;

/**
 * Each constant is the R.menu value itself, not a copy, so it tracks the resource.
 */
public final class MenuIds {

    public static final int searchMenu = R.menu.activity_two;
}
