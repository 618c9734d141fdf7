/*
 * Gives short names to the view ids of the search and map screen, so screen code refers to these
 * constants rather than to R directly.
 */
package app.res;

import res.R;

/**
 * Most constants share their R.id name. The four menu entries are exceptions: menuLogin, menuMain,
 * menuNotice and menuSetting point to menu2_login, menu2_home, menu2_notice and
 * menu2_configuration. Renaming a resource means changing the right side here while the constant
 * names stay.
 */
public final class ViewIds {

    public static final int addressList = R.id.addressList;
    public static final int addressListLayout = R.id.addressListLayout;
    public static final int addressSearchButton = R.id.addressSearchButton;
    public static final int addressText = R.id.addressText;
    public static final int distanceSpinner = R.id.distanceSpinner;
    public static final int helpButton = R.id.helpButton;
    public static final int helpCloseButton = R.id.helpCloseButton;
    public static final int helpLayout = R.id.helpLayout;
    public static final int inoutPlanSpinner = R.id.inoutPlanSpinner;
    public static final int mapLayout = R.id.mapLayout;
    public static final int menuLogin = R.id.menu2_login;
    public static final int menuMain = R.id.menu2_home;
    public static final int menuNotice = R.id.menu2_notice;
    public static final int menuSetting = R.id.menu2_configuration;
    public static final int mySiteButton = R.id.mySiteButton;
    public static final int progressLayout = R.id.progressLayout;
    public static final int resultListButton = R.id.resultListButton;
    public static final int searchEdit = R.id.searchEdit;
    public static final int searchPanel = R.id.searchPanel;
    public static final int siteSearchButton = R.id.siteSearchButton;
    public static final int titleText = R.id.titleText;
    public static final int toggleButton = R.id.toggleButton;
    public static final int tsGubunSpinner = R.id.tsGubunSpinner;
}
