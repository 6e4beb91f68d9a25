package app.quiz.model;

/**
 * A section (exam objective) of a bank and the qids of its questions. A question may be in several
 * sections.
 */
public class Section {
	private String name;
	private String[] qids = new String[0];

	public Section() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getQids() {
		return qids;
	}

	public void setQids(String[] qids) {
		this.qids = qids;
	}
}
