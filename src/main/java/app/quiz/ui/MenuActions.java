/*
 * Holds the action-command strings for menu items; each value is its menu group, "file_" or
 * "tools_", followed by the item name, so values stay distinct across groups.
 */
package app.quiz.ui;

public class MenuActions {
	public static final String OPEN_BANK = "file_openbank";
	public static final String CLOSE_BANK = "file_closebank";
	public static final String EXIT = "file_exit";
	
	public static final String OPTIONS = "tools_options";
	public static final String VIEW_Q = "tools_viewq";
	public static final String SYNC_WEB = "tools_synchweb";
	
	public static final String NEW = "file_new";
	public static final String SAVE = "file_save";
	public static final String SAVE_AS = "file_saveas";
	public static final String OPEN = "file_open";
	public static final String CLOSE = "file_close";
	
	public static final String LICENSE = "tools_license";
	public static final String QB_UPDATE = "tools_qbupdate";
	public static final String CLEAR_PREFS = "tools_clearprefs";
	public static final String PROXY = "tools_proxy";
}
