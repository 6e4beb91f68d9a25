package app.quiz.model;

/**
 * The end of a bank load: the bank, and on failure the exception and a message for the user.
 */
public class BankLoadEvent {
	private final QuestionBank bank;
	private final Exception exception;
	private final String message;

	public BankLoadEvent(QuestionBank bank, Exception exception, String message) {
		this.bank = bank;
		this.exception = exception;
		this.message = message;
	}

	public QuestionBank getBank() {
		return bank;
	}

	/** Why the load failed; null when the bank was loaded. */
	public Exception getException() {
		return exception;
	}

	/** A message for the user when the load failed; null when the bank was loaded. */
	public String getMessage() {
		return message;
	}
}
