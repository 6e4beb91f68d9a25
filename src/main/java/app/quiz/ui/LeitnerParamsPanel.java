/*
 * Builds the form for a Leitner session and lays it out in a two-column GridBagLayout. The form
 * has a combo that picks a box or category, a multi-select list of section names, a duration field
 * and three option boxes. The fields are public and final, so the caller reads them directly after
 * the dialog closes; nothing here checks their values.
 */
package app.quiz.ui;

import app.dnd.view.ComponentFactory;
import app.quiz.model.QuestionBank;
import app.quiz.model.Section;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Parameters of a Leitner learning session, read by LeitnerPanel when the dialog is accepted.
 * The index of levelCombo is the selector LeitnerPanel filters by: 0-3 the Leitner box, 4 missed
 * at least once, 5 never answered correctly, 6 marked.
 */
public class LeitnerParamsPanel extends JPanel {
	/**
	 * The item order must match the selector indices in the class comment; adding or reordering
	 * items shifts what each index means.
	 */
	public final JComboBox levelCombo = ComponentFactory.newComboBoxWithItems(new Object[] {
			"Unlearned", "Level 1", "Level 2", "Learned", "Questions Answered Incorrectly",
			"Questions Never Answered Correctly", "Marked Questions" });
	/** Section names; all are selected at first. */
	public final JList objectiveList = ComponentFactory.createList();
	/** Number of questions, or the minutes of the session when fixedDurationBox is checked. */
	public final JTextField durationField = ComponentFactory.newResizableField();
	public final JCheckBox fixedDurationBox = ComponentFactory.createCheckBox("Fixed duration: ask all eligible questions within Duration minutes");
	public final JCheckBox showCountBox = ComponentFactory.createCheckBox("Show number of correct options");
	public final JCheckBox lastDayTestBox = ComponentFactory.createCheckBox("Include questions of the Last Day Test");

	public LeitnerParamsPanel(QuestionBank bank) {
		DefaultListModel names = new DefaultListModel();
		HashMap sections = (HashMap) bank.getSections().getValue();
		// Names come in the sorted order of the section keys; the list holds names, not Section
		// objects.
		for (Iterator itr = new TreeSet(sections.keySet()).iterator(); itr.hasNext();) {
			names.addElement(((Section) sections.get(itr.next())).getName());
		}
		objectiveList.setModel(names);
		objectiveList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With no sections, setSelectionInterval(0, -1) is skipped; otherwise every row from 0 to
		// size - 1 is selected.
		if (names.size() > 0) {
			objectiveList.setSelectionInterval(0, names.size() - 1);
		}
		objectiveList.setVisibleRowCount(5);
		durationField.setColumns(5);
		// The default 10 means 10 questions, or 10 minutes when Fixed duration is checked; the
		// text is not parsed here.
		durationField.setText("10");
		durationField.setToolTipText("Number of questions to ask; with Fixed duration, the minutes the session lasts");

		setLayout(new GridBagLayout());
		addRow(0, "Questions", levelCombo);
		addRow(1, bank.getSectionLabel(), new JScrollPane(objectiveList));
		addRow(2, "Duration", durationField);
		addRow(3, null, fixedDurationBox);
		addRow(4, null, showCountBox);
		addRow(5, null, lastDayTestBox);
	}

	/**
	 * Puts the label in column 0, with no stretch, and the field in column 1, which fills and
	 * takes all extra width (weightx 1). A null label leaves column 0 of that row empty, as for
	 * the checkboxes.
	 */
	private void addRow(int row, String label, java.awt.Component field) {
		GridBagConstraints c = ComponentFactory.createPaddedConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NONE);
		c.anchor = GridBagConstraints.NORTHWEST;
		if (label != null) {
			add(ComponentFactory.createLabel(label), c);
		}
		c = ComponentFactory.createPaddedConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL);
		c.anchor = GridBagConstraints.WEST;
		add(field, c);
	}
}
