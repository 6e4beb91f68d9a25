package app.dnd.view;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

/**
 * Limits how many of its registered check boxes may be ticked at once. The mode is that limit;
 * 0 (the default) allows any number.
 */
public class ViewController implements ItemListener {
	private final ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
	private int mode;

	public void register(JCheckBox box) {
		boxes.add(box);
		box.addItemListener(this);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * A tick that goes beyond the limit is taken back.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED || mode <= 0)
			return;
		int selected = 0;
		for (JCheckBox box : boxes) {
			if (box.isSelected())
				selected++;
		}
		if (selected > mode)
			((JCheckBox) e.getItemSelectable()).setSelected(false);
	}
}
