package app.quiz.model;

import app.dnd.model.QuestionSet;

/**
 * A drag-and-drop part: the screen to show and its correct associations.
 */
public class DragDropPart extends QuestionEntry {
	private QuestionSet panelInfo;

	public DragDropPart() {
	}

	public QuestionSet getPanelInfo() {
		return panelInfo;
	}

	public void setPanelInfo(QuestionSet panelInfo) {
		this.panelInfo = panelInfo;
	}
}
