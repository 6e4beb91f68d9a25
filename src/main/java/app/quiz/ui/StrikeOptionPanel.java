/*
 * Builds one option entry from three SwitchPanels: check box or radio button, html or plain option
 * text, and, below them, html or plain exhibit text. setOption decides which side of each switch
 * shows, sets colours and enabled state, and fills the exhibit only when the option is disabled.
 * applyText strikes the option text either by wrapping html in strike tags or by swapping to a
 * strikethrough font. The plain and strike fonts are static, derived once from the first plain
 * text component passed in, and shared by every panel.
 */
package app.quiz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import app.dnd.view.ComponentFactory;
import app.dnd.view.ViewController;

/**
 * Shows one option: a check box or radio button beside the option text, which can be shown
 * struck through, and a second text below it that is only visible while the option is disabled.
 * Plain and html text are shown in different components.
 * <p>The button group for the radio buttons has to be supplied by the caller.
 *
 */
public class StrikeOptionPanel extends Box {
	
	ViewController controller;
	ButtonGroup group;
	
	JCheckBox enabledBox = ComponentFactory.createCheckBox("");
	JRadioButton radioButton = ComponentFactory.newEmptyRadioButton();
	JEditorPane exhibitHtml = new JEditorPane(), explanationHtml = new JEditorPane();
	JTextArea exhibitText = new JTextArea(), explanationText = new JTextArea();
	SwitchPanel checkSwitch, explanationSwitch, exhibitSwitch;
	/**
	 * strikeOn records whether the last applyText call struck the text.
	 */
	volatile boolean strikeOn = false, selectedFlag = false;
	JPanel rowPanel = new JPanel();
	
	/**
	 * These colours are static, so a change affects every panel on its next setOption call.
	 */
	public static Color strikeColor = Color.green;
	public static volatile Color enabledColor = Color.white, disabledColor = Color.white;
	private static Font plainFont, strikeFont;
	
	public StrikeOptionPanel(ViewController ctlr, ButtonGroup grp) {
		super(BoxLayout.Y_AXIS);
		this.setBorder(BorderFactory.createLineBorder(Color.blue, 1));
		group = grp;
		controller = ctlr;
		// The caller's group is shared across panels, so selecting one panel's radio button
		// deselects the others; grp must not be null.
		grp.add(radioButton);
		controller.register(enabledBox);
		checkSwitch = new SwitchPanel(enabledBox, radioButton);
		explanationHtml.setContentType("text/html");
		explanationSwitch = new SwitchPanel(explanationHtml, explanationText);
		exhibitHtml.setContentType("text/html");
		explanationHtml.setEditable(false);
		exhibitHtml.setEditable(false);
		explanationText.setEditable(false);
		exhibitText.setEditable(false);
		exhibitSwitch = new SwitchPanel(exhibitHtml, exhibitText);
		rowPanel.setLayout(new BorderLayout());
		rowPanel.add(checkSwitch, BorderLayout.WEST);
		rowPanel.add(explanationSwitch, BorderLayout.CENTER);
		add(rowPanel);
		add(exhibitSwitch);
	}
	
	/**
	 * selected chooses which control is visible, check box or radio button, not whether it is
	 * checked.
	 */
	public void setOption(boolean disabled, boolean correctOption, boolean selected, 
			String explanationText, boolean htmlStatement, 
			boolean struck, boolean showExhibit, 
			String exhibitText, boolean htmlExhibit) {
		if (disabled) {
			enabledBox.setEnabled(false);
			radioButton.setEnabled(false);
			// A disabled option takes strikeColor only when showExhibit is true; otherwise its
			// background keeps whatever an earlier call set.
			if (showExhibit) {
				rowPanel.setBackground(strikeColor);
				this.explanationHtml.setBackground(strikeColor);
				this.explanationText.setBackground(strikeColor);
			}
		} else {
			enabledBox.setEnabled(true);
			radioButton.setEnabled(true);
			rowPanel.setBackground(Color.white);
			this.explanationHtml.setBackground(this.enabledColor);
			this.explanationText.setBackground(this.enabledColor);
		}
		if (selected) {
			checkSwitch.select(0);
		} else {
			checkSwitch.select(1);
		}
		if (htmlStatement) {
			explanationSwitch.select(0);
		} else {
			explanationSwitch.select(1);
		}
		// struck, not disabled, decides whether the text is struck through.
		applyText(explanationSwitch.getSelected(), struck, explanationText, htmlStatement);
		if (disabled) {
			exhibitSwitch.select(htmlExhibit? 0: 1);
			if (htmlExhibit) {
				// The unused view is cleared so a later switch cannot show stale exhibit text.
				this.exhibitText.setText(null);
				this.exhibitHtml.setText(exhibitText);
			} else {
				this.exhibitText.setText(exhibitText);
				this.exhibitHtml.setText(null);
			}
			this.exhibitSwitch.setVisible(true);
		} else {
			// An enabled option clears and hides the exhibit, so nothing from an earlier disabled
			// state remains.
			this.exhibitText.setText(null);
			this.exhibitHtml.setText(null);
			this.exhibitSwitch.setVisible(false);
		}
	}
	
