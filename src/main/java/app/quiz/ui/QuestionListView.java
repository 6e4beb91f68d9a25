/*
 * Lists bank questions in a read-only, single-selection table showing the qid, the first section
 * and a one-line excerpt of the statement. showQids turns qids into the bank's Question objects
 * and passes them to showLater. fill rebuilds every row from a collection and keeps a copy, in row
 * order, in the inherited questions list, so selectedIndex and select can map table rows to list
 * positions. The button, like double-click or Enter, opens the selected question through
 * openSelected.
 */
package app.quiz.ui;

import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.Section;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A table of questions (QID, section, start of the statement). primaryControl opens the selected
 * question; secondaryControl has no action and is not shown (LeitnerPanel only disables it).
 */
public class QuestionListView extends QuestionBrowser {
	public final JButton primaryControl = ComponentFactory.createButton("View Question");
	public final JButton secondaryControl = ComponentFactory.createButton("");
	final DefaultTableModel model;
	final JTable table;

	/** owner is the Cursor the question window walks; null for this view itself. */
	public QuestionListView(Cursor owner, QuestionBank bank, QuizController controller) {
		super(owner, bank, controller);
		// Cells are never editable, so a double-click is not taken by a cell editor; the middle
		// header is the bank's own section label.
		model = new DefaultTableModel(new Object[] { "QID", bank.getSectionLabel(), "Problem Statement" }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(400);
		openOnDoubleClickOrEnter(table);

		primaryControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSelected();
			}
		});

		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.setOpaque(false);
		controls.add(primaryControl);
		// The table sits in a plain panel rather than a scroll pane, so its header has to be added
		// by hand or it would not show.
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
		tablePanel.add(table, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(controls, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
	}

	/** Shows the bank questions with these qids; qids not in the bank are left out. */
	public void showQids(Collection qids) {
		// The map is keyed by qid: unknown qids give null and are skipped, a null collection shows
		// an empty list, and a qid given twice shows twice.
		HashMap all = (HashMap) bank.getQuestions().getValue();
		ArrayList found = new ArrayList();
		if (qids != null) {
			for (Iterator i = qids.iterator(); i.hasNext();) {
				Object q = all.get(i.next());
				if (q != null) {
					found.add(q);
				}
			}
		}
		showLater(found);
	}

	void fill(Collection shown) {
		questions = new ArrayList(shown);
		model.setRowCount(0);
		for (Iterator i = questions.iterator(); i.hasNext();) {
			Question q = (Question) i.next();
			ArrayList sections = bank.getSectionsForQuestion(q);
			// Only the first section is shown; a question in none gets an empty cell.
			String section = sections.isEmpty() ? "" : ((Section) sections.get(0)).getName();
			model.addRow(new Object[] { q.getQid(), section, snippet(q.getProblemstatement()) });
		}
	}

	int selectedIndex() {
		return table.getSelectedRow();
	}

	void select(int index) {
		table.setRowSelectionInterval(index, index);
		table.scrollRectToVisible(table.getCellRect(index, 0, true));
	}

	/** The statement as plain text on one line, cut after 120 characters. */
	static String snippet(String statement) {
		if (statement == null) {
			return "";
		}
		// Tags become spaces so neighbouring words stay apart: "<p>a <b>b</b></p>" gives "a b". A
		// 130-character result keeps its first 120 characters and gains "...", 123 in all; exactly
		// 120 stays whole.
		String s = statement.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return s.length() > 120 ? s.substring(0, 120) + "..." : s;
	}
}
