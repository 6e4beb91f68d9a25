package app.quiz.ui;

/**
 * Texts shared by several screens.
 */
public class Messages {
	/** Put before the name of the mode in the alert shown before questions are asked again. */
	public static final String REPEAT_ALERT_PREFIX = "<html>The questions asked in";
	/** Put after the name of the mode; the alert asks Yes/No and No cancels. */
	public static final String REPEAT_ALERT_SUFFIX = "come from the same question bank as your tests,<br>so you will see questions you have seen before. Do you want to continue?</html>";
}
