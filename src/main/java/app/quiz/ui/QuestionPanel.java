/*
 * Builds and refreshes a Swing vertical box that shows one quiz question's options, each as a
 * check box or radio button beside its statement, with short comments, a result line and a label
 * giving the number of correct options. showQuestion rebuilds the whole layout on each call,
 * reusing pooled toggles, panes and text areas indexed by option slot. getSelectionState returns
 * the selections and strike flags in the same row form that the boolean[][] overload accepts.
 * actionPerformed caps checked boxes while the count is shown, and mouseClicked either cycles the
 * static display mode or toggles strike-out on a right-clicked statement. Palette colours are
 * applied to the live tree and to the pools, and the review highlights are set again afterwards.
 */
package app.quiz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import app.common.AppConfig;
import app.dnd.view.ComponentFactory;
import app.dnd.view.SeparatorLine;
import app.quiz.model.MultiChoicePart;
import app.quiz.model.MultiSelectPart;
import app.quiz.model.OptionedPart;
import app.quiz.model.Option;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;

public class QuestionPanel extends Box implements ActionListener, MouseListener {
    /**
     * Pooled check boxes, one per option slot. showQuestion only ever appends, so a panel keeps as
     * many as the largest option count it has shown, and slot i serves option i of whichever
     * question is displayed.
     */
    ArrayList          checkBoxes              = new ArrayList();
    /**
     * Radio buttons pooled in step with checkBoxes, each joined to buttonGroup. They replace the
     * check boxes only for single-answer parts while the correct count is shown.
     */
    ArrayList          radioButtons            = new ArrayList();
    /**
     * Per-question lists rebuilt by showQuestion: entry i is the component, taken from the pools
     * below, that shows option i's short comment or statement.
     */
    ArrayList          shortcommentComponents  = new ArrayList();
    ArrayList          statementComponents     = new ArrayList();
    /**
     * Holds placeholderRadio and every pooled radio button, so selecting the placeholder deselects
     * all the visible ones.
     */
    ButtonGroup        buttonGroup             = new ButtonGroup();
    /**
     * Shows how many options to pick; clicking it cycles the shared displayMode through
     * mouseClicked.
     */
    JLabel             foldModeLabel                     = ComponentFactory.createLabel("");
    /**
     * Reports the review outcome; blank while the question can still be answered.
     */
    JLabel             resultLabel                = ComponentFactory.createLabel("");
    /**
     * Accent colour as six hex digits, used for short-comment text and font tags. It is shared by
     * all panels and can be set at startup through the explcolor system property.
     */
    public static volatile String accentHex                 = "0000AA";
    /**
     * Vertical box holding one panel per option, with a strut, line and strut group between
     * options and the filler at the end.
     */
    Box                contentBox              = new Box(BoxLayout.Y_AXIS);
    /**
     * The toggle actually placed for each displayed option, in display order, whether check box or
     * radio button; getSelectionState reads selections from it.
     */
    ArrayList toggleButtons = new ArrayList();
    /**
     * Holds one strike-out flag per displayed option, made anew by each showQuestion call.
     */
    boolean[] strikedFlags = new boolean[0];
    ToggleList selectionState = new ToggleList();
    /**
     * Shared by every panel: Show forces the correct-option count on, Hide forces it off, and
     * Default leaves the caller's showCorrect choice.
     */
    static volatile DisplayMode    displayMode             = DisplayMode.Default;
    /**
     * optionCount, correctCount and limitEnforced are set by showQuestion and read by
     * actionPerformed to cap how many boxes may be checked.
     */
    int                optionCount             = 0;
    int                correctCount            = 0;
    boolean            limitEnforced           = false;
    /**
     * Transparent panel added after the last option in contentBox.
     */
    JPanel             filler                  = ComponentFactory.newFocusPanel();
    /**
     * Bank from the last showQuestion call; when non-null it expands HTML short comments through
     * handleExpansion.
     */
    QuestionBank expansionHandler;
    /**
     * Empty array passed as the strike flags by the five-argument showQuestion. showQuestion
     * treats flags whose length is not the option count as "nothing struck" and replaces them
     * with an all-false array of the right size.
     */
    boolean[] noStruckList = new boolean[0];
    /**
     * The displayed options in display order, so mouseClicked can find the option behind a
     * right-clicked statement by its index.
     */
    ArrayList options = new ArrayList();
    /**
     * Attribute inserted into the first pre tag of a struck HTML statement.
     */
    private String strikeStyle = "style='text-decoration: line-through;'";
    /**
     * Colour of the separator lines between options.
     */
    private Color grayColor = new Color(0x6c, 0x6c, 0x6c);
    
