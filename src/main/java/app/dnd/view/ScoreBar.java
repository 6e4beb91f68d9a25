package app.dnd.view;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;

/**
 * Vertical bar for one score: red under the pass threshold, ProgressCell.passColor otherwise.
 * The name is its first tooltip and the action command of the popup menu's items, so a menu
 * action can tell which entry it is for.
 */
public class ScoreBar extends JProgressBar {
	private final int threshold;

	public ScoreBar(int threshold, final JPopupMenu popupMenu, final String name) {
		super(JProgressBar.VERTICAL, 0, 100);
		this.threshold = threshold;
		setBackground(Color.white);
		setBorderPainted(false);
		setStringPainted(true);
		setToolTipText(name);
		if (popupMenu != null) {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					showPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					showPopup(e);
				}

				private void showPopup(MouseEvent e) {
					if (!e.isPopupTrigger())
						return;
					for (int i = 0; i < popupMenu.getComponentCount(); i++) {
						if (popupMenu.getComponent(i) instanceof JMenuItem)
							((JMenuItem) popupMenu.getComponent(i)).setActionCommand(name);
					}
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			});
		}
	}

	/**
	 * Score in percent.
	 */
	public void setScore(int score) {
		setMaximum(100);
		setValue(score);
		setString(score + "%");
		setForeground(score < threshold ? Color.red : ProgressCell.passColor);
	}

	/**
	 * Shows right out of total; the colour follows the percentage.
	 */
	public void setScoreOutOf(int right, int total) {
		setMaximum(total);
		setValue(right);
		setString(right + "/" + total);
		int percent = total == 0 ? 0 : right * 100 / total;
		setForeground(percent < threshold ? Color.red : ProgressCell.passColor);
	}
}
