/*
 * Gathers the fit-info list screen's view ids under one class. Most constants keep their R.id
 * name, but the five menu constants are named by position instead: menuFirst is actionHome,
 * menuSecond actionLogout, menuThird actionLicencelist, menuFourth actionNotice and menuFifth
 * actionTocycleSet.
 */
package res;

public final class ViewIds {

    public static final int fitInfoList = R.id.fitInfoList;
    public static final int itemName = R.id.itemName;
    public static final int itemNumber = R.id.itemNumber;
    public static final int itemStage = R.id.itemStage;
    public static final int itemStatus = R.id.itemStatus;
    public static final int loadMoreButton = R.id.loadMoreButton;
    public static final int loadingProgress = R.id.loadingProgress;
    public static final int menuFifth = R.id.actionTocycleSet;
    public static final int menuFirst = R.id.actionHome;
    public static final int menuFourth = R.id.actionNotice;
    public static final int menuSecond = R.id.actionLogout;
    public static final int menuThird = R.id.actionLicencelist;
    public static final int searchButton = R.id.searchButton;
    public static final int searchInput = R.id.searchInput;
    public static final int titleText = R.id.titleText;
    public static final int totalCountText = R.id.totalCountText;
}
