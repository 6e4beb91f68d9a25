/*
 * Vertical cell with a 0 to 100 progress bar above a centred label, coloured by whether the value
 * reaches a threshold fixed at construction. setProgress updates both parts, and showDemo lays out
 * several cells in a row.
 */
package app.dnd.view;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ProgressCell extends Box {

	JProgressBar bar = new JProgressBar(JProgressBar.VERTICAL, 0, 100);

	JLabel label = ComponentFactory.createLabel("");

	int threshold;

	/**
	 * Shared by every cell, so changing it affects every cell coloured after the change.
	 */
	public static Color passColor = new Color(0, 93, 30);

	public ProgressCell(int threshold) {
		super(BoxLayout.Y_AXIS);
		bar.setBackground(Color.white);
		this.threshold = threshold;
		setBackground(Color.white);
		bar.setBorder(null);
		bar.setBorderPainted(false);
		bar.setStringPainted(true);
		bar.setAlignmentX(CENTER_ALIGNMENT);
		label.setAlignmentX(CENTER_ALIGNMENT);
		label.setHorizontalAlignment(JLabel.CENTER);
		add(bar);
		add(label);

	}

	public void setProgress(String time, int value) {
		bar.setValue(value);
		// Values under the threshold are red and the rest use passColor: with a threshold of 50,
		// 40 is red and 50 gets passColor.
		if (value < threshold)
			bar.setForeground(java.awt.Color.red);
		else
			bar.setForeground(passColor);
		// Text over 1000 characters is cut to its first 7 plus "..." and the whole text becomes
		// the tooltip; shorter text goes in a 100 pixel wide HTML table so it wraps, and the
		// tooltip is cleared. time must not be null.
		if(time.length()>1000)
		{
			label.setToolTipText(time);
			label.setText(time.substring(0,7)+"...");
		}
		else
		{
			label.setText("<html> <table width=100px>" + time + "</table></html>");
			label.setToolTipText(null);
		}
		
	}

	public static void showDemo(String[] args) throws Exception {
		JFrame frame = new JFrame();
		frame.setTitle("asdf");
		frame.setSize(400, 400);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Box box = new Box(BoxLayout.X_AXIS);
		final ProgressCell cell1 = new ProgressCell(50);
		cell1.setProgress("18 Jun '04", 40);
		box.add(cell1);
		ProgressCell cell2 = new ProgressCell(50);
		cell2.setProgress("18 Jun '04", 90);
		box.add(cell2);
		ProgressCell cell3 = new ProgressCell(50);
		cell3.setProgress("18 Jun '04", 45);
		box.add(cell3);
		ProgressCell cell6 = new ProgressCell(50);
		cell6.setProgress("18 Jun kasdjhf akjdhsfk asdf kjhasdf kjadhf adfjh '04", 40);
		box.add(cell6);
		ProgressCell cell4 = new ProgressCell(50);
		cell4.setProgress("18 Jun '04", 90);
		box.add(cell4);
		ProgressCell cell5 = new ProgressCell(50);
		cell5.setProgress("18 Jun '04", 45);
		box.add(cell5);
		ProgressCell cell7 = new ProgressCell(50);
		cell7.setProgress("18 Jun '04", 40);
		box.add(cell7);
		ProgressCell cell8 = new ProgressCell(50);
		cell8.setProgress("18 Jun '04", 90);
		box.add(cell8);
		ProgressCell cell9 = new ProgressCell(50);
		cell9.setProgress("18 Jun '04", 45);
		box.add(cell9);
		
		
		box.add(Box.createHorizontalGlue());

		frame.add(new JScrollPane(box));
		frame.setVisible(true);
	}

}
