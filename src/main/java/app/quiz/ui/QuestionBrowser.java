package app.quiz.ui;

import app.dnd.view.Cursor;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base of QuestionListView and LeitnerView: shows the questions of the observed ItemCache (a
 * Collection of Question), opens the selected one in a question window on a double click or
 * Enter, and is the Cursor that window walks: the current question is the selected one.
 */
abstract class QuestionBrowser extends JPanel implements Cursor, Observer {
	/** Orders questions by qid. */
	static final Comparator BY_QID = new Comparator() {
		public int compare(Object a, Object b) {
			return ((Question) a).getQid().compareTo(((Question) b).getQid());
		}
	};

	final Cursor owner;
	final QuestionBank bank;
	final QuizController controller;
	volatile EventHandler handler;
	/** The questions in the order shown; replaced on the event dispatch thread only. */
	List questions = new ArrayList();

	/** The question window walks owner (this view when null). */
	QuestionBrowser(Cursor owner, QuestionBank bank, QuizController controller) {
		this.owner = owner == null ? this : owner;
		this.bank = bank;
		this.controller = controller;
	}

	/** Fills questions with the given ones and shows them; runs on the event dispatch thread. */
	abstract void fill(Collection shown);

	/** Index in questions of the selected question, -1 when none is selected. */
	abstract int selectedIndex();

	/** Selects the question at that index of questions and scrolls it into view. */
	abstract void select(int index);

	public void setEventHandler(EventHandler handler) {
		this.handler = handler;
	}

	public void update(Observable o, Object arg) {
		showLater((Collection) ((ItemCache) o).getValue());
	}

	/**
	 * Shows a copy of the given questions (none when null), ordered by qid, on the event dispatch
	 * thread. The selected question stays selected (if it left the list, the row at its old
	 * place), as a question window walks on from it.
	 */
	void showLater(Collection given) {
		final ArrayList shown = given == null ? new ArrayList() : new ArrayList(given);
		Collections.sort(shown, BY_QID);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object current = getCurrentObject();
				int old = selectedIndex();
				fill(shown);
				int i = questions.indexOf(current);
				if (i < 0) {
					i = Math.min(old, questions.size() - 1);
				}
				if (i >= 0) {
					select(i);
				}
			}
		});
	}

	/** Makes a double click or Enter on the component open the selected question. */
	void openOnDoubleClickOrEnter(JComponent c) {
		c.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					openSelected();
				}
			}
		});
		c.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "openQuestion");
		c.getActionMap().put("openQuestion", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				openSelected();
			}
		});
	}

	/** Shows the selected question in a question window whose Next/Previous walk owner. */
	void openSelected() {
		Question q = (Question) getCurrentObject();
		if (q == null) {
			return;
		}
		QuestionFrame frame = QuestionFrame.create(AppState.mainFrame, bank, controller);
		frame.setEventHandler(handler);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.showQuestionList(q, owner);
		frame.setVisible(true);
	}

	public boolean hasNext() {
		return selectedIndex() + 1 < questions.size();
	}

	public boolean hasPrevious() {
		return selectedIndex() > 0;
	}

	public Object getNext() {
		return hasNext() ? get(selectedIndex() + 1) : null;
	}

	public Object getPrevious() {
		return hasPrevious() ? get(selectedIndex() - 1) : null;
	}

	/** Selects and returns the question at index, null when out of range. */
	public Object get(int index) {
		if (index < 0 || index >= questions.size()) {
			return null;
		}
		select(index);
		return questions.get(index);
	}

	public int getIndex(Object item) {
		return questions.indexOf(item);
	}

	public int getCount() {
		return questions.size();
	}

	public Object getCurrentObject() {
		int i = selectedIndex();
		return i < 0 ? null : questions.get(i);
	}

	public int getCurrentIndex() {
		return selectedIndex();
	}
}
