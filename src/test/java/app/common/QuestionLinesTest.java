/*
 * Checks that parsed question bodies compare equal when only boilerplate, case, spacing and line
 * ends differ, and not when a code line differs.
 */
package app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestionLinesTest {
	@Test
	public void bodiesCompareWithoutBoilerplate() {
		String body = "Given:\r\nint x = 1;\r\n///\r\nWhich of the following is true?";
		// Only "int x = 1;" counts on both sides here.
		assertTrue(QuestionLines.sameLines(QuestionLines.parseLines(body),
				QuestionLines.parseLines("  INT X = 1;\n\nIdentify the right statement.")));
		assertFalse(QuestionLines.sameLines(QuestionLines.parseLines(body), QuestionLines.parseLines("int x = 2;")));
		// nothing left after the boilerplate is never the same body
		assertFalse(QuestionLines.sameLines(QuestionLines.parseLines("Given:"), QuestionLines.parseLines("///")));
	}
}
