/*
 * Writes a question file and a matching answer file into a temporary folder, loads them with
 * QuestionFileReader, and checks the CSV written by CsvExporter: header, quoting, answer numbers,
 * split into files of twenty rows. It also checks answer parsing rules, the file names written by
 * both HTML exporters, and that a CSV export into an absent folder throws a RuntimeException.
 */
package quiz.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class ExportTest {
	@Test
	public void questionFileWithAnswersExportsToCsvInFilesOfTwentyRows() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		StringBuilder questions = new StringBuilder("1. Say \"hi\"?\n(a) A (b) B (c) C (d) D\n");
		StringBuilder answers = new StringBuilder("1. (b)\n");
		// Questions 2 to 21 join question 1, so there are 21 in all: twenty fill quiz.csv and the
		// last goes to quiz.21.csv.
		for (int i = 2; i <= 21; i++) {
			questions.append(i).append(". Question ").append(i).append("?\n(a) A (b) B (c) C (d) D\n");
			answers.append(i).append(". (b)\n");
		}
		answers.append("21. (d)\n"); // a second answer makes question 21 multi-select
		File file = new File(dir, "quiz.txt");
		Files.write(file.toPath(), questions.toString().getBytes());
		Files.write(new File(dir, "quiz.txt.ans.txt").toPath(), answers.toString().getBytes());

		ArrayList list = new QuestionFileReader().loadQuestions(file.getPath());
		new CsvExporter().export(list, null, null, new File(dir, "quiz.csv").getPath());

		String header = "Question,Question Type (multiple-choice or multi-select),Answer Option 1,Answer Option 2,"
				+ "Answer Option 3,Answer Option 4,Answer Option 5,Answer Option 6,Correct Response,Explanation,"
				+ "Knowledge Area\r\n";
		String first = read(new File(dir, "quiz.csv"));
		// Quotes in a field are doubled ("hi" becomes ""hi""), rows end in CRLF, and answer (b) is
		// written as option number 2, counting from 1.
		assertTrue(first.startsWith(header + "\"QuestionID: null\r\nSay \"\"hi\"\"?\r\nPlease select 1 option(s).\","
				+ "multiple-choice,\"A\",\"B\",\"C\",\"D\",,,2,\"\",\"\"\r\n"));
		// Splitting on the marker gives one more piece than there are matches, so 20 pieces minus
		// one means exactly 20 questions in this file.
		assertEquals(20, first.split("QuestionID:").length - 1);
		// Answers (b) and (d) give "2,4", quoted because it holds a comma, and the type becomes
		// multi-select.
		assertEquals(header + "\"QuestionID: null\r\nQuestion 21?\r\nPlease select 2 option(s).\",multi-select,"
				+ "\"A\",\"B\",\"C\",\"D\",,,\"2,4\",\"\",\"\"\r\n", read(new File(dir, "quiz.21.csv")));
	}

	@Test
	public void answerLettersInUpperCaseCountAndAnswersWithoutQuestionAreSkipped() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		File file = new File(dir, "quiz.txt");
		Files.write(file.toPath(), "1. Which?\n(a) A (b) B (c) C (d) D\n".getBytes());
		// The upper-case (B) still marks option b; answer 7 has no question 7, so the list keeps
		// only question 1.
		Files.write(new File(dir, "quiz.txt.ans.txt").toPath(), "1. (B)\n7. (a)\n".getBytes());

		ArrayList list = new QuestionFileReader().loadQuestions(file.getPath());
		assertEquals(1, list.size());
		// Option 1 is (b); element 2 of its array is the string "true" for a correct option.
		assertEquals("true", ((String[]) ((Question) list.get(0)).getOptions().get(1))[2]);
	}

	@Test
	public void htmlExportersWriteIntoTheGivenFolder() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		new HtmlQuestionExporter().export(new ArrayList(), null, null, dir.getPath());
		assertTrue(new File(dir, "toughest_questions_ejb50_certification.html").isFile());

		HashMap topics = new HashMap();
		topics.put("General", null);
		new TopicSetHtmlExporter().export(new ArrayList(), null, topics, dir.getPath());
		assertTrue(new File(dir, "anand_CJQCore_General_set1.html").isFile());
		assertTrue(new File(dir, "index.html").isFile());
	}

	@Test(expected = RuntimeException.class)
	public void csvExportIntoMissingFolderThrows() {
		// No one creates target/no-such-folder, so the export cannot open its file.
		new CsvExporter().export(new ArrayList(), null, null, new File("target/no-such-folder/quiz.csv").getPath());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
