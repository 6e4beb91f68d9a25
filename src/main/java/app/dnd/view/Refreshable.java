package app.dnd.view;

import java.awt.Component;

/**
 * Told by a TabbedPanel before one of its tabs is closed.
 */
public interface Refreshable {
	void removeTab(int index, Component component);
}
