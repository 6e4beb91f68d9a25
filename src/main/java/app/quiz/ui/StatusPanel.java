package app.quiz.ui;

/**
 * The right end of the question window's header: holds the colour picker of that window.
 */
public class StatusPanel extends Palette {
	public StatusPanel(QuestionFrame frame) {
		super(frame);
		add(new ColorPickerLabel(this));
	}
}
