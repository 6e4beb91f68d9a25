package app.quiz.ui;

import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The question display frame for macs.
 *
 */
public class QDMac2Frame extends QuestionFrame {
	

	public QDMac2Frame(JFrame mainFrame, QuestionBank theBank, QuizController session) {
		super(mainFrame, theBank, session);
		System.out.println("Created QDMac2");
	}	
	
	@Override
	protected void showTestView(boolean showList) {
		super.showTestView(showList);

		// Shrink the frame by one pixel and restore it to force a relayout
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// This runs later so the resize follows the superclass layout. The 1-pixel shrink
				// makes the second setSize a real size change, which forces a relayout.
				Dimension size = QDMac2Frame.this.getSize();
				Dimension shrunk = new Dimension((int)size.getWidth()-1,(int)size.getHeight()-1);
				QDMac2Frame.this.setSize(shrunk);
				QDMac2Frame.this.setSize(size);
			}
			
		});
	}

}
