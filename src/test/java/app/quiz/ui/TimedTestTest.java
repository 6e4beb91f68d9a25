package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import app.quiz.model.ProgressReport;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.quiz.model.TestCriteria;
import app.quiz.model.TestEnvironment;

/** A timed test on the sample bank, from its tree node to its evaluation. */
public class TimedTestTest {

	/** The test window once it shows a question of its attempt. */
	static QuestionFrame questionView() throws Exception {
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof QuestionFrame && w.isShowing() && ((QuestionFrame) w).cursor instanceof SessionState
						&& ((QuestionFrame) w).scrollPane.isShowing() && ((QuestionFrame) w).currentQuestion != null) {
					return (QuestionFrame) w;
				}
			}
			return null;
		});
	}

	/** Clicks the displayed options (check boxes or radio buttons) of the current question, then Next. */
	static void answer(QuestionFrame f, boolean multi, int... shown) throws Exception {
		Gui.edt(() -> {
			for (int i : shown) {
				((AbstractButton) (multi ? f.answerPanel.singleChoicePane.checkBoxes : f.answerPanel.singleChoicePane.radioButtons)
						.get(i)).doClick();
			}
		});
	}

	static void next(QuestionFrame f, String qid) throws Exception {
		Gui.edt(() -> f.buttonPanel.nextButton.doClick());
		Gui.waitFor(() -> qid.equals(f.currentQuestion.getQid()));
	}

	/**
	 * The job: an attempt started from the tree is answered (right, wrong, unanswered), a question
	 * marked and noted, the window closed (paused) and reopened with its time left, run over the
	 * limit and evaluated: result in the overview, tree, progress report, missed, Leitner data.
	 */
	@Test
	public void attemptFromTreeIsTakenPausedResumedAndEvaluated() throws Exception {
		File folder = Gui.tempFolder();
		AppState app = Gui.startViewer("samples/sample.ets", folder);
		JTree tree = Gui.waitFor(() -> Gui.find(app, JTree.class, null));
		Gui.choose(tree, "Arithmetic Test");
		Gui.press("Start a new attempt", "Yes");
		QuestionFrame f = questionView();
		SessionState attempt = (SessionState) f.cursor;
		assertEquals("SMP-1", f.currentQuestion.getQid());
		assertEquals("Arithmetic Test - attempt 1", attempt.getName());
		assertEquals(450, attempt.getTotalsecs());
		Gui.waitFor(() -> f.getTitle().contains("Time Left - 00:07:"));

		answer(f, true, 0, 2); // 2 and 7: right
		next(f, "SMP-2");
		answer(f, false, 1); // 56: right
		Gui.edt(() -> f.header.markCheckBox.doClick());
		SwingUtilities.invokeLater(() -> f.notePanel.addNoteButton.doClick());
		JDialog editor = Gui.dialog("Note on question SMP-2");
		Gui.edt(() -> {
			Gui.find(editor, JTextField.class, null).setText("Times");
			Gui.find(editor, JTextArea.class, null).setText("seven eights");
		});
		Gui.press("Note on question SMP-2", "OK");
		Gui.waitFor(() -> f.notePanel.currentNote != null);
		// the note is shown again without losing the answer being given or the Mark
		assertTrue(f.header.markCheckBox.isSelected());
		assertTrue(((AbstractButton) f.answerPanel.singleChoicePane.radioButtons.get(1)).isSelected());
		next(f, "SMP-3");
		Gui.edt(() -> Gui.find(f.answerPanel, JTextField.class, null).setText(" Three "));
		next(f, "SMP-8");
		answer(f, false, 1); // 8: wrong
		next(f, "SMP-9"); // left unanswered

		// closing pauses and saves the attempt; its node reopens it where it was, with its time left
		Gui.waitFor(() -> attempt.getSecondsremaining() < 450);
		Gui.edt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		Gui.waitFor(() -> !f.isShowing());
		SessionState saved = new QuizController(folder).getAttempts().get(0);
		assertTrue(saved.getFinishtime() != null && !saved.isFinished());
		assertEquals(4, saved.getNoattempted());
		int left = saved.getSecondsremaining();
		assertTrue(left < 450);
		Gui.choose(tree, "Arithmetic Test - attempt 1");
		QuestionFrame g = questionView();
		assertEquals("SMP-9", g.currentQuestion.getQid());
		assertTrue(attempt == g.cursor && attempt.getFinishtime() == null);
		assertTrue(attempt.getSecondsremaining() <= left && attempt.getSecondsremaining() > left - 5);

		Gui.edt(() -> attempt.setSecondsremaining(1));
		Gui.press("Time is over", "OK");
		Gui.waitFor(() -> g.getTitle().contains("Time Left - OVER LIMIT 00:00:0"));

		Gui.edt(() -> g.buttonPanel.reviewButton.doClick());
		Gui.waitFor(() -> g.navigator.isShowing());
		assertEquals("Times:seven eights", g.navigator.questionTable.getValueAt(1, 7));
		SwingUtilities.invokeLater(() -> g.navigator.evaluateButton.doClick());
		Gui.press("Are you sure you want to finish the test", "Yes");
		Gui.press("include this test", "Yes");
		Gui.waitFor(() -> "Passed 60%".equals(g.navigator.statusLabel.getText()));
		assertEquals(3, attempt.getNocorrect());
		assertTrue(attempt.getSecondstaken() >= 450);
		assertFalse(g.getTitle().contains("Time"));
		// TESTFINISHED: the attempt is saved and its tree node shows the result
		Gui.waitFor(() -> {
			TreePath p = tree.getNextMatch("Arithmetic Test - attempt 1", 0, javax.swing.text.Position.Bias.Forward);
			return p != null && "Score 60 % (passed)".equals(((NavNode) p.getLastPathComponent()).toolTip);
		});
		QuizController c = new QuizController(folder);
		assertTrue(c.getAttempts().get(0).isFinished());
		Object[] entry = c.getProgressReport().getOverallReport().get(0);
		assertEquals(Arrays.asList(60, "Standard Test", "Arithmetic Test", "Arithmetic Test - attempt 1"),
				Arrays.asList(entry).subList(1, 5));
		assertEquals(new HashSet<>(Arrays.asList("SMP-8", "SMP-9")), c.getMissedQuestions().getQids());
		assertEquals(Integer.valueOf(1), c.getLeitnerData().getLeitnerBox("SMP-1"));
		assertEquals(Integer.valueOf(0), c.getLeitnerData().getLeitnerBox("SMP-8"));
		assertEquals(1, c.getLeitnerData().getMissedCount("SMP-8"));
		assertEquals(new HashSet<>(Arrays.asList("SMP-2")), c.getMarkedQuestions().getQids());
		assertEquals("seven eights", c.getNote("SMP-2").getValue());

		Gui.edt(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
		Gui.edt(() -> app.dispose());
	}

	/**
	 * The rules of evaluate(): answers of each kind in display order, an all-false matrix is
	 * unanswered and wrong, score, pass mark, time over the limit, sections, and a test left out
	 * of the overall report still counting in the sections.
	 */
	@Test
	public void evaluationRules() throws Exception {
		QuestionBank bank = new QuestionBank("samples/sample.ets", true, null);
		TestEnvironment env = bank.getTestEnvironments().get(0);
		TestCriteria geometry = env.getCriteria().get(1);
		SessionState s = new SessionState("g", env, geometry, geometry.getQids());
		s.allqmap = (HashMap) bank.getQuestions().getValue();
		HashMap<String, String> dnd = new HashMap<String, String>();
		dnd.put("corners3", "triangle");
		Question smp4 = (Question) s.allqmap.get("SMP-4");
		assertFalse(Question.evaluate(smp4.getSpecificPart(), dnd, null));
		dnd.put("corners4", "rectangle");
		s.getUrmap().put("SMP-4", dnd);
		// shown in reverse order: rows 1 and 3 are Rectangle and Square; row 2 is only struck out
		s.getOptionordermap().put("SMP-5", new Integer[] { 3, 2, 1, 0 });
		s.getUrmap().put("SMP-5", new boolean[][] { { false, false }, { true, false }, { false, true }, { true, false } });
		s.getUrmap().put("SMP-6", new boolean[] { false, false, true, false });
		s.getUrmap().put("SMP-7", " HEXAGON ");
		s.getUrmap().put("SMP-8", new boolean[4][2]);
		assertEquals(4, s.getNoattempted());
		s.setSecondsremaining(-30);

		assertEquals(Arrays.asList("SMP-6", "SMP-8"), s.evaluate());
		assertEquals(60, s.getScore());
		assertTrue(s.isPassed());
		assertEquals(480, s.getSecondstaken());
		ProgressReport r = new ProgressReport();
		r.addScoreNew(new Date(), s.getSectionwiseReportsNew(bank), -1, "Standard Test", "Geometry Test", "g");
		assertTrue(r.getOverallReport().isEmpty());
		assertEquals(Arrays.asList(3, 2), Arrays.asList(r.getSectionCountReport().get("Geometry")));
		assertEquals(Arrays.asList(0, 1), Arrays.asList(r.getSectionCountReport().get("Arithmetic")));

		s.getUrmap().put("SMP-7", "pentagon");
		s.evaluate();
		assertEquals(40, s.getScore());
		assertFalse(s.isPassed());
	}
}
