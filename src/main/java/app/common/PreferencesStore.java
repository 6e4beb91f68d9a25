/*
 * Holds preference key names, one Preferences node per instance, and static path fields shared
 * across the program. Loading the class turns on system proxy lookup for network connections.
 * exportPrefs renders the node's subtree as text headed by its absolute path, and exportAndClear
 * returns that text after deleting the node.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.util.prefs.Preferences;

public class PreferencesStore {
	public static final String LAST_DIR = "lastdir";
	public static final String INPUT_GETTER_X = "inputgetter_x";
	public static final String INPUT_GETTER_Y = "inputgetter_y";
	public static final String PROXY_HOST_PORT = "proxyhostport";
	public static final String RECENT_FILES = "recentfiles";
	public static final String QB_VERSION_LIST = "qbversionlist";
	public static final String FONT_SIZE_INCR = "FONTSIZEINCR";
	public static final String FODS_TYPE = "fods";
	public static final String SEARCH_ALL = "searchall";
	public static final String PCD_TYPE = "pcd";
	
	/**
	 * While this is null, both export methods return a placeholder string instead of failing.
	 */
	public volatile Preferences prefs;

	public static volatile String defaultPath;
	public static volatile String outputPath;
	public static volatile String loadPath;
	public static volatile String keyPath;
	public static volatile String cachePath;
	public static volatile String mediaPath;
	public static volatile String dataDir;
	public static volatile String questionFile;
	public static volatile String exportPath;
	public static volatile String userDir;
	public static volatile String jarPath;

	static {
		// Runs when the class loads. A SecurityException is ignored, which leaves proxy lookup at
		// its default.
		try {
			System.setProperty("java.net.useSystemProxies", "true");
		}catch(SecurityException se) {
			//sink
		}				
	}	
	
	public String exportPrefs() throws Exception {
		if(prefs == null) {
			return "null - should not happen.";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();		
		prefs.exportSubtree(bos);
		// exportSubtree writes XML, and these bytes are decoded with the platform default charset.
		return "AbsolutePath=" + prefs.absolutePath() + "\r\n" +  new String(bos.toByteArray());
	}
	
	/**
	 * Exports first, since removeNode discards the data.
	 */
	public String exportAndClear() throws Exception {
		if(prefs == null) {
			return "null - should not happen.";
		}
		String exported = exportPrefs();
		this.prefs.removeNode();
		// Flushing makes the removal persistent in the backing store rather than pending.
		this.prefs.flush();
		return exported;
	}
	
	public static void printEtsFile(String[]args) {
		// The enum's name is printed, so this outputs ETSFILE and ignores args.
		System.out.println(FileKey.ETSFILE);
	}
	
	public static enum FileKey {
		SECURITYKEY,
		ETSFILE,
		WORKFOLDER,
		TEMPFILE,
		IMGFILE,
		TRIALTMPL,
		ANYFORMATQUESTIONS,
		ANYFORMATLOADERCLASS,
		TXTDUMP,
		CHATFILE,
		ANYFORMATLOADERCLASSNAME,
		ANYFORMATLOADERCHKB,
		RESOURCEFILE,
		LICFILE;
		
		public static FileKey[]getValues() {
			// The caller gets its own array, so changing it cannot affect later calls.
			return values().clone();
		}

		public static FileKey fromName(String value) {
	        // Matching is case-sensitive, so "etsfile" fails. An unmatched name throws
	        // IllegalArgumentException, and null throws NullPointerException.
	        return FileKey.valueOf(FileKey.class, value);
	    }		
	}	
}
