package app.resources;

import net.fendelor.Android.CwsAlimi.R;

public final class LayoutIds2 {
    /**
     * Layout id kept as a fixed int constant and used as a plain integer.
     */
    public static final int LAYOUT_FOLDER_DIALOG = 2131492866;

    public static final int optionsMenu = R.menu.layout_folder_dialog;
}
