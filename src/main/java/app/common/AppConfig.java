package app.common;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The one settings holder of the application (one java.util.prefs node) and the small static
 * services around it: fetching pages, downloading files, opening the browser, choosing files and
 * converting plain question text to HTML.
 */
public class AppConfig extends PreferencesStore {
	public static volatile AppConfig settings;

	/** Prefix of the preference key that holds the licence key of a bank: keyPrefix + "_" + bankid. */
	public static final String keyPrefix = "lickey";

	/** Same node as {@link PreferencesStore#prefs}. */
	public volatile Preferences preferences;

	public AppConfig(Preferences node) {
		prefs = node;
		preferences = node;
	}

	public static synchronized AppConfig getInstance() {
		if (settings == null) {
			settings = app.quiz.ui.AppPrefs.create();
		}
		return settings;
	}

	/**
	 * Exports and removes the node, then goes on with a fresh, empty node under the same path, so
	 * the settings stay usable. Returns what was cleared.
	 */
	@Override
	public String exportAndClear() throws Exception {
		String cleared = super.exportAndClear();
		Preferences node = Preferences.userRoot().node(prefs.absolutePath());
		prefs = node;
		preferences = node;
		return cleared;
	}

	/**
	 * Applies the stored proxy ("host:port", pref proxyhostport) to the HTTP and HTTPS system
	 * properties; without one the system proxies stay in use.
	 */
	public static void init() {
		String hostPort = getInstance().prefs.get(PROXY_HOST_PORT, "").trim();
		int colon = hostPort.lastIndexOf(':');
		if (colon > 0) {
			String host = hostPort.substring(0, colon);
			String port = hostPort.substring(colon + 1);
			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", host);
			System.setProperty("https.proxyPort", port);
		}
	}

	private static URLConnection connect(String url) throws Exception {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		return con;
	}

	/**
	 * Reads the page at url as UTF-8 text; any failure (no network, bad status) throws.
	 */
	public static String fetchText(String url) throws Exception {
		InputStream in = connect(url).getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static long copy(InputStream in, OutputStream out, ActionListener progress) throws Exception {
		byte[] buf = new byte[8192];
		long total = 0;
		long reported = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
			if (progress != null && total - reported >= 100 * 1024) {
				reported = total;
				message(progress, "Downloaded " + (total / 1024) + " KB<br/>");
			}
		}
		return total;
	}

	private static void message(ActionListener l, String text) {
		if (l != null) {
			l.actionPerformed(new ActionEvent(AppConfig.class, ActionEvent.ACTION_PERFORMED, text));
		}
	}

	/**
	 * Downloads url into the file target, telling progress through the action commands of the
	 * listener (short HTML lines). The file is written to a temporary name first and renamed at
	 * the end, so a failed download leaves no partial file. Returns true on success.
	 */
	public static boolean download(String url, String target, ActionListener progress) {
		File dest = new File(target);
		File part = new File(target + ".part");
		message(progress, "Connecting to " + url + "<br/>");
		try {
			InputStream in = connect(url).getInputStream();
			long total;
			OutputStream out = new FileOutputStream(part);
			try {
				total = copy(in, out, progress);
			} finally {
				out.close();
				in.close();
			}
			if (dest.exists() || !part.renameTo(dest)) {
				throw new Exception("Unable to save " + dest);
			}
			message(progress, "Downloaded " + (total / 1024) + " KB, saved to " + dest + "<br/>");
			return true;
		} catch (Exception e) {
			part.delete();
			message(progress, "Download failed: " + e + "<br/>");
			return false;
		}
	}

