/*
 * Text field that accepts only digit insertions and widens its preferred size as the text outgrows
 * its columns. The document rejects an insertion whole if any character is not a digit. A listener
 * revalidates after each insert or remove, so the layout asks getPreferredSize again.
 */
package app.dnd.view;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes digits only and widens when its text is longer than its columns.
 */
public class NumberField extends JTextField {

	public NumberField() {
		this(0);
	}

	public NumberField(int columns) {
		// A null text argument leaves the digits-only document empty.
		super(new DigitsDocument(), null, columns);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				revalidate();
			}

			public void removeUpdate(DocumentEvent e) {
				revalidate();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Each character beyond the column count adds one column width: 8 characters in 5 columns
		// add 3 widths. With 0 columns the default size is kept.
		int extra = getText().length() - getColumns();
		if (getColumns() > 0 && extra > 0)
			d.width += extra * getColumnWidth();
		return d;
	}

	/**
	 * Drops any inserted text that is not all digits.
	 */
	private static class DigitsDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// A paste such as "12a" is dropped entirely, including its digits.
			if (str == null)
				return;
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isDigit(str.charAt(i)))
					return;
			}
			super.insertString(offs, str, a);
		}
	}
}
