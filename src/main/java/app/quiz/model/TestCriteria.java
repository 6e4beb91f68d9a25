package app.quiz.model;

/**
 * One test of a test environment: its name and the qids of its questions, in the order they are
 * asked.
 */
public class TestCriteria {
	private String name;
	private String[] qids = new String[0];

	public TestCriteria() {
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
