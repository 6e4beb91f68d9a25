package app.dnd.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import app.dnd.model.DndItem;
import app.dnd.model.QuestionSet;

/**
 * Shows a drag-and-drop question: the background image and the items at their bounds. Movable
 * items are dragged with the mouse onto targets; a reusable item stays where it is and can fill
 * several targets, any other item is used up until its target is cleared. Clicking a filled
 * target clears it. The answers map each filled target's name to the name of the item in it.
 */
public class DndPanel extends JPanel {
	private static final Color movableColor = new Color(255, 255, 204);

	private ImageIcon background;
	private final HashMap<String, ItemLabel> movables = new HashMap<String, ItemLabel>();
	private final HashMap<String, ItemLabel> targets = new HashMap<String, ItemLabel>();
	private final ArrayList<JTextField> textFields = new ArrayList<JTextField>();
	private final ArrayList<DndItem> textItems = new ArrayList<DndItem>();
	/** Target name to the name of the movable item dropped on it. */
	private final HashMap<String, String> answers = new HashMap<String, String>();

	public DndPanel(QuestionSet question) {
		this(question.getWidth(), question.getHeight(), question.getImagedata(), question.getComponents());
	}

	/**
	 * The panel gets the given size, enlarged where an item would not fit.
	 */
	public DndPanel(int width, int height, byte[] imageData, ArrayList items) {
		CanvasLayout layout = new CanvasLayout();
		setLayout(layout);
		setBackground(Color.white);
		if (imageData != null && imageData.length > 0)
			background = new ImageIcon(imageData);
		DragHandler dragHandler = new DragHandler();
		if (items != null) {
			for (Object o : items) {
				DndItem item = (DndItem) o;
				String text = item.getText() == null ? "" : item.getText();
				if (DndItem.TEXTFIELD.equals(item.getType())) {
					JTextField field = new JTextField(text);
					textFields.add(field);
					textItems.add(item);
					add(field, item);
				} else if (DndItem.MOVABLE.equals(item.getType()) || item.isMovable()) {
					ItemLabel label = new ItemLabel(item);
					label.setOpaque(true);
					label.setBackground(movableColor);
					label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
							BorderFactory.createEmptyBorder(2, 4, 2, 4)));
					label.addMouseListener(dragHandler);
					label.addMouseMotionListener(dragHandler);
					movables.put(item.getName(), label);
					add(label, item);
				} else if (DndItem.TARGET.equals(item.getType()) || item.isTarget()) {
					final ItemLabel label = new ItemLabel(item);
					label.setOpaque(true);
					label.setBackground(Color.white);
					label.setHorizontalAlignment(JLabel.CENTER);
					label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createDashedBorder(Color.darkGray),
							BorderFactory.createEmptyBorder(2, 4, 2, 4)));
					label.setToolTipText("Drop an item here; click to clear it");
					label.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							clearTarget(label.item.getName());
						}
					});
					targets.put(item.getName(), label);
					showEmpty(label);
					add(label, item);
				} else {
					add(new ItemLabel(item), item);
				}
			}
		}
		Dimension pref = layout.preferredLayoutSize(this);
		Dimension size = new Dimension(Math.max(width, pref.width), Math.max(height, pref.height));
		setPreferredSize(size);
		setSize(size);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (background != null)
			background.paintIcon(this, g, 0, 0);
	}

	/**
	 * A copy: later changes to the panel do not show in it.
	 */
	public HashMap<String, String> getAnswers() {
		return new HashMap<String, String>(answers);
	}

	/**
	 * Clears the panel, then fills each target named in the map with the item named for it. A
	 * String[] value (several accepted items) places its first item.
	 */
	public void setAnswers(HashMap newAnswers) {
		reset();
		if (newAnswers == null)
			return;
		for (Object o : newAnswers.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			Object v = e.getValue();
			if (v instanceof String[])
				v = ((String[]) v).length > 0 ? ((String[]) v)[0] : null;
			if (v != null)
				place("" + e.getKey(), "" + v);
		}
	}

	public HashMap<String, String> getValues() {
		return getAnswers();
	}

	public void setValues(HashMap values) {
		setAnswers(values);
	}

	/**
	 * Empties every target, brings back every item and restores the text fields.
	 */
	public void reset() {
		answers.clear();
		for (ItemLabel t : targets.values())
			showEmpty(t);
		for (ItemLabel m : movables.values())
			m.setVisible(true);
		for (int i = 0; i < textFields.size(); i++) {
			String text = textItems.get(i).getText();
			textFields.get(i).setText(text == null ? "" : text);
		}
		repaint();
	}

	/**
	 * Puts the item in the target. An item that is not reusable leaves the target it was in and
	 * is hidden; an item the target held before comes back.
	 */
	private void place(String targetName, String itemName) {
		ItemLabel target = targets.get(targetName);
		ItemLabel item = movables.get(itemName);
		if (target == null || item == null)
			return;
		clearTarget(targetName);
		if (!item.item.isReusable()) {
			for (ItemLabel t : targets.values()) {
				if (itemName.equals(answers.get(t.item.getName())))
					clearTarget(t.item.getName());
			}
			item.setVisible(false);
		}
		answers.put(targetName, itemName);
		target.setForeground(Color.black);
		target.setText(item.getText());
		repaint();
	}

	private void clearTarget(String targetName) {
		String itemName = answers.remove(targetName);
		if (itemName == null)
			return;
		showEmpty(targets.get(targetName));
		ItemLabel item = movables.get(itemName);
		if (item != null)
			item.setVisible(true);
		repaint();
	}

	private void showEmpty(ItemLabel target) {
		target.setForeground(Color.gray);
		target.setText(target.item.getText() == null ? "" : target.item.getText());
	}

	private ItemLabel targetAt(Point p) {
		for (ItemLabel t : targets.values()) {
			if (t.getBounds().contains(p))
				return t;
		}
		return null;
	}

	/**
	 * A label showing an item's text.
	 */
	private static class ItemLabel extends JLabel {
		final DndItem item;

		ItemLabel(DndItem item) {
			super(item.getText() == null ? "" : item.getText());
			this.item = item;
		}
	}

	/**
	 * Drags a copy of the pressed item; on release the item goes to the target under the mouse.
	 */
	private class DragHandler extends MouseAdapter {
		private JLabel ghost;
		private Point offset;

		public void mousePressed(MouseEvent e) {
			if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e))
				return;
			ItemLabel source = (ItemLabel) e.getComponent();
			ghost = new JLabel(source.getText());
			ghost.setOpaque(true);
			ghost.setBackground(source.getBackground());
			ghost.setBorder(source.getBorder());
			ghost.setFont(source.getFont());
			ghost.setBounds(source.getBounds());
			offset = e.getPoint();
			add(ghost);
			setComponentZOrder(ghost, 0);
			repaint();
		}

		public void mouseDragged(MouseEvent e) {
			if (ghost == null)
				return;
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), DndPanel.this);
			ghost.setLocation(p.x - offset.x, p.y - offset.y);
			repaint();
		}

		public void mouseReleased(MouseEvent e) {
			if (ghost == null)
				return;
			remove(ghost);
			ghost = null;
			repaint();
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), DndPanel.this);
			ItemLabel target = targetAt(p);
			if (target != null)
				place(target.item.getName(), ((ItemLabel) e.getComponent()).item.getName());
		}
	}
}
