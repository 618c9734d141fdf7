/*
 * Gives the menu resource layout_folder_dialog the constant name main.
 */
package common;

import net.fendelor.Android.CwsAlimi.R;

public final class MenuIds {

    public static final int main = R.menu.layout_folder_dialog;
}
