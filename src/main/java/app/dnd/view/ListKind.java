package app.dnd.view;

/**
 * The kinds of content a view or a navigation node can show; each kind has its own ItemCache.
 */
public enum ListKind {
	ALL, QUESTIONS, URLS, STUDYREFS, BANKMETADATA, INFOMATRIX, GETTINGSTARTED, CHAT, AVGSCORES,
	PROGRESSREPORT, USERNOTES, USERNOTE, MISSEDQUESTIONS, LEITNERDATA, MARKEDQUESTIONS,
	TESTENV, TESTCRITERIA, TESTRUN
}
