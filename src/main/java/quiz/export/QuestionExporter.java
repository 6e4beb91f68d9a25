package quiz.export;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a list of Question objects to a file; a failure is printed and thrown as a RuntimeException.
 */
public interface QuestionExporter {
	/**
	 * @param questions the Question objects, in output order
	 * @param areaMap knowledge areas, for exporters that use them
	 * @param topicMap topic names as keys, for exporters that write one set of files per topic
	 * @param outputPath the file to write, or the folder for exporters that name their own files
	 */
	void export(ArrayList questions, HashMap areaMap, HashMap topicMap, String outputPath);
}
