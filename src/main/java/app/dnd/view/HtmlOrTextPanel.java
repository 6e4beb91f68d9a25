/*
 * Panel that shows content either as rendered HTML in a read-only editor pane or as plain text in
 * a read-only text area, switching between them with a CardLayout. setContent picks the card and
 * clears the other one. The mouse listener, tooltip and colour setters are passed on to both
 * children, so the panel behaves the same whichever card is visible.
 */
package app.dnd.view;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import app.common.AppConfig;

public class HtmlOrTextPanel extends JPanel {
	JEditorPane editor = ComponentFactory.createEditorPane();
	JTextArea textArea = ComponentFactory.newTextArea();
	CardLayout cards = new CardLayout();

	/**
	 * Optional table stored on the editor's document under the imageCache property before each
	 * HTML text is set; null leaves the document untouched.
	 */
	private Hashtable imageCache;

	public HtmlOrTextPanel() {
		super();
		editor.setContentType("text/html");
		editor.setEditable(false);
		textArea.setEditable(false);
		setLayout(cards);
		// The editor is added first and the text area last, so cards.first shows HTML and
		// cards.last shows plain text.
		add(editor, "a");
		add(textArea, "b");
		editor.setText("");
		textArea.setText("");
		cards.first(this);
	}

	/**
	 * Non-HTML content goes through AppConfig.processStatement, which returns a pair: element 0 tells
	 * whether conversion succeeded, element 1 holds the HTML. If it failed, the raw text goes to
	 * the text area.
	 */
	public void setContent(String bankId, boolean isHtml, String content) {
		if (isHtml) {
			textArea.setText("");
			if (imageCache != null)
				editor.getDocument().putProperty("imageCache", imageCache);
			editor.setText(content);
			cards.first(this);
		} else {
			Object[] converted = AppConfig.processStatement(bankId,
					content);
			if (Boolean.TRUE.equals(converted[0])) {
				textArea.setText("");
				if (imageCache != null)
					editor.getDocument().putProperty("imageCache", imageCache);
				editor.setText((String) converted[1]);
				cards.first(this);
			} else {
				editor.setText("");
				textArea.setText(content);
				cards.last(this);
			}
		}
	}

	public static void showDemo(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(300, 399);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final HtmlOrTextPanel panel = new HtmlOrTextPanel();
		frame.getContentPane().add(panel);
		frame.setVisible(true);
		// Every two seconds the same string is set, randomly as HTML or as plain text with a null
		// bank id; exceptions are ignored and the loop never ends.
		new Thread() {
			public void run() {
				while (true) {
					try {
						sleep(2000);
						panel
								.setContent(
										null,
										Math.random() > .5,
										"this is plain or html text\r\nanother line<br>another line aksdhf askdh fkajdhf askdujfhak sdfak sdfakdhf akdsjhf aksdfhakds faskdjh fkadjshf aksdjhfaks djfhkadj hfakdas f.");
					} catch (Exception ex) {
					}
				}
			}
		}.start();

	}

	/**
	 * Listeners are registered on both children rather than on the panel itself.
	 */
	public void addMouseListener(MouseListener l) {
		editor.addMouseListener(l);
		textArea.addMouseListener(l);
	}

	public void setToolTipText(String tip) {
		super.setToolTipText(tip);
		editor.setToolTipText(tip);
		textArea.setToolTipText(tip);
	}

	public void removeMouseListener(MouseListener l) {
		editor.removeMouseListener(l);
		textArea.removeMouseListener(l);
	}

	public Hashtable getImageCache() {
		return imageCache;
	}

	public void setImageCache(Hashtable imageCache) {
		this.imageCache = imageCache;
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		// The null check is needed because the superclass constructor can call this override
		// before the child fields are assigned.
		if (textArea != null)
			textArea.setBackground(c);
		if (editor != null)
			editor.setBackground(c);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (textArea != null)
			textArea.setForeground(c);
		if (editor != null)
			editor.setForeground(c);
	}

}
