/*
 * Fixed-size frame that shows one DndPanel in the centre above a row with OK and RESET buttons.
 * Values are read and restored through the current panel, and setPanel or setQuestions swap that
 * panel. RESET is handled here by resetting the panel, while OK is only forwarded to the listener
 * given at construction. showDemo builds two panels from a sample item list and swaps between
 * them.
 */
package app.dnd.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.dnd.model.DndItem;
import app.dnd.model.QuestionSet;

public class DndFrame extends JFrame implements ActionListener {
	/**
	 * Current panel; until setPanel is called it is null, so getValues returns null and setValues
	 * does nothing.
	 */
	DndPanel panel;
	Container contentPane;
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton("OK");
	JButton resetButton = new JButton("RESET");
	ActionListener okListener;

	public DndFrame(String title, ActionListener okListener) {
		super(title);
		this.okListener = okListener;
		this.contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(resetButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setBackground(Color.white);
		this.setResizable(false);
		okButton.addActionListener(this);
		okButton.setActionCommand("DNDVIEW_OK");
		// The reset button gets no explicit action command, so Swing uses its text, which is the
		// RESET string that actionPerformed matches.
		resetButton.addActionListener(this);
	}

	public HashMap getValues() {
		if (panel != null)
			return panel.getValues();
		return null;
	}

	public void setValues(java.util.HashMap values) {
		if (panel != null)
			panel.setValues(values);
	}

	public void setPanel(DndPanel panel) {
		// Removing the previous panel first leaves only one panel in the container.
		if (this.panel != null) {
			contentPane.remove(this.panel);
			validate();
		}
		this.panel = panel;
		contentPane.add(this.panel, BorderLayout.CENTER);
		// The frame size comes from the panel's current size plus 6 by 61, e.g. a 757 by 250 panel
		// gives a 763 by 311 frame; a panel that has not been sized yet gives a 6 by 61 frame.
		setSize((int) panel.getSize().getWidth() + 6, (int) panel.getSize()
				.getHeight() + 61);
		validate();
	}

	public void setQuestions(QuestionSet questionSet) {
		setPanel(new DndPanel(questionSet));
	}

	/**
	 * OK ("DNDVIEW_OK") is passed on to the listener given to the constructor; reset needs a panel
	 * to have been set.
	 */
	public void actionPerformed(ActionEvent evt) {
		String actionCommand = evt.getActionCommand();
		if ("DNDVIEW_OK".equals(actionCommand)) {
			if (okListener != null)
				okListener.actionPerformed(evt);
		} else if ("RESET".equals(actionCommand)) {
			panel.reset();
		}
	}

	/**
	 * Demo that switches between two panels built from the same item list: OK shows panel1 and
	 * restores its values on the event thread after a 5 second wait on a background thread, RESET
	 * shows panel2.
	 */
	public static void showDemo(String[] args) throws Exception {

		// No OK listener is given, so the frame's own handler ignores OK; the listener added at
		// the end handles both buttons, and RESET also resets the current panel through the
		// frame's own handler.
		final DndFrame frame = new DndFrame("Dnd Questions", null);
		ArrayList items = new ArrayList();
		items.add(new DndItem("A", "AAA", "LABEL", 0, 0, 10, 10, false, false,
				false));
		items.add(new DndItem("NonRes", "Non Reusable", "MOVABLE", 0, 0, 100,
				10, true, false, false));
		items.add(new DndItem("C", "", "TEXTFIELD", 15, 10, 10, 50, false,
				false, false));
		items.add(new DndItem("RES", "Reusable", "MOVABLE", 0, 0, 200, 50,
				true, false, true));
		items.add(new DndItem("E", "TargetE", "TARGET", 20, 1, 10, 150, false,
				true, false));
		items.add(new DndItem("F", "TargetF", "TARGET", 20, 1, 100, 150, false,
				true, false));
		// Both panels share the same item list and differ only in width.
		final DndPanel panel1 = new DndPanel(757, 250, null, items);
		final DndPanel panel2 = new DndPanel(500, 250, null, items);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setPanel(panel1);
		frame.setVisible(true);
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if ("DNDVIEW_OK".equals(evt.getActionCommand())) {
					System.out
							.println("BEFORE displaying dp : DP : " + panel1.getValues() + " DP2 : "
									+ panel2.getValues());
					// The values are captured before setPanel re-adds panel1, then written back
					// after the wait.
					final java.util.HashMap map = panel1.getValues();
					frame.setPanel(panel1);
					System.out
							.println("AFTER displaying dp DP : " + panel1.getValues()
									+ " DP2 : " + panel2.getValues());
					new Thread() {
						public void run() {
							try {
								sleep(5000);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										panel1.setValues(map);
										System.out.println("AFTER setting dp DP : "
												+ panel1.getValues() + " DP2 : " + panel2.getValues());
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					System.out
							.println("BEFORE displaying dp2 : DP : " + panel1.getValues() + " DP2 : "
									+ panel2.getValues());
					frame.setPanel(panel2);
					System.out
							.println("AFTER displaying dp2 DP : " + panel1.getValues()
									+ " DP2 : " + panel2.getValues());
				}
			}
		};
		frame.okButton.addActionListener(l);
		frame.resetButton.addActionListener(l);

	}

}
