package app.quiz.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.dnd.view.Cursor;

/**
 * One attempt at a test: its questions, the user's responses and option orders, times and, once
 * evaluated, its result. As a Cursor it walks its questions from the current one. A finish time on
 * an attempt that is not finished means it is paused.
 */
public class SessionState implements Cursor {
	/** Qid -> Question of the bank, set by whoever opens the attempt; not saved. */
	public transient HashMap allqmap;

	private String name;
	private TestEnvironment testenv;
	private String envname;
	private String crtname;
	private String[] qids = new String[0];
	private Date created;
	private int currentquestion;
	private HashMap<String, Object> urmap = new HashMap<String, Object>();
	private HashMap<String, Integer[]> optionordermap = new HashMap<String, Integer[]>();
	private boolean leitner;
	private int passpercent;
	private Date starttime;
	private Date finishtime;
	private int totalsecs;
	private int secondsremaining;
	private int secondstaken;
	private boolean finished;
	private boolean passed;
	private int score;
	private int nocorrect;

	public SessionState() {
	}

	/**
	 * A new attempt; the time allowed is the environment's seconds per question times the number
	 * of questions.
	 *
	 * @param crt the test the questions come from, may be null
	 */
	public SessionState(String name, TestEnvironment env, TestCriteria crt, String[] qids) {
		this.name = name;
		this.testenv = env;
		this.envname = env == null ? null : env.getName();
		this.crtname = crt == null ? null : crt.getName();
		this.qids = qids == null ? new String[0] : qids;
		this.created = new Date();
		this.passpercent = env == null ? 0 : env.getPasspercent();
		this.totalsecs = env == null ? 0 : env.getSecsperq() * this.qids.length;
		this.secondsremaining = totalsecs;
	}

	/**
	 * Ends the attempt: marks it finished, counts the right answers and computes score (percent of
	 * all questions), pass and time taken. An unanswered question counts as wrong.
	 *
	 * @return the qids answered wrongly or not at all
	 */
	public ArrayList<String> evaluate() {
		ArrayList<String> missed = new ArrayList<String>();
		int right = 0;
		for (String qid : qids) {
			if (isAnsweredRight(qid)) {
				right++;
			} else {
				missed.add(qid);
			}
		}
		nocorrect = right;
		score = qids.length == 0 ? 0 : Math.round(right * 100f / qids.length);
		passed = score >= passpercent;
		secondstaken = Math.max(0, totalsecs - secondsremaining);
		if (finishtime == null) {
			finishtime = new Date();
		}
		finished = true;
		return missed;
	}

	/** Whether the stored response to the question is right, using the option order shown. */
	public boolean isAnsweredRight(String qid) {
		Question q = allqmap == null ? null : (Question) allqmap.get(qid);
		if (q == null) {
			return false;
		}
		return Question.evaluate(q.getSpecificPart(), urmap.get(qid), optionordermap.get(qid));
	}

	/**
	 * Right and wrong answers per section of the bank (a question counts in each of its
	 * sections; one without a section in "Miscellaneous").
	 *
	 * @return section name -> Integer[]{right, wrong}
	 */
	public Map<String, Integer[]> getSectionwiseReportsNew(QuestionBank bank) {
		HashMap<String, Integer[]> report = new HashMap<String, Integer[]>();
		HashMap bankQuestions = (HashMap) bank.getQuestions().getValue();
		for (String qid : qids) {
			Question q = bankQuestions == null ? null : (Question) bankQuestions.get(qid);
			if (q == null) {
				continue;
			}
			boolean right = Question.evaluate(q.getSpecificPart(), urmap.get(qid), optionordermap.get(qid));
			ArrayList<String> names = new ArrayList<String>();
			for (Section s : bank.getSectionsForQuestion(q)) {
				names.add(s.getName());
			}
			if (names.isEmpty()) {
				names.add("Miscellaneous");
			}
			for (String n : names) {
				Integer[] rw = report.get(n);
				if (rw == null) {
					rw = new Integer[] { Integer.valueOf(0), Integer.valueOf(0) };
				}
				report.put(n, right ? new Integer[] { Integer.valueOf(rw[0].intValue() + 1), rw[1] }
						: new Integer[] { rw[0], Integer.valueOf(rw[1].intValue() + 1) });
			}
		}
		return report;
	}

	/** One second less to go; returns the seconds left, negative once over the limit. */
	public int decrementSecondsremaining() {
		return --secondsremaining;
	}

	public Object getUserresponse(String qid) {
		return urmap.get(qid);
	}

	/** Display index -> option index for the question, null until it was first shown. */
	public Integer[] getOptionorder(String qid) {
		return optionordermap.get(qid);
	}