	/**
	 * Opens url in the desktop browser (or mail client for mailto:), else prints it.
	 */
	public static void openUrl(String url) {
		try {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (url.startsWith("mailto:") && desktop.isSupported(Desktop.Action.MAIL)) {
					desktop.mail(new URI(url));
					return;
				}
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					desktop.browse(new URI(url));
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Please open in your browser: " + url);
	}

	/**
	 * Opens the discussion page of a question on the bank's server; without a server URL nothing
	 * happens.
	 */
	public static void openDiscussion(String serverUrl, String bankId, String qid) {
		if (serverUrl == null || serverUrl.trim().length() == 0) {
			return;
		}
		try {
			openUrl(serverUrl + (serverUrl.indexOf('?') == -1 ? "?" : "&") + "cmd=discuss&bankid="
					+ URLEncoder.encode("" + bankId, "UTF-8") + "&qid=" + URLEncoder.encode("" + qid, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user pick a file of the kind key (bank files .ets, licence files .txt/.zip),
	 * starting in the folder used last (pref lastdir). Returns the path or null if cancelled.
	 */
	public static String chooseFile(Component parent, FileKey key) {
		Preferences p = getInstance().prefs;
		JFileChooser chooser = new JFileChooser(p.get(LAST_DIR, System.getProperty("user.home")));
		if (key == FileKey.ETSFILE) {
			chooser.setFileFilter(new FileNameExtensionFilter("Question bank files (*.ets)", "ets"));
		} else if (key == FileKey.LICFILE) {
			chooser.setFileFilter(new FileNameExtensionFilter("License files (*.txt, *.zip)", "txt", "zip"));
		}
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		File f = chooser.getSelectedFile();
		if (f.getParent() != null) {
			p.put(LAST_DIR, f.getParent());
		}
		return f.getPath();
	}

	/**
	 * Average of the first attempts of the standard tests that scored more than 35 %. Rows are
	 * {Date finish, Integer score, String envname, String crtname, String attemptName}; a test is
	 * standard when its environment name says so, and it is identified by environment and criteria.
	 * Returns -1 when no attempt qualifies.
	 */
	public static int averageScore(ArrayList<Object[]> overall) {
		if (overall == null) {
			return -1;
		}
		Map<String, Object[]> first = new HashMap<String, Object[]>();
		for (Object[] row : overall) {
			if (row[2] == null || row[2].toString().toLowerCase().indexOf("standard") == -1) {
				continue;
			}
			String test = row[2] + "\n" + row[3];
			Object[] known = first.get(test);
			if (known == null || ((Date) row[0]).before((Date) known[0])) {
				first.put(test, row);
			}
		}
		int sum = 0;
		int count = 0;
		for (Object[] row : first.values()) {
			int score = ((Number) row[1]).intValue();
			if (score > 35) {
				sum += score;
				count++;
			}
		}
		return count == 0 ? -1 : Math.round((float) sum / count);
	}

	/**
	 * Converts plain text with ///code/// spans to HTML: the text is escaped and each span is set
	 * in a monospace font. Returns {Boolean converted, String text}: {TRUE, html} when a span was
	 * converted, otherwise {FALSE, text unchanged} (HTML and span-free text stay as they are).
	 */
	public static Object[] processStatement(String bankId, String text) {
		if (text == null) {
			return new Object[] { Boolean.FALSE, "" };
		}
		if (text.toLowerCase().indexOf("<html") != -1) {
			return new Object[] { Boolean.FALSE, text };
		}
		StringBuilder b = new StringBuilder();
		int from = 0;
		boolean converted = false;
		while (true) {
			int i = text.indexOf("///", from);
			int j = i == -1 ? -1 : text.indexOf("///", i + 3);
			if (j == -1) {
				break;
			}
			b.append(htmlEscape(text.substring(from, i)));
			b.append("<font face=\"monospace\">").append(htmlEscape(text.substring(i + 3, j))).append("</font>");
			from = j + 3;
			converted = true;
		}
		if (!converted) {
			return new Object[] { Boolean.FALSE, text };
		}
		b.append(htmlEscape(text.substring(from)));
		return new Object[] { Boolean.TRUE, b.toString() };
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and quotes, keeps runs of spaces and turns line breaks into
	 * &lt;br/&gt;.
	 */
	public static String htmlEscape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\r':
				break;
			case '\n':
				b.append("<br/>");
				break;
			case ' ':
				b.append(i > 0 && text.charAt(i - 1) == ' ' ? "&nbsp;" : " ");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
