/*
 * Builds a Swing search panel: text fields for question id, statement, explanation and option
 * text, and multi-select lists of toughness levels and sections, above a scrolling
 * QuestionListView. loadModel, also reached through update, fills the two lists from a
 * QuestionBank. Pressing Go runs applyFilters, which starts from all questions or those of the
 * chosen sections and narrows them step by step by toughness, QID, statement or exhibit,
 * explanation and option text. The survivors go into the ItemCache that the list view observes.
 * The Cursor methods forward to that view, so callers step through what the last filter left.
 */
package app.quiz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import app.common.AppConfig;
import app.quiz.model.QuizController;
import app.quiz.model.Option;
import app.quiz.model.OptionedPart;
import app.quiz.model.Question;
import app.quiz.model.Question.QuestionType;
import app.quiz.model.QuestionBank;
import app.quiz.model.Section;
import app.quiz.model.Toughness;
import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;

/**
 * This class displays set of components which allows user to filter question collection and also visually
 * presents the question collection 
 *
 */
public class QuestionFilterPanel extends BaseView implements ActionListener, Cursor {

	JTextField qidField;
	JTextField statementField;
	JTextField spareField;
	JTextField optionField;
	JTextField explanationField;
	JList toughnessList;
	JList sectionList;
	/**
	 * Set by the constructor and replaced by each loadModel call; buildFilterPanel reads its
	 * labels, so it must be non-null before layout.
	 */
	volatile QuestionBank model;
	JButton goButton;
	
	final QuestionListView navigator;
	/**
	 * Holds the last filtered list; the navigator is registered as its observer in the
	 * constructor, so each list published here is handed to the view.
	 */
	final ItemCache questions = new ItemCache();
	
	/**
	 * Key-to-Toughness map filled by loadModel; applyFilters walks its values to turn selected
	 * names back into ids, so loadModel must run before a toughness selection is filtered.
	 */
	volatile HashMap toughnessLevels;
	
