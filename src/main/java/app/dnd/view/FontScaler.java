package app.dnd.view;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Enlarges the look-and-feel default fonts by a number of points.
 */
public class FontScaler {
	/**
	 * Points added to the default font sizes; ComponentFactory adds it to its own fonts.
	 */
	public static int fontSizeOffset = 0;

	/**
	 * Every font in the current look-and-feel defaults grows by increment points. Call it once,
	 * after the look and feel is set.
	 */
	public static void apply(int increment) {
		fontSizeOffset = increment;
		UIDefaults defaults = UIManager.getDefaults();
		for (Object key : new ArrayList<Object>(UIManager.getLookAndFeelDefaults().keySet())) {
			Object value = defaults.get(key);
			if (value instanceof Font) {
				Font font = (Font) value;
				defaults.put(key, new FontUIResource(font.deriveFont((float) (font.getSize() + increment))));
			}
		}
	}
}
