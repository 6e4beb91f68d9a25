package app.quiz.ui;

import app.common.AppConfig;
import app.quiz.model.BankMetaData;

import javax.swing.JOptionPane;

/**
 * What the score and chat services are told about the user: the order id and e-mail come from
 * the licence key stored for the bank (the values entered in the licence panel when it was
 * fetched); an unlicensed bank has none and gets "".
 */
public class ReportUtils {

	public static String orderId(BankMetaData meta) {
		return licenseField(meta, "order id", false);
	}

	/** The end user's e-mail, else the e-mail the licence was ordered with. */
	public static String userEmail(BankMetaData meta) {
		String email = licenseField(meta, "end user e-mail", true);
		if (email.length() == 0) {
			email = licenseField(meta, "e-mail", true);
		}
		if (email.length() == 0) {
			email = licenseField(meta, "order e-mail", true);
		}
		return email;
	}

	/**
	 * Asks the user for a line of text, offering the name the licence is registered to; null when
	 * cancelled.
	 */
	public static String promptInput(BankMetaData meta, String message) {
		return (String) JOptionPane.showInputDialog(AppState.mainFrame, message, "Input",
				JOptionPane.QUESTION_MESSAGE, null, null, licenseField(meta, "registered to", false));
	}

	/**
	 * Value of the first licence row whose name is (exact) or contains the given lower-case label,
	 * ignoring case, or "" (the same row names LicensePanel.parseLicenseFields reads).
	 */
	private static String licenseField(BankMetaData meta, String label, boolean exact) {
		try {
			String key = AppConfig.getInstance().prefs.get(AppConfig.keyPrefix + "_" + meta.getBankid(), "");
			if (key.length() == 0) {
				return "";
			}
			String[][] rows = LicenseCodec.decode(key, meta.getBankpublickey());
			for (int i = 0; rows != null && i < rows.length; i++) {
				if (rows[i] == null || rows[i].length < 2) {
					continue;
				}
				String name = rows[i][0].trim().toLowerCase();
				if (exact ? name.equals(label) : name.indexOf(label) > -1) {
					return rows[i][1];
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
