/*
 * Seeds a progress report on disk through a QuizController, then opens the viewer on that folder
 * and checks the Progress Report tab. It checks the overall chart's ScoreBars, the per-section
 * bar, the average text and the CSV copied by clicking the summary. It also removes an entry
 * through a bar's pop-up menu and confirms the removal in a report read back from disk. Bars are
 * found by walking the container tree with bars(), and Gui.waitFor polls until the expected count
 * and layout appear.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import app.dnd.view.ScoreBar;
import app.quiz.model.ProgressReport;
import app.quiz.model.QuizController;

/** The Progress Report tab of the viewer shows the saved report and removes an entry from it. */
public class ProgressReportTest {

	/**
	 * Depth-first collection into out. A ScoreBar's own children are not searched; out is returned
	 * so a call can start from a new list.
	 */
	static List<ScoreBar> bars(Container c, List<ScoreBar> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof ScoreBar) {
				out.add((ScoreBar) k);
			} else if (k instanceof Container) {
				bars((Container) k, out);
			}
		}
		return out;
	}

	@Test
	public void showsEntriesAndAverageAndRemovesAnEntry() throws Exception {
		File folder = Gui.tempFolder();
		QuizController saved = new QuizController(folder);
		ProgressReport report = saved.getProgressReport();
		HashMap<String, Integer[]> sections = new HashMap<String, Integer[]>();
		// The pair {3, 1} later shows on the objective bar as "3/4", that is 3 out of 3 + 1.
		sections.put("Arithmetic", new Integer[] { 3, 1 });
		report.addScoreNew(new Date(1000000), sections, 75, "Standard Test", "Arithmetic Test", "A1");
		// A null section map adds no section bar, so the objective chart's first bar is the
		// Arithmetic one.
		report.addScoreNew(new Date(2000000), null, 30, "Standard Test", "Geometry Test", "G1");
		saved.save(report);

		final AppState app = Gui.startViewer("samples/sample.ets", folder);
		Gui.choose(Gui.waitFor(() -> Gui.find(app, JTree.class, null)), "Progress Report");
		final ProgressReportPanel panel = Gui.waitFor(() -> Gui.find(app, ProgressReportPanel.class, null));
		// overall bars in date order, per-section bar, and the average of the first standard test
		// scores over 35 %
		final List<ScoreBar> overall = Gui.waitFor(() -> {
			List<ScoreBar> l = bars(panel.overallChart, new ArrayList<ScoreBar>());
			// Returning null until exactly two bars exist keeps waitFor polling.
			return l.size() == 2 ? l : null;
		});
		assertEquals("[75, 30]", "[" + overall.get(0).getValue() + ", " + overall.get(1).getValue() + "]");
		assertEquals("3/4", bars(panel.objectiveChart, new ArrayList<ScoreBar>()).get(0).getString());
		// The 30 is below 35 % and is left out, so the average is just the 75.
		assertTrue(panel.summaryLabel.getText().contains("(Average : 75 %)"));

		// the summary label copies the overall CSV
		SwingUtilities.invokeLater(() -> panel.summaryLabel.dispatchEvent(
				new MouseEvent(panel.summaryLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		Gui.press("Copied to clipboard", "OK");
		// The clipboard holds a string with a header row and CRLF line breaks; the entry with
		// score 75 (the earlier date) comes first.
		String csv = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(csv, csv.startsWith("Test Type,Test,Score,Date,Attempt Name\r\nStandard Test,Arithmetic Test,75,"));

		// the bar's pop-up menu removes its entry from the saved report; the other stays (and is laid
		// out, though the average text does not change)
		Gui.edt(() -> overall.get(1).dispatchEvent(new MouseEvent(overall.get(1), MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		// The pop-up may sit in a window of its own, so every window is searched for a showing
		// item with this label.
		final JMenuItem remove = Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JMenuItem item = Gui.find(w, JMenuItem.class, "Remove From Progress Report");
				if (item != null && item.isShowing()) {
					return item;
				}
			}
			return null;
		});
		Gui.edt(() -> remove.doClick());
		ScoreBar kept = Gui.waitFor(() -> {
			List<ScoreBar> l = bars(panel.overallChart, new ArrayList<ScoreBar>());
			// Waits for a single bar that has a height, meaning the chart was laid out again after
			// the removal.
			return l.size() == 1 && l.get(0).getHeight() > 0 ? l.get(0) : null;
		});
		assertEquals(75, kept.getValue());
		// A new controller reads the report saved on disk; index 4 of a row is the attempt name,
		// matching the CSV header.
		ArrayList<Object[]> left = new QuizController(folder).getProgressReport().getOverallReport();
		assertEquals(1, left.size());
		assertEquals("A1", left.get(0)[4]);
		app.dispose();
	}
}
