package app.quiz.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One question of a bank: statement, exhibit, hint, explanation, images and the type-specific
 * part that holds options or the drag-and-drop screen.
 */
public class Question {
	/** The kind of a question, given by the class of its specific part. */
	public enum QuestionType {
		/** Multiple select (MultiSelectPart). */
		MCQ,
		/** Multiple choice, one correct option (MultiChoicePart). */
		SCQ,
		/** Text entry (SingleChoicePart). */
		FIB,
		/** Drag and drop (DragDropPart). */
		DND
	}

	private String qid;
	private Integer toughness;
	private String problemstatement;
	private boolean HTML;
	private String exhibit;
	private boolean exhibitHTML;
	private int exhibitSizeW;
	private int exhibitSizeH;
	private String hint;
	private boolean hintHTML;
	private String explanation;
	private boolean explHTML;
	private int[] imgs;
	private boolean hasBeenDiscussed;
	private QuestionEntry specificPart;

	public Question() {
	}

	/**
	 * @param exhibitSize width and height of the exhibit window; 0 sizes it to its content
	 */
	public Question(String qid, int toughness, String problemstatement, boolean html,
			String explanation, boolean explHTML, String exhibit, boolean exhibitHTML, String hint,
			int[] imgs, int exhibitSize, QuestionEntry specificPart) {
		this.qid = qid;
		this.toughness = Integer.valueOf(toughness);
		this.problemstatement = problemstatement;
		this.HTML = html;
		this.explanation = explanation;
		this.explHTML = explHTML;
		this.exhibit = exhibit;
		this.exhibitHTML = exhibitHTML;
		this.hint = hint;
		this.imgs = imgs;
		this.exhibitSizeW = exhibitSize;
		this.exhibitSizeH = exhibitSize;
		this.specificPart = specificPart;
	}

