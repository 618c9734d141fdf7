/*
 * Exposes the layout_folder_dialog menu resource under the name menu_main, taken from the imported
 * R class.
 */
package res;

import net.fendelor.Android.CwsAlimi.R;

public final class MenuIds {

    public static final int menu_main = R.menu.layout_folder_dialog;
}
