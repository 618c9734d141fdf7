/*
 * Collects the layout ids the screens inflate, plus one menu id and one fixed menu number, so
 * callers reference them through one class.
 */
package app.resources;

import net.fendelor.Android.CwsAlimi.R;

public final class LayoutIds {

    public static final int FOLDER_POPUP = R.layout.folder_popup;
    public static final int FOLDER_ROW = R.layout.folder_row;
    /**
     * NoticeDialog passes this id to setContentView in its onCreate.
     */
    public static final int NOTICE_DIALOG = R.layout.notice_dialog;
    public static final int activityList = R.layout.activity_list;
    public static final int activityListView = R.layout.activity_list_view;
    public static final int activityCwsAdmin = R.layout.activity_cws_admin;
    public static final int activitySetting = R.layout.activity_setting;
    public static final int activityWhMain = R.layout.activity_wh_main;
    public static final int activityWhSearch = R.layout.activity_wh_search;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_main_info = R.layout.activity_main_info;
    public static final int listItem = R.layout.list_item;
    public static final int listViewItem = R.layout.list_view_item;
    public static final int whList = R.layout.wh_list;
    public static final int whListItem = R.layout.wh_list_item;
    public static final int whListView = R.layout.wh_list_view;
    /**
     * Id of the restart menu, kept as a fixed int constant and used as a plain integer.
     */
    public static final int RESTART_MENU = 2131492866;

    /**
     * This is a menu resource id rather than a layout, so it suits menu inflation, not
     * setContentView.
     */
    public static final int optionsMenu = R.menu.layout_folder_dialog;
}
