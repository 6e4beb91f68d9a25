/*
 * Normalises question text into trimmed lowercase lines, dropping blank lines and lines with stock
 * phrasing such as "which of the following" or "given". sameLines then compares two such lists.
 */
package app.common;

import java.util.ArrayList;

public class QuestionLines {
	public static ArrayList parseLines(String q) {
		// Each CR or LF splits separately, so CRLF leaves an empty piece that the length check
		// drops. For example, "Given x\r\nA" gives ["a"].
		String[]arr = q.split("[\r\n]");
		ArrayList lines = new ArrayList(arr.length);
		for(String rawLine : arr) {
			String line = rawLine.trim().toLowerCase();
			if (line.length() > 0 && 
					 line.indexOf("which of the following")<0
					&& line.indexOf("which of these statements")<0
					&& !line.equals("///")
					&& line.indexOf("identify the")<0
					&& line.indexOf("given")<0) {
				lines.add(line);
			}
		}
		return lines;
	}
	
	public static boolean sameLines(ArrayList l1, ArrayList l2) {
		if(l1 != null && l2 != null) {
			// Two empty lists count as different.
			if(l1.size() != l2.size() || l1.size() == 0) {
				return false;
			}
		}else {
			return false;
		}
		
		for(int i =0; i<l1.size(); i++) {
			String s1 = (String)l1.get(i);
			Object s2 = l2.get(i);
			if (!s1.equals(s2)) {
				return false;
			}
		}
		return true;
	}
}
