/*
 * Stand-in for the Swing library's link button, which no package registry serves here: a JButton
 * drawn like a hyperlink (no border, no filled background, hand cursor). Written from the calls in
 * app.dnd.view.ComponentFactory.
 */
package com.l2fprod.common.swing;

import java.awt.Cursor;

import javax.swing.JButton;

public class JLinkButton extends JButton {
	public JLinkButton() {
		this(null);
	}

	public JLinkButton(String text) {
		super(text);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
