/*
 * Each constant copies a drawable id from the imported resource ids under the name the rest of the
 * code uses, and several names share one drawable.
 */
package app.resources;

import net.fendelor.Android.CwsAlimi.R;

public final class DrawableIds {

    public static final int FOLDER_ICON = R.drawable.folder_icon;
    /**
     * actionBarDrawable, actionBarImage, actionBarLogo and ic_action_bar hold the same id, as do
     * blankIcon and emptyIcon, and FOLDER_ICON and folderIcon; repointing one of them leaves its
     * aliases on the old drawable.
     */
    public static final int actionBarDrawable = R.drawable.ic_action_bar;
    public static final int actionBarImage = R.drawable.ic_action_bar;
    public static final int actionBarLogo = R.drawable.ic_action_bar;
    public static final int blankIcon = R.drawable.blank_icon;
    public static final int emptyIcon = R.drawable.blank_icon;
    public static final int fileIcon = R.drawable.file_icon;
    public static final int folderIcon = R.drawable.folder_icon;
    public static final int folderUp = R.drawable.folder_up;
    public static final int ic_action_bar = R.drawable.ic_action_bar;
    public static final int listHome = R.drawable.list_home;
    public static final int markIcon = R.drawable.mark_icon;
    public static final int nextPage = R.drawable.next_page;
    public static final int prevPage = R.drawable.prev_page;
}
