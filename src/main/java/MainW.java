/*
 * Starts the editor. checkJVM prints JVM details, exits when the version is missing or starts with
 * 1.4 or 1.5, and shows a warning dialog when the VM vendor names neither Sun nor Oracle. main
 * then applies a font size increment, prints the auto-authentication options with the password
 * masked, creates the shared preferences and records the OS name. Last, it sets the look and feel
 * and builds the main window.
 */
import app.common.AppConfig;
import app.dnd.view.FontScaler;
import app.quiz.ui.AppState;

import app.quiz.ui.AppPrefs;
import app.quiz.ui.MainFrame;

import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MainW {
	public static void checkJVM() {
		// check java version and vendor
		Properties prop = System.getProperties();
		String vmVendor = prop.getProperty("java.vm.vendor");
		String jvmVersion = prop.getProperty("java.version");

		System.out.println("JVM Vendor : " + prop.getProperty("java.vendor"));
		System.out.println("JVM VM Vendor : " + prop.getProperty("java.vm.vendor"));
		System.out.println("JVM Version: " + prop.getProperty("java.version"));
		// Only a missing version or one starting with 1.4 or 1.5 is rejected. Any other string,
		// such as 1.8.0 or 11, passes.
		if (jvmVersion == null || jvmVersion.startsWith("1.5") || jvmVersion.startsWith("1.4")) {
			JOptionPane.showMessageDialog(null,
					"ETS Editor requires Java 1.6 or higher, while you seem to be using " + jvmVersion, "ETS Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		if ((vmVendor == null || vmVendor.toLowerCase().indexOf("sun") == -1)
				&& (vmVendor == null || vmVendor.toLowerCase().indexOf("oracle") == -1)) {
			JOptionPane.showMessageDialog(null,
					"You seems to be using a JVM from " + vmVendor + ". \r\n"
							+ "ETS Editor is not tested on this VM and may not work correctly.\r\n"
							+ "Please use Sun/Oracle's regular JVM.",
					"ETS Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	public static void main(String[] args) throws Exception {
		checkJVM();

		// Defaults to 2. An unparseable value such as "big" leaves fontSizeIncrement at 0, and 0
		// skips FontScaler.
		String fsi = System.getProperty("fontSizeIncrement", "2");
		
		// the password itself is never printed
		System.out.println("-Daid and -Dpwd for auto authentication: " + System.getProperty("aid") + " " + (System.getProperty("pwd") == null ? null : "********"));

		int fontSizeIncrement = 0;
		try {
			fontSizeIncrement = Integer.parseInt(fsi);
		} catch (Exception e) {
			// sink;
		}

		if (fontSizeIncrement != 0) {
			FontScaler.apply(fontSizeIncrement);			
		}

		// Must be set before MainFrame is built, as the frame may read preferences through
		// AppConfig.settings.
		AppConfig.settings = AppPrefs.create();
		AppState.osName = System.getProperty("os.name");
		String defaultlaf = System.getProperty("swing.defaultlaf");
		// A -Dswing.defaultlaf class is used only if it loads; otherwise the system look and feel
		// is set. Any failure is printed without stopping startup.
		boolean useSystemLookAndFeel = true;
		if(defaultlaf != null) {
			try {
				Class.forName(defaultlaf);
				useSystemLookAndFeel = false;
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
			
		try {
			if(useSystemLookAndFeel) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}else {
				UIManager.setLookAndFeel(defaultlaf);
			}			
		} catch (Throwable ie) {
			ie.printStackTrace();
		}
		// Built once the look and feel is set, so the window takes it.
		new MainFrame();
	}
}
