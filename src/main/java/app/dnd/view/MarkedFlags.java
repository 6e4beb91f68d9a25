package app.dnd.view;

import java.awt.Window;

import javax.swing.JLabel;

/**
 * Empty slot in a question window's header row; no caller asks it to show anything yet.
 */
public class MarkedFlags extends JLabel {

	public MarkedFlags(Window owner) {
		super();
	}
}
