package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import app.quiz.model.LeitnerData;
import app.quiz.model.Question;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;

/** Leitner sessions from the Leitner Mode tab of the viewer on the sample bank. */
public class LeitnerTest {
	static File folder;
	static AppState app;
	static LeitnerPanel panel;

	/** Starts the viewer and opens the Leitner Mode tab through the tree. */
	@BeforeClass
	public static void openLeitnerTab() throws Exception {
		folder = Gui.tempFolder();
		app = Gui.startViewer("samples/sample.ets", folder);
		final JTree tree = Gui.waitFor(() -> Gui.find(app, JTree.class, null));
		Gui.edt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++) {
				TreePath p = tree.getPathForRow(r);
				if ("Leitner Mode".equals(((NavNode) p.getLastPathComponent()).label)) {
					tree.setSelectionPath(p);
				}
			}
		});
		panel = Gui.waitFor(() -> Gui.find(app, LeitnerPanel.class, null));
	}

	/**
	 * Start Learning with these parameters (objective null: all). When message is given, checks
	 * that the message with this text is shown instead of a session and returns null. Otherwise
	 * types answer (unless null) into the first question of the session, presses Evaluate twice,
	 * closes the session window and returns the session.
	 */
	static SessionState learn(final int level, final String objective, final boolean fixed, final String duration,
			final boolean lastDay, final String answer, String message) throws Exception {
		SwingUtilities.invokeLater(() -> panel.startButton.doClick());
		Gui.press("Repeated Questions Alert", "Yes");
		Gui.dialog("Leitner Parameters");
		Gui.edt(() -> {
			LeitnerParamsPanel p = panel.paramsPanel;
			p.levelCombo.setSelectedIndex(level);
			p.objectiveList.clearSelection();
			if (objective != null) {
				p.objectiveList.setSelectedValue(objective, false);
			} else {
				p.objectiveList.setSelectionInterval(0, p.objectiveList.getModel().getSize() - 1);
			}
			p.durationField.setText(duration);
			p.fixedDurationBox.setSelected(fixed);
			p.lastDayTestBox.setSelected(lastDay);
		});
		Gui.press("Leitner Parameters", "OK");
		if (message != null) {
			Gui.press(message, "OK");
			return null;
		}
		final QuestionFrame f = Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof QuestionFrame && w.isShowing() && ((QuestionFrame) w).cursor instanceof SessionState) {
					return (QuestionFrame) w;
				}
			}
			return null;
		});
		Gui.edt(() -> {
			if (answer != null) {
				Gui.find(f.answerPanel, JTextField.class, null).setText(answer);
				// pressed twice, counted once
				Gui.find(f, AbstractButton.class, "Evaluate").doClick();
				Gui.find(f, AbstractButton.class, "Evaluate").doClick();
			}
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		});
		Gui.waitFor(() -> !f.isShowing());
		return (SessionState) f.cursor;
	}

	static Set<String> qids(SessionState s) {
		return new HashSet<String>(Arrays.asList(s.getQids()));
	}

	static Set<String> set(String... qids) {
		return new HashSet<String>(Arrays.asList(qids));
	}

	/** Title and qids of a column of the Leitner view; event thread only. */
	static String column(int c) {
		ListModel m = panel.leitnerView.columns[c].getModel();
		String s = panel.leitnerView.titles[c].getText();
		for (int i = 0; i < m.getSize(); i++) {
			s += " " + ((Question) m.getElementAt(i)).getQid();
		}
		return s;
	}

	/** The job: a session moves a question between the columns; Clear Leitner History resets all. */
	@Test
	public void sessionMovesQuestionsBetweenColumns() throws Exception {
		final LeitnerData ld = panel.sessionConfig.getLeitnerData();
		ld.clearHistory();
		ld.increaseLeitnerLevel("SMP-3");
		ld.increaseLeitnerLevel("SMP-3");

		assertEquals(set("SMP-3"), qids(learn(2, null, false, "1", true, "3", null)));
		Gui.waitFor(() -> column(3).equals("Learned (1) SMP-3"));
		assertEquals(Integer.valueOf(3), new QuizController(folder).getLeitnerData().getLeitnerBox("SMP-3"));

		learn(3, null, false, "1", true, "4", null);
		Gui.waitFor(() -> column(3).equals("Learned (0)") && column(0).startsWith("Unlearned (9)"));
		assertEquals(1, new QuizController(folder).getLeitnerData().getMissedCount("SMP-3"));
		assertEquals(Integer.valueOf(0), ld.getLeitnerBox("SMP-3"));

		SwingUtilities.invokeLater(() -> panel.clearButton.doClick());
		Gui.press("Are you sure want to clear Leitner History", "Yes");
		Gui.waitFor(() -> new QuizController(folder).getLeitnerData().getMissedCount("SMP-3") == 0);
		assertEquals(null, ld.getLeitnerBox("SMP-3"));

		SwingUtilities.invokeLater(() -> panel.howToButton.doClick());
		final Window help = Gui.dialog("What is Leitner System?");
		Gui.edt(() -> help.setVisible(false));
	}

	/**
	 * Level, objectives and the Last Day Test (SMP-8 and "9" without the qid prefix) choose the
	 * questions; too few are refused; a fixed duration counts down its minutes.
	 */
	@Test
	public void eligibleQuestions() throws Exception {
		LeitnerData ld = panel.sessionConfig.getLeitnerData();
		ld.clearHistory();
		for (String q : new String[] { "SMP-1", "SMP-2", "SMP-3", "SMP-4", "SMP-8", "SMP-9" }) {
			ld.increaseLeitnerLevel(q);
		}
		ld.increaseLeitnerLevel("SMP-3");
		ld.incrementMissedCount("SMP-2");
		ld.incrementMissedCount("SMP-5");
		ld.resetLeitnerLevel("SMP-5");
		ld.incrementMissedCount("SMP-9");
		ld.resetLeitnerLevel("SMP-9");

		SessionState s = learn(1, "Arithmetic", true, "2", false, null, null);
		assertEquals(set("SMP-1", "SMP-2"), qids(s));
		assertTrue("countdown " + s.getSecondsremaining(), s.getSecondsremaining() > 110 && s.getSecondsremaining() <= 120);
		assertEquals(set("SMP-2", "SMP-5", "SMP-9"), qids(learn(4, null, true, "1", true, null, null)));
		assertEquals(set("SMP-5", "SMP-9"), qids(learn(5, null, true, "1", true, null, null)));

		learn(2, "Geometry", true, "1", true, null, "There are only 0 eligible questions");
		learn(0, null, false, "5", false, null, "There are only 3 eligible questions<br>excluding 1 questions");
	}
}
