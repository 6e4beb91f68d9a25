package app.quiz.ui;

import app.dnd.view.ItemCache;
import app.quiz.model.MissedQuestions;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.util.Observable;

/**
 * The questions answered wrongly in evaluated tests; a double click opens one.
 */
public class MissedQuestionsPanel extends MarkedQuestionsPanel {
	public MissedQuestionsPanel(QuestionBank bank, QuizController controller) {
		super(bank, controller);
	}

	public void update(Observable o, Object arg) {
		MissedQuestions missed = (MissedQuestions) ((ItemCache) o).getValue();
		list.showQids(missed == null ? null : missed.getQids());
	}
}
