package app.dnd.view;

import app.common.AppConfig;
import app.quiz.ui.LicenseCodec;
import app.quiz.ui.ViewerMenuBar;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * Base of the main window: the settings, menu bar, bank opener and layered pane the window works
 * with, plus the application-wide statics (version, platform, log, install id, main frame).
 */
public abstract class AppFrame extends JFrame {
	public static int versionMajor;
	public static int versionMinor;
	public static String buildDate;
	public static String osName;
	public static String logText;
	public static volatile JFrame mainFrame;
	public static volatile String installId;

	protected AppConfig settings = AppConfig.getInstance();
	protected ViewerMenuBar menuBar;
	protected LicenseCodec codec;
	protected JLayeredPane layeredPane = getLayeredPane();

	protected String serverUrl;
	protected String productCode;
	protected String downloadUrl;
	protected String productName;
}
