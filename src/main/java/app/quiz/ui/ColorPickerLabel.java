/*
 * Shows an icon label that lets the user change a Palette's colors. A right click opens a color
 * chooser for the foreground, and any other click opens one for the background. The chosen color
 * is stored in Palette's static foreground or background field, and then the panel's matching
 * apply method runs.
 */
package app.quiz.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import app.dnd.view.ComponentFactory;

public class ColorPickerLabel extends JLabel implements MouseListener {
	
	Palette panel;
	Icon icon;
	Point pressPoint;
	Dimension preferredSize;
	
	public ColorPickerLabel(Palette panel) {
		icon = ComponentFactory.loadIconDefault("colorpicker.png");
		this.panel = panel;
		setIcon(icon);		
		setToolTipText("<html>Click to change background color.<br>Right click to change foreground color.<br>Run with -Dbgcolor= and -Dtextcolor to change permanently.</html>");
		addMouseListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Without a panel there is no dialog parent and no target, so clicks do nothing.
		if(panel==null) return;
		if(SwingUtilities.isRightMouseButton(e)) {
			Color c = JColorChooser.showDialog(panel, "Choose foreground color", Color.WHITE);
			// A cancelled chooser returns null and leaves the current color unchanged.
			if(c!=null) {
				Palette.foreground = c;
				panel.applyForegroundColor();
			}
		} else {
			Color c = JColorChooser.showDialog(panel, "Choose background color", Color.BLACK);
			if(c!=null) {
				Palette.background = c;
				panel.applyBackgroundColor();
			}
		}		
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

}
