package app.dnd.view;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A one-pixel horizontal line in the foreground colour, as wide as its container lets it be.
 */
public class SeparatorLine extends JComponent {

	public Dimension getPreferredSize() {
		return new Dimension(1, 1);
	}

	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, 1);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getForeground());
		g.drawLine(0, 0, getWidth(), 0);
	}
}
