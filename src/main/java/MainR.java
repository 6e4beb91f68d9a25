/*
 * Starts the viewer. checkJVM writes JVM, user and -D option values to the console and to the
 * shared log buffer, and shows a dialog for an unexpected vendor. main then sets the tooltip
 * dismiss delay and the look and feel, loads preferences and picks a font size increment. Finally
 * it hands the OS name and the collected log text to AppState and builds it with up to two
 * command-line arguments.
 */
import app.common.AppConfig;
import app.common.PreferencesStore;
import app.dnd.view.FontScaler;
import app.quiz.ui.AppPrefs;
import app.quiz.ui.AppState;

import java.security.AccessControlException;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class MainR {
	public static String version = "4.14 Build 20210417";
	/**
	 * Set by checkJVM from os.name. It stays null if reading properties is denied, so later tests
	 * on it must allow null.
	 */
	public static String osName;	
	
	/**
	 * Collects each line checkJVM prints, ending each with CRLF. main copies its text into
	 * AppState.logText at the end of startup, so anything appended after that is not passed on.
	 */
	public static StringBuilder log = new StringBuilder();
		
	public static void checkJVM() {
		String vendor = "unknown";
		String vmVendor = "unknown";
		String jvmVersion = "unknown";				
		Properties prop = null;
		String userHomePath = null;
		String userName = null;
		
		//check java version and vendor
		try {
			// Each lookup here supplies a default, so on success none of these locals is null. If
			// access is denied they keep their initial values, and the user name and home print as
			// null.
			prop = System.getProperties();
			vmVendor = prop.getProperty("java.vm.vendor","Unknown");
			vendor = prop.getProperty("java.vendor","Unknown");
			jvmVersion = prop.getProperty("java.version","Unknown");	
			osName = System.getProperty("os.name","");
			userHomePath = System.getProperty("user.home","");
			userName = System.getProperty("user.name","");							
		} catch(AccessControlException ace) {
			System.out.println(ace.getMessage());
			System.out.println("ETS Viewer calls System.getProperties. It does not call setProperties.\r\n" + 
					"Unfortunately, System.getProperties does not work with just read permission. ");
			JOptionPane.showMessageDialog(null, "ETS Viewer requires needs read access to System properties such as \r\n" + 
					"os.name, user.home, and java.version.\r\n" + 
					"Unfortunately, System.getProperties() does not work with just read permission.\r\n" + 
					"Continuing with assumtions. Let's see how it goes!", "ETS Error", JOptionPane.ERROR_MESSAGE);			
			prop = new Properties();
		}
		
		System.out.println("ETSV Version: " + version);
		log.append("ETSV Version: " + version).append("\r\n");
		System.out.println("JVM Vendor : " + vendor);
		log.append("JVM Vendor : " + vendor).append("\r\n");
		System.out.println("JVM Version: " + jvmVersion);
		log.append("JVM Version: " + jvmVersion).append("\r\n");
		System.out.println("JVM VM Vendor: " + vmVendor);
		log.append("JVM VM Vendor : " + vmVendor).append("\r\n");
		System.out.println("user.name: " + userName);
		log.append("user.name: " + userName).append("\r\n");
		System.out.println("user.home: " + userHomePath);
		log.append("user.home: " + userHomePath).append("\r\n");

		
		// These -D values are read with no default, so an option that was not given prints as
		// null.
		System.out.println("-DfontSizeIncrement=" + System.getProperty("fontSizeIncrement"));
		log.append("-DfontSizeIncrement=" + System.getProperty("fontSizeIncrement")).append("\r\n");
		System.out.println("-DuseAWTFileDialog=" + System.getProperty("useAWTFileDialog"));
		log.append("-DuseAWTFileDialog=" + System.getProperty("useAWTFileDialog")).append("\r\n");
		System.out.println("-Dswing.defaultlaf=" + System.getProperty("swing.defaultlaf"));
		log.append("-Dswing.defaultlaf=" + System.getProperty("swing.defaultlaf")).append("\r\n");
		System.out.println("-Dbgcolor=" + System.getProperty("bgcolor"));
		log.append("-Dbgcolor=" + System.getProperty("bgcolor")).append("\r\n");
		System.out.println("-Dtextcolor=" + System.getProperty("textcolor"));
		log.append("-Dtextcolor=" + System.getProperty("textcolor")).append("\r\n");
		System.out.println("-Dexplcolor=" + System.getProperty("explcolor"));		
		log.append("-Dexplcolor=" + System.getProperty("explcolor")).append("\r\n");		
		System.out.println("-Dtooltipdismissdelay=" + System.getProperty("tooltipdismissdelay"));		
		log.append("-Dtooltipdismissdelay=" + System.getProperty("tooltipdismissdelay")).append("\r\n");
		
		
		// vendor always holds a value at this point, so the null test never passes. A denied
		// property read leaves it "unknown", which also shows the warning, as does any vendor
		// naming neither Oracle nor OpenJDK in any letter case.
		if(vendor == null || vendor.toLowerCase().indexOf("unknown") > -1 ||
				(vendor.toLowerCase().indexOf("oracle") == -1 
				&& vendor.toLowerCase().indexOf("openjdk")== -1)){
			JOptionPane.showMessageDialog(null, "You seem to be using a JVM from " + vmVendor + ". \r\n" + 
					"ETS Viewer is not tested on this VM and may not work correctly.\r\n" + 
					"Please use Oracle's or OpenJDK's JVM.", "ETS Warning", JOptionPane.WARNING_MESSAGE);
		}
	}
		
	public static void main(String[] args) throws Exception {
		checkJVM();
		
		new MainR();
		
		String defaultlaf = System.getProperty("swing.defaultlaf");
		String dismissDelay = System.getProperty("tooltipdismissdelay");
		try {
			// With no property the delay is 2000 ms, and "-1" keeps Swing's own delay. Any other
			// value is parsed, for example 5000 gives five seconds. A non-numeric value throws
			// into the empty catch, so the delay stays unchanged.
			if(dismissDelay != null) {
				if (!dismissDelay.equals("-1")) {
					ToolTipManager.sharedInstance().setDismissDelay(Integer.parseInt(dismissDelay));
					System.out.println("Set Tooltip Dismiss Deley to " + dismissDelay + "milliseconds.");
				} else {
					System.out.println("Not setting Tooltip Dismiss Deley. Continue default behavior.");
				}
			}else {
				ToolTipManager.sharedInstance().setDismissDelay(2000);
				System.out.println("Setting Tooltip Dismiss Deley to 2000milliseconds.");
			}
		}catch(Exception e) {
			//sink
		}
		

		// The named class is used only if it can be loaded. Otherwise the platform look and feel
		// is set, so a misspelled -Dswing.defaultlaf falls back instead of stopping startup.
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
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		System.out.println("L&F In Use : " + UIManager.getLookAndFeel());		
		
		try {
			// Preferences are created and AppConfig initialised before the stored font increment
			// is read on the next lines.
			AppConfig.settings = AppPrefs.create();	
			AppConfig.init();
			
			int fsi = AppConfig.settings.prefs.getInt(PreferencesStore.FONT_SIZE_INCR, 0);
			String sfsi = System.getProperty("fontSizeIncrement");
			// A built-in default applies only when the stored preference is 0 and no -D option is
			// given. It is 5 on Linux or on an OS name containing "bunt", and 4 elsewhere,
			// including when osName is null.
			if("linux".equalsIgnoreCase(MainR.osName) || (MainR.osName != null && MainR.osName.toLowerCase().indexOf("bunt") > -1) ) {
				if (fsi == 0 && sfsi == null) {
					sfsi = "5";
				}				
			}else {
				if (fsi == 0 && sfsi == null) {
					sfsi = "4";
				}				
			}			
			
			// A given option, or the default just chosen, replaces the stored value. With a
			// nonzero stored value and no option, sfsi is null, parseInt throws, and the stored
			// value stays. For example, stored 3 with no option gives 3, and stored 3 with
			// -DfontSizeIncrement=1 gives 1.
			try {
				fsi = Integer.parseInt(sfsi);
			}catch(Exception e) {
				//sink
			}
			
			// Zero leaves fonts unscaled. That happens with an explicit 0 option, or with an
			// unparseable option when the stored value is 0.
			if(fsi != 0) {
				FontScaler.apply(fsi);				
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Both static fields are assigned before the AppState constructor runs.
		AppState.osName = MainR.osName;
		AppState.logText = MainR.log.toString();
		
		// Missing arguments are passed as null, so starting with no arguments gives AppState two
		// nulls.
		new AppState(args.length>0?args[0]:null, args.length>1?args[1]:null);			
	}	
}