	/**
	 * Tells whether an answer is right. Option answers come in display order, one entry per
	 * displayed option: boolean[] of selections or boolean[][] rows {selected, struck};
	 * optionOrder maps a display index to the index of the option in the part (null = same
	 * order); they are right when the selected options are exactly the correct ones. A text answer
	 * (String) is right when, trimmed, it equals one accepted answer ignoring case. A drag-and-drop
	 * answer (Map target name to item name; empty targets may be left out or hold null) is right
	 * when it fills exactly the targets of the correct associations, each with an accepted item.
	 * A null answer, or one that does not fit the part, is wrong.
	 */
	public static boolean evaluate(QuestionEntry part, Object answer, Integer[] optionOrder) {
		if (part == null || answer == null) {
			return false;
		}
		if (part instanceof SingleChoicePart) {
			if (!(answer instanceof String)) {
				return false;
			}
			String typed = ((String) answer).trim();
			List<Option> accepted = ((SingleChoicePart) part).getOptions();
			if (accepted == null || typed.length() == 0) {
				return false;
			}
			for (Option op : accepted) {
				if (op.getStatement() != null && op.getStatement().trim().equalsIgnoreCase(typed)) {
					return true;
				}
			}
			return false;
		}
		if (part instanceof OptionedPart) {
			boolean[] selected;
			if (answer instanceof boolean[]) {
				selected = (boolean[]) answer;
			} else if (answer instanceof boolean[][]) {
				boolean[][] rows = (boolean[][]) answer;
				selected = new boolean[rows.length];
				for (int i = 0; i < rows.length; i++) {
					selected[i] = rows[i] != null && rows[i].length > 0 && rows[i][0];
				}
			} else {
				return false;
			}
			List<Option> options = ((OptionedPart) part).getOptions();
			if (options == null) {
				return false;
			}
			// Display index -> option index; indexes beyond the options are not displayed.
			List<Integer> shown = new ArrayList<Integer>();
			if (optionOrder == null) {
				for (int i = 0; i < options.size(); i++) {
					shown.add(Integer.valueOf(i));
				}
			} else {
				for (Integer i : optionOrder) {
					if (i != null && i.intValue() >= 0 && i.intValue() < options.size()) {
						shown.add(i);
					}
				}
			}
			Set<Integer> chosen = new HashSet<Integer>();
			for (int d = 0; d < selected.length && d < shown.size(); d++) {
				if (selected[d]) {
					chosen.add(shown.get(d));
				}
			}
			Set<Integer> correct = new HashSet<Integer>();
			for (int i = 0; i < options.size(); i++) {
				if (options.get(i).isCorrect()) {
					correct.add(Integer.valueOf(i));
				}
			}
			return !chosen.isEmpty() && chosen.equals(correct);
		}
		if (part instanceof DragDropPart) {
			if (!(answer instanceof Map) || ((DragDropPart) part).getPanelInfo() == null) {
				return false;
			}
			Map<String, Object> associations = ((DragDropPart) part).getPanelInfo().getAssociations();
			if (associations == null || associations.isEmpty()) {
				return false;
			}
			Set<Object> filled = new HashSet<Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) answer).entrySet()) {
				Object item = e.getValue();
				if (item == null || item.toString().trim().length() == 0) {
					continue;
				}
				filled.add(e.getKey());
				if (!accepts(associations.get(e.getKey()), item.toString())) {
					return false;
				}
			}
			return filled.equals(associations.keySet());
		}
		return false;
	}

	/** The accepted value of a target is one item name (String) or several (String[]). */
	private static boolean accepts(Object accepted, String item) {
		if (accepted instanceof String[]) {
			for (String s : (String[]) accepted) {
				if (item.equals(s)) {
					return true;
				}
			}
			return false;
		}
		return accepted != null && item.equals(accepted.toString());
	}

	/** The type of the specific part, null when it has none. */
	public QuestionType getType() {
		if (specificPart instanceof MultiSelectPart) {
			return QuestionType.MCQ;
		} else if (specificPart instanceof MultiChoicePart) {
			return QuestionType.SCQ;
		} else if (specificPart instanceof SingleChoicePart) {
			return QuestionType.FIB;
		} else if (specificPart instanceof DragDropPart) {
			return QuestionType.DND;
		}
		return null;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	/** The id of the question's Toughness. */
	public Integer getToughness() {
		return toughness;
	}

	public void setToughness(Integer toughness) {
		this.toughness = toughness;
	}

	public String getProblemstatement() {
		return problemstatement;
	}

	public void setProblemstatement(String problemstatement) {
		this.problemstatement = problemstatement;
	}

	/** The problem statement is HTML. */
	public boolean isHTML() {
		return HTML;
	}

	public void setHTML(boolean html) {
		this.HTML = html;
	}

	public String getExhibit() {
		return exhibit;
	}

	public void setExhibit(String exhibit) {
		this.exhibit = exhibit;
	}

	public boolean isExhibitHTML() {
		return exhibitHTML;
	}

	public void setExhibitHTML(boolean exhibitHTML) {
		this.exhibitHTML = exhibitHTML;
	}

	/** Width of the exhibit window, 0 = sized to its content. */
	public int getExhibitSizeW() {
		return exhibitSizeW;
	}

	public void setExhibitSizeW(int exhibitSizeW) {
		this.exhibitSizeW = exhibitSizeW;
	}

	/** Height of the exhibit window, 0 = sized to its content. */
	public int getExhibitSizeH() {
		return exhibitSizeH;
	}

	public void setExhibitSizeH(int exhibitSizeH) {
		this.exhibitSizeH = exhibitSizeH;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public boolean isHintHTML() {
		return hintHTML;
	}

	public void setHintHTML(boolean hintHTML) {
		this.hintHTML = hintHTML;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public boolean isExplHTML() {
		return explHTML;
	}

	public void setExplHTML(boolean explHTML) {
		this.explHTML = explHTML;
	}

	/** Ids of the bank images shown with the question. */
	public int[] getImgs() {
		return imgs;
	}

	public void setImgs(int[] imgs) {
		this.imgs = imgs;
	}

	public boolean isHasBeenDiscussed() {
		return hasBeenDiscussed;
	}

	public void setHasBeenDiscussed(boolean hasBeenDiscussed) {
		this.hasBeenDiscussed = hasBeenDiscussed;
	}

	public QuestionEntry getSpecificPart() {
		return specificPart;
	}

	public void setSpecificPart(QuestionEntry specificPart) {
		this.specificPart = specificPart;
	}
}
