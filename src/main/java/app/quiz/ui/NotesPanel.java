package app.quiz.ui;

import app.dnd.view.ItemCache;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.UserNote;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The questions the user wrote notes on; a double click opens one with its note.
 */
public class NotesPanel extends MarkedQuestionsPanel {
	public NotesPanel(QuestionBank bank, QuizController controller) {
		super(bank, controller);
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
