package app.quiz.ui;

import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.UserNote;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Observable;

/**
 * The questions the user wrote notes on; a double click opens one with its note.
 */
public class NotesPanel extends BaseView {
	final QuestionListView list;

	public NotesPanel(QuestionBank bank, QuizController controller) {
		list = new QuestionListView(null, bank, controller);
		setLayout(new BorderLayout());
		add(ComponentFactory.createScrollPane(list));
	}

	public void setHandler(EventHandler handler) {
		super.setHandler(handler);
		list.setEventHandler(handler);
	}

	public void update(Observable o, Object arg) {
		UserNote[] notes = (UserNote[]) ((ItemCache) o).getValue();
		ArrayList qids = new ArrayList();
		for (int i = 0; notes != null && i < notes.length; i++) {
			qids.add(notes[i].getQid());
		}
		list.showQids(qids);
	}
}
