package app.dnd.view;

import app.common.AppConfig;

/**
 * Text-to-HTML helpers; both use AppConfig's one conversion.
 */
public class HtmlUtil {

	public static String escape(String text) {
		return AppConfig.htmlEscape(text);
	}

	/**
	 * The HTML for plain text with ///code/// spans; text without spans comes back unchanged.
	 */
	public static String toHtml(String bankId, String text) {
		return (String) AppConfig.processStatement(bankId, text)[1];
	}
}
