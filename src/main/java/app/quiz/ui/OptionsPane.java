/*
 * Renders the options of a multi-select or multi-choice question as HTML in a read-only editor
 * pane. renderWithPairs and renderWithFlags both reduce their inputs to select and strike arrays
 * and call renderQuestion, which reorders the options, writes a summary of the answer and the
 * number of options to select, then calls renderOption per option and sets the pane's text. Each
 * option gets a disabled checkbox or radio button that Swing's HTML kit builds from an object tag
 * naming one of the two nested classes; correct options get a green background, struck ones are
 * crossed out and short comments follow in blue. The static bodyStart and colour strings are
 * shared by every instance and are rebuilt by refreshForeground and refreshBackground, taking
 * effect on the next render.
 */
package app.quiz.ui;

import app.quiz.model.Question;
import app.quiz.model.MultiChoicePart;
import app.quiz.model.MultiSelectPart;
import app.quiz.model.OptionedPart;
import app.quiz.model.Option;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuestionEntry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

import app.dnd.view.HtmlUtil;

/**
 * Renders the options of a question as HTML.
 */

public class OptionsPane extends JEditorPane {
	
	/**
	 * Class names written into the object tags' classid so the HTML kit instantiates the nested
	 * option classes.
	 */
	private static String radioClassName;
	private static String checkClassName;
	private static String checkMethodName;
	private static String radioMethodName;
	
	static {
		// Instances are created once here only to read their runtime class details.
		RadioOption radio = new RadioOption();
		radioClassName = radio.getClass().getName();
		radioMethodName = radio.getClass().getDeclaredMethods()[0].getName();
		CheckBoxOption check = new CheckBoxOption();
		checkMethodName = check.getClass().getDeclaredMethods()[0].getName();
		checkClassName = check.getClass().getName();
	}
	
	/**
	 * Empty, so renderWithFlags strikes through no option: renderQuestion replaces struckFlags
	 * whose length is not the option count by all-false flags.
	 */
	boolean[] defaultFlags = new boolean[0];
	/**
	 * Reads the pane's font size as the instance is initialised, after the superclass constructor
	 * has set a font; the gt, rt, bt and gbg classes give green, red and blue text and the green
	 * background for correct options.
	 */
	String headerHtml = "<html>\n"
		+"<head>\n"
		  +"<style>\n"
		    +"body {\n"
		     +"  font-size: "+this.getFont().getSize()+";\n"
		     +"   font-family: Verdana, Geneva, sans-serif;\n"
		     +"}\n" 
		     +".gt{"
		     	+"color: green;}\n"
		     +".rt{"
		     	+"color: red;}\n"
		     +".bt{"
		     	+"color: blue;}\n"
		     +".gbg{"
		     	+"background-color: #29ff62;}\n"
		  +"</style>\n"
		 +"</head>\n";
    /**
     * Inline styles spliced into a pre tag, which carries its own background and strike-through.
     */
    String correctStyle = "style='background-color:#29ff62;'";
    String correctStrikeStyle = "style='background-color:#29ff62; text-decoration: line-through;'";
    String strikeStyle = "style='text-decoration: line-through;'";
	public static volatile String linkColor = "0000AA";
	/**
	 * Static, so a colour change made by one pane alters the body tag of every pane's next render.
	 */
	static volatile String bodyStart = "<body>\n\n<table width='100%'>";
	String bodyEnd = "</table>\n\n</body>\n</html>";
	// Metric used to set the size of JCheckBox buttons.
	static final Dimension checkSize = new Dimension(20, 20);
	
	static volatile String backgroundHex = "#FFFFFF";
	static volatile String foregroundHex = "#000000";

	/**
	 * Creates a new <code>OptionsPane</code>
	 */
	public OptionsPane() {
		this.setBackground(QuestionFrame.backgroundColor);
		this.setForeground(QuestionFrame.textColor);
		// HTML content type is needed for the object tags and style classes to be interpreted.
		this.setContentType("text/html");
		
		this.setEditable(false);
	}
	
