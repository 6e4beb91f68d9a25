/*
 * Keeps the marked qids in a set, so marking twice keeps one entry and removing an unmarked qid
 * changes nothing.
 */
package app.quiz.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The qids the user marked for later review.
 */
public class MarkedQuestions {
	private Set<String> qids = new HashSet<String>();

	public MarkedQuestions() {
	}

	/**
	 * The live set; changes to it change the marks.
	 */
	public Set<String> getQids() {
		return qids;
	}

	public void setQids(Set<String> qids) {
		this.qids = qids;
	}

	public boolean isMarked(String qid) {
		return qids.contains(qid);
	}

	public void mark(String qid) {
		qids.add(qid);
	}

	public void remove(String qid) {
		qids.remove(qid);
	}
}
