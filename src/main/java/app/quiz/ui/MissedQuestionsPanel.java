package app.quiz.ui;

import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.quiz.model.MissedQuestions;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.awt.BorderLayout;
import java.util.Observable;

/**
 * The questions answered wrongly in evaluated tests; a double click opens one.
 */
public class MissedQuestionsPanel extends BaseView {
	final QuestionListView list;

	public MissedQuestionsPanel(QuestionBank bank, QuizController controller) {
		list = new QuestionListView(null, bank, controller);
		setLayout(new BorderLayout());
		add(ComponentFactory.createScrollPane(list));
	}

	public void setHandler(EventHandler handler) {
		super.setHandler(handler);
		list.setEventHandler(handler);
	}

	public void update(Observable o, Object arg) {
		MissedQuestions missed = (MissedQuestions) ((ItemCache) o).getValue();
		list.showQids(missed == null ? null : missed.getQids());
	}
}