	/**
	 * Each selectedOptions row is {selected, struck}. For example, {{true,false},{false,true}}
	 * selects option 0 and strikes through option 1.
	 */
	public StringBuilder renderWithPairs(Question aQuestion, boolean showAnswer, boolean[][] selectedOptions, Integer optionorder[], QuestionBank theBank) {
		// Splits each {selected, struck} row into two parallel arrays indexed by displayed option
		// position.
		boolean[] optionSelect = new boolean[selectedOptions.length];
		boolean[] struckFlags = new boolean[selectedOptions.length];
		for(int i = 0; i < selectedOptions.length;i++) {
			optionSelect[i] = selectedOptions[i][0];
			struckFlags[i] = selectedOptions[i][1];
		}
		return renderQuestion(aQuestion, showAnswer, optionSelect, optionorder, struckFlags, theBank);
	}
	
	public StringBuilder renderWithFlags(Question aQuestion, boolean showAnswer, boolean[] optionSelected, Integer optionorder[], QuestionBank theBank) {
		return renderQuestion(aQuestion, showAnswer, optionSelected, optionorder, defaultFlags, theBank);
	}

	@SuppressWarnings("unchecked")
	public StringBuilder renderQuestion(Question aQuestion, boolean showAnswer, boolean[] optionSelect, Integer optionorder[], boolean[] struckFlags, QuestionBank theBank){
		List<Option> optionList = new ArrayList<Option>();
		StringBuilder html = new StringBuilder();
		html.append(headerHtml);
		html.append(bodyStart);
		
		// The panel-wide display mode, when Show or Hide, overrides the caller's showAnswer.
		if(QuestionPanel.displayMode == QuestionPanel.DisplayMode.Show){
			showAnswer = true;
		}else if(QuestionPanel.displayMode == QuestionPanel.DisplayMode.Hide){
			showAnswer = false;
		}
		
		List<Object[]> statementList = new ArrayList<Object[]>();
		List<Object[]> shortcommentList = new ArrayList<Object[]>();
		
		int i = 0;
		
		int correctCount = 0;
		QuestionEntry part = aQuestion.getSpecificPart();
		
		
		
		MultiSelectPart multiPart = null;
		MultiChoicePart multichoice = null;

		if(part instanceof MultiSelectPart) multiPart = (MultiSelectPart)part;
		if(part instanceof MultiChoicePart) multichoice = (MultiChoicePart)part;
		
		OptionedPart optionedPart = (OptionedPart)part;
		List<Option> pristineOptions = optionedPart.getOptions();
		// Without an order the original option list is used directly.
		List<Option> shadowOptions = pristineOptions;
		
		// Reorder the options according to optionorder, skipping indexes that are out of range.
		if (optionorder != null) {
			shadowOptions = new ArrayList<Option>(pristineOptions.size());
			for (Integer opt : optionorder) {
				if (opt < pristineOptions.size())
					shadowOptions.add(pristineOptions.get(opt.intValue()));
			}
		}
		
		optionList.clear();
		optionList.addAll(shadowOptions);
		
		for(i = 0;i < optionList.size(); i++){
			// Counts correct options in display order for the "You had to select" line and the
			// checkbox choice.
			if(optionList.get(i).isCorrect()) correctCount++;
			Object[] statementPair = {false, ""};
			Object[] commentPair = {false, ""};
			
			// Plain-text statements and comments are converted to HTML; HTML options keep the
			// statement as is and expand the comment through the bank, which needs both a comment
			// and a bank, otherwise it stays "".
			if(!optionList.get(i).isHTML()){
				statementPair[0] = true;
				statementPair[1] = HtmlUtil.toHtml(null, optionList.get(i).getStatement());
				
				commentPair[0] = true;
				commentPair[1] = HtmlUtil.toHtml(null, optionList.get(i).getShortcomment());
			}else{
				statementPair[0] = true;
				statementPair[1] = optionList.get(i).getStatement();
				
				if(optionList.get(i).getShortcomment() != null && theBank != null){
						

					commentPair[0] = true;
					commentPair[1] = theBank.handleExpansion(optionList.get(i).getShortcomment());
				}
			}
			
			statementList.add(statementPair);
			shortcommentList.add(commentPair);
		}
		
		//inserting answer display text
		String answerText = "<span class='rt'><b>Left Unanswered</b></span>";
		
		// The answer counts as given only if at least one flag is true; all false or null keeps
		// "Left Unanswered".
		if(optionSelect != null){
			boolean answered = false;
			for(boolean check : optionSelect){
				if(check){
					answered = true;
					break;
				}
			}
			
			if(answered){
				// Evaluated against the original options with the same order, so displayed
				// positions map back correctly.
				if(Question.evaluate(optionedPart, optionSelect, optionorder)){
					answerText = "<span class='gt'><b>You answered correctly</b></span>";
				}else{
					answerText = "<span class='rt'><b>You answered incorrectly</b></span>";
				}
			}
		}
		html.append("<tr><td width='100%' align='left'>").append(answerText);
		// Pluralises the count, e.g. 1 gives "1 option", 2 gives "2 options".
		html.append("<br><b>You had to select " + correctCount + " option" + (correctCount==1?"":"s") + "</b>").append("</td></tr>");
	
		//This works around cases where the optionSelect is an old size.
		if(optionSelect == null || optionSelect.length != optionList.size()){
			optionSelect = new boolean[shadowOptions.size()];
		}
		if (struckFlags == null || struckFlags.length != optionList.size()) struckFlags = new boolean[optionList.size()];
		
		// Checkboxes are used whenever answers are hidden or more than one option is correct;
		// radio buttons only for a single correct option with answers shown.
		boolean allowmultipleselections = correctCount > 1 || showAnswer == false;
		for(i = 0; i < statementList.size(); i++ ){
			// Each option row is followed by a horizontal rule.
			StringBuilder optionHTML = renderOption(allowmultipleselections,((String)(statementList.get(i))[1]), ((String)(shortcommentList.get(i))[1]), optionSelect[i],struckFlags[i], optionList.get(i).isCorrect());
			html.append("<tr><td width='100%'>").append(optionHTML).append("<hr></td></tr>");
		}

		html.append("</table>").append("</body></html>");
		// Setting the text makes the HTML kit build the embedded option components anew.
		this.setText(html.toString());
		return html;
	}
	/**
	 * A true multipleSelection renders a checkbox and a false one renders a radio button.
	 */
	StringBuilder renderOption(boolean multipleSelection, String option, String shortcomment, boolean selection,boolean struck, boolean isCorrect){
				
		StringBuilder html = new StringBuilder();
		html.append("<table>").append("<tr>");
		
		// The param named checkedAsString is applied through the matching setter on the embedded
		// component, selecting it when the value is "true".
		if(multipleSelection){
			html.append("<td width='20'>").append("<object classid='").append(checkClassName).append("'>").
				append("<param name='text' value=''>").
				append("<param name='checkedAsString' value='").append(selection).append("'>").
			append("</div></object></td>");
		}else{

			html.append("<td width='20'>").append("<object classid='"+radioClassName+"'>").
				append("<param name='text' value=''>").
				append("<param name='checkedAsString' value='").append(selection).append("'>").
				append("</object>").append("</td>");
		
		}
		html.append("<td align='left'>");
		if(isCorrect){
			html.append("<span class='gbg'>");
			// For an option whose HTML has a pre tag, the tag is rewritten with an inline style:
			// "<pre>x" becomes "<pre " plus the style plus ">x".
			int start = option.indexOf("<pre>");
			if(start > -1){
				if(struck){
					option = option.substring(0,start+4) + " " + correctStrikeStyle + ">" + option.substring(start+5);
				}else{
					option = option.substring(0,start+4) + " " + correctStyle + ">" + option.substring(start+5);
				}
			}
		}else if(!isCorrect && selection){
			html.append("<span>");
		}
		// Incorrect struck options get only the strike-through style in their pre tag; correct
		// ones already got the combined style above.
		if(!isCorrect && struck){
			int start = option.indexOf("<pre>");
			if(start > -1){
				option = option.substring(0,start+4) + " " + strikeStyle + ">" + option.substring(start+5);
			}
		}
		if(struck) {
			html.append("<s><del>");
		}
		html.append(option);
		if(struck) {
			html.append("</del></s>");
		}
		if(isCorrect || (!isCorrect && selection)) {
			html.append("</span>");
		}
		html.append("</td></tr></table>\r\n");
		// The short comment gets its own table in blue text only when it has non-blank content.
		if(shortcomment != null && shortcomment.trim().length() > 0){
			html.append("<table width='100%'><tr><td width='100%' class='bt' align='left'>");
			html.append(shortcomment);
			html.append("</td></tr>\r\n");
			html.append("</table>");
		}
		html.append("\r\n");
		return html;
	}
	
