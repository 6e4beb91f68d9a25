/*
 * Renders the open bank's details as an HTML table in a read-only editor pane each time the
 * observed ItemCache changes. update takes the bank metadata from that cache, but takes the
 * question, section and toughness maps from the bank given to the constructor, so both must
 * describe the same bank. Each row goes through row, which escapes both cells.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.ItemCache;
import app.quiz.model.BankMetaData;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.Section;
import app.quiz.model.Toughness;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.TreeSet;

import javax.swing.JEditorPane;

/**
 * The details of the open bank: name, id, number of questions per section, toughness levels and
 * the licence.
 */
public class BankDetailsPanel extends BaseView {
	final QuestionBank bank;
	final JEditorPane pane = ComponentFactory.createEditorPane();

	public BankDetailsPanel(QuestionBank bank, QuizController controller) {
		this.bank = bank;
		pane.setContentType("text/html");
		pane.setEditable(false);
		setLayout(new BorderLayout());
		setBackground(Color.white);
		add(ComponentFactory.createScrollPane(pane));
	}

	/**
	 * Called by the observed ItemCache, whose value must be a BankMetaData or the cast fails; the
	 * whole text is rebuilt on each call.
	 */
	public void update(Observable o, Object arg) {
		BankMetaData meta = (BankMetaData) ((ItemCache) o).getValue();
		StringBuilder b = new StringBuilder("<html><body style=\"font-family: sans-serif;\"><table>");
		row(b, "Question Bank", meta.getBankname());
		row(b, "Bank ID", meta.getBankid());
		row(b, "Questions", "" + ((HashMap) bank.getQuestions().getValue()).size());
		HashMap sections = (HashMap) bank.getSections().getValue();
		// A TreeSet copy of the keys lists the sections in key order, so the rows keep a stable
		// order; the keys must be mutually comparable.
		for (Iterator i = new TreeSet(sections.keySet()).iterator(); i.hasNext();) {
			Section s = (Section) sections.get(i.next());
			row(b, bank.getSectionLabel(), s.getName() + " (" + s.getQids().length + " questions)");
		}
		HashMap levels = (HashMap) bank.getToughnessLevels().getValue();
		for (Iterator i = new TreeSet(levels.keySet()).iterator(); i.hasNext();) {
			row(b, bank.getToughnessLabel(), ((Toughness) levels.get(i.next())).getName());
		}
		// There are three cases: an unlicensed bank, a licensed bank with no decoded rows, and the
		// decoded rows. Rows with fewer than two entries are skipped.
		if (!meta.isLicensed()) {
			row(b, "License", "Not needed");
		} else if (bank.license == null) {
			row(b, "License", "No license applied");
		} else {
			// Row 0 holds the supported bank ids.
			for (int i = 1; i < bank.license.length; i++) {
				if (bank.license[i] != null && bank.license[i].length > 1) {
					row(b, bank.license[i][0], bank.license[i][1]);
				}
			}
		}
		row(b, "Provider", meta.getCompanyurl());
		pane.setText(b.append("</table></body></html>").toString());
		// Puts the caret at the start so the pane shows the top of the new text.
		pane.setCaretPosition(0);
	}

	/**
	 * Name and value are both escaped, so bank text containing < or & appears as text, not markup.
	 */
	private static void row(StringBuilder b, String name, String value) {
		b.append("<tr><td valign=\"top\"><b>").append(AppConfig.htmlEscape(name)).append("</b></td><td>")
				.append(AppConfig.htmlEscape(value)).append("</td></tr>");
	}
}
