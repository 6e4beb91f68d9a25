package app.quiz.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A question part whose content is a list of options.
 */
public abstract class OptionedPart extends QuestionEntry {
	private List<Option> options = new ArrayList<Option>();

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
