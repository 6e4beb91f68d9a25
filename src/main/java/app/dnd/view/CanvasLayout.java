package app.dnd.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

import app.dnd.model.DndItem;

/**
 * Places each component at the bounds of the DndItem it was added with (the add constraint).
 * An item is never made smaller than its component's preferred size, so a width or height of 0
 * means the preferred one. Components added without an item keep the bounds they are given.
 */
public class CanvasLayout implements LayoutManager2 {
	/** Component to the DndItem it was added with. */
	final HashMap itemMap = new HashMap();

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof DndItem)
			itemMap.put(comp, constraints);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		itemMap.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component c : parent.getComponents()) {
			DndItem item = (DndItem) itemMap.get(c);
			if (item == null)
				continue;
			Dimension d = sizeOf(c, item);
			c.setBounds(in.left + item.getX(), in.top + item.getY(), d.width, d.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			DndItem item = (DndItem) itemMap.get(c);
			if (item == null)
				continue;
			Dimension d = sizeOf(c, item);
			w = Math.max(w, item.getX() + d.width);
			h = Math.max(h, item.getY() + d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	private static Dimension sizeOf(Component c, DndItem item) {
		Dimension p = c.getPreferredSize();
		return new Dimension(Math.max(item.getWidth(), p.width), Math.max(item.getHeight(), p.height));
	}
}
