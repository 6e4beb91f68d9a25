package app.quiz.model;

/**
 * Options of which any number may be correct; the user ticks check boxes.
 */
public class MultiSelectPart extends OptionedPart {
	public MultiSelectPart() {
	}
}
