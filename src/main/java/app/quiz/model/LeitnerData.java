package app.quiz.model;

import java.util.HashMap;

/**
 * Leitner learning state per qid: the box (0 unlearned, 1 and 2 in progress, 3 learned) and how
 * often the question was missed.
 */
public class LeitnerData {
	/** The highest box, "learned". */
	private static final int MAX_BOX = 3;

	private HashMap<String, Integer> boxes = new HashMap<String, Integer>();
	private HashMap<String, Integer> missedCounts = new HashMap<String, Integer>();

	public LeitnerData() {
	}

	public HashMap<String, Integer> getBoxes() {
		return boxes;
	}

	public void setBoxes(HashMap<String, Integer> boxes) {
		this.boxes = boxes;
	}

	public HashMap<String, Integer> getMissedCounts() {
		return missedCounts;
	}

	public void setMissedCounts(HashMap<String, Integer> missedCounts) {
		this.missedCounts = missedCounts;
	}

	/** The box 0..3 of the question, null when it was never answered in a test. */
	public Integer getLeitnerBox(String qid) {
		return boxes.get(qid);
	}

	public int getMissedCount(String qid) {
		Integer n = missedCounts.get(qid);
		return n == null ? 0 : n.intValue();
	}

	/** Puts the question back into box 0. */
	public void resetLeitnerLevel(String qid) {
		boxes.put(qid, Integer.valueOf(0));
	}

	/** Moves the question one box up, at most to box 3. */
	public void increaseLeitnerLevel(String qid) {
		Integer box = boxes.get(qid);
		int next = box == null ? 1 : Math.min(MAX_BOX, box.intValue() + 1);
		boxes.put(qid, Integer.valueOf(next));
	}

	public void incrementMissedCount(String qid) {
		missedCounts.put(qid, Integer.valueOf(getMissedCount(qid) + 1));
	}

	/** Forgets all boxes and missed counts. */
	public void clearHistory() {
		boxes.clear();
		missedCounts.clear();
	}
}
