package quiz.export;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads questions from some source into a list of Question objects.
 */
public interface QuestionSource {
	/**
	 * A map for the source's side data (areas or topics), passed on to an exporter.
	 */
	HashMap createMap() throws Exception;

	ArrayList loadQuestions(String filePath) throws Exception;
}
