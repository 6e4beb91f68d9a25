/*
 * Lays out a question frame's panels in a single GridBag column and refreshes them for each
 * question. layoutPanels places header, problem, image, answer, explanation and notes in rows 0 to
 * 5 inside the scroll pane. refreshQuestion updates each panel from the session state or, without
 * a session, from the default answer setting, first storing a natural option order when the
 * session has none so the answer editor receives one. It then validates immediately, queues a
 * relayout that also sets the problem panel's minimum size by OS and statement, and queues the
 * scroll task after it.
 */
package app.quiz.ui;

import app.quiz.model.QuestionBank;
import app.quiz.model.QuestionEntry;
import app.quiz.model.MultiSelectPart;
import app.quiz.model.MultiChoicePart;
import app.quiz.model.OptionedPart;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.dnd.view.ComponentFactory;
import app.dnd.view.ListKind;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * The question display frame for macs.
 *
 */
public class QDMacFrame extends QuestionFrame {
	

	public QDMacFrame(JFrame mainFrame, QuestionBank theBank, QuizController session) {
		super(mainFrame, theBank, session);
		System.out.println("Created QDMac");
	}	
	
	/* (non-Javadoc)
	 * @see app.quiz.ui.QuestionFrame#layoutPanels()
	 */
	@Override
	protected void layoutPanels() {
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBackground(QuestionFrame.backgroundColor);
		// Rows 0 to 5 hold header, problem, image, answer, explanation and notes; only the problem
		// and answer rows have vertical weight, so they share any extra height.
		GridBagConstraints gbc = ComponentFactory.createConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		contentPanel.add(header,gbc);


		final JPanel problemWrapper = new JPanel();
		problemWrapper.setLayout(new BoxLayout(problemWrapper, BoxLayout.X_AXIS));
		
		// The 1-by-20 rigid area keeps the problem row at least 20 pixels tall even when the
		// problem panel is empty.
		Component rigidArea = Box.createRigidArea(new Dimension(1,20));
		problemWrapper.add(rigidArea);
		problemWrapper.add(problemPanel);
		gbc = ComponentFactory.createConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.BOTH);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		contentPanel.add(problemWrapper,gbc);

		gbc = ComponentFactory.createConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		contentPanel.add(imagePanel,gbc);
		imagePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// The answer, explanation and note constraints are kept in fields rather than locals.
		answerConstraints = ComponentFactory.createConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.BOTH);
		answerConstraints.anchor = GridBagConstraints.NORTHWEST;
		
		contentPanel.add(answerPanel,answerConstraints);
		explanationConstraints = ComponentFactory.createConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH);
		explanationConstraints.anchor = GridBagConstraints.NORTHWEST;
		contentPanel.add(explanationPanel,explanationConstraints);

		noteConstraints = ComponentFactory.createConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH);
		noteConstraints.anchor = GridBagConstraints.NORTHWEST;
		contentPanel.add(notePanel,noteConstraints);
		
		// The vertical scrollbar is always shown; the horizontal one appears only when content is
		// wider than the view.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setBorder(null);
		scrollPane.setBackground(QuestionFrame.backgroundColor);
		scrollPane.getViewport().setBackground(QuestionFrame.backgroundColor);
	}
	
	/* (non-Javadoc)
	 * @see app.quiz.ui.QuestionFrame#refreshQuestion()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void refreshQuestion() {
		updateTitle();
		navigator.updateTimerTitle();

		header.refreshHeader();
		problemPanel.refreshContent();
		// A SessionState cursor means a running or finished quiz; otherwise the frame is browsing
		// questions outside a session.
		if(cursor instanceof SessionState){
			SessionState state = (SessionState)cursor;
			QuestionEntry part = currentQuestion.getSpecificPart();
			OptionedPart optionedPart = null;
			if(part instanceof MultiSelectPart || part instanceof MultiChoicePart){	
				optionedPart = (OptionedPart)part;
				
				Integer[] optionorder = state.getOptionorder(currentQuestion.getQid());
				// Without a stored order, store the natural order of the options.
				if (optionorder == null && optionedPart.getOptions() != null) {
					int size = optionedPart.getOptions().size();
					Integer[] newOrder = new Integer[size];
					for (int i = 0; i < size; i++)
						newOrder[i] = new Integer(i);
					state.getOptionordermap().put(currentQuestion.getQid(), newOrder);
				}
			}
			// Answers, explanation and notes are revealed according to whether the session is
			// finished.
			answerPanel.showAnswerEditor(state.isFinished(), state.isShownoc(), state.getUserresponse(currentQuestion.getQid()), state.getOptionorder(currentQuestion.getQid()));
			explanationPanel.showExplanation(state.isFinished());

			notes.setValue(controller.getNotes(), ListKind.USERNOTES);
			notePanel.update(notes, state.isFinished());
		}else{
			// Without a session there is no stored response or order, and the answer setting
			// decides what is shown.
			answerPanel.showAnswerEditor(AppState.showAnswersByDefault, true, null, null);
			explanationPanel.showExplanation(AppState.showAnswersByDefault);
			// The controller can be null here, in which case the notes are left as they are.
			if (controller != null) {
				notes.setValue(controller.getNotes(), ListKind.USERNOTES);
				notePanel.update(notes, AppState.showAnswersByDefault);
			}
		}
		
		buttonPanel.refreshButtons();
		imagePanel.refreshImages();
		// Deferred so it runs after the panels' new content has been set on the event thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {

				header.validate();
				problemPanel.validate();
				problemPanel.repaint();
				answerPanel.validate();
				answerPanel.repaint();
				contentPanel.validate();
				scrollPane.validate();
				
				// On macs the problem panel keeps a minimum size only when there is a problem statement.
				if(AppState.osName.toLowerCase().contains("mac")){
					if(currentQuestion == null || currentQuestion.getProblemstatement() == null || currentQuestion.getProblemstatement().trim().length() <= 0){
						problemPanel.setMinimumSize(null);
					}else{
						problemPanel.setMinimumSize(QuestionFrame.minProblemSize);
					}
				}else{
					problemPanel.setMinimumSize(null);
				}
				
				problemPanel.doLayout();
				QDMacFrame.this.doLayout();
			}
		});
		// Validated now as well as in the queued task; scrollTask is queued after that task, and
		// invokeLater runs tasks in order.
		getContentPane().validate();
		getContentPane().repaint();
		SwingUtilities.invokeLater(scrollTask);
		
		// validateTree must be called while holding the component tree lock.
		synchronized(getTreeLock()){
			contentPanel.invalidate();
			validateTree();
			repaint();
		}
	}
}