	public QuestionFilterPanel(QuestionBank m, QuizController ctlr) {
		
		setBorder(null);
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ComponentFactory.defaultForwardKeys);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ComponentFactory.defaultBackwardKeys);
		qidField = ComponentFactory.createTextField();
		statementField = ComponentFactory.createTextField();
		spareField = ComponentFactory.createTextField();
		optionField = ComponentFactory.createTextField();
		explanationField = ComponentFactory.createTextField();
		
		// The model is assigned before buildLayout because the filter panel asks it for the
		// section and toughness labels.
		model = m;
		toughnessList = ComponentFactory.createList();
		toughnessList.setModel(new DefaultListModel());
		toughnessList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sectionList = ComponentFactory.createList();
		sectionList.setModel(new DefaultListModel());
		sectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
		goButton = ComponentFactory.createButton("Go");
		
		goButton.addActionListener(this);
		
		navigator = new QuestionListView(this, m, ctlr);
		
		buildLayout();
		// The cache starts with an empty list before the navigator observes it, so the view has a
		// list to show until the first Go.
		questions.setValue(new ArrayList(), ListKind.QUESTIONS);
		questions.addObserver(navigator);
		
	}
	
	@Override
	public void setHandler(EventHandler handler) {
		// The navigator gets the same handler, so events raised from the question list reach the
		// handler this panel uses.
		super.setHandler(handler);
		navigator.setEventHandler(handler);
	}
	
	private void buildLayout() {
		topPanel = buildFilterPanel();
		navigator.setBackground(Color.white);
		BorderLayout bl = new BorderLayout();
		bl.setVgap(5);

		setLayout(bl);
		add(topPanel, BorderLayout.NORTH);
		JScrollPane js = ComponentFactory.createScrollPane(navigator);
		js.getViewport().setBackground(Color.white);
		add(js, BorderLayout.CENTER);
	}	
	
	private JPanel topPanel, bottomPanel;
	/**
	 * Lays out four rows of labelled text fields on the left, with the section and toughness lists
	 * beside them and Go at the bottom right.
	 */
	private JPanel buildFilterPanel() {
		JPanel panel = new JPanel();
		GridBagConstraints gc, glc, explanationConstraints, toughnessConstraints, clc;
		panel.setLayout(new GridBagLayout());
		
		// First row
		gc = ComponentFactory.createConstraints(0,0,1,1,0,0, GridBagConstraints.NONE);
		gc.anchor = GridBagConstraints.WEST;
		panel.add(ComponentFactory.createLabel("QID"), gc);
		glc = ComponentFactory.createPaddedConstraints(1,0,1,1,1,0, GridBagConstraints.HORIZONTAL);
		glc.anchor = GridBagConstraints.WEST;
		qidField.setColumns(12);
		panel.add(qidField, glc);
		
		glc = ComponentFactory.createConstraints(2,0,1,1,0,0, GridBagConstraints.NONE);
		glc.anchor = GridBagConstraints.WEST;
		panel.add(ComponentFactory.createLabel(model.getSectionLabel()), glc);
		glc = ComponentFactory.createPaddedConstraints(3,0,1,3,1,0, GridBagConstraints.BOTH);
		glc.anchor = GridBagConstraints.NORTHWEST;
		sectionList.setVisibleRowCount(3);
		panel.add(new JScrollPane(sectionList), glc);

		// second row
		gc = ComponentFactory.createConstraints(0,1,1,1,0,0, GridBagConstraints.NONE);
		gc.anchor = GridBagConstraints.WEST;
		panel.add(ComponentFactory.createLabel("Text"), gc);
		glc = ComponentFactory.createPaddedConstraints(1,1,1,1,1,0, GridBagConstraints.HORIZONTAL);
		glc.anchor = GridBagConstraints.WEST;
		statementField.setColumns(12);
		panel.add(statementField, glc);
		
		// row 3
		clc = ComponentFactory.createPaddedConstraints(0,2,1,1,0,0, GridBagConstraints.NONE);
		panel.add(ComponentFactory.createLabel("Explanation Text"), clc);
		explanationConstraints = ComponentFactory.createPaddedConstraints(1,2,1,1,1,0, GridBagConstraints.HORIZONTAL);
		explanationConstraints.anchor = GridBagConstraints.WEST;
		explanationField.setColumns(12);
		panel.add(explanationField, explanationConstraints);
		toughnessConstraints = ComponentFactory.createPaddedConstraints(2,1,1,1,0,0, GridBagConstraints.NONE);
		toughnessConstraints.anchor = GridBagConstraints.WEST;
		// The label is wrapped in html so the entity renders as a downward arrow after the
		// toughness label.
		panel.add(ComponentFactory.createLabel("<html><body>" + model.getToughnessLabel() + " &#8595;</body></html>"), toughnessConstraints);
		toughnessConstraints = ComponentFactory.createPaddedConstraints(2,2,1,2,1,0, GridBagConstraints.BOTH);
		toughnessConstraints.anchor = GridBagConstraints.WEST;
		toughnessList.setVisibleRowCount(2);
		panel.add(new JScrollPane(toughnessList), toughnessConstraints);
		
		// last row
		clc = ComponentFactory.createPaddedConstraints(0,3,1,1,0,0, GridBagConstraints.NONE);
		clc.anchor = GridBagConstraints.WEST;
		panel.add(ComponentFactory.createLabel("Option Text"), clc);
		clc = ComponentFactory.createPaddedConstraints(1,3,1,1,1,0, GridBagConstraints.HORIZONTAL);
		clc.anchor = GridBagConstraints.WEST;
		panel.add(optionField, clc);
		clc = ComponentFactory.createPaddedConstraints(3,3,1,1,0,0, GridBagConstraints.NONE);
		clc.anchor = GridBagConstraints.WEST;
		panel.add(goButton, clc);
		
		// A fixed preferred size keeps the height of the filter strip steady, since
		// BorderLayout.NORTH gives it its preferred height.
		panel.setPreferredSize(new Dimension(650,120));
		return panel;
	}
	
	/**
	 * Fills the toughness and section lists with their names in ascending key order, replacing
	 * what they held before.
	 */
	public void loadModel(QuestionBank m) {
		model = m;
		// load lists
		((DefaultListModel) toughnessList.getModel()).clear();
		((DefaultListModel) sectionList.getModel()).clear();
		// The cast assumes the bank stores its levels as a HashMap; the same holds for the
		// sections below.
		toughnessLevels = (HashMap) model.getToughnessLevels().getValue();
		
		// sort based on keys & put the names i.e. values in the list
		TreeSet toughnessKeys = new TreeSet(toughnessLevels.keySet());
		// The add happens in the loop's update clause, after each hasNext check, so every key adds
		// exactly one name; levels sharing a name both appear.
		for (Iterator itr = toughnessKeys.iterator(); itr.hasNext(); 
				((DefaultListModel) toughnessList.getModel()).addElement(
						((Toughness) toughnessLevels.get(itr.next())).getName()));

		HashMap sections = (HashMap) model.getSections().getValue();
		TreeSet sectionKeys = new TreeSet(sections.keySet());
		for (Iterator itr = sectionKeys.iterator(); itr.hasNext(); 
			((DefaultListModel) sectionList.getModel()).addElement(
					((Section) sections.get(itr.next())).getName()));
	}
	
	
	/**
	 * Filtering runs on the event thread, which reads the fields and lists, so runs never overlap
	 * and each click publishes its own result in turn.
	 */
	public void actionPerformed(ActionEvent e) {
		applyFilters();
	}
	
	private void applyFilters() {
		// The lists hold plain names, so the selection comes back as names, not Section or
		// Toughness objects.
		Object[] selSection = sectionList.getSelectedValues();
		Collection l = null;
		if (selSection == null || selSection.length <= 0) {
			// With no section selected, every question is copied into a new list, so the removals
			// that follow never touch the bank's own map.
			HashMap q = (HashMap) model.getQuestions().getValue();
			l = new ArrayList(q.values());
		} else {
			l = model.getQuestionsForSections(selSection);			
		}
		Object[] selToughness = toughnessList.getSelectedValues();
		if (selToughness != null && selToughness.length > 0) {
			// Selected names are turned back into ids; if two levels share a selected name, both
			// ids are kept. Example: levels {1: Easy, 2: Hard} with Easy selected give ids [1], so
			// a question whose toughness is 2 is removed.
			ArrayList toughnessIds = new ArrayList(5);
			for (Iterator itr = toughnessLevels.values().iterator(); itr.hasNext(); ) {
				Toughness t = (Toughness) itr.next();
				for (int i = 0, count = selToughness.length; i < count; i++) {
					if (selToughness[i].equals(t.getName())) {
						toughnessIds.add(Integer.valueOf(t.getId()));
						break;
					}
				}
			}
			// disqualify all questions that are not part of selected toughness
			for (Iterator itr = l.iterator(); itr.hasNext(); ) {
				Question q = (Question) itr.next();
				if (!toughnessIds.contains(q.getToughness())) {
					itr.remove();
				}
			}
		}
		// now filter based on other criteria - QID if specified
		String s = qidField.getText();
		String typedText = s;
		// An empty QID field skips this step; otherwise the match is a case-insensitive substring,
		// so "ab" keeps a question whose QID is "XAB12".
		if (s != null && s.length() > 0) {
			s = s.toLowerCase();
			for (Iterator itr = l.iterator(); itr.hasNext(); ){
				Question q = (Question) itr.next();
				if (!q.getQid().toLowerCase().contains(s)) {
					itr.remove();
				}
			}
		}
		
		boolean useRegex = false;
		boolean exactMatch = false;
		
		// problemstatement content if specified
		s = statementField.getText();
		typedText = s;
		if (s != null && s.length() > 0) {
			s = s.toLowerCase();
			Pattern p = null;
			Matcher m = null;
			Question q = null;
			Iterator iter = l.iterator();
			if (useRegex) {
				p = Pattern.compile(typedText);
				while (iter.hasNext()) {
					q = (Question) iter.next();
					m = p.matcher(q.getProblemstatement());
					// if not found in problemstatement, then see in exhibit
					if (!m.find()) {
						// found exhibit?
						if (q.getExhibit() == null || q.getExhibit().trim().length() <= 0) {
							iter.remove();
							continue;
						}
						// found exhibit, lets try that.
						m = p.matcher(q.getExhibit());
						if (!m.find()) {
							iter.remove();
						}
					}
				}
			} else if(exactMatch) {
				while (iter.hasNext()) {
					q = (Question) iter.next();
					// if not found in problemstatement, then see in exhibit
					if (!q.getProblemstatement().contains(typedText)) {
						// found exhibit?
						if (q.getExhibit() == null || q.getExhibit().trim().length() == 0) {
							iter.remove();
							continue;
						}
						// found exhibit, lets try that.
						if (!q.getExhibit().contains(typedText)) {
							iter.remove();
						}
					}
				}
			} else {
				// A question stays if its statement holds the text in any case; failing that, a
				// non-blank exhibit is searched the same way, and a blank exhibit drops the
				// question.
				while (iter.hasNext()) {
					q = (Question) iter.next();
					// if not found in problemstatement, then see in exhibit
					if (!q.getProblemstatement().toLowerCase().contains(s)) {
						// found exhibit?
						if (q.getExhibit() == null || q.getExhibit().trim().length() == 0) {
							iter.remove();
							continue;
						}
						// found exhibit, lets try that.
						if (!q.getExhibit().toLowerCase().contains(s)) {
							iter.remove();
						}
					}
				}				
			}
		}

		// explanation match if specified
		s = explanationField.getText();
		typedText = s;
		if (s != null && s.length() > 0) {
			Iterator iter = l.iterator();
			if (useRegex) {
				Pattern p = Pattern.compile(typedText);
				while (iter.hasNext()) {
					if (!p.matcher(((Question) iter.next()).getExplanation()).find()) {
						iter.remove();
					}
				}
			} else if (exactMatch) {
				while (iter.hasNext()) {
					if (!((Question) iter.next()).getExplanation().contains(typedText)) {
						iter.remove();
					}
				}				
			} else {
				// The explanation is matched as a case-insensitive substring with no fallback to
				// other text.
				s = s.toLowerCase();
				while (iter.hasNext()) {
					if (!((Question) iter.next()).getExplanation().toLowerCase().contains(s)) {
						iter.remove();
					}
				}				
			}
		}
		
		// lastly match the options for content.
		s = optionField.getText();
		if (s != null && s.length() > 0) {
			s = s.toLowerCase();
			for (Iterator itr = l.iterator(); itr.hasNext(); ) {
				Question q = (Question) itr.next();
				OptionedPart p = null;
				Option o = null;
				List options = null;
				boolean remove = true;
				// only question types with options can match the option text
				if (q.getType() == QuestionType.MCQ || q.getType() == QuestionType.SCQ || q.getType() == QuestionType.FIB) {
					o = null;
					String statement = null, comment = null;
					p = (OptionedPart) q.getSpecificPart();
					options = p.getOptions();
					for (Iterator iopt = options.iterator(); iopt.hasNext(); ) {
						o = (Option) iopt.next();
						statement = o.getStatement();
						comment = o.getShortcomment();
						// Either the option statement or its short comment may match,
						// case-insensitively; a null one is skipped. Example: "null" matches an
						// option whose comment reads "Returns NULL".
						if ((statement != null && statement.toLowerCase().contains(s)) || (comment != null && comment.toLowerCase().contains(s))) {
							remove = false;
							break;
						}						
					}
					if (remove) {
						itr.remove();
					}
				} else {
					itr.remove();
				}
			}
		}
		
		// A fresh copy is published, so later filter runs cannot change the list the view already
		// holds.
		questions.setValue(new ArrayList(l), ListKind.QUESTIONS);
		questions.notifyObservers();
	}
	
	/**
	 * The Observable is ignored; arg must be the QuestionBank to load, and a different type fails
	 * the cast.
	 */
	public void update(Observable obs, Object arg) {
		loadModel((QuestionBank) arg);
	}
	
	public static void main(String[] args) throws Exception {
		QuestionBank m = new QuestionBank("c:\\temp\\scmad.ets", false, null , 2, 0);
		// I'll let loader finish loading the file and then proceed further.
		Thread.sleep(5000);
		AppConfig.settings = AppPrefs.create();
		JFrame f = new JFrame();
		f.setTitle("asdf");
		f.setSize(400,400);
		QuestionFilterPanel rp = new QuestionFilterPanel(m, null);
		// The constructor leaves the lists empty, so update is called to fill them before the
		// frame is shown.
		rp.update(null, m);
		f.add(rp, BorderLayout.CENTER);
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		JButton b = new JButton("asdf");
		f.add(b, BorderLayout.SOUTH);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
			} 
		});	
		f.setVisible(true);
	}

	/**
	 * These Cursor methods answer from the list view, so the position and count follow the list it
	 * shows.
	 */
	public boolean hasNext() {
		return navigator.hasNext();
	}

	public boolean hasPrevious() {
		return navigator.hasPrevious();
	}

	public Object getNext() {
		return navigator.getNext();
	}

	public Object getPrevious() {
		return navigator.getPrevious();
	}

	public Object get(int index) {
		return navigator.get(index);
	}

	public int getIndex(Object o) {
		return navigator.getIndex(o);
	}

	public int getCount() {
		return navigator.getCount();
	}

	public Object getCurrentObject() {
		return navigator.getCurrentObject();
	}

	public int getCurrentIndex() {
		return navigator.getCurrentIndex();
	}	
}
