package app.quiz.ui;

import app.quiz.model.BankMetaData;

/**
 * The bank's study references, one a line; those with a URL are links, like UrlsPanel.
 */
public class StudyRefsPanel extends UrlsPanel {
	String entries(BankMetaData meta) {
		return meta.getStudyrefs();
	}

	String emptyText() {
		return "This question bank lists no study references.";
	}
}