	public int getTotalnoq() {
		return qids.length;
	}

	/** Questions with a response: a selection, non-blank text or a filled drag-and-drop target. */
	public int getNoattempted() {
		int n = 0;
		for (String qid : qids) {
			if (isAttempted(urmap.get(qid))) {
				n++;
			}
		}
		return n;
	}

	private static boolean isAttempted(Object response) {
		if (response == null) {
			return false;
		} else if (response instanceof boolean[][]) {
			for (boolean[] row : (boolean[][]) response) {
				if (row != null && row.length > 0 && row[0]) {
					return true;
				}
			}
			return false;
		} else if (response instanceof boolean[]) {
			for (boolean b : (boolean[]) response) {
				if (b) {
					return true;
				}
			}
			return false;
		} else if (response instanceof String) {
			return ((String) response).trim().length() > 0;
		} else if (response instanceof Map) {
			for (Object v : ((Map) response).values()) {
				if (v instanceof String && ((String) v).trim().length() > 0) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/** The qid at the current position, null when out of range. */
	public String getCurrentQid() {
		return currentquestion >= 0 && currentquestion < qids.length ? qids[currentquestion] : null;
	}

	/** Shown with each question: the number of correct options (from the environment). */
	public boolean isShownoc() {
		return testenv != null && testenv.isShownoc();
	}

	// Cursor

	public boolean hasNext() {
		return currentquestion + 1 < qids.length;
	}

	public boolean hasPrevious() {
		return currentquestion > 0;
	}

	public Object getNext() {
		if (!hasNext()) {
			return null;
		}
		currentquestion++;
		return get(currentquestion);
	}

	public Object getPrevious() {
		if (!hasPrevious()) {
			return null;
		}
		currentquestion--;
		return get(currentquestion);
	}

	/** The question at that position (null when out of range or not in the bank); does not move. */
	public Object get(int index) {
		if (index < 0 || index >= qids.length || allqmap == null) {
			return null;
		}
		return allqmap.get(qids[index]);
	}

	public int getIndex(Object item) {
		if (item instanceof Question) {
			for (int i = 0; i < qids.length; i++) {
				if (qids[i].equals(((Question) item).getQid())) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getCount() {
		return qids.length;
	}

	public Object getCurrentObject() {
		return get(currentquestion);
	}

	public int getCurrentIndex() {
		return currentquestion;
	}

	// Bean properties

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TestEnvironment getTestenv() {
		return testenv;
	}

	public void setTestenv(TestEnvironment testenv) {
		this.testenv = testenv;
	}

	public String getEnvname() {
		return envname;
	}

	public void setEnvname(String envname) {
		this.envname = envname;
	}

	public String getCrtname() {
		return crtname;
	}

	public void setCrtname(String crtname) {
		this.crtname = crtname;
	}

	public String[] getQids() {
		return qids;
	}

	public void setQids(String[] qids) {
		this.qids = qids == null ? new String[0] : qids;
	}

	/** When the attempt was made; orders the saved attempts. */
	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public int getCurrentquestion() {
		return currentquestion;
	}

	public void setCurrentquestion(int currentquestion) {
		this.currentquestion = currentquestion;
	}

	/** Qid -> response: boolean[][] rows {selected, struck}, String, or HashMap target -> item. */
	public HashMap<String, Object> getUrmap() {
		return urmap;
	}

	public void setUrmap(HashMap<String, Object> urmap) {
		this.urmap = urmap;
	}

	public HashMap<String, Integer[]> getOptionordermap() {
		return optionordermap;
	}

	public void setOptionordermap(HashMap<String, Integer[]> optionordermap) {
		this.optionordermap = optionordermap;
	}

	public boolean isLeitner() {
		return leitner;
	}

	public void setLeitner(boolean leitner) {
		this.leitner = leitner;
	}

	public int getPasspercent() {
		return passpercent;
	}

	public void setPasspercent(int passpercent) {
		this.passpercent = passpercent;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Date getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(Date finishtime) {
		this.finishtime = finishtime;
	}

	public int getTotalsecs() {
		return totalsecs;
	}

	public void setTotalsecs(int totalsecs) {
		this.totalsecs = totalsecs;
	}

	public int getSecondsremaining() {
		return secondsremaining;
	}

	public void setSecondsremaining(int secondsremaining) {
		this.secondsremaining = secondsremaining;
	}

	public int getSecondstaken() {
		return secondstaken;
	}

	public void setSecondstaken(int secondstaken) {
		this.secondstaken = secondstaken;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	/** Percent of the questions answered right. */
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getNocorrect() {
		return nocorrect;
	}

	public void setNocorrect(int nocorrect) {
		this.nocorrect = nocorrect;
	}
}