	public void refreshForeground(){
		// Converts the text colour to a lowercase hex string such as "#1a2b3c" and rebuilds
		// bodyStart with both current colours.
		foregroundHex = String.format("#%02x%02x%02x",QuestionFrame.textColor.getRed(),QuestionFrame.textColor.getGreen(),QuestionFrame.textColor.getBlue());
		bodyStart = "<body bgcolor='" + backgroundHex + "' TEXT='" + foregroundHex + "'>\n\n<table width='100%'>";
		applyForeground(this);
	}
	/**
	 * Recurses through the component tree so embedded option components take the new colour too.
	 */
	public void applyForeground(Component target){
		target.setForeground(QuestionFrame.textColor);
		if(target instanceof Container){
			for(Component child : ((Container)target).getComponents()){
				applyForeground(child);
			}
		}
	}
	
	public void refreshBackground(){
		// Same as refreshForeground but for the background; bodyStart always combines both static
		// hex values.
		backgroundHex = String.format("#%02x%02x%02x",QuestionFrame.backgroundColor.getRed(),QuestionFrame.backgroundColor.getGreen(),QuestionFrame.backgroundColor.getBlue());
		bodyStart = "<body bgcolor='" + backgroundHex + "' TEXT='" + foregroundHex + "'>\n\n<table width='100%'>";
		applyBackground(this);
	}
	public void applyBackground(Component target){
		target.setBackground(QuestionFrame.backgroundColor);
		if(target instanceof Container){
			for(Component child : ((Container)target).getComponents()){
				applyBackground(child);
			}
		}
	}

