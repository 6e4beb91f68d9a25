/*
 * Hosts a tab panel that shows one view per ListKind, built lazily by createTab the first time
 * updateTab sees that kind. tabsByType keeps every view that has been built, and openTabs only the
 * ones currently shown, so a closed tab keeps its view and gets it back when reopened. update()
 * forwards notifications only to open views and keeps the user's selected tab, while updateTab
 * also opens and selects the view. Some views are built inline here: a question-count table, a
 * help page loaded from a resource, a chat panel or notice, and an average-scores page that
 * fetches data and submits a score in background threads.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.dnd.view.ComponentFactory;
import app.dnd.view.DialogHelper;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;
import app.dnd.view.NumberField;
import app.dnd.view.Refreshable;
import app.dnd.view.TabbedPanel;
import app.dnd.view.BaseView;
import app.dnd.view.chat.ChatPanel;
import app.quiz.model.BankMetaData;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.TestCriteria;
import app.quiz.model.TestEnvironment;
import app.quiz.model.ProgressReport;
import app.quiz.model.QuizController;
import app.quiz.model.Section;
import app.quiz.model.SessionState;
import app.quiz.model.Toughness;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableModel;

public class TabbedViewer extends BaseView implements Refreshable
{
	TabbedPanel tabs;
	/**
	 * Views whose tab is currently in the tab panel; removeTab drops entries from here.
	 */
	List openTabs = Collections.synchronizedList(new ArrayList(8));
	/**
	 * Every view created so far, keyed by ListKind, including views whose tab was closed.
	 */
	Map tabsByType = Collections.synchronizedMap(new HashMap(8));
	QuestionBank dataSource;
	QuizController reportProvider;

	/**
	 * Map of tab title per ListKind
	 */
	static Map titles = Collections.synchronizedMap(new HashMap(8));

	/**
	 * Set by the submission thread while its request runs; hyperlink activations are ignored while
	 * it is true.
	 */
	private volatile boolean submitting = false;

	/**
	 * Only the kinds listed get a fixed title; for any other kind tabTitle builds a title from the
	 * item's name or falls back.
	 */
	static
	{
		for (ListKind vl : ListKind.values())
		{
			switch(vl)
			{
				case URLS:
					titles.put(vl, "URLs");
					break;
				case STUDYREFS:
					titles.put(vl, "Study References");
					break;
				case BANKMETADATA:
					titles.put(vl, "Bank Details");
					break;
				case INFOMATRIX:
					titles.put(vl, "Question Distribution");
					break;
				case GETTINGSTARTED:
					titles.put(vl, "Getting Started");
					break;
				case CHAT:
					titles.put(vl, "Community Chat - BETA");
					break;
				case AVGSCORES:
					titles.put(vl, "Average Scores");
					break;
				case PROGRESSREPORT:
					titles.put(vl, "Progress Report");
					break;
				case USERNOTES:
					titles.put(vl, "My Notes");
					break;
				case MISSEDQUESTIONS:
					titles.put(vl, "Missed Questions List");
					break;
				case LEITNERDATA:
					titles.put(vl, "Leitner Mode");
					break;
				case MARKEDQUESTIONS:
					titles.put(vl, "Marked Questions List");
					break;
			}
		}
	}

	public TabbedViewer(QuestionBank dataSource, QuizController reportProvider)
	{
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ComponentFactory.defaultForwardKeys);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ComponentFactory.defaultBackwardKeys);
		tabs = new TabbedPanel();
		this.dataSource = dataSource;
		this.reportProvider = reportProvider;
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		// Gives this viewer to the tab panel as its Refreshable.
		tabs.setRefreshable(this);
	}

	public void update(final Observable obs, final Object obj)
	{
		BaseView viewer = (BaseView)tabsByType.get(((ItemCache)obs).kind);
		// Kinds that were never created, or whose tab was closed, are ignored here; only updateTab
		// opens a tab.
		if (viewer!=null && openTabs.contains(viewer))
		{
			// a background refresh keeps the tab the user is looking at
			Component current = tabs.getSelectedComponent();
			updateTab((ItemCache)obs, obj);
			// updateTab selects the updated view, so the earlier selection is put back afterwards.
			if (current!=null) tabs.setSelectedComponent(current);
		}
	}

	public boolean isTabSelected(ListKind kind)
	{
		// Compares by identity. When no tab is selected and the kind has no view, both sides are
		// null and the result is true.
		if (tabs.getSelectedComponent() == tabsByType.get(kind)) return true;
		return false;
	}

	public void updateTab(final ItemCache obs, final Object obj)
	{
		boolean refresh = false;
		BaseView viewer = (BaseView)tabsByType.get(obs.kind);
		if (viewer==null)
		{
			viewer = createTab(obs.kind);
			// TESTENV, TESTCRITERIA and TESTRUN have no tab
			if (viewer==null) return;
			tabsByType.put(obs.kind, viewer);
			// A newly built view is always updated once, whatever its kind.
			refresh = true;
		}
		else
		{
			// For an existing view, only kinds whose data changes are updated again; the others
			// keep the content they were built with.
			switch(obs.kind)
			{
				case URLS:
				case STUDYREFS:
				case BANKMETADATA:
				case INFOMATRIX:
				case GETTINGSTARTED:
				case CHAT:
				case AVGSCORES:
					// remains false
					break;

				case TESTENV:
				case TESTCRITERIA:
				case PROGRESSREPORT:
				case USERNOTES:
				case TESTRUN:
				case MISSEDQUESTIONS:
				case MARKEDQUESTIONS:
				case LEITNERDATA:
					// enable refresh
					refresh = true;
					break;
			}
		}
		if (refresh) viewer.update(obs, obj);
		// An open tab is selected and retitled, because titles built from item names may change. A
		// closed one is added back as a new tab.
		if (openTabs.contains(viewer))
		{
			tabs.setSelectedComponent(viewer);
			tabs.setTitleAt(tabs.getSelectedIndex(), tabTitle(obs));
		}
		else
		{
			openTabs.add(viewer);
			tabs.add(tabTitle(obs), viewer);
			tabs.setSelectedComponent(viewer);
		}
	}

	/**
	 * Returns a new view for kinds that have a tab and null for any other kind.
	 */
	private BaseView createTab(ListKind kind)
	{
		BaseView viewer = null;
		switch(kind)
		{
			case URLS:
				viewer = new UrlsPanel();
				viewer.setHandler(handler);
				return viewer;
			case STUDYREFS:
				viewer = new StudyRefsPanel();
				viewer.setHandler(handler);
				return viewer;
			case BANKMETADATA:
				viewer = new BankDetailsPanel(dataSource, reportProvider);
				viewer.setHandler(handler);
				return viewer;
			case INFOMATRIX:
				viewer = new BaseView()
				{
					JTable table = new JTable();
					{
						setLayout(new BorderLayout());
						add(new JScrollPane(table));
						// A null default editor makes the cells read-only.
						table.setDefaultEditor(Object.class, null);
					}

					// Question counts per section (rows) and toughness level (columns), with totals.
					public void update(Observable o, Object arg)
					{
						QuestionBank bank = (QuestionBank)((ItemCache)o).getItem();
						// The TreeMap copies sort levels and sections by key, so columns and rows
						// keep a stable order.
						Map levels = new TreeMap((Map)bank.getToughnessLevels().getValue());
						Map sections = new TreeMap((Map)bank.getSections().getValue());
						List<Object> header = new ArrayList<Object>();
						header.add("Section");
						for (Object t : levels.values()) header.add(((Toughness)t).getName());
						header.add("Total");
						// One row per section, plus a final totals row.
						Object[][] rows = new Object[sections.size()+1][];
						int r = 0;
						for (Object sec : sections.values())
						{
							String name = ((Section)sec).getName();
							rows[r++] = countRow(name, bank.getQuestionsForSections(new Object[]{name}), levels.keySet());
						}
						// a question may sit in several sections, so the last row counts each question once
						rows[r] = countRow("All Questions", ((Map)bank.getQuestions().getValue()).values(), levels.keySet());
						table.setModel(new DefaultTableModel(rows, header.toArray()));
					}

					// Builds the section name, one count per toughness id, and then the total
					// question count. For example, with level ids 1 and 2 and questions of
					// toughness 1, 1, 2 and 3, the row is name, 2, 1, 4; a toughness not in the
					// levels only counts toward the total.
					Object[] countRow(String name, Collection questions, Collection levelIds)
					{
						Object[] row = new Object[levelIds.size()+2];
						row[0] = name;
						int c = 1;
						for (Object t : levelIds)
						{
							int n = 0;
							for (Object q : questions)
							{
								if (t.equals(((Question)q).getToughness())) n++;
							}
							row[c++] = n;
						}
						row[c] = questions.size();
						return row;
					}
				};
				viewer.setHandler(handler);
				return viewer;
			case GETTINGSTARTED:
				viewer = new BaseView()
				{
					JTextPane textPane = new JTextPane();
					JLabel label = ComponentFactory.createLabel("Change text here in ETSTabbedPane.java");
					{
						setLayout(new BorderLayout());
						loadContent();
						add(new JScrollPane(textPane));
						setBackground(Color.white);
						textPane.setCaretPosition(0);
					}

					public void update(Observable o, Object arg)
					{

					}

					public void loadContent()
					{
						BufferedReader reader = null;
						StringBuilder b = new StringBuilder();
						try
						{
							// Tries the resource path from the classpath root first; any
							// exception, including a missing stream, moves on to the path relative
							// to this class.
							reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/gettingstarted.html")));
							String line;
							while((line=reader.readLine())!=null)
							{
								b.append(line+"\r\n");
							}
							System.out.println(b);
							reader.close();
						}
						catch(Exception ex)
						{
							try
							{
								reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("gettingstarted.html")));
								String line;
								while((line=reader.readLine())!=null)
								{
									b.append(line+"\r\n");
								}
								reader.close();
							}
							catch(Exception ex2)
							{
								// The message comes from the first failure, not the second.
								b = new StringBuilder("Unable to access gettingstarted.html : "+ex.getMessage());
							}
						}
						textPane.setContentType("text/html");
						textPane.setText(b.toString());
						textPane.setEditable(false);
						// The constructor later moves the caret back to 0, so the page opens at
						// its top.
						textPane.setCaretPosition(textPane.getDocument().getLength());
					}
				};
				viewer.setHandler(handler);
				return viewer;
			case CHAT:
				BankMetaData meta = (BankMetaData)dataSource.getBankMetaData().getItem();

				String chatserverurl = meta.getChatserverurl();
				String name = null;
				// check if server url is present its length is atleast 10 : possible http://a.b
				if (chatserverurl!=null && chatserverurl.length()>=10)
				{
					// When the prompt gives no name, the chat panel receives null.
					name = ReportUtils.promptInput(meta, "Please enter your name. This name will be used as your handle for Community Chat.");
					if (name!=null)
					{
						// title case first names of name
						String[] words = name.split(" ");
						String titleCased = "";
						for(String word : words)
						{
							String capitalized = "";
							if (word.length()>1) capitalized = word.substring(0, 1).toUpperCase()+word.substring(1);
							else capitalized = word.toUpperCase();
							titleCased = titleCased+capitalized+" ";
						}
						name = titleCased.trim();
					}
					viewer = new ChatPanel(meta.getBankid(), name, chatserverurl, this);
					viewer.setHandler(handler);
				}
				else
				{
					// show message
					viewer = new BaseView()
					{
						JLabel label = ComponentFactory.createLabel("This ETS Question Bank does not have community chat enabled.");
						{
							add(label);
							setBackground(Color.white);
						}

						public void update(Observable o, Object arg)
						{
						}
					};
				}
				return viewer;
			case AVGSCORES:
				viewer = new BaseView()
				{
					JEditorPane editor = new JEditorPane();
					// Written by the loading thread and read on the event thread, hence volatile.
					volatile String scores = "";
					JLabel label = ComponentFactory.createLabel("Need to change this lable if visible...");
					{
						editor.setEditable(false);
						editor.addHyperlinkListener(new HyperlinkListener()
						{
							public void hyperlinkUpdate(HyperlinkEvent e)
							{
								// here we will submit score
								if (!submitting && e.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
								{
									// Stays 0 if the report is missing or reading it throws.
									int avg = 0;
									try
									{
										ProgressReport pr = reportProvider.getProgressReport();
										if (pr!=null)
										{
											avg = AppConfig.averageScore(pr.getOverallReport());
										}
									}
									catch(Exception x)
									{
										x.printStackTrace();
									}
									// A non-positive average, a missing report or one that cannot be
									// read stops the submission before the dialog opens.
									if (avg<=0)
									{
										JOptionPane.showMessageDialog(TabbedViewer.this, "<html><body>You have not scored more than 35% in first attempt in any of the Standard Tests.<br/><br/>To ensure sensible correlation between mock exams scores and real exam score,<br/>only the first attempt scores of Standard Tests are used. Scores less than 35%<br/>indicate casual attempts without any preparation and are also ignored.</body></html>", "Score Submission Failure", JOptionPane.INFORMATION_MESSAGE);
										return;
									}
									int examScore;
									// The computed average is shown read-only beside an editable
									// field for the real exam score.
									ScoreInputPanel panel = new ScoreInputPanel();
									panel.realScoreField.setToolTipText(null);
									panel.realScoreField.setEditable(true);
									panel.averageField.setText(""+avg);
									panel.averageField.setToolTipText("Computed by averaging your test scores > 35%");
									panel.averageField.setEditable(false);
									boolean accepted = DialogHelper.showDialog(TabbedViewer.this, panel, "Submit Scores", TabbedViewer.this);
									// Repeats until a score from 1 to 100 is submitted or the
									// dialog is cancelled.
									while(accepted)
									{
										// The leading "0" makes an empty field parse as 0, which
										// is then rejected, instead of throwing. For example, "85"
										// becomes "085", which parses to 85. Too many digits for an int
										// are rejected the same way.
										try
										{
											examScore = Integer.parseInt("0"+panel.realScoreField.getText());
										}
										catch(NumberFormatException nx)
										{
											examScore = 0;
										}
										if (examScore>0 && examScore<=100)
										{
											accepted = false;
											BankMetaData meta = (BankMetaData)dataSource.getBankMetaData().getItem();
											String host = "UNKNOWN";
											try
											{
												// The host name and address are joined with "|"; any
												// failure leaves "UNKNOWN".
												host = InetAddress.getLocalHost().getHostName()+"|"+InetAddress.getLocalHost().getHostAddress();
											}
											catch(Throwable tt)
											{
											}
											// The URL ends with "&" so the parameters can be
											// appended directly. Text values are URL-encoded as
											// UTF-8, and the two numbers are appended as they are.
											final String url = meta.getServerurl()+"?src=etsviewer&cmd=getavgscores"+
												"&xcmd=submitscores"+"&etsiid="+URLEncoder.encode(""+AppState.installId, StandardCharsets.UTF_8)+
												"&mcip="+URLEncoder.encode(host, StandardCharsets.UTF_8)+"&";
											final String params = "avgscore="+avg+"&examscore="+examScore+
												"&orderid="+URLEncoder.encode(ReportUtils.orderId(meta), StandardCharsets.UTF_8)+
												"&bankid="+URLEncoder.encode(meta.getBankid(), StandardCharsets.UTF_8)+"&useremail="+URLEncoder.encode(ReportUtils.userEmail(meta), StandardCharsets.UTF_8);
											// Runs the request off the event thread; the reply, or
											// the failure text with the exception message, is
											// shown in a dialog.
											Thread t = new Thread()
											{
												public void run()
												{
													submitting = true;
													String response = "Unable to submit";
													try
													{
														response = AppConfig.fetchText(url+params);
													}
													catch(Exception x1)
													{
														response += " : "+x1.getMessage();
													}
													finally
													{
														submitting = false;
													}
													JOptionPane.showMessageDialog(TabbedViewer.this, response, "ETS Message", JOptionPane.INFORMATION_MESSAGE);
												}
											};
											t.start();
										}
										else
										{
											JOptionPane.showMessageDialog(TabbedViewer.this, "Invalid Score. Must be between 1 and 100.", "ETS Alert", JOptionPane.OK_OPTION|JOptionPane.ERROR_MESSAGE);
											// Shows the same panel again, so the rejected entry
											// stays in place for correction.
											accepted = DialogHelper.showDialog(TabbedViewer.this, panel, "Submit Scores", TabbedViewer.this);
										}
									}
								}
							}
						});
						setLayout(new BorderLayout());
						add(new JScrollPane(editor));
						setBackground(Color.white);
						editor.setCaretPosition(0);
						editor.setContentType("text/html");
						editor.setText("<body><h3>Retriving data from server...</h3></body>");
						editor.setEditable(false);
						editor.setCaretPosition(editor.getDocument().getLength());
						// update() does nothing for this view, so scores are fetched once for each
						// view instance.
						loadScores();
					}

					public void update(Observable o, Object arg)
					{

					}

					// Fetches the page on a background thread, uses a fixed error page on any
					// exception, and applies the result on the event thread.
					public void loadScores()
					{
						Thread t = new Thread()
						{
							public void run()
							{
								try
								{
									BankMetaData meta = (BankMetaData)dataSource.getBankMetaData().getItem();
									final String url = meta.getServerurl()+"?src=etsviewer&cmd=getavgscores&bankid="+URLEncoder.encode(meta.getBankid(), StandardCharsets.UTF_8)+
										"&orderid="+URLEncoder.encode(ReportUtils.orderId(meta), StandardCharsets.UTF_8);
									scores = AppConfig.fetchText(url);
								}
								catch(Exception x)
								{
									scores = "<body><h3>Unable to get data from server.</h3></body>";
								}
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										editor.setContentType("text/html");
										editor.setText(scores);
										editor.setEditable(false);
										editor.setCaretPosition(editor.getDocument().getLength());
									}
								});
							}
						};
						t.start();
					}
				};
				viewer.setHandler(handler);
				return viewer;
			case PROGRESSREPORT:
				viewer = new ProgressReportPanel();
				viewer.setHandler(handler);
				return viewer;
			case USERNOTES:
				viewer = new NotesPanel(dataSource, reportProvider);
				viewer.setHandler(handler);
				return viewer;
			case MISSEDQUESTIONS:
				viewer = new MissedQuestionsPanel(dataSource, reportProvider);
				viewer.setHandler(handler);
				return viewer;
			case LEITNERDATA:
				viewer = new LeitnerPanel(dataSource, reportProvider);
				viewer.setHandler(handler);
				return viewer;
			case MARKEDQUESTIONS:
				viewer = new MarkedQuestionsPanel(dataSource, reportProvider);
				viewer.setHandler(handler);
				return viewer;
		}
		return null;
	}

	/**
	 * Uses the fixed title when one exists; otherwise it casts the cached item by kind to build
	 * the title, so the item must match its kind.
	 */
	private String tabTitle(ItemCache obs)
	{
		String title = null;
		title = (String)titles.get(obs.kind);
		if (title==null)
		{
			switch(obs.kind)
			{
				case TESTENV:
					title = "Test Environment : "+((TestEnvironment)obs.getItem()).getName();
					break;
				case TESTCRITERIA:
					title = "Test Criteria : "+((TestCriteria)obs.getItem()).getName();
					break;
				case TESTRUN:
					title = "Test Run : "+((SessionState)obs.getItem()).getName();
					break;
				default:
					System.out.println("No title for "+obs.kind+" "+obs.getItem());
					title = "Unknown Title";
			}
		}
		return title;
	}

	/**
	 * Only forgets the view as open. It stays in tabsByType, so the next updateTab for that kind
	 * adds back the same instance with its state.
	 */
	public void removeTab(int index, Component c)
	{
		openTabs.remove(c);
	}

	/**
	 * Adds the component directly, without recording it in openTabs or tabsByType.
	 */
	public void addTab(String title, Component window)
	{
		tabs.add(title, window);
	}

	/**
	 * Opens a standalone frame with no bank and no controller; only addTab is used, so no view
	 * that needs them is built. The button adds blank tabs titled with the current time.
	 */
	public static void runDemo(String args[]) throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setTitle("asdf");
		f.setSize(400, 500);
		final TabbedViewer p = new TabbedViewer(null, null);
		p.addTab("aaa", new JLabel("AAAAAA"));

		f.getContentPane().add(p, BorderLayout.CENTER);
		JButton b = new JButton("Add");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				p.addTab(""+(new Date()), new JPanel());
			}
		});
		f.getContentPane().add(b, BorderLayout.SOUTH);
		f.setVisible(true);
	}

	/**
	 * recursively call onHidden of all contained view panels
	 */
	public void onHidden()
	{
		// Reaches every view ever built, including ones whose tab is closed.
		Set<Map.Entry> children = tabsByType.entrySet();
		for(Map.Entry child : children)
		{
			((BaseView)child.getValue()).onHidden();
		}
	}

	/**
	 * The fields are package-visible so that the submission handler can fill them and read them
	 * directly.
	 */
	public static class ScoreInputPanel extends JPanel
	{
		JTextField averageField = new NumberField();
		JTextField realScoreField = new NumberField();
		public ScoreInputPanel()
		{
			averageField.setColumns(6);
			realScoreField.setColumns(6);
			GridBagConstraints gc;
			setLayout(new GridBagLayout());
			gc = ComponentFactory.gridConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE);
			add(ComponentFactory.createLabel("Average Mock Exam Score"), gc);
			gc = ComponentFactory.gridConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
			add(averageField, gc);
			gc = ComponentFactory.gridConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE);
			add(ComponentFactory.createLabel("Real Exam Score"), gc);
			gc = ComponentFactory.gridConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
			add(realScoreField, gc);
		}
	}
}
