/*
 * Panel that draws a row of score bars with a label under each, for plain scores, date-stamped
 * results, rankings and right/wrong counts. Each show method clears the panel and lays out one
 * GridBagLayout column per entry, with the bar in row 0 and the label in row 1. showScores,
 * showSortedScores and showStats also store the names and values that the CSV button copies to the
 * clipboard. Actions from the popup menu reach handler as removal requests.
 */
package app.dnd.view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import app.quiz.ui.ProgressReportPanel;

public class ScoreReportPanel extends JPanel implements ActionListener,
		MouseListener, Cloneable {

	/**
	 * A single popup with one removal item, passed to the bars in showScores and showSortedScores;
	 * its action events arrive in actionPerformed.
	 */
	JPopupMenu popupMenu;

	/**
	 * Receives removeEntry with the action command of any action that is not from the copy button,
	 * so it must be set before such an action fires.
	 */
	public ProgressReportPanel handler;

	JButton copyButton = ComponentFactory.newIconButton("expl.png");
	
	/**
	 * names and values are parallel: entry i of each forms one CSV row, so values needs at least
	 * as many entries as names.
	 */
	private ArrayList names;

	private int[] values;

	/**
	 * Quoted parts are literal: the doubled quote gives an apostrophe before the two-digit year,
	 * and '<br>' puts the 12-hour time with AM/PM on a second label line.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd MMM, ''yy'<br>'hh:mm aaa");

	DateComparator dateComparator = new DateComparator();

	public ScoreReportPanel() {
		super();
		setBackground(Color.white);
		setLayout(new GridBagLayout());
		JMenuItem item = new JMenuItem("Remove From Progress Report",
				KeyEvent.VK_R);
		popupMenu = new JPopupMenu();
		popupMenu.add(item);
		item.addActionListener(this);
		addMouseListener(this);
		copyButton.setText("CSV");
		copyButton.setToolTipText("Copy csv to clipboard");
		copyButton.addActionListener(this);

	}

	/**
	 * Columns start at index 1 (column 0 holds the copy button); scores and tooltips are read from
	 * index 0, one per name.
	 */
	public void showScores(int threshhold, ArrayList scoreNames, int[] scores,
			String[] tooltips) {
		// removeAll also drops the copy button, which is then added again at column 0.
		this.removeAll();
		names = scoreNames;
		values = scores;
		GridBagConstraints gridBagConstraints;

		gridBagConstraints = ComponentFactory.createConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE);
		this.add(copyButton, gridBagConstraints);
		int index = 1;
		for (Iterator iter = scoreNames.iterator(); iter.hasNext();) {
			String element = (String) iter.next();

			gridBagConstraints = ComponentFactory.createConstraints(index, 0, 1, 1,
					0, 1, GridBagConstraints.VERTICAL);
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			GridBagConstraints labelConstraints = ComponentFactory.createConstraints(index,
					1, 1, 1, 0, 0, GridBagConstraints.NONE);
			gridBagConstraints.anchor = GridBagConstraints.NORTH;

			ScoreBar scoreBar = new ScoreBar(threshhold, popupMenu,
					tooltips == null ? null : tooltips[index - 1]);
			scoreBar.setScore(scores[index - 1]);

			JLabel scoreLabel = ComponentFactory.createLabel(
					"<html><table width='75px'><tr><td align='center' valign='top'>"
							+ element + "</td></tr></table></html>");
			this.add(scoreBar, gridBagConstraints);
			this.add(scoreLabel, labelConstraints);
			index++;
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than the copy button, such as the popup item, is treated as a removal
		// request.
		if (e.getSource() != copyButton)
			handler.removeEntry(e.getActionCommand());
		else {
			// One row per bar; commas in names become spaces so each row keeps two fields.
			if (names == null || names.size() < 1)
				return;
			try {
				// E.g. names "A,b" and "C" with values 80 and 40 give Name,Score, then A b,80,
				// then C,40, each line ending in CR LF.
				StringBuilder sb = new StringBuilder();
				sb.append("Name,Score\r\n");
				for (int i = 0; i < names.size(); i++)
					sb.append(((String) names.get(i)).replaceAll(",", " "))
							.append(",").append(values[i]).append("\r\n");
				StringSelection selection = new StringSelection(sb.toString());
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						selection, null);
				JOptionPane.showMessageDialog(this, "Copied to clipboard");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void showSortedScores(int threshhold, ArrayList scores) {
		// Sorting a copy leaves the caller's list in its order; each element is an Object array
		// with a Date at 0, an Integer score at 1 and, when longer than 2, three tooltip parts at
		// 2 to 4.
		ArrayList sorted = new ArrayList(scores.size());
		sorted.addAll(scores);
		java.util.Collections.sort(sorted, dateComparator);
		this.removeAll();
		names = new ArrayList(sorted.size());
		values = new int[sorted.size()];
		int index = 1;
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = ComponentFactory.createConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE);
		this.add(copyButton, gridBagConstraints);
		for (Iterator iter = sorted.iterator(); iter.hasNext();) {
			Object[] element = (Object[]) iter.next();
			// The CSV names here are the Date's toString text, not the formatted label.
			names.add(String.valueOf(element[0]));
			values[index - 1] = ((Integer) element[1]).intValue();
			gridBagConstraints = ComponentFactory.createConstraints(index, 0, 1, 1,
					0, 1, GridBagConstraints.VERTICAL);
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			GridBagConstraints labelConstraints = ComponentFactory.createConstraints(index,
					1, 1, 1, 0, 0, GridBagConstraints.NONE);
			gridBagConstraints.anchor = GridBagConstraints.NORTH;

			ScoreBar scoreBar = new ScoreBar(threshhold, popupMenu, ""
					+ ((Date) element[0]).getTime());
			scoreBar.setScore(((Integer) element[1]).intValue());
			// E.g. score 80 with parts x, y and z gives the tooltip 80% x:y:z.
			if (element.length > 2)
				scoreBar.setToolTipText(element[1] + "% " + element[2] + ":"
						+ element[3] + ":" + element[4]);
			else
				scoreBar.setToolTipText("Test Name Not Available");
			JLabel scoreLabel = ComponentFactory.createLabel(
					"<html><center>"
							+ dateFormat.format((Date) element[0])
							+ "</center></html>");

			this.add(scoreBar, gridBagConstraints);
			this.add(scoreLabel, labelConstraints);
			index++;
		}
	}

	/**
	 * Shows one bar per key of the map, labelled with the key and filled
	 * with the Integer value stored under it.
	 */
	public void showRanking(int threshhold, Map rankings) {
		// Unlike the other views, this one adds no copy button, starts columns at 0 and leaves
		// names and values unchanged.
		this.removeAll();
		GridBagConstraints gridBagConstraints;
		int index = 0;
		for (Iterator iter = rankings.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();

			gridBagConstraints = ComponentFactory.createConstraints(index, 0, 1, 1,
					0, 1, GridBagConstraints.VERTICAL);
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			GridBagConstraints labelConstraints = ComponentFactory.createConstraints(index,
					1, 1, 1, 0, 0, GridBagConstraints.NONE);
			gridBagConstraints.anchor = GridBagConstraints.NORTH;

			ScoreBar scoreBar = new ScoreBar(threshhold, null, null);
			scoreBar.setScore(((Integer) rankings.get(element)).intValue());

			// Keys longer than 15 characters get an 80 pixel table width so they wrap; shorter
			// ones keep their natural width.
			JLabel scoreLabel = element.length() > 15 ? ComponentFactory
					.createLabel("<html><table width='80px'><tr><td align='center' valign='top'>"
							+ element + "</td></tr></table></html>")
					: ComponentFactory
							.createLabel("<html><table><tr><td align='center' valign='top'>"
									+ element + "</td></tr></table></html>");
			this.add(scoreBar, gridBagConstraints);
			this.add(scoreLabel, labelConstraints);
			index++;
		}
	}

	public void showStats(int threshhold, Map rightWrongs) {
		this.removeAll();
		ArrayList sortedKeys = new ArrayList();
		sortedKeys.addAll(rightWrongs.keySet());
		// Each map value is an Integer array with the right count at 0 and the wrong count at 1.
		java.util.Collections.sort(sortedKeys, new ScoreComparator(rightWrongs));
		names = sortedKeys;
		values = new int[sortedKeys.size()];
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = ComponentFactory.createConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE);
		this.add(copyButton, gridBagConstraints);
		int index = 1;
		for (Iterator iter = sortedKeys.iterator(); iter.hasNext();) {
			String element = (String) iter.next();

			gridBagConstraints = ComponentFactory.createConstraints(index, 0, 1, 1,
					0, 1, GridBagConstraints.VERTICAL);
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			GridBagConstraints labelConstraints = ComponentFactory.createConstraints(index,
					1, 1, 1, 0, 0, GridBagConstraints.NONE);
			gridBagConstraints.anchor = GridBagConstraints.NORTH;

			ScoreBar scoreBar = new ScoreBar(threshhold, null, null);
			// The bar is filled as right out of right plus wrong.
			scoreBar.setScoreOutOf(((Integer[]) rightWrongs.get(element))[0]
					.intValue(), ((Integer[]) rightWrongs.get(element))[0]
					.intValue()
					+ ((Integer[]) rightWrongs.get(element))[1].intValue());
			int percent = 0;
			try {
				// Integer division rounds down before Math.round sees it: 2 right and 1 wrong give
				// 200 / 3 = 66. With no answers the division by zero is caught and percent stays
				// 0.
				percent = Math.round(((Integer[]) rightWrongs.get(element))[0]
						.intValue()
						* 100
						/ (((Integer[]) rightWrongs.get(element))[0].intValue() + ((Integer[]) rightWrongs
								.get(element))[1].intValue()));
			} catch (Exception ex) {
			}
			values[index - 1] = percent;
			// E.g. 3 right and 1 wrong give the tooltip 75% - 3 out of 4.
			scoreBar.setToolTipText(percent + "% - "
					+ ((Integer[]) rightWrongs.get(element))[0] + " out of "
					+ (((Integer[]) rightWrongs.get(element))[0].intValue() + ((Integer[]) rightWrongs
							.get(element))[1].intValue()));

			JLabel scoreLabel = element.length() > 15 ? ComponentFactory
					.createLabel("<html><table width='80px'><tr><td align='center' valign='top'>"
							+ element + "</td></tr></table></html>")
					: ComponentFactory
							.createLabel("<html><table><tr><td align='center' valign='top'>"
									+ element + "</td></tr></table></html>");
			this.add(scoreBar, gridBagConstraints);
			this.add(scoreLabel, labelConstraints);
			index++;
		}
	}

	public static void showDemo(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("asdf");
		frame.setSize(400, 400);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ArrayList names = new ArrayList();
		names.add("05 Oct '04");
		names.add("05 Oct '04");
		names.add("05 Oct '04");
		int[] scores = { 50, 55, 60, 65 };
		String[] tips = { "1", "2", "3", "4" };
		// Three names and four scores are given, so only the first three scores and tips are
		// shown.
		ScoreReportPanel panel = new ScoreReportPanel();
		panel.showScores(50, names, scores, tips);
		JScrollPane pane = new JScrollPane(panel);
		pane.getViewport().setBackground(Color.white);
		frame.add(pane);
		frame.setVisible(true);

	}

	/**
	 * Orders by wrong count, highest first, then by percent right, ascending.
	 */
	private class ScoreComparator implements Comparator {

		Map rightWrongs;

		public ScoreComparator(Map rightWrongs) {
			this.rightWrongs = rightWrongs;
		}

		/**
		 * E.g. A with 2 wrong sorts before B with 1 wrong, since 1 - 2 is negative; with equal
		 * wrongs, 1 of 2 right (50%) sorts before 3 of 4 (75%). A key with no answers gives NaN,
		 * which Double.compare places after every number.
		 */
		public int compare(Object arg0, Object arg1) {
			Integer[] mark1, mark2;
			mark1 = (Integer[]) rightWrongs.get(arg0);
			mark2 = (Integer[]) rightWrongs.get(arg1);

			int n = mark2[1].intValue() - mark1[1].intValue();
			if (n != 0)
				return n;
			return Double.compare(mark1[0].intValue() * 100.0
					/ (mark1[0].intValue() + mark1[1].intValue()), mark2[0]
					.intValue()
					* 100.0 / (mark2[0].intValue() + mark2[1].intValue()));
		}
	}

	private class DateComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			try {
				// Sorts ascending by the Date at index 0; if either element fails the cast it is
				// treated as equal.
				return ((Date) ((Object[]) arg0)[0]).compareTo((Date) ((Object[]) arg1)[0]);
			} catch (ClassCastException ex) {
				return 0;
			}
		}
	}
}
