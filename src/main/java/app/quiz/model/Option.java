package app.quiz.model;

/**
 * One option of an optioned question part: its statement, whether it is correct, a short comment
 * shown after evaluation, and whether statement and comment are HTML.
 */
public class Option {
	private String statement;
	private String shortcomment;
	private boolean correct;
	private boolean HTML;

	public Option() {
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getShortcomment() {
		return shortcomment;
	}

	public void setShortcomment(String shortcomment) {
		this.shortcomment = shortcomment;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public boolean isHTML() {
		return HTML;
	}

	public void setHTML(boolean html) {
		this.HTML = html;
	}
}
