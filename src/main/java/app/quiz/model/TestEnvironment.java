package app.quiz.model;

import java.util.ArrayList;

/**
 * The rules a test is taken under (time, pass mark, whether the number of correct options is
 * shown, Leitner mode) and the tests (TestCriteria) offered under them.
 */
public class TestEnvironment {
	private String name;
	private int secsperq;
	private int passpercent;
	private boolean shownoc;
	private boolean enforceduration;
	private boolean instanteval;
	private boolean leitner;
	private ArrayList<TestCriteria> criteria = new ArrayList<TestCriteria>();

	public TestEnvironment() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Seconds allowed per question. */
	public int getSecsperq() {
		return secsperq;
	}

	public void setSecsperq(int secsperq) {
		this.secsperq = secsperq;
	}

	/** Score in percent needed to pass. */
	public int getPasspercent() {
		return passpercent;
	}

	public void setPasspercent(int passpercent) {
		this.passpercent = passpercent;
	}

	/** The number of correct options is shown with each question. */
	public boolean isShownoc() {
		return shownoc;
	}

	public void setShownoc(boolean shownoc) {
		this.shownoc = shownoc;
	}

	public boolean isEnforceduration() {
		return enforceduration;
	}

	public void setEnforceduration(boolean enforceduration) {
		this.enforceduration = enforceduration;
	}

	/** Answers are evaluated one by one instead of at the end. */
	public boolean isInstanteval() {
		return instanteval;
	}

	public void setInstanteval(boolean instanteval) {
		this.instanteval = instanteval;
	}

	public boolean isLeitner() {
		return leitner;
	}

	public void setLeitner(boolean leitner) {
		this.leitner = leitner;
	}

	public ArrayList<TestCriteria> getCriteria() {
		return criteria;
	}

	public void setCriteria(ArrayList<TestCriteria> criteria) {
		this.criteria = criteria;
	}
}
