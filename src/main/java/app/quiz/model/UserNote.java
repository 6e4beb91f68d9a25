package app.quiz.model;

import java.util.Date;

/**
 * The user's note on one question: title, text (plain or HTML) and the date of the last change.
 */
public class UserNote {
	private String qid;
	private String title;
	private String value;
	private boolean html;
	private Date lud;

	public UserNote() {
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	/** Last update date. */
	public Date getLud() {
		return lud;
	}

	public void setLud(Date lud) {
		this.lud = lud;
	}
}
