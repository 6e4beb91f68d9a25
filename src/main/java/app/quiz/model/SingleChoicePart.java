package app.quiz.model;

/**
 * A text-entry part: the user types the answer, and the statements of the options are the
 * accepted answers (compared trimmed and ignoring case).
 */
public class SingleChoicePart extends OptionedPart {
	public SingleChoicePart() {
	}
}
