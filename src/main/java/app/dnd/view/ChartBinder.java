package app.dnd.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * A "Print" link for a view, and the Ctrl+P key for the components it is bound to. It prints its
 * target with ComponentPrinter; without a target it prints the content of its owner window, or
 * of the window it sits in.
 */
public class ChartBinder extends JPanel implements ActionListener {
	private final Component target;
	private Window owner;

	public ChartBinder(Component target) {
		super(new FlowLayout(FlowLayout.CENTER, 0, 0));
		this.target = target;
		setOpaque(false);
		JButton printButton = ComponentFactory.newLinkButton("Print");
		printButton.setToolTipText("Print (Ctrl+P)");
		printButton.addActionListener(this);
		add(printButton);
	}

	/**
	 * Ctrl+P anywhere in the component's window prints the target.
	 */
	public void bind(JComponent component) {
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl P"), "print");
		component.getActionMap().put("print", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});
	}

	public void setOwner(Window owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		print();
	}

	private void print() {
		Component c = target;
		if (c == null) {
			Window w = owner != null ? owner : DialogHelper.windowOf(this);
			if (w instanceof RootPaneContainer)
				c = ((RootPaneContainer) w).getContentPane();
		}
		if (c != null)
			ComponentPrinter.printComponent(c);
	}
}
