/*
 * Lays out a two-row panel: the overall score chart with a summary label on top, and the
 * per-objective chart below. update() reads the ProgressReport from an ItemCache notification,
 * redraws both charts and rebuilds two CSV buffers. The buffers are shared with the label click
 * listeners, which read them at click time, so a click always copies the text from the latest
 * update. removeEntry sends a request to remove one named entry from the progress report.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.dnd.view.ActionRequest;
import app.dnd.view.ChartBinder;
import app.dnd.view.ComponentFactory;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;
import app.dnd.view.ScoreReportPanel;
import app.dnd.view.BaseView;
import app.quiz.model.ProgressReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This panel shows the scores of every attempted test in a chart
 * Also shows a break up by exam objectives
 */
public class ProgressReportPanel extends BaseView implements ActionListener
{
	JPanel topPanel = new JPanel();
	JPanel bottomPanel = new JPanel();
	ScoreReportPanel overallChart = new ScoreReportPanel();
	ScoreReportPanel objectiveChart = new ScoreReportPanel();
	/**
	 * The header and footer are kept apart so that update() can insert the average between them.
	 */
	String overallHeader = "<HTML><BODY><center><b>Overall Progress Report";
	volatile String overallFooter = "</b></center>This chart shows how you scored on the tests you have taken up till now. You must focus on the areas in which you scored less than the passing %. <b>Click here to copy CSV data to clipboard.</b></BODY></HTML>";
	/**
	 * Starts with no average in the text; update() replaces it with one that has the average.
	 */
	final JLabel summaryLabel = ComponentFactory.createLabel(overallHeader+overallFooter);
	ArrayList overallReport;
	/**
	 * Stays 0 until a notification carries an Integer, and then keeps the last value it got.
	 */
	int passPercent;

	/**
	 * Both buffers are empty until the first update, so a click before then copies an empty
	 * string; update() swaps in new builders instead of clearing these.
	 */
	StringBuilder sectionCsv = new StringBuilder();
	StringBuilder overallCsv = new StringBuilder();

	public ProgressReportPanel()
	{
		setBackground(Color.white);
		setLayout(new GridLayout(2, 1));
		add(topPanel);
		add(bottomPanel);
		// Makes this panel the handler of the overall chart; actionPerformed ignores any event it
		// receives.
		overallChart.handler = this;
		topPanel.setBackground(Color.white);
		bottomPanel.setBackground(Color.white);
		topPanel.setLayout(new BorderLayout());
		JLabel l;
		l = ComponentFactory.createLabel("");
		JPanel p1 = new JPanel();
		p1.setBackground(Color.white);
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		new ChartBinder(this).bind(this);
		topPanel.add(p1, BorderLayout.NORTH);
		topPanel.add(summaryLabel, BorderLayout.SOUTH);
		topPanel.add(ComponentFactory.createScrollPane(overallChart));
		topPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Overall Progress Report"));

		bottomPanel.setLayout(new BorderLayout());
		l = ComponentFactory.createLabel("<HTML><BODY><center><b>Exam Objective wise Progress Report</b></center>"+
			"This chart shows your strong and weak areas. To score well in the real exam, you must study for all the exam objectives. "+
			" <b>Click here to copy CSV data to clipboard.</b></BODY></HTML>");
		bottomPanel.add(l, BorderLayout.SOUTH);
		bottomPanel.add(ComponentFactory.createScrollPane(objectiveChart));

		bottomPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Exam Objective wise Progress Report"));
		l.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Reads the field when clicked, not when the listener is built, so it sees the
				// builder from the latest update.
				StringSelection selection = new StringSelection(sectionCsv.toString());
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					selection,
					null);
				JOptionPane.showMessageDialog(ProgressReportPanel.this, "Copied to clipboard");
			}
		});
		summaryLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				StringSelection selection = new StringSelection(overallCsv.toString());
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					selection,
					null);
				JOptionPane.showMessageDialog(ProgressReportPanel.this, "Copied to clipboard");
			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void update(final Observable obs, final Object obj)
	{
		// The observable must be an ItemCache that holds a ProgressReport, or the casts throw
		// ClassCastException.
		ProgressReport pReport = (ProgressReport)((ItemCache)obs).getItem();
		// obj is the pass percent the bars are measured against; without one the last is kept.
		if (obj instanceof Integer) passPercent = ((Integer)obj).intValue();
		overallReport = pReport.getOverallReport();
		overallChart.showSortedScores(passPercent, pReport.getOverallReport());
		int avg = AppConfig.averageScore(pReport.getOverallReport());
		// A result outside 0 to 100 shows as "Not Available". For example, 72 gives "72 %", and -1
		// gives the fallback text.
		String sAvg = (avg>=0 && avg<=100)?(""+avg+" %"):"Not Available";
		summaryLabel.setText(overallHeader +" (Average : "+sAvg+")" +overallFooter);
		// A non-empty section count report takes priority; otherwise the section score map is
		// shown as a ranking.
		if (pReport.getSectionCountReport()!=null && !pReport.getSectionCountReport().isEmpty())
		{
			objectiveChart.showStats(passPercent, pReport.getSectionCountReport());
		}
		else
		{
			objectiveChart.showRanking(passPercent, pReport.getSectionReport());
		}

		// prepare section report csv
		sectionCsv = new StringBuilder();
		sectionCsv.append("Name,Score\r\n");
		Map secRep = pReport.getSectionReport();
		for(String sname : (Set<String>)secRep.keySet())
		{
			// Commas in section names become spaces so each row keeps exactly two columns, for
			// example "Loops, Arrays" becomes "Loops  Arrays". Rows follow the key order of the
			// map.
			sectionCsv.append(sname.replaceAll(",", " ")).append(",").append(secRep.get(sname)).append("\r\n");
		}

		// prepare overall report csv
		overallCsv = new StringBuilder();
		overallCsv.append("Test Type,Test,Score,Date,Attempt Name\r\n");
		// Each row needs at least five non-null elements. Elements 2, 3, 1, 0 and 4 are written in
		// that order to match the header columns.
		for (Object[] pr : pReport.getOverallReport())
		{
			overallCsv.append(pr[2].toString().replaceAll(",", " ")).append(",")
				.append(pr[3].toString().replaceAll(",", " ")).append(",")
				.append(pr[1].toString().replaceAll(",", " ")).append(",")
				.append(pr[0].toString().replaceAll(",", " ")).append(",")
				.append(pr[4].toString().replaceAll(",", " ")).append("\r\n");
		}
		// the charts were rebuilt: lay them out again even when no label text changed
		revalidate();
		repaint();
	}

	public void removeEntry(String name)
	{
		// The entry name travels as the last argument of the request; this panel is the source.
		dispatchEvent(new ActionRequest(ActionRequest.RequestAction.REMOVE_FROM_PROGRESSREPORT, ListKind.PROGRESSREPORT, this, null, null, name));
	}
}
