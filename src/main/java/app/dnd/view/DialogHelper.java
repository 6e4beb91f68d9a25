package app.dnd.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal dialogs around a panel. The parent gives the owning window; the dialog is centred on
 * relativeTo, or on the screen when that is null.
 */
public class DialogHelper {

	/**
	 * Shows the panel with OK and Cancel; returns true only when OK was pressed.
	 */
	public static boolean showDialog(Component parent, JComponent panel, String title, Component relativeTo) {
		return showDialog(parent, panel, title, null, relativeTo);
	}

	/**
	 * Same, with a message line above the panel when message is not null.
	 */
	public static boolean showDialog(Component parent, JComponent panel, String title, String message, Component relativeTo) {
		return show(parent, panel, title, message, relativeTo, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/**
	 * Shows a notice panel with OK and Cancel; returns whether the user accepted it.
	 */
	public static boolean confirm(Component parent, JComponent panel, String title, Component relativeTo) {
		return show(parent, panel, title, null, relativeTo, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/**
	 * Shows the panel with a single OK button.
	 */
	public static void showPanelDialog(Component parent, JComponent panel, String title, String message, Component relativeTo) {
		show(parent, panel, title, message, relativeTo, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Shows the text read-only in a scrollable area.
	 */
	public static void showTextDialog(Component parent, String text, String title, Component relativeTo) {
		JTextArea area = ComponentFactory.newTextArea();
		area.setEditable(false);
		area.setText(text);
		area.setCaretPosition(0);
		JScrollPane scroll = ComponentFactory.newScrollPane(area);
		scroll.setPreferredSize(new Dimension(ComponentFactory.scaled(500), ComponentFactory.scaled(400)));
		showPanelDialog(parent, scroll, title, null, relativeTo);
	}

	/**
	 * The component itself when it is a window, else the window it sits in (null if none).
	 */
	public static Window windowOf(Component c) {
		if (c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Returns the option chosen, or JOptionPane.CLOSED_OPTION when the dialog was closed.
	 */
	private static int show(Component parent, JComponent panel, String title, String message,
			Component relativeTo, int optionType, int messageType) {
		Object content = message == null ? (Object) panel : new Object[] { message, panel };
		JOptionPane pane = new JOptionPane(content, messageType, optionType);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setResizable(true);
		dialog.setLocationRelativeTo(relativeTo);
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		if (value instanceof Integer)
			return ((Integer) value).intValue();
		return JOptionPane.CLOSED_OPTION;
	}
}
