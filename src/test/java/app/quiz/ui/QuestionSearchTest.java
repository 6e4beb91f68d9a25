package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

import org.junit.After;
import org.junit.Test;

import app.dnd.view.DragDropViewer;
import app.quiz.model.Option;
import app.quiz.model.MultiSelectPart;
import app.quiz.model.Question;
import app.quiz.model.QuizController;

/** Search the sample bank, open a question from the list, walk it, answer its drag-and-drop question. */
public class QuestionSearchTest {
	AppState app;

	@After
	public void close() throws Exception {
		AppState.showAnswersByDefault = false;
		AppState.allowStrikeouts = false;
		Gui.edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Starts the viewer on the sample bank and opens the search tab from the tree. */
	QuestionFilterPanel searchTab() throws Exception {
		app = Gui.startViewer("samples/sample.ets", Gui.tempFolder());
		AppState.showAnswersByDefault = false;
		JTree tree = Gui.waitFor(() -> Gui.find(app, JTree.class, null));
		Gui.edt(() -> tree.setSelectionPath(tree.getNextMatch("Search Questions", 0, Position.Bias.Forward)));
		return Gui.waitFor(() -> Gui.find(app, QuestionFilterPanel.class, null));
	}

	/** Fills the filter (section and toughness by name, or null), presses Go and checks the qids listed. */
	static void search(QuestionFilterPanel p, String section, String toughness, String qid, String text, String expl,
			String option, String... expected) throws Exception {
		Gui.edt(() -> {
			p.sectionList.clearSelection();
			p.sectionList.setSelectedValue(section, false);
			p.toughnessList.clearSelection();
			p.toughnessList.setSelectedValue(toughness, false);
			p.qidField.setText(qid);
			p.statementField.setText(text);
			p.explanationField.setText(expl);
			p.optionField.setText(option);
			p.navigator.model.setRowCount(0);
			p.goButton.doClick();
			p.qidField.setText("typed after Go"); // the result is that of the fields when Go was pressed
		});
		List<String> want = Arrays.asList(expected);
		try {
			Gui.waitFor(() -> want.equals(listed(p)));
		} catch (AssertionError e) {
			assertEquals(want, listed(p));
		}
	}

	static List<String> listed(QuestionFilterPanel p) {
		List<String> qids = new ArrayList<String>();
		for (int r = 0; r < p.navigator.table.getRowCount(); r++) {
			qids.add((String) p.navigator.table.getValueAt(r, 0));
		}
		return qids;
	}

	/** Double-clicks the row (later, as the question window is modal) and returns the window once it shows the qid. */
	static QuestionFrame open(QuestionListView list, int row, String qid) throws Exception {
		SwingUtilities.invokeLater(() -> {
			list.table.setRowSelectionInterval(row, row);
			list.table.dispatchEvent(new MouseEvent(list.table, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof QuestionFrame && w.isShowing() && ((QuestionFrame) w).currentQuestion != null
						&& qid.equals(((QuestionFrame) w).currentQuestion.getQid())) {
					return (QuestionFrame) w;
				}
			}
			return null;
		});
	}

	/** Unmarking the shown question refills the Marked Questions list; Previous goes on from where the user is. */
	@Test
	public void markedListWalksOnAfterUnmarking() throws Exception {
		File folder = Gui.tempFolder();
		QuizController c = new QuizController(folder);
		for (String q : new String[] { "SMP-1", "SMP-2", "SMP-3" }) {
			c.getMarkedQuestions().mark(q);
		}
		c.save(c.getMarkedQuestions());
		app = Gui.startViewer("samples/sample.ets", folder);
		Gui.choose(Gui.waitFor(() -> Gui.find(app, JTree.class, null)), "Marked Questions");
		QuestionListView list = Gui.waitFor(() -> Gui.find(app, MarkedQuestionsPanel.class, null)).list;
		Gui.waitFor(() -> list.table.getRowCount() == 3);
		QuestionFrame f = open(list, 1, "SMP-2");
		Gui.edt(() -> {
			f.header.markCheckBox.doClick();
			f.buttonPanel.nextButton.doClick();
		});
		Gui.waitFor(() -> list.table.getRowCount() == 2);
		Gui.edt(() -> f.buttonPanel.previousButton.doClick());
		assertEquals("SMP-1", f.currentQuestion.getQid());
	}

	@Test
	public void filterKeepsExactlyTheMatchingQuestions() throws Exception {
		QuestionFilterPanel p = searchTab();
		search(p, null, null, "", "", "", "", "SMP-1", "SMP-2", "SMP-3", "SMP-4", "SMP-5", "SMP-6", "SMP-7", "SMP-8", "SMP-9");
		search(p, "Geometry", null, "", "", "", "", "SMP-4", "SMP-5", "SMP-6", "SMP-7", "SMP-8");
		search(p, "Geometry", "Easy", "", "", "", "", "SMP-5");
		search(p, null, "Hard", "", "", "", "", "SMP-4", "SMP-6", "SMP-7", "SMP-8");
		search(p, null, null, "smp-9", "", "", "", "SMP-9");
		// statement text, else a non-blank exhibit (Pentagon is only in the exhibit of SMP-5)
		search(p, null, null, "", "SIDES", "", "", "SMP-5", "SMP-7");
		search(p, null, null, "", "pentagon", "", "", "SMP-5");
		search(p, null, null, "", "", "hexagon", "", "SMP-7");
		// option statement (text entry SMP-3) or short comment (SMP-5 "Three sides.")
		search(p, null, null, "", "", "", "three", "SMP-3", "SMP-5");
		// a second run on the same sections starts again from all their questions
		search(p, "Geometry", null, "", "", "", "", "SMP-4", "SMP-5", "SMP-6", "SMP-7", "SMP-8");
		Gui.edt(() -> p.loadModel(p.model));
		assertEquals(2, p.sectionList.getModel().getSize());
		assertEquals(2, p.toughnessList.getModel().getSize());
	}

	@Test
	public void openedQuestionWalksTheListAndEvaluates() throws Exception {
		QuestionFilterPanel p = searchTab();
		search(p, null, null, "", "", "", "", "SMP-1", "SMP-2", "SMP-3", "SMP-4", "SMP-5", "SMP-6", "SMP-7", "SMP-8", "SMP-9");
		QuestionFrame f = open(p.navigator, 0, "SMP-1");
		assertSame(p, f.cursor);
		assertEquals("1", f.header.qidSearchField.getText());
		assertFalse(f.buttonPanel.previousButton.isEnabled());
		// Copy view text keeps characters beyond ASCII
		Gui.edt(() -> {
			f.currentQuestion.setHTML(true);
			f.currentQuestion.setProblemstatement("<html><body>What is 7 × 8?</body></html>");
			f.refreshQuestion();
			((QuestionFrame.ProblemPanelPlain) f.problemPanel).copyViewItem.doClick();
		});
		assertEquals("What is 7 × 8?", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString().trim());
		AppState.allowStrikeouts = true;
		Gui.edt(() -> {
			QuestionPanel options = f.answerPanel.singleChoicePane;
			assertEquals("Please select 2 options", options.foldModeLabel.getText());
			((AbstractButton) options.checkBoxes.get(0)).doClick();
			((AbstractButton) options.checkBoxes.get(2)).doClick();
			JComponent four = (JComponent) options.statementComponents.get(1);
			options.mouseClicked(new MouseEvent(four, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3));
			assertTrue(Arrays.deepEquals(new boolean[][] { { true, false }, { false, true }, { true, false }, { false, false } },
					options.getSelectionState()));
			f.buttonPanel.reviewButton.doClick();
			String shown = f.answerPanel.multiChoicePane.getText();
			assertTrue(shown, shown.contains("You answered correctly") && shown.contains("<del>"));
			assertTrue(f.explanationPanel.explanationPane.isShowing());
			// Next and Previous walk the search result and select its row
			f.buttonPanel.nextButton.doClick();
		});
		Gui.waitFor(() -> "SMP-2".equals(f.currentQuestion.getQid()) && p.navigator.table.getSelectedRow() == 1);
		assertFalse(f.explanationPanel.explanationPane.isShowing());
		Gui.edt(() -> f.buttonPanel.previousButton.doClick());
		Gui.waitFor(() -> "SMP-1".equals(f.currentQuestion.getQid()) && p.navigator.table.getSelectedRow() == 0);
		// answers shown at once when the setting says so
		AppState.showAnswersByDefault = true;
		Gui.edt(() -> f.buttonPanel.nextButton.doClick());
		Gui.waitFor(() -> f.answerPanel.multiChoicePane.isShowing() && f.explanationPanel.explanationPane.isShowing());
	}

	/** Drags the item label onto the target label as the mouse would. */
	static void drag(DragDropViewer v, String item, String target) throws Exception {
		Gui.edt(() -> {
			JLabel from = null;
			for (JLabel l : labels(v)) {
				if (item.equals(l.getText()) && l.isVisible() && from == null) {
					from = l;
				}
			}
			JLabel to = Gui.find(v, JLabel.class, target);
			Point p = SwingUtilities.convertPoint(to, to.getWidth() / 2, to.getHeight() / 2, from);
			from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
			from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	static List<JLabel> labels(java.awt.Container c) {
		List<JLabel> all = new ArrayList<JLabel>();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JLabel) {
				all.add((JLabel) k);
			}
			if (k instanceof java.awt.Container) {
				all.addAll(labels((java.awt.Container) k));
			}
		}
		return all;
	}

	/** Opens the drag-and-drop screen of the window (past its notice) and returns it. */
	static DragDropViewer dndScreen(QuestionFrame f) throws Exception {
		SwingUtilities.invokeLater(() -> f.answerPanel.dndButton.doClick());
		Gui.press("Important Message", "OK");
		return Gui.waitFor(() -> f.dragDropViewer != null && f.dragDropViewer.isShowing() ? f.dragDropViewer : null);
	}

	static void press(DragDropViewer v, String button) throws Exception {
		Gui.edt(() -> Gui.find(v, AbstractButton.class, button).doClick());
	}

	@Test
	public void dragAndDropAnswerIsStoredAndJudged() throws Exception {
		QuestionFilterPanel p = searchTab();
		search(p, null, null, "SMP-4", "", "", "", "SMP-4");
		QuestionFrame f = open(p.navigator, 0, "SMP-4");
		DragDropViewer v = dndScreen(f);
		assertFalse(Gui.find(v, AbstractButton.class, "Show Correct Answer").isEnabled());
		drag(v, "Triangle", "3 corners");
		drag(v, "Square", "4 corners");
		press(v, "OK");
		HashMap<String, String> right = new HashMap<String, String>();
		right.put("corners3", "triangle");
		right.put("corners4", "square");
		assertEquals(right, f.answerPanel.dndAnswer);
		assertEquals("", f.answerPanel.correctnessLabel.getText());
		Gui.edt(() -> f.buttonPanel.reviewButton.doClick());
		assertTrue(f.answerPanel.correctnessLabel.getText().contains("You answered correctly"));

		// once revealed: the screen shows my answer, the correct one (with its note), and judges a new one
		DragDropViewer v2 = dndScreen(f);
		Gui.waitFor(() -> right.equals(v2.getAnswers()));
		press(v2, "Reset");
		assertTrue(v2.getAnswers().isEmpty());
		SwingUtilities.invokeLater(() -> Gui.find(v2, AbstractButton.class, "Show Correct Answer").doClick());
		Gui.press("more than one correct", "OK");
		Gui.waitFor(() -> right.equals(v2.getAnswers()));
		press(v2, "Reset");
		drag(v2, "Rectangle", "3 corners");
		drag(v2, "Triangle", "4 corners");
		press(v2, "OK");
		assertTrue(f.answerPanel.correctnessLabel.getText().contains("You answered incorrectly"));

		// another accepted item is right too; a target left empty is wrong
		HashMap<String, String> other = new HashMap<String, String>();
		other.put("corners3", "triangle");
		other.put("corners4", "rectangle");
		assertTrue(Question.evaluate(f.currentQuestion.getSpecificPart(), other, null));
		other.remove("corners4");
		assertFalse(Question.evaluate(f.currentQuestion.getSpecificPart(), other, null));
	}

	/** A question with more than twenty options shows, strikes and evaluates. */
	@Test
	public void manyOptionsShowStrikeAndEvaluate() throws Exception {
		MultiSelectPart part = new MultiSelectPart();
		for (int i = 0; i < 22; i++) {
			Option o = new Option();
			o.setStatement("option " + i);
			o.setCorrect(i == 21);
			part.getOptions().add(o);
		}
		Question q = new Question("MANY", 1, "Which one?", false, "", false, null, false, null, null, 0, part);
		Gui.edt(() -> {
			QuestionPanel panel = new QuestionPanel();
			panel.showQuestion(q, false, true, (boolean[]) null, null, null);
			AppState.allowStrikeouts = true;
			panel.mouseClicked(new MouseEvent((JComponent) panel.statementComponents.get(21), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1,
					false, MouseEvent.BUTTON3));
			((AbstractButton) panel.checkBoxes.get(21)).doClick();
			boolean[][] state = panel.getSelectionState();
			assertTrue(state[21][0] && state[21][1]);
			assertTrue(new OptionsPane().renderWithPairs(q, true, state, null, null).toString().contains("<del>"));
			assertTrue(new OptionsPane().renderWithFlags(q, true, new boolean[22], null, null).toString().contains("option 21"));
			// selections saved for fewer options than the question has now
			assertTrue(new OptionsPane().renderWithPairs(q, true, new boolean[2][2], null, null).toString().contains("option 21"));
			// in review the correct option keeps its highlight and the result line its colour
			panel.showQuestion(q, true, true, state, null, null);
			assertEquals(panel.correctColor, ((JComponent) panel.statementComponents.get(21)).getBackground());
			assertEquals(Color.green, panel.resultLabel.getForeground());
		});
	}
}
