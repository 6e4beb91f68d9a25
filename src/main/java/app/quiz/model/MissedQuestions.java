package app.quiz.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The qids of the questions answered wrongly (or left unanswered) in evaluated tests.
 */
public class MissedQuestions {
	private Set<String> qids = new HashSet<String>();

	public MissedQuestions() {
	}

	/** The live set; callers add to it and then save this object. */
	public Set<String> getQids() {
		return qids;
	}

	public void setQids(Set<String> qids) {
		this.qids = qids;
	}
}