    static{
    	// The default accent is replaced only when the trimmed property is longer than five
    	// characters and parses as a base-16 int; any parse failure keeps 0000AA. For example "
    	// 00AA00 " becomes 00AA00, while 12345 is ignored because it is too short.
    	String s=System.getProperty("explcolor");
    	if(s!=null && s.trim().length()>5) {
    		try {
    			Integer.parseInt(s.trim(),16);
        		accentHex=s.trim();
    		}
    		catch(Exception e) {}
    	}
    }
    
    /**
     * Sets the palette background on the live component tree and then on every pooled component.
     * Pooled parts that are not shown right now therefore already match the palette when a later
     * question reuses them.
     */
    public void applyBackground() {
    	applyBackground(this);
    	
    	for(JCheckBox component:(ArrayList<JCheckBox>)checkBoxes) {
    		component.setBackground(Palette.background);
    	}
    	for(JRadioButton component:(ArrayList<JRadioButton>)radioButtons) {
    		component.setBackground(Palette.background);
    	}
    	for(JTextComponent component:(ArrayList<JTextComponent>)shortcommentComponents) {
    		component.setBackground(Palette.background);
    	}
    	for(JTextComponent component:(ArrayList<JTextComponent>)statementComponents) {
    		component.setBackground(Palette.background);
    	}
    	for(JEditorPane component:(ArrayList<JEditorPane>)colorPanes) {
    		component.setBackground(Palette.background);
    	}
    	for(JEditorPane component:(ArrayList<JEditorPane>)plainPanes) {
    		component.setBackground(Palette.background);
    	}
    	for(JTextArea component:(ArrayList<JTextArea>)shortcommentAreas) {
    		component.setBackground(Palette.background);
    	}
    	for(JTextArea component:(ArrayList<JTextArea>)shortcommentAreas) {
    		component.setBackground(Palette.background);
    	}
    }
    
    /**
     * Depth-first: sets the colour on the component, then recurses into each child of a container.
     */
    public void applyBackground(Component comp) {
    	comp.setBackground(Palette.background);
    	if(comp instanceof Container) {
	    	Component children[]=((Container)comp).getComponents();
	    	for(Component child:children) {
	    		applyBackground(child);
	    	}
    	}
    }
    
