package app.quiz.ui;

import app.common.AppConfig;
import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.ItemCache;
import app.quiz.model.BankMetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Observable;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The bank's useful URLs, one a line ("title|url" or just the url), as links that open in the
 * browser.
 */
public class UrlsPanel extends BaseView {
	final JEditorPane pane = ComponentFactory.createEditorPane();

	public UrlsPanel() {
		pane.setContentType("text/html");
		pane.setEditable(false);
		// this panel opens its links itself (also mailto:), so the factory's opener is dropped
		pane.removeHyperlinkListener(ComponentFactory.linkListener);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					AppConfig.openUrl(e.getDescription());
				}
			}
		});
		setLayout(new BorderLayout());
		setBackground(Color.white);
		add(ComponentFactory.createScrollPane(pane));
	}

	/** The lines this panel lists. */
	String entries(BankMetaData meta) {
		return meta.getUrls();
	}

	String emptyText() {
		return "This question bank lists no URLs.";
	}

	/**
	 * Lines of the form "title|url", or holding "://" or starting with "www.", become links; other
	 * lines are shown as text.
	 */
	public void update(Observable o, Object arg) {
		String text = entries((BankMetaData) ((ItemCache) o).getValue());
		StringBuilder b = new StringBuilder("<html><body style=\"font-family: sans-serif;\"><ul>");
		int count = 0;
		for (String line : (text == null ? "" : text).split("\r?\n")) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			String title = line;
			String url = null;
			int bar = line.indexOf('|');
			if (bar > -1) {
				title = line.substring(0, bar).trim();
				url = line.substring(bar + 1).trim();
			} else if (line.indexOf("://") > -1 || line.startsWith("www.")) {
				url = line;
			}
			if (url != null && url.indexOf("://") < 0 && !url.startsWith("mailto:")) {
				url = "http://" + url;
			}
			b.append("<li>");
			if (url == null) {
				b.append(AppConfig.htmlEscape(title));
			} else {
				b.append("<a href=\"").append(AppConfig.htmlEscape(url)).append("\">")
						.append(AppConfig.htmlEscape(title)).append("</a>");
			}
			b.append("</li>");
			count++;
		}
		b.append("</ul>");
		if (count == 0) {
			b.append(AppConfig.htmlEscape(emptyText()));
		}
		pane.setText(b.append("</body></html>").toString());
		pane.setCaretPosition(0);
	}
}
