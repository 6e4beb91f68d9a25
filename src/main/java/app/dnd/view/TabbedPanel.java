/*
 * Tabbed pane that gives each inserted tab a header with a live title label and a close button. At
 * click time the button looks up its header's current index. This way it closes its own tab even
 * after tabs before it were added or removed.
 */
package app.dnd.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose tabs carry a close button. Closing a tab first tells the Refreshable, then
 * removes the tab.
 */
public class TabbedPanel extends JTabbedPane {
	private Refreshable refreshable;

	public void setRefreshable(Refreshable refreshable) {
		this.refreshable = refreshable;
	}

	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		// JTabbedPane's addTab methods go through insertTab, so every tab gets a header here.
		setTabComponentAt(index, new TabHeader());
	}

	public void closeTab(int index) {
		// The component is read before remove, so the Refreshable is told the index and component
		// the tab still has.
		Component c = getComponentAt(index);
		if (refreshable != null)
			refreshable.removeTab(index, c);
		remove(index);
	}

	/**
	 * The title label reads the current tab title, so setTitleAt still works.
	 */
	private class TabHeader extends JPanel implements ActionListener {
		TabHeader() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			add(new JLabel() {
				public String getText() {
					int i = indexOfTabComponent(TabHeader.this);
					// Gives -1 before the header is installed or after its tab is gone. The two
					// trailing spaces separate the title from the close button.
					return i == -1 ? "" : getTitleAt(i) + "  ";
				}
			});
			JButton close = new JButton("x");
			close.setMargin(new Insets(0, 2, 0, 2));
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			close.setFocusable(false);
			close.setToolTipText("Close this tab");
			close.addActionListener(this);
			add(close);
		}

		public void actionPerformed(ActionEvent e) {
			int i = indexOfTabComponent(this);
			// Ignores a click that arrives after the tab has already been removed.
			if (i != -1)
				closeTab(i);
		}
	}
}