	/**
	 * A <code>JCheckBox</code>, the value of which is returned by the
	 * {@link #getValue()}.
	 * 
	 */
	public static class CheckBoxOption extends JCheckBox {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new <code>CheckBoxOption</code>.
		 */
		public CheckBoxOption() {
			this.setMaximumSize(checkSize);
			this.setBackground(QuestionFrame.backgroundColor);
			// Disabled so the embedded box only displays the state and cannot be toggled in the
			// pane.
			this.setEnabled(false);
		}

		/**
		 * Gets the value of this element.
		 * 
		 * @return the selected state of the <code>JCheckBox</code>
		 */
		public String getValue() {
			return String.valueOf(this.isSelected());
		}

		public void setCheckedAsString(String value) {
			// Boolean.parseBoolean gives true only for "true" in any case; anything else,
			// including null, clears the box.
			this.setSelected(Boolean.parseBoolean(value));
		}
		
	}
	
	/**
	 * A <code>JRadioButton</code>, the value of which is returned by the
	 * {@link #getValue()}.
	 * 
	 */
	public static class RadioOption extends JRadioButton {
		private static final long serialVersionUID = 1L;
		/**
		 * Creates a new <code>RadioOption</code>.
		 */
		public RadioOption() {
			this.setMaximumSize(checkSize);
			this.setBackground(QuestionFrame.backgroundColor);
			// Disabled for the same reason as CheckBoxOption; its state comes only from the
			// checkedAsString param.
			this.setEnabled(false);
		}

		/**
		 * Gets the value of this element.
		 * 
		 * @return the selected state of the <code>JRadioButton</code>
		 */
		public String getValue() {
			return String.valueOf(this.isSelected());
		}
		
		public void setCheckedAsString(String value) {
			this.setSelected(Boolean.parseBoolean(value));
		}
	}
}
