package app.dnd.view;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Look of a ThemedComponent: an opaque component is filled with its background colour.
 */
public class ThemeUi extends ComponentUI {

	public void installUI(JComponent c) {
		c.setOpaque(true);
	}
}
