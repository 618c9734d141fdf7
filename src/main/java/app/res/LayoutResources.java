/*
 * Collects layout and menu resource identifiers as static int constants. Most are copied from the
 * generated R class, and three are fixed literal values.
 */
package app.res;

import res.R;

/**
 * Holds only constants and is final, so it cannot be subclassed.
 */
public final class LayoutResources {

	/**
	 * These three identifiers are literal numbers rather than R references, so they will not
	 * follow the values the build assigns if resources are renumbered.
	 */
	public static final int layoutOne = 0x7f0c0001;
	public static final int commonMenu = 0x7f0c0004;
	public static final int restartMenu = 0x7f0c0005;

	public static final int activity_input_gongsa_detail = R.layout.activity_input_gongsa_detail;
	public static final int activity_notify_ts = R.layout.activity_notify_ts;
	public static final int activity_private_view = R.layout.activity_private_view;
	public static final int activity_setting = R.layout.activity_setting;
	/**
	 * mainMenu refers to a menu resource, not a layout, even though it sits among the layout
	 * constants.
	 */
	public static final int mainMenu = R.menu.main_menu;
	public static final int emptyResultItem = R.layout.empty_row;
	public static final int gongsaNameDialog = R.layout.gongsa_name_dialog;
	public static final int inputGongsaTs = R.layout.input_gongsa_ts;
	public static final int item_gongsi_detail = R.layout.item_gongsi_detail;
	public static final int item_gongsi_detail_header = R.layout.item_gongsi_detail_header;
	/**
	 * Some field names differ from their resource names; for example, item_normal_empty maps to
	 * fragment_nodata. Search by the R name when tracing which layout a field inflates.
	 */
	public static final int item_normal_empty = R.layout.fragment_nodata;
	public static final int moreFooter = R.layout.more_footer;
	public static final int notify_header = R.layout.notify_header;
	public static final int notify_manager_list = R.layout.notify_manager_list;
	public static final int notify_manager_noresult = R.layout.notify_manager_noresult;
	/**
	 * optionMenu and optionsMenu both resolve to the same activity_two menu, so either name yields
	 * an identical identifier.
	 */
	public static final int optionMenu = R.menu.activity_two;
	public static final int optionsMenu = R.menu.activity_two;
	public static final int searchResultHeader = R.layout.search_result_header;
	public static final int searchResultItem = R.layout.search_result_item;
	public static final int tc_trade_list_empty = R.layout.tc_trade_list_empty;
	public static final int tc_trade_modify_list = R.layout.tc_trade_modify_list;
	public static final int tc_trade_modify_list_header = R.layout.tc_trade_modify_list_header;
	public static final int tc_trade_modify_list_item = R.layout.tc_trade_modify_list_item;
	public static final int tc_update_alarm = R.layout.tc_update_alarm;
	public static final int tc_update_alarm_header = R.layout.tc_update_alarm_header;
	public static final int tc_update_alarm_item = R.layout.tc_update_alarm_item;
	public static final int toCycleMain = R.layout.to_cycle_main;
	public static final int toCycleSearchResult = R.layout.to_cycle_search_result;
	public static final int tradedetail = R.layout.trade_detail;
	/**
	 * tradedetailelement and tradenoschedule point at the schedule_row and schedule_empty_row
	 * layouts.
	 */
	public static final int tradedetailelement = R.layout.schedule_row;
	public static final int tradeDetailHeader = R.layout.trade_detail_header;
	public static final int tradenoschedule = R.layout.schedule_empty_row;
	public static final int tradeModifyDetailFooter = R.layout.trade_modify_detail_footer;
}
