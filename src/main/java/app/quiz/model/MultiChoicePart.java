package app.quiz.model;

/**
 * Options of which exactly one is correct; the user picks one.
 */
public class MultiChoicePart extends OptionedPart {
	public MultiChoicePart() {
	}
}