    /**
     * Same walk as applyBackground, using the palette foreground.
     */
    public void applyForeground() {
    	applyForeground(this);
    	
    	for(JCheckBox component:(ArrayList<JCheckBox>)checkBoxes) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JRadioButton component:(ArrayList<JRadioButton>)radioButtons) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JTextComponent component:(ArrayList<JTextComponent>)shortcommentComponents) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JTextComponent component:(ArrayList<JTextComponent>)statementComponents) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JEditorPane component:(ArrayList<JEditorPane>)colorPanes) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JEditorPane component:(ArrayList<JEditorPane>)plainPanes) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JTextArea component:(ArrayList<JTextArea>)shortcommentAreas) {
    		component.setForeground(Palette.foreground);
    	}
    	for(JTextArea component:(ArrayList<JTextArea>)shortcommentAreas) {
    		component.setForeground(Palette.foreground);
    	}
    }
    
    public void applyForeground(Component comp) {
    	comp.setForeground(Palette.foreground);
    	if(comp instanceof Container) {
	    	Component children[]=((Container)comp).getComponents();
	    	for(Component child:children) {
	    		applyForeground(child);
	    	}
    	}
    }

    public QuestionPanel() {
        super(BoxLayout.Y_AXIS);
        
        foldModeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        foldModeLabel.setToolTipText("<html><body>Click here to switch number of correct options display among Default, Show, and Hide.<br> Real exam does show number of correct options that you need to select for each question.</body></html>");
        resultLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.setBackground(Palette.background);
        this.contentBox.setBackground(Palette.background);
        this.setForeground(Palette.foreground);
        this.contentBox.setForeground(Palette.foreground);

        // Joining the group lets showQuestion clear every radio button by selecting this button,
        // which this class never adds to the panel.
        buttonGroup.add(placeholderRadio);
        filler.setOpaque(false);
        // Clicks on the label reach mouseClicked, which switches displayMode.
        foldModeLabel.addMouseListener(this);
    }

    /**
     * Listener of every pooled check box. Only while limitEnforced is set, it counts checked boxes
     * among the first optionCount; if that exceeds correctCount, the dialog appears and the box
     * just clicked is unchecked again. For example, with two correct options and two boxes already
     * checked, checking a third gives a count of 3, so the third is cleared.
     */
    public void actionPerformed(ActionEvent e) {
        if (!limitEnforced)
            return;
        int checkedCount = 0;
        for (int i = 0; i < optionCount; i++) {
            if (((JCheckBox)checkBoxes.get(i)).isSelected())
                checkedCount++;
        }
        if (checkedCount > correctCount) {
            JOptionPane.showMessageDialog(this,
                                          "Only " + correctCount +
                                          " option(s) can be checked for this question. Please uncheck any other option before checking this one.",
                                          "ETS Alert", JOptionPane.INFORMATION_MESSAGE);
            ((JCheckBox)e.getSource()).setSelected(false);
        }
    }

    /**
     * Shows a question without strike-outs by passing noStruckList, which the main overload treats
     * as every option unstruck.
     */
    public void showQuestion(final Question q, final boolean disableInput,
                             final boolean showCorrect,
                             final boolean[] selectionsList,
                             final Integer[] optionPositionMapping,
                             QuestionBank bank
                             ) {
    	showQuestion(q, disableInput, showCorrect, selectionsList,
                optionPositionMapping,noStruckList, bank);

    }

    /**
     * Takes one row per option in the form getSelectionState returns, selection in column 0 and
     * strike flag in column 1, and splits the rows into two flat arrays; each row needs at least
     * two entries. For example {{true,false},{false,true}} gives selections {true,false} and
     * strikes {false,true}.
     */
    public void showQuestion(final Question q, final boolean disableInput,
                             final boolean showCorrect,
                             final boolean[][] input,
                             final Integer[] optionPositionMapping,
                              QuestionBank bank) {
    	boolean[] selectionsList = new boolean[input.length];
    	boolean[] struckList = new boolean[input.length];
    	for(int c=0;c<input.length;c++) {
    		selectionsList[c]=input[c][0];
    		struckList[c]=input[c][1];
    	}
    	showQuestion(q, disableInput, showCorrect, selectionsList,
    			optionPositionMapping,struckList, bank);
    }
    
    /**
     * Rebuilds the panel for one question: resolves the displayed option order, grows the pools,
     * picks a component type per option, sets the result and count labels, then lays out one row
     * panel per option. disableInput means review mode, in which toggles are disabled, correct
     * statements are highlighted and short comments are shown.
     */
    private void showQuestion(final Question q, final boolean disableInput,
                             boolean showCorrect,
                             final boolean[] selectionsList,
                             final Integer[] optionPositionMapping,
                             final boolean[] struckList,
                             QuestionBank bank) {
    	// The shared displayMode overrides the caller's showCorrect.
    	if (displayMode == DisplayMode.Show)
            showCorrect = true;
        else if(displayMode == DisplayMode.Hide)
        	showCorrect = false;
    	ArrayList statementPairs=new ArrayList();
    	ArrayList shortcommentPairs = new ArrayList();
        expansionHandler = bank;
    	optionCount=0;
        correctCount = 0;
        // Checks are capped only when the count of correct options is shown.
        limitEnforced = showCorrect;
        removeAll();
        // Clears any radio selection left from the previous question, since the placeholder shares
        // buttonGroup with those buttons.
        placeholderRadio.setSelected(true);
        int answerCount = 0;
        
        // The part must be an OptionedPart. multiChoice is non-null for single-answer parts and
        // decides whether radio buttons are used below.
        OptionedPart part=(OptionedPart)q.getSpecificPart();
        MultiSelectPart multiPart=(part instanceof MultiSelectPart)?(MultiSelectPart)part:null;
        MultiChoicePart multiChoice=(part instanceof MultiChoicePart)?(MultiChoicePart)part:null;
        List allOptions=part.getOptions();
        List availableOpts = null;
        options.clear();
        // With a mapping, entry k names the original index of the option shown in place k, and
        // indices past the end are skipped. For example, mapping {2,0,5} over three options shows
        // option 2 then option 0 and drops 5.
        if(optionPositionMapping != null) {
        	availableOpts= new ArrayList(allOptions.size());
	        for (Integer i : optionPositionMapping) {
	            if (i.intValue() < allOptions.size())
	                availableOpts.add(allOptions.get(i.intValue()));
	        }
        }
        else {
        	// Without a mapping, the part's own order is used.
        	availableOpts=allOptions;
        }
        options.addAll(availableOpts);
        // Negative when the pools are already big enough, in which case the loop below adds
        // nothing; the pools never shrink.
        int missingCheckBoxCount=availableOpts.size()-checkBoxes.size();
        optionCount=availableOpts.size();
        for (int i = 0; i < missingCheckBoxCount; i++) {//create long enough arraylist of check boxes
            JCheckBox checkBox = ComponentFactory.createCheckBox("");
            // Each new box reports to actionPerformed for the checked-count limit.
            checkBox.addActionListener(this);
            checkBox.setBackground(Palette.background);
            checkBox.setOpaque(true);
            checkBox.setForeground(Palette.foreground);
            JRadioButton rb = ComponentFactory.newEmptyRadioButton();
            rb.setBackground(Palette.background);
            rb.setForeground(Palette.foreground);
            rb.setOpaque(true);
            checkBoxes.add(checkBox);
            radioButtons.add(rb);
            buttonGroup.add(rb);
        }
        // Rebuilt for this question from references into the pools.
        shortcommentComponents.clear();
        statementComponents.clear();
        for (int i = 0; i < availableOpts.size(); i++) {
            // This field count is the limit actionPerformed enforces.
            if (((Option)availableOpts.get(i)).isCorrect())
                correctCount++;
            // each pair holds {isHtml, text}
            Object[] statementPair = {Boolean.FALSE, ""};
            Object[] commentPair = {Boolean.FALSE, ""};
            // Non-HTML text goes through AppConfig.processStatement. A comment that comes back as
            // HTML is wrapped in an accent font tag unless it already carries that colour.
            if(!((Option)availableOpts.get(i)).isHTML()){
	            statementPair = AppConfig.processStatement((String) null,
	                    ((Option)availableOpts.get(i)).getStatement());
	            commentPair = AppConfig.processStatement((String) null,
	                    ((Option)availableOpts.get(i)).getShortcomment());
	            if(Boolean.TRUE.equals(commentPair[0]) &&
	            		((String)commentPair[1]).indexOf("color=\"#" + accentHex + "\"")==-1) {
	            	commentPair[1]= "<font color=\"#" + accentHex + "\">" +
	                ((String)commentPair[1]) + "</font>";
	            }
            }else{ 
            	// HTML options keep their raw text. Their comment is expanded and wrapped in the
            	// accent colour only when both the comment and the bank are non-null; otherwise it
            	// stays raw.
            	statementPair[0] = Boolean.TRUE;
            	statementPair[1] = ((Option)availableOpts.get(i)).getStatement();
            	commentPair[0] = Boolean.TRUE;
            	commentPair[1] = ((Option)availableOpts.get(i)).getShortcomment();
            	if(((Option)availableOpts.get(i)).getShortcomment()!=null && expansionHandler!=null) {
            		String expl = ((Option)availableOpts.get(i)).getShortcomment();
            		expl = expansionHandler.handleExpansion(expl);
            		commentPair[1] = "<font color=\"#" + accentHex + "\">" +
                    expl + "</font>";
            	}
            }
            // Both lists start empty and grow in step with i, so these inserts append.
            statementPairs.add(i,statementPair);
            shortcommentPairs.add(i,commentPair);
            // Grows the HTML pane pools to cover index i: colorPanes show comments in the accent
            // colour, and plainPanes show statements and take right-clicks for strike-outs.
            while(colorPanes.size() <= i) {
            	JEditorPane newPane=ComponentFactory.createEditorPane();
            	newPane.setContentType("text/html");
            	newPane.setForeground(new Color(Integer.parseInt(accentHex,16)));
            	newPane.setBackground(Palette.background);
            	colorPanes.add(newPane);
            	newPane=ComponentFactory.createEditorPane();
            	newPane.setContentType("text/html");
            	newPane.setForeground(Palette.foreground);
            	newPane.setBackground(Palette.background);
            	plainPanes.add(newPane);
            	newPane.addMouseListener(this);
            }
            // Same growth for the plain text areas: shortcommentAreas hold comments and plainAreas
            // hold statements, again with right-click strike support on the statement side.
            while(shortcommentAreas.size() <= i) {
            	JTextArea newTextArea = ComponentFactory.newTextArea();
            	newTextArea.setBackground(Palette.background);
            	newTextArea.setOpaque(true);
            	shortcommentAreas.add(newTextArea);
            	newTextArea = ComponentFactory.newTextArea();
            	newTextArea.setBackground(Palette.background);
            	newTextArea.setForeground(Palette.foreground);
            	newTextArea.setOpaque(true);
            	plainAreas.add(newTextArea);
            	newTextArea.addMouseListener(this);
            }
            
            // HTML options, and non-HTML ones that processing turned into HTML, get an HTML pane
            // for the statement. Plain statements get a text area, which is struck by swapping its
            // font.
            if (((Option)availableOpts.get(i)).isHTML()) {
            	shortcommentComponents.add(colorPanes.get(i));
                statementComponents.add(plainPanes.get(i));
            } else { // not html
            	if(Boolean.TRUE.equals(statementPair[0])){
                    statementComponents.add(plainPanes.get(i));
                }else{
                	//strike out able text
                	statementComponents.add(plainAreas.get(i));
                }
                // The short comment's component follows the same HTML-or-plain choice.
                if(Boolean.TRUE.equals(commentPair[0])) {
                    shortcommentComponents.add(colorPanes.get(i));
                }else{
                    shortcommentComponents.add(shortcommentAreas.get(i));
                }
            }
        }
        // In review mode a null or all-false selection counts as unanswered. Otherwise
        // Question.evaluate judges the selections against the part, using the same position
        // mapping.
        if (disableInput) {
            if (selectionsList == null) {
                resultLabel.setForeground(Color.red);
                resultLabel.setText("Left Unanswered");
            }
            else if (selectionsList != null) {
                boolean flag = false;
                for (boolean b : selectionsList) {
                    if (b) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    resultLabel.setForeground(Color.red);
                    resultLabel.setText("Left Unanswered");
                }
                else if (Question.evaluate(part, selectionsList,optionPositionMapping)) {
                    resultLabel.setForeground(Color.green);
                    resultLabel.setText("You answered correctly");
                }else {
                    resultLabel.setForeground(Color.red);
                    resultLabel.setText("You answered incorrectly");
                }
            }
        } else {
            resultLabel.setText("");
        }
        add(resultLabel);
        // When the count is shown, single-answer parts always ask for 1 option. Other parts count
        // the correct displayed options, using a plural only when the count is not 1.
        if (showCorrect) {
            if (multiChoice != null) {
                if (disableInput)
                    foldModeLabel.setText("You had to select 1 option");
                else
                    foldModeLabel.setText("Please select 1 option");
            }
            else {
                // Counts again over the displayed options and gives the same number as the field.
                int correctCount = 0;
                for (Iterator iterator = availableOpts.iterator(); iterator.hasNext(); ) {
                    Option op = (Option)iterator.next();
                    if (op.isCorrect())
                        correctCount++;
                }
                if (disableInput)
                    foldModeLabel.setText("You had to select " + correctCount +
                                          " option" +
                                          (correctCount == 1 ? "" : "s"));
                else
                    foldModeLabel.setText("Please select " + correctCount +
                                          " option" +
                                          (correctCount == 1 ? "" : "s"));
              }
        }
        else {
            // With the count hidden, only review mode reveals it.
            if (disableInput) {
                int correctCount = 0;
                for (Iterator iterator = availableOpts.iterator(); iterator.hasNext(); ) {
                    Option op = (Option)iterator.next();
                    if (op.isCorrect())
                        correctCount++;
                }
                foldModeLabel.setText("You had to select " + correctCount + " correct option" +
                                      (correctCount == 1 ? "" : "s"));
            }
            else
                foldModeLabel.setText("Please select all correct options");
         }
        foldModeLabel.repaint();
        add(foldModeLabel);
        add(this.spacerLabel);
        // Option rows are rebuilt from scratch. strikedFlags gets one false slot per displayed
        // option before applyStrike writes into it.
        this.contentBox.removeAll();
        toggleButtons.clear();
        strikedFlags = new boolean[availableOpts.size()];
        revalidate();
        boolean selectionsList2[] = selectionsList;
        // For example, three displayed options and a selection array of length 1 give three
        // unselected toggles.
        if(selectionsList2==null || selectionsList2.length!=availableOpts.size()){
        	selectionsList2 = new boolean[availableOpts.size()];
        }
        
        boolean struckList2[] = struckList;
        if(struckList2 == null || struckList2.length!=availableOpts.size()) {
        	struckList2 = new boolean[availableOpts.size()];//all false now
        }
        
        int i = 0;
        int row = 0;
        GridBagConstraints constraint =null;
        contentBox.setBackground(Color.MAGENTA);
        for (Iterator iterator = availableOpts.iterator(); iterator.hasNext(); ) {
            Option op = (Option)iterator.next();
            // Uses slot i's check box by default, or the radio button of the same slot when the
            // count is shown for a single-answer part.
            JToggleButton addSelectionComponent = (JToggleButton)checkBoxes.get(i);
            if (showCorrect && multiChoice!=null) {
                addSelectionComponent = (JToggleButton)radioButtons.get(i);
            }
            addSelectionComponent.setSelected(selectionsList2[i]);
            JTextComponent addTextComponent = (JTextComponent)statementComponents.
                                               get(i);
            addTextComponent.setEditable(false);
            // Sets the statement's text and its font or markup from the strike flag, and records
            // the flag in strikedFlags.
            applyStrike(addTextComponent,i,struckList2[i],op,(Object[])statementPairs.get(i));
            constraint= ComponentFactory.createConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.
                                                                        NONE);
            constraint.anchor = GridBagConstraints.NORTHWEST;

            // Each option is a BorderLayout panel: toggle on the west, statement in the centre
            // and, in review, the short comment to the south.
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            addSelectionComponent.setBackground(Palette.background);
            panel.add(addSelectionComponent, BorderLayout.WEST);
            addSelectionComponent.revalidate();
            toggleButtons.add(addSelectionComponent);
            constraint = ComponentFactory.createConstraints(1, row, 1, 1, 1, 1, GridBagConstraints.BOTH);
            panel.add(addTextComponent, BorderLayout.CENTER);
            row++;
            // Review mode highlights correct statements, disables the toggle and shows any
            // non-blank short comment.
            if (disableInput) {
                if (op.isCorrect()) {
                    addTextComponent.setBackground(correctColor);
                }
                else {
                    addTextComponent.setBackground(Palette.background);
                }
                addSelectionComponent.setEnabled(false);
                String s = op.getShortcomment();
                if (s != null && s.trim().length() > 0) {
                    Object commentPair=shortcommentPairs.get(i);
                    JTextComponent addShortcommentComponent = (JTextComponent)
                            shortcommentComponents.get(i);
                    addShortcommentComponent.setMinimumSize(new
                            Dimension(100, 5));
                    addShortcommentComponent.setForeground(new Color(Integer.
                            parseInt(accentHex, 16)));
                    addShortcommentComponent.setEditable(false);
                    // HTML comments are expanded again from the option text. Others use the
                    // processed text, which was already wrapped in the accent font when processing
                    // returned HTML.
                    if (op.isHTML()) {
                        addShortcommentComponent.setText(expansionHandler != null
                                ? expansionHandler.handleExpansion(op.getShortcomment())
                                : op.getShortcomment());
                    }
                    else {
                        addShortcommentComponent.setText((String)((Object[])
                                commentPair)[1]);
                    }

                    addShortcommentComponent.setBackground(Palette.background);
                    constraint = ComponentFactory.createConstraints(0, row, 2, 1, 1, 0,
                            GridBagConstraints.BOTH);
                    panel.add(addShortcommentComponent, BorderLayout.SOUTH);
                    row++;

                    panel.doLayout();
                    contentBox.doLayout();
                }
            }
            else {
            	// In answer mode the toggle is enabled again, since a pooled one may have been
            	// disabled by an earlier review.
            	addSelectionComponent.setEnabled(true);
            	addTextComponent.setBackground(Palette.background);
            }
            contentBox.add(panel);
            panel.doLayout();
            i++;
            // A strut, a gray line and another strut separate consecutive options; nothing follows
            // the last one.
            if (i < availableOpts.size()) {
                contentBox.add(Box.createVerticalStrut(2));
                SeparatorLine sep = new SeparatorLine();
                sep.setForeground(grayColor);
                constraint = ComponentFactory.createConstraints(0, row, 2, 1, 1, 0,
                                    GridBagConstraints.HORIZONTAL);
                row++;
                contentBox.add(sep);
                contentBox.add(Box.createVerticalStrut(2));
            }
            panel.invalidate();
            contentBox.doLayout();
            panel.doLayout();
            this.doLayout();
        }
        contentBox.doLayout();
        constraint = ComponentFactory.createConstraints(0, row, 1, 1, 1, 1, GridBagConstraints.VERTICAL);
        // The filler goes last, and the vertical glue after the box takes any spare height.
        contentBox.add(filler);
        add(contentBox);
        add(Box.createVerticalGlue());
        contentBox.invalidate();
        revalidate();
        // The palette colours go on every component; the review colours set above are then put
        // back: the result line, the highlight on correct options and the short comments' accent.
        Color resultColor = resultLabel.getForeground();
        applyBackground(this);
        applyForeground(this);
        resultLabel.setForeground(resultColor);
        // Runs only in review mode: restores the highlight on correct statements and the accent
        // colour on every short-comment component.
        for (i = 0; disableInput && i < availableOpts.size(); i++) {
            if (((Option)availableOpts.get(i)).isCorrect()) ((JTextComponent)statementComponents.get(i)).setBackground(correctColor);
            ((JTextComponent)shortcommentComponents.get(i)).setForeground(new Color(Integer.parseInt(accentHex, 16)));
        }
    }
    
    /**
     * Renders one statement as struck or not and records the state at strikedFlags[index]. A
     * struck HTML option is wrapped in s, del and strike tags, and its first pre tag gets
     * strikeStyle, so <pre>x</pre> becomes <pre style='text-decoration: line-through;'>x</pre>. A
     * non-HTML option whose processed text is HTML gets s and del tags. Plain text in a text area
     * switches to strikeFont instead.
     */
    private void applyStrike(final JTextComponent text,final int index,final boolean ifStrikeThrough,final Option op,final Object[] statementPair) {
    	if(op.isHTML()) {
            if(ifStrikeThrough) {
            	strikedFlags[index]=true;
            	((JEditorPane)text).setContentType("text/html");
            	String stmt= op.getStatement();
            	int preStart=stmt.indexOf("<pre");
            	if(preStart>-1)
            		stmt=stmt.substring(0,preStart+4)+" "+strikeStyle+stmt.substring(preStart+4);
            	((JEditorPane)text).setText("<s>"+"<del>"+"<strike>"+stmt+"</strike>"+"</del></s>");
        	}else {
        		strikedFlags[index]=false;
        		((JEditorPane)text).setContentType("text/html");
        		((JEditorPane)text).setText(op.getStatement());
        	}
    	}else {
    		if(ifStrikeThrough) {
    			strikedFlags[index]=true;
    			if((Boolean)statementPair[0]){
    				text.setText("<s>"+"<del>"+(String)statementPair[1]+"</del>"+"</s>");
    			}
    			else {
    				// baseFont and strikeFont are static. They come from the first plain statement
    				// area that reaches here and are shared by every panel afterwards.
    				if(baseFont==null) {
	    	    		baseFont = text.getFont();
	    				Map map = new HashMap();
	    				map.put(TextAttribute.STRIKETHROUGH,
	    						TextAttribute.STRIKETHROUGH_ON);
	    				strikeFont = baseFont.deriveFont(map);
	    			}
    				
    				text.setFont(strikeFont);
    				text.setText((String) statementPair[1]);
    			}
        	}else {
        		strikedFlags[index]=false;
        		// Only plain text areas had their font swapped, so only they get baseFont back.
        		if(!(Boolean)statementPair[0]){
        			if(baseFont==null) {
        	    		baseFont = text.getFont();
        				Map map = new HashMap();
        				map.put(TextAttribute.STRIKETHROUGH,
        						TextAttribute.STRIKETHROUGH_ON);
        				strikeFont = baseFont.deriveFont(map);
        			}
	    			
	    			text.setFont(baseFont);
	    		}
        		text.setText((String) statementPair[1]);
        	}
    	}
    }
    
    private void applyStrikeStyle(JTextComponent text,boolean enable,boolean ifStrikeThrough) {
    	if(text instanceof JEditorPane) {
    		StyleConstants.setStrikeThrough( ((StyledEditorKit)((JEditorPane)text).getEditorKit()).getInputAttributes(), ifStrikeThrough );
    	}
    }
    
    /**
     * Set lazily by applyStrike; null until the first plain statement is rendered.
     */
    private static Font baseFont;
    private static Font strikeFont;

    /**
     * Returns one row per displayed option in display order: column 0 says whether its toggle is
     * selected, and column 1 holds its strike flag. This is the shape the boolean[][] showQuestion
     * overload accepts, so the state can be saved and shown again.
     */
    public boolean[][] getSelectionState() {
    	boolean[][] setState=new boolean[toggleButtons.size()][];
    	
    	int i = 0;
        for (Iterator iterator = toggleButtons.iterator(); iterator.hasNext(); ) {
             JToggleButton button = (JToggleButton)iterator.next();
             if(setState[i]==null) {
            	 setState[i]=new boolean[2];
             }
             setState[i++][0] = button.isSelected();
        }
        for(int c=0;c<toggleButtons.size();c++) {
        	setState[c][1]=strikedFlags[c];
        }
        return setState;
    }

    JLabel spacerLabel = new JLabel("  ");
    /**
     * Background of correct statements in review mode.
     */
    Color correctColor = Color.green;
    /**
     * Never shown; selecting it clears the radio buttons through buttonGroup.
     */
    JRadioButton placeholderRadio = new JRadioButton();
    
	/**
	 * Modes of the correct-option count display, cycled by clicks on foldModeLabel.
	 */
	enum DisplayMode {
		Default,
		Show,
		Hide;
		/**
		 * Returns a copy of the constants in declaration order.
		 */
		public static DisplayMode[] all() {
			return values().clone();
		}
		/**
		 * Needs the exact constant name; Enum.valueOf throws IllegalArgumentException for any
		 * other string.
		 */
		public static DisplayMode parse(String s) {
			return Enum.valueOf(DisplayMode.class, s);
		}
		/**
		 * Cycles Default to Show to Hide and back to Default; any other value, including null,
		 * yields Default.
		 */
		public static DisplayMode next(DisplayMode current) {
			if(current == Default) {
				return Show;
			} else if(current == Show) {
				return Hide;
			} else {
				return Default;
			}
		}
		/**
		 * Maps true to Hide and false to Show, so it never yields Default.
		 */
		public static DisplayMode fromFlag(boolean fold) {
			if(fold) {
				return Hide;
			} else {
				return Show;
			}
		}
	}

    /**
     * Pools grown by showQuestion and indexed by option slot: accent HTML panes for comments, HTML
     * panes for statements, text areas for comments and text areas for statements.
     */
    ArrayList colorPanes = new ArrayList();
    ArrayList plainPanes = new ArrayList();
    ArrayList shortcommentAreas = new ArrayList();
    ArrayList plainAreas = new ArrayList();
    SelectionTracker tracker = new SelectionTracker();

    static JFrame frame = new JFrame("Test");
    /**
     * Shared by all panels for the life of the JVM; cleared once the user confirms the strike-out
     * warning with OK.
     */
    private static volatile boolean showStrikeWarning = true;

    /**
     * main
     *
     * @param args String[]
     */
    public static void main(String[] args) throws Exception{
        // Demo: builds a three-option multi-select question, with one plain option whose text has
        // triple-slash markers for processStatement, one HTML option and one more plain option. It
        // shows an empty panel for two seconds, then displays the question in review mode with the
        // count shown.
        QuestionPanel panel = new QuestionPanel();
        MultiSelectPart part0=new MultiSelectPart();
        ArrayList optionList=new ArrayList();
        Option codeOption=new Option();
        codeOption.setCorrect(true);
        codeOption.setStatement("This is ///code/// this is not code.");
        codeOption.setShortcomment(
		"This is ///option comment code/// this is not code\r\n" +
		"another licen\r\n" +
		"and another///code///cide\r\n" +
		"asdfjhadskjfh.");
        codeOption.setHTML(false);
        optionList.add(codeOption);
        Option htmlOption=new Option();
        htmlOption.setCorrect(false);
        htmlOption.setStatement("<b>This is plain text1.</b>");
          htmlOption.setShortcomment("This is plain commment1");
        htmlOption.setHTML(true);
        optionList.add(htmlOption);
        Option plainOption=new Option();
        plainOption.setCorrect(false);
        plainOption.setStatement("This is plain text2.");
          plainOption.setShortcomment("This is plain commment2");
        plainOption.setHTML(false);
        optionList.add(plainOption);
        part0.setOptions(optionList);
        Question q0=new Question("123", 1, "problem stmt",
                                 false, "explanation text", true,
                                 "", false, null, null, 0, part0);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(400, 400);
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE) ;
        frame.setVisible(true);
        Thread.currentThread();
        Thread.sleep(2000);
         // The selection array has one entry for three options, so the toggles show unselected,
         // while the result line is computed from the array as passed.
         panel.showQuestion(q0, true, true,
                              new boolean[]{true},
                             null, null);
         frame.validate();
    }

    /**
     * A click on foldModeLabel asks to advance displayMode. The change applies at the next
     * showQuestion call, since only that method reads the mode. Answering Yes counts, because
     * OK_OPTION and YES_OPTION share a value.
     */
    public void mouseClicked(MouseEvent ev) {
        if(ev.getSource()==foldModeLabel){
        	if(JOptionPane.showConfirmDialog(this,
                    "Switching \"Show Number of correct options\" from \"" +
                    displayMode + "\" to \"" +
                    DisplayMode.next(displayMode) + "\"\r\n" +
                    " Click again to change it to \"" +
                    DisplayMode.next(DisplayMode.next(displayMode)) + "\"\r\n" +
                    "Takes affect from the next question.", "ETS Alert",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
                displayMode = DisplayMode.next(displayMode);
            // Label clicks never reach the strike-out handling.
            return;
        	
        }
        // Right-clicks toggle strike-out on a statement; besides the label, only plainPanes and
        // plainAreas register this listener.
        if ((ev.getButton() == MouseEvent.BUTTON3)) {
        	// With strike-outs off, the warning is shown until the user picks OK once, and the
        	// click is ignored either way.
        	if(!AppState.allowStrikeouts) {
        		if(showStrikeWarning && JOptionPane.showConfirmDialog(AppState.mainFrame,
                        "The real exam does not allow striking out answers anymore.\r\n" +
                        "If you still want to use this feature, please enable it first from the Tools->Allow Strikeouts menu.\r\n" +
                        "Click OK to allow avoid this message again in this session.", "ETS Alert",
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                	showStrikeWarning=false;
                return;
        	}
        	
            Object source = ev.getSource();
            if (source instanceof JTextComponent) {
                // indexOf finds the slot in the current question; a pooled component the current
                // question does not use gives -1 and is ignored.
                int index = statementComponents.indexOf(source);
                if (index > -1) {
                    strikedFlags[index] = !strikedFlags[index];
                    // The statement is processed again each time so applyStrike gets a fresh pair;
                    // for HTML options the pair goes unused.
                    applyStrike((JTextComponent) statementComponents.get(index),index,strikedFlags[index],(Option)options.get(index),AppConfig.processStatement((String) null,((Option)options.get(index)).getStatement()));
                }
            }
        }
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {
    }

}
