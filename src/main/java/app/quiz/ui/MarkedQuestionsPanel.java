package app.quiz.ui;

import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.quiz.model.MarkedQuestions;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.awt.BorderLayout;
import java.util.Observable;

/**
 * The questions marked in the question window; a double click opens one. The missed-questions
 * and notes tabs list their questions the same way.
 */
public class MarkedQuestionsPanel extends BaseView {
	final QuestionListView list;

	public MarkedQuestionsPanel(QuestionBank bank, QuizController controller) {
		list = new QuestionListView(null, bank, controller);
		setLayout(new BorderLayout());
		add(ComponentFactory.createScrollPane(list));
	}

	public void setHandler(EventHandler handler) {
		super.setHandler(handler);
		list.setEventHandler(handler);
	}

	public void update(Observable o, Object arg) {
		MarkedQuestions marked = (MarkedQuestions) ((ItemCache) o).getValue();
		list.showQids(marked == null ? null : marked.getQids());
	}
}
