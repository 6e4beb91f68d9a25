/*
 * Shows the questions in four side-by-side lists, one per Leitner box, and converts between one
 * flat index over all four lists and a selection in one column. fill sorts the questions into the
 * lists and rebuilds questions in column order. selectedIndex and select walk the columns, adding
 * or subtracting each column's size, so they agree with questions. A selection listener keeps at
 * most one list selected at a time.
 */
package app.quiz.ui;

import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.quiz.model.LeitnerData;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The questions in four columns by Leitner box: Unlearned, Level 1, Level 2 and Learned. As a
 * Cursor it walks the columns one after the other.
 */
public class LeitnerView extends QuestionBrowser {
	static final String[] TITLES = { "Unlearned", "Level 1", "Level 2", "Learned" };

	final JList[] columns = new JList[4];
	final JLabel[] titles = new JLabel[4];

	public LeitnerView(Cursor owner, QuestionBank bank, QuizController controller) {
		super(owner, bank, controller);
		setLayout(new GridLayout(1, 4, 5, 0));
		// The lists hold Question objects but display only each question's qid.
		DefaultListCellRenderer qidRenderer = new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean selected, boolean focused) {
				return super.getListCellRendererComponent(list, ((Question) value).getQid(), index, selected, focused);
			}
		};
		for (int c = 0; c < 4; c++) {
			final JList list = ComponentFactory.createList();
			list.setModel(new DefaultListModel());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(qidRenderer);
			// One selection across the four columns.
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Only a real selection clears the other columns. Their clearSelection calls
					// fire this listener with index -1, which does nothing, so the calls do not
					// loop.
					if (list.getSelectedIndex() >= 0) {
						for (int o = 0; o < 4; o++) {
							if (columns[o] != list) {
								columns[o].clearSelection();
							}
						}
					}
				}
			});
			openOnDoubleClickOrEnter(list);
			columns[c] = list;
			titles[c] = ComponentFactory.createLabel(TITLES[c]);
			JPanel column = new JPanel(new BorderLayout());
			column.setOpaque(false);
			column.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			column.add(titles[c], BorderLayout.NORTH);
			column.add(list, BorderLayout.CENTER);
			add(column);
		}
	}

	/** Sorts the questions into the columns by their box in the user's LeitnerData (none = 0). */
	void fill(Collection shown) {
		LeitnerData data = controller.getLeitnerData();
		ArrayList[] boxes = new ArrayList[4];
		for (int c = 0; c < 4; c++) {
			boxes[c] = new ArrayList();
		}
		for (Iterator i = shown.iterator(); i.hasNext();) {
			Question q = (Question) i.next();
			Integer box = data.getLeitnerBox(q.getQid());
			// A question with no box entry goes to column 0; box values must lie in 0-3.
			boxes[box == null ? 0 : box.intValue()].add(q);
		}
		// questions is rebuilt column after column, matching the flat indexing used by
		// selectedIndex and select.
		questions = new ArrayList();
		for (int c = 0; c < 4; c++) {
			DefaultListModel m = (DefaultListModel) columns[c].getModel();
			m.clear();
			for (Iterator i = boxes[c].iterator(); i.hasNext();) {
				m.addElement(i.next());
			}
			questions.addAll(boxes[c]);
			// Each title shows its count, e.g. "Level 1 (2)".
			titles[c].setText(TITLES[c] + " (" + boxes[c].size() + ")");
		}
	}

	/**
	 * Example: with column sizes 3, 2, 4, 1 and row 1 of column 2 selected, the result is 3 + 2 +
	 * 1 = 6; with nothing selected it is -1.
	 */
	int selectedIndex() {
		int offset = 0;
		for (int c = 0; c < 4; c++) {
			if (columns[c].getSelectedIndex() >= 0) {
				return offset + columns[c].getSelectedIndex();
			}
			offset += columns[c].getModel().getSize();
		}
		return -1;
	}

	/**
	 * This reverses selectedIndex. With sizes 3, 2, 4, 1, index 6 drops to 3 after column 0 and to
	 * 1 after column 1, so row 1 of column 2 is selected. An index at or past the total selects
	 * nothing. The new selection fires the listener, which clears the other columns.
	 */
	void select(int index) {
		for (int c = 0; c < 4; c++) {
			int size = columns[c].getModel().getSize();
			if (index < size) {
				columns[c].setSelectedIndex(index);
				columns[c].ensureIndexIsVisible(index);
				return;
			}
			index -= size;
		}
	}
}
