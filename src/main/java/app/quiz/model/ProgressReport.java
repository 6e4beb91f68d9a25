package app.quiz.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Results of the evaluated tests: the overall list (one entry per test the user included) and the
 * right/wrong totals per section over all evaluated tests.
 */
public class ProgressReport {
	private ArrayList<Object[]> overallReport = new ArrayList<Object[]>();
	private HashMap<String, Integer[]> sectionCountReport = new HashMap<String, Integer[]>();

	public ProgressReport() {
	}

	/** Entries Object[]{Date finish, Integer score, String envname, String crtname, String attemptName}. */
	public ArrayList<Object[]> getOverallReport() {
		return overallReport;
	}

	public void setOverallReport(ArrayList<Object[]> overallReport) {
		this.overallReport = overallReport;
	}

	/** Section name -> Integer[]{right, wrong} summed over all evaluated tests. */
	public HashMap<String, Integer[]> getSectionCountReport() {
		return sectionCountReport;
	}

	public void setSectionCountReport(HashMap<String, Integer[]> sectionCountReport) {
		this.sectionCountReport = sectionCountReport;
	}

	/** Section name -> Integer percentage of right answers, from the section totals. */
	public Map<String, Integer> getSectionReport() {
		HashMap<String, Integer> report = new HashMap<String, Integer>();
		for (Map.Entry<String, Integer[]> e : sectionCountReport.entrySet()) {
			int right = e.getValue()[0].intValue();
			int total = right + e.getValue()[1].intValue();
			report.put(e.getKey(), Integer.valueOf(total == 0 ? 0 : Math.round(right * 100f / total)));
		}
		return report;
	}

	/**
	 * Records an evaluated test: its section results (name -> Integer[]{right, wrong}) are added to
	 * the totals, and when score is 0 or more an overall entry is added.
	 *
	 * @param score the score in percent, or -1 to leave the test out of the overall list
	 */
	public void addScoreNew(Date finish, Map sectionReports, int score, String envname, String crtname,
			String name) {
		if (score >= 0) {
			overallReport.add(new Object[] { finish, Integer.valueOf(score), envname, crtname, name });
		}
		if (sectionReports == null) {
			return;
		}
		for (Iterator it = sectionReports.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Integer[] add = (Integer[]) e.getValue();
			Integer[] sum = sectionCountReport.get(e.getKey());
			if (sum == null) {
				sum = new Integer[] { Integer.valueOf(0), Integer.valueOf(0) };
			}
			sectionCountReport.put((String) e.getKey(), new Integer[] {
					Integer.valueOf(sum[0].intValue() + add[0].intValue()),
					Integer.valueOf(sum[1].intValue() + add[1].intValue()) });
		}
	}

	/**
	 * Removes the overall entries whose id is the id given; the id of an entry is ""+finish.getTime().
	 *
	 * @return true when an entry was removed
	 */
	public boolean removeEntry(String id) {
		boolean removed = false;
		for (Iterator<Object[]> it = overallReport.iterator(); it.hasNext();) {
			Object[] entry = it.next();
			if (entry[0] instanceof Date && id != null && id.equals("" + ((Date) entry[0]).getTime())) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}
}
