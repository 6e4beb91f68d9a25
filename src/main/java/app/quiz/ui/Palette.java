package app.quiz.ui;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * The colours of the question window. QuestionPanel paints with background and foreground; they
 * start as the frame's colours (-Dbgcolor/-Dtextcolor). A ColorPickerLabel sets them and asks its
 * Palette to apply them to the whole window.
 */
public class Palette extends JPanel {
	public static volatile Color background = QuestionFrame.backgroundColor;
	public static volatile Color foreground = QuestionFrame.textColor;

	final QuestionFrame frame;

	public Palette(QuestionFrame frame) {
		this.frame = frame;
		setOpaque(false);
	}

	public void applyBackgroundColor() {
		QuestionFrame.backgroundColor = background;
		frame.applyBackground();
		frame.repaint();
	}

	public void applyForegroundColor() {
		QuestionFrame.textColor = foreground;
		frame.applyForeground();
		frame.repaint();
	}
}
