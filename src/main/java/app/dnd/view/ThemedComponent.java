package app.dnd.view;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Component painted by a ThemeUi delegate, which subclasses may replace.
 */
public class ThemedComponent extends JComponent {

	public ThemedComponent() {
		setUI(new ThemeUi());
	}

	public ComponentUI getUI() {
		return ui;
	}
}
