package app.common;

/**
 * Facts about the operating system the program runs on.
 */
public class Platform {
	public static boolean isMac() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.indexOf("mac") > -1 || os.indexOf("os x") > -1;
	}
}