	private void applyText(JComponent comp, boolean strike, String txt, boolean html) {
		if (html) {
			if (strike) {
				// Example: txt "a<b>b</b>" becomes "<s><del>a<b>b</b></del></s>", struck through
				// in the html view.
				strikeOn = true;
				((JEditorPane) comp).setContentType("text/html");
				((JEditorPane) comp).setText("<s><del>" + txt + "</del></s>");
			} else {
				strikeOn = false;
				((JEditorPane) comp).setContentType("text/html");
				((JEditorPane) comp).setText(txt);
			}
		} else {
			if (strike) {
				strikeOn = true;
				// The fonts are derived only once, from the first plain component seen, so later
				// panels reuse that font even if theirs differed.
				if (plainFont == null) {
					plainFont = comp.getFont();
					HashMap m = new HashMap();
					m.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
					strikeFont = plainFont.deriveFont(m);
				}
				comp.setFont(strikeFont);
				((JTextComponent) comp).setText(txt);
			} else {
				strikeOn = false;
				if (plainFont == null) {
					plainFont = comp.getFont();
					HashMap m = new HashMap();
					m.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
					strikeFont = plainFont.deriveFont(m);
				}
				// The plain font is set explicitly because the same component may have been struck
				// by an earlier call.
				comp.setFont(plainFont);
				((JTextComponent) comp).setText(txt);
			}
		}
	}

	/**
	 * This class handles swapping one component for another based on the selected
	 * index.
	 */
	public static class SwitchPanel extends JPanel {
		
		JComponent first, second;
		private int active = 0;
		
		public SwitchPanel(JComponent f, JComponent s) {
			this.setBackground(Color.white);
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// BoxLayout ignores these BorderLayout constraints; it stacks first above second in
			// the order they are added.
			this.add(f, BorderLayout.NORTH);
			this.add(s, BorderLayout.SOUTH);
			this.first = f;
			this.second = s;
			// A new switch shows its first component until select is called.
			select(0);
		}
		
		public void select(int index) {
			active = index;
			// Any index other than 0 shows the second component; select(5) acts like select(1),
			// though getActive then returns 5.
			if (active == 0) {
				first.setVisible(true);
				second.setVisible(false);
			} else {
				first.setVisible(false);
				second.setVisible(true);
			}
		}
		
		public int getActive() {
			return active;
		}
		
		public JComponent getSelected() {
			return (active == 0)? first: second;
		}
	}
	
	// just for testing
	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setSize(500, 300);
		ButtonGroup b = new ButtonGroup();
		ViewController vc = new ViewController();
		vc.setMode(2);
		StrikeOptionPanel p1 = new StrikeOptionPanel(vc, b);
		StrikeOptionPanel p2 = new StrikeOptionPanel(vc, b);
		StrikeOptionPanel p3 = new StrikeOptionPanel(vc, b);
		StrikeOptionPanel p4 = new StrikeOptionPanel(vc, b);
		StrikeOptionPanel p5 = new StrikeOptionPanel(vc, b);
		Box tempBox = new Box(BoxLayout.Y_AXIS);
		tempBox.add(p1);
		tempBox.add(p2);
		tempBox.add(p3);
		tempBox.add(p4);
		tempBox.add(p5);
		// p1 is disabled plain text, p2 disabled html and p3 enabled html; p4 and p5 are never set
		// and show their defaults.
		p1.setOption(true, true, true, "this is a sample problemt stmt", false, true, true, "This is same explanation", false);
		p2.setOption(true, true, true, "this is <b>a sample html problemt</b> stmt", true, true, true, "This is <b>same html</b> explanation", true);
		p3.setOption(false, false, false, "this is <b>a sample html problemt</b> stmt", true, false, false, "This is <b>same html</b> explanation", true);
		f.getContentPane().add(tempBox);
		f.setVisible(true);
	}
}
