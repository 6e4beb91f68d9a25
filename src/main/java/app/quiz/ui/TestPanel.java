/*
 * Shows one quiz attempt as a header of summary labels, a table of its questions and a
 * per-objective performance chart, and drives the attempt through start, pause, resume and
 * evaluation. A SessionState arrives through update from an observed ItemCache; refreshView then
 * rewrites the labels and button states from it, and the nested table model reads every cell live
 * from that attempt, the bank and the controller. continueTest and pauseTest start and stop a
 * one-second Swing timer that counts the attempt's remaining seconds down and writes them into the
 * title of the dialog field. evaluateTest scores the attempt, saves missed questions, Leitner
 * levels and the progress report, and announces the results through ActionRequest events. As a
 * Cursor the panel lets a question view step through the table in view order, with currentRow
 * holding a view row and the attempt's current question holding the matching model row that
 * RowMapper translates to.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.quiz.model.MissedQuestions;
import app.quiz.model.ProgressReport;
import app.quiz.model.LeitnerData;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.quiz.model.UserNote;
import app.quiz.model.BankMetaData;
import app.quiz.model.Option;
import app.quiz.model.OptionedPart;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.Section;
import app.quiz.model.Toughness;
import app.dnd.view.ActionRequest;
import app.dnd.view.ActionRequest.RequestAction;
import app.quiz.exam.ui.BaseTableModel;
import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.dnd.view.ItemCache;
import app.quiz.exam.ui.ItemTable;
import app.dnd.view.ListKind;
import app.quiz.exam.ui.RowMapper;
import app.dnd.view.ScoreReportPanel;
import app.dnd.view.BaseView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TestPanel extends BaseView implements java.awt.event.ActionListener, Cursor{

    final JLabel nameLabel    = ComponentFactory.label("");
    final JLabel statusLabel = ComponentFactory.label("");
    final JLabel correctOrRemainingLabel = ComponentFactory.label("");
    final JLabel totalQuestionsLabel = ComponentFactory.label("");
    final JLabel timeValueLabel = ComponentFactory.label("");
    final JLabel totalTimeLabel = ComponentFactory.label("");
    final JLabel startTimeLabel = ComponentFactory.label("");
    final JLabel finishTimeLabel = ComponentFactory.label("");
    final ItemTable questionTable;
    final JScrollPane tableScrollPane;
    final JButton continueButton = ComponentFactory.button("Continue Test");
    final JButton pauseButton = ComponentFactory.button("Pause Test");
    final JButton evaluateButton = ComponentFactory.button("Evaluate Test");
    /**
     * Swing timer firing every 1000 ms while the test runs; null means stopped, and continueTest
     * only creates one when this is null, so two timers never count down the same attempt at once.
     */
    public volatile Timer timer;
    final QuestionTableModel tableModel;
    final RowMapper rowMapper;
    final ActionListener timerListener;
    /**
     * Window whose title receives the countdown; it is only read here and stays null until set
     * from outside, in which case updateTimerTitle does nothing.
     */
    public volatile JDialog dialog;
    final QuestionBank testData;
    final QuizController store;
    final HashMap toughnessMap;
    final ImageIcon     redTickIcon;
    final ImageIcon     whiteTickIcon;
    final ImageIcon     greenTickIcon;
    final ImageIcon     incompleteTickIcon;
    final JTabbedPane      tabbedPane  = new JTabbedPane();
    final ScoreReportPanel     reportPanel = new ScoreReportPanel();
    /**
     * Questions of the bank keyed by question id; the Cursor methods look up entries with the ids
     * from the attempt's qid array.
     */
    final Map               questionMap;
    /**
     * Shared by the Result, Marked and Attempt columns, so it must know every integer code those
     * three columns produce.
     */
    StatusIconRenderer statusRenderer = new StatusIconRenderer();
    JLabel questionsRemainingLabel = ComponentFactory.label("<html><b>Questions Remaining</b></html>");
    JLabel timeRemainingLabel = ComponentFactory.label("<html><b>Time Remaining</b></html>");
    /**
     * Set only by update; every method that reads it, including the table model, assumes update
     * has already run once.
     */
    private SessionState attempt;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy HH:mm");
    /**
     * View row asked for by a double-click or Enter, or -1 when none; continueTest consumes it and
     * resets it to -1 on both of its paths.
     */
    int requestedRow = -1;
    /**
     * Static, so every panel instance shares one map; the table model's constructor fills it with
     * the text for codes 19, 20 and 21, which the tooltip on column 2 looks up.
     */
    public static java.util.HashMap statusLabels = new java.util.HashMap();
    /**
     * View row (not model row) of the question being shown; it starts at 0 and is moved by the
     * Cursor methods and by openSelectedQuestion.
     */
    int currentRow = 0;

    /**
     * The bank must be non-null because its question and toughness maps are read here. The table
     * model has to exist before the RowMapper that wraps it, and the mapper before the table that
     * uses it, which fixes the order of the steps below.
     */
    public TestPanel(QuestionBank testData, QuizController store)
    {
        continueButton.setToolTipText("Go to the Question view");
        continueButton.addActionListener(this);
        pauseButton.addActionListener(this);
        pauseButton.setToolTipText("Pause the timer (Note: This feature is not available in the real exam)");
        evaluateButton.addActionListener(this);
        evaluateButton.setToolTipText("<html>Evaluate your answers to this test and see your score. <br>You cannot modify your answers after the test has been evaluated.</html>");
        timerListener = new TimerListener();
        this.testData = testData;
        this.store = store;
        this.questionMap = (Map)testData.getQuestions().get();
        this.toughnessMap =(HashMap)testData.getToughnessLevels().get();
        this.redTickIcon = ComponentFactory.icon("rtick.gif");
        this.whiteTickIcon = ComponentFactory.icon("wtick.gif");
        this.greenTickIcon = ComponentFactory.icon("tick.gif");
        this.incompleteTickIcon = ComponentFactory.icon("itick.gif");
        tableModel = new QuestionTableModel();
        rowMapper = new RowMapper(tableModel);
        // Table subclass whose tooltips come from model column indices, so a tooltip follows its
        // data when the user drags columns around.
        questionTable = new ItemTable(rowMapper){
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int rowIndex = questionTable.rowAtPoint(p);
                int colIndex = questionTable.convertColumnIndexToModel(questionTable.columnAtPoint(p));
                rowMapper.toModelRow(rowIndex);
                // Tooltip columns are model indices, so they keep their data after the columns
                // are reordered; column 6 holds a String.
                if (colIndex == 6) {
                    return (String) questionTable.getModel().getValueAt(rowIndex, 6);
                }
                if (colIndex == 2)
                {
                    // Column 2 holds an integer status code; the tooltip is its text from
                    // statusLabels, so codes without an entry (such as none) give no tooltip.
                    return (String) statusLabels.get(questionTable.getModel().getValueAt(rowIndex, 2));
                }
                return null;
            }
        };

        tableScrollPane = ComponentFactory.newScrollPane(questionTable);
        rowMapper.bind(questionTable);
        buildLayout();
    }

    /**
     * Columns are created from the model before widths and renderers are applied, because both are
     * looked up on the existing column model; the double-click and Enter listeners both route to
     * openSelectedQuestion.
     */
    private void buildLayout()
    {
        setBackground(Color.white);
        setLayout(new BorderLayout());
        JPanel infoPanel = buildInfoPanel();
        infoPanel.setBackground(Color.white);
        add(infoPanel, BorderLayout.NORTH);

        questionTable.setBackground(Color.white);
        questionTable.setAutoCreateColumnsFromModel(true);
        questionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        rowMapper.bind(questionTable.getTableHeader());
        questionTable.setBackground(Color.white);
        // Must follow setAutoCreateColumnsFromModel, since applyColumnWidths addresses all eight
        // columns by position and fails if they do not exist yet.
        applyColumnWidths();
        tableScrollPane.getViewport().setBackground(Color.white);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(continueButton);
        buttonPanel.add(pauseButton);
        buttonPanel.add(evaluateButton);
        buttonPanel.setBackground(Color.white);
        tabbedPane.add("Test Details", tableScrollPane);
        JPanel reportPanel = new JPanel();
        reportPanel.setBackground(Color.white);
        reportPanel.setLayout(new BorderLayout());
        reportPanel.add(ComponentFactory.newScrollPane(this.reportPanel));
        reportPanel.add(ComponentFactory.label("<HTML><BODY><center><b>Exam Objective wise Progress Report</b></center>This chart shows your strong and weak areas. To score well in the real exam, you must study for all the exam objectives.</BODY></HTML>"),BorderLayout.SOUTH);
        // Tab index 1; update and evaluateTest enable or disable it by that index, so the order in
        // which the two tabs are added matters.
        tabbedPane.add("Performance Report", reportPanel);
        add(tabbedPane);
        add(buttonPanel, BorderLayout.SOUTH);
        questionTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                {
                    openSelectedQuestion();
                }
            }
            });
        questionTable.addKeyListener(new KeyAdapter() {
                    public void keyTyped(KeyEvent e) {
                // Enter is consumed after opening the question so the key press is not handled
                // again by other listeners.
                if (e.getKeyChar() == '\n')
                {
                    openSelectedQuestion();
                    e.consume();
                }
            }
        });
            applyRenderers();
    }

    /**
     * Columns are found by header text, so these strings must stay equal to the entries in the
     * model's columnNames; JTable.getColumn throws IllegalArgumentException when a name is absent.
     */
    private void applyRenderers() {
        questionTable.getColumn("Result").setCellRenderer(statusRenderer);
        questionTable.getColumn("Marked").setCellRenderer(statusRenderer);
        questionTable.getColumn("Attempt").setCellRenderer(statusRenderer);


    }

    /**
     * Builds a grid of bold headings, each followed by its value label; the same position pattern
     * (0, 1, 3, 4) is reused for each group, and the blank "   " labels in the first group use a
     * horizontal fill to space the groups apart.
     */
    private JPanel buildInfoPanel() {
        //start time, end time, status, pass or fail
        // # of questions
        // time remaining
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = ComponentFactory.gridConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Name</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(nameLabel, gbc);

        gbc = ComponentFactory.gridConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL );
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("   "), gbc);

        gbc = ComponentFactory.gridConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Status</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(statusLabel, gbc);

        gbc = ComponentFactory.gridConstraints(5, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("   "), gbc);
        /////////////////Across ends////////////////
        gbc = ComponentFactory.gridConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(questionsRemainingLabel, gbc);

        gbc = ComponentFactory.gridConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(correctOrRemainingLabel, gbc);

        gbc = ComponentFactory.gridConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Total Questions</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(totalQuestionsLabel, gbc);
        ///Across ends
        gbc = ComponentFactory.gridConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(timeRemainingLabel, gbc);

        gbc = ComponentFactory.gridConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(timeValueLabel, gbc);

        gbc = ComponentFactory.gridConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Total Time</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(totalTimeLabel, gbc);
        ///Across ends
        gbc = ComponentFactory.gridConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Start Time</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(startTimeLabel, gbc);

        gbc = ComponentFactory.gridConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(ComponentFactory.label("<html><b>Finish/Pause Time</b></html>"), gbc);

        gbc = ComponentFactory.gridConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        infoPanel.add(finishTimeLabel, gbc);
        infoPanel.setBackground(Color.white);
        return infoPanel;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The observable must be an ItemCache holding a SessionState; any other content makes this
        // cast throw.
        attempt = (SessionState)((ItemCache)o).get();
        if (attempt.isFinished()) {
            // The Performance Report tab is only usable for finished attempts, because section
            // reports are only meaningful once answers are scored.
            tabbedPane.setEnabledAt(1, true);
            reportPanel.showStats(this.attempt.getPasspercent(), attempt.getSectionwiseReportsNew(testData));
        }
        else
        {
            tabbedPane.setEnabledAt(1, false);
        }
        refreshView();
    }

    /**
     * Derives every header label and button state from the attempt, then reloads the table and
     * reselects currentRow, so it must be called after any change to the attempt or to currentRow.
     */
    private void refreshView() {
        nameLabel.setText(attempt.getName());

        // Four outcomes, for example a finished attempt scoring 85 shows "Passed 85%"; an
        // unfinished attempt with no start time shows "Not Started"; one with a finish time shows
        // "Paused", since pauseTest stamps the finish time; otherwise "In Progress".
        statusLabel.setText(attempt.isFinished()?
                ((attempt.isPassed()?"Passed ":"Failed ")+attempt.getScore() +"%")
        :((attempt.getStarttime() == null)? "Not Started" : (attempt.getFinishtime() != null)? "Paused" : "In Progress"));


        int totalnoq = attempt.getTotalnoq();
        int noattempted = attempt.getNoattempted();
        totalQuestionsLabel.setText(""+totalnoq);
        if (attempt.getStarttime() == null)
        {
            startTimeLabel.setText(" - ");
        }
        else
        {
            startTimeLabel.setText(dateFormat.format(attempt.getStarttime()));
        }
        // A finish time exists after pausing or evaluating, and pausing again is then refused;
        // continueTest clears the finish time for unfinished attempts, which re-enables the button
        // here.
        if (attempt.getFinishtime() == null)
        {
            finishTimeLabel.setText(" - ");
            pauseButton.setEnabled(true);
        }
        else
        {
            finishTimeLabel.setText(dateFormat.format(attempt.getFinishtime()));
            pauseButton.setEnabled(false);
        }
        totalTimeLabel.setText(formatSeconds(attempt.getTotalsecs()));
        // After evaluation the two value labels change meaning: correct answers instead of
        // questions remaining, and time taken instead of time remaining; the evaluate and pause
        // buttons stay disabled for good.
        if (attempt.isFinished())
        {
            pauseButton.setEnabled(false);
            evaluateButton.setEnabled(false);
            questionsRemainingLabel.setText("<html><b>Correct Answers</b></html>");
            timeRemainingLabel.setText("<html><b>Time Taken</b></html>");
            correctOrRemainingLabel.setText(""+attempt.getNocorrect());
            timeValueLabel.setText(formatSeconds(attempt.getSecondstaken()));
            continueButton.setText("View Questions");
        }
        else
        {
            evaluateButton.setEnabled(true);
            questionsRemainingLabel.setText("<html><b>Questions Remaining</b></html>");
            timeRemainingLabel.setText("<html><b>Time Remaining</b></html>");
            // Remaining questions is total minus attempted, so 40 questions with 12 attempted
            // shows 28.
            correctOrRemainingLabel.setText(""+(totalnoq-noattempted));
            if (attempt.getStarttime() == null)
            {
                timeValueLabel.setText(" - ");
            }
            else
            {
                timeValueLabel.setText(formatSeconds(attempt.getSecondsremaining()));
            }
            continueButton.setText("Continue Test");
        }
        this.tableModel.fireTableDataChanged();
        // Selection is deferred until after the data-changed event has been processed;
        // setRowSelectionInterval throws when currentRow is not a valid view row, so currentRow
        // must stay within the row count.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                    int rowIndex = currentRow;
                    questionTable.setRowSelectionInterval(rowIndex, rowIndex);
            }});
    }

    /**
     * Evaluation asks for a confirmation first because the answers can no longer be changed
     * afterwards; continue and pause act at once.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == continueButton)
        {
            continueTest();
        }
        else if (e.getSource() == this.pauseButton)
        {
            pauseTest();
        }
        else if (e.getSource() == this.evaluateButton)
        {
            int rc = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to finish the test? <br>You cannot modify your answers after evaluation." , "ETS Alert", JOptionPane.YES_NO_OPTION);
            if (rc == JOptionPane.YES_OPTION)
            {
                evaluateTest();
            }
        }
    }
    /**
     * For a finished attempt the selected row opens directly for review. For a running one, YES
     * opens the selected row, NO resumes from the question stored in the attempt, and CANCEL or
     * closing the dialog does nothing; with no row selected, YES also does nothing.
     */
    public void openSelectedQuestion() {
        if (attempt.isFinished())
        {
            int x = questionTable.getSelectedRow();
            if (x != -1)
            {
                currentRow = x;
                requestedRow = x;
                continueTest();
            }
        }
        else
        {
            int rc = JOptionPane.showConfirmDialog(this,
                    "<html>This test is still in progress.<br>Click YES to continue the test from the selected question, or <br>NO to continue the test from where you left it last."
                    , "ETS Alert"
                    , JOptionPane.YES_NO_CANCEL_OPTION);
            if (rc == JOptionPane.YES_OPTION)
            {
                int x = questionTable.getSelectedRow();
                if (x != -1)
                {
                    currentRow = x;
                    requestedRow = x;
                    continueTest();
                }
            }
            else if (rc == JOptionPane.NO_OPTION)
            {
                requestedRow = -1;
                continueTest();
            }
        }
    }


    /**
     * Order matters: the finish time is stamped before evaluate so the attempt counts as finished,
     * the timer is stopped so it cannot keep counting a scored test, and the saves run before the
     * MODEL_UPDATED events so listeners reload stored data. Each save failure is reported in a
     * dialog and the remaining steps still run.
     */
    public void evaluateTest() {
        // A test evaluated without ever being started gets a start time now, so it has both a
        // start and a finish time.
        if (attempt.getStarttime() ==null)
        {
            attempt.setStarttime(new Date());
        }
        attempt.setFinishtime(new Date());
        // The returned list holds the ids of the missed questions; it is appended to the stored
        // missed list and then used again for the Leitner updates below.
        ArrayList missedlist = attempt.evaluate();
        MissedQuestions missedQuestions  = store.getMissedQuestions();
        missedQuestions.getQids().addAll(missedlist);
        try
        {
            store.save(missedQuestions);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Unable to save the missed questions : "+ex.getMessage(), "ETS Alert", JOptionPane.ERROR_MESSAGE);
        }
        if (timer != null)
        {
            timer.stop();
            timer = null;
            // the time left is no longer shown in the title
            if (dialog != null && dialog.getTitle().indexOf("Time") > -1)
            {
                // Cuts the title at "Time" and trims it, which removes the countdown suffix that
                // updateTimerTitle appended, for example "Mock 1   Time Left - 00:10:00" becomes
                // "Mock 1".
                dialog.setTitle(dialog.getTitle().substring(0, dialog.getTitle().indexOf("Time")).trim());
            }
        }
        // Missed questions have their Leitner level reset and their missed count raised; correctly
        // answered ones move up one level. Questions neither missed nor right are left unchanged.
        LeitnerData leitnerData = store.getLeitnerData();
        for (String qid : (ArrayList<String>) missedlist)
        {
            leitnerData.resetLeitnerLevel(qid);
            leitnerData.incrementMissedCount(qid);
        }
        for (String qid : attempt.getQids())
        {
            if (attempt.isAnsweredRight(qid))
            {
                leitnerData.increaseLeitnerLevel(qid);
            }
        }
        try
        {
            store.save(leitnerData);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Unable to save the Leitner data : "+ex.getMessage(), "ETS Alert", JOptionPane.ERROR_MESSAGE);
        }
        dispatchEvent(new ActionRequest(RequestAction.MODEL_UPDATED,ListKind.LEITNERDATA, this, null, null, attempt));
        dispatchEvent(new ActionRequest(RequestAction.MODEL_UPDATED,ListKind.MISSEDQUESTIONS, this, null, null, attempt));
        dispatchEvent(new ActionRequest(RequestAction.MODEL_UPDATED,ListKind.MARKEDQUESTIONS, this, null, null, attempt));
        ProgressReport progressReport = store.getProgressReport();
        // The score is always recorded with its section reports; when the user declines, -1 is
        // stored in place of the score.
        int rc = JOptionPane.showConfirmDialog(this, "Would you like to include this test in your overall performance report?", "ETS Alert", JOptionPane.YES_NO_OPTION);
        Map sectionReports = attempt.getSectionwiseReportsNew(testData);
        if (rc==JOptionPane.YES_OPTION)
        {
        progressReport.addScoreNew(attempt.getFinishtime()
                , sectionReports
                ,attempt.getScore()
                ,attempt.getEnvname()
                ,attempt.getCrtname()
                ,attempt.getName()
                );
        }
        else
        {
        progressReport.addScoreNew(attempt.getFinishtime()
                , sectionReports
                ,-1
                ,attempt.getEnvname()
                ,attempt.getCrtname()
                ,attempt.getName()
                );
        }
        try
        {
            store.save(progressReport);
        }
        catch (Exception x)
        {
            JOptionPane.showMessageDialog(this, "Unable to store results due to File System issue : "+x.getMessage(), "ETS Alert", JOptionPane.ERROR_MESSAGE);
        }
        tabbedPane.setEnabledAt(1, true);
        // Shows the chart right away from the same section reports that were saved, without
        // waiting for another update call.
        reportPanel.showStats(attempt.getPasspercent(), sectionReports);
        refreshView();
        // Sent last, after the view reflects the finished state, so listeners see the final
        // attempt.
        dispatchEvent(new ActionRequest(RequestAction.TESTFINISHED,ListKind.TESTRUN, this, null, null, attempt));
    }

    /**
     * Does nothing unless the timer is running. The finish time doubles as the pause time, which
     * makes refreshView show "Paused", and the current view row is stored as a model row so
     * continueTest can restore the position later.
     */
    public void pauseTest() {
        if (timer != null)
        {
            timer.stop();
            timer = null;
            attempt.setFinishtime(new Date());
            attempt.setCurrentquestion(rowMapper.toModelRow(currentRow));
            refreshView();
        }
    }

    /**
     * Called for the Continue button and for opening a question; it reconciles currentRow with the
     * attempt's current question, sends CONTINUETEST so the question view can open, and restarts
     * the timer for unfinished attempts.
     */
    public void continueTest() {
        // On first start, the full time budget is loaded and the requested row is translated to
        // its model index.
        if (attempt.getStarttime() == null)
        {
            attempt.setStarttime(new Date());
            attempt.setFinishtime(null);
            // The countdown starts from the full time budget; later continues keep whatever
            // seconds are left.
            attempt.setSecondsremaining(attempt.getTotalsecs());
            if (requestedRow != -1)
            {
                attempt.setCurrentquestion(rowMapper.toModelRow(requestedRow));
            }
            requestedRow = -1;
            // The event is sent before the timer starts, so the countdown begins after the
            // question view has been asked to open.
            dispatchEvent(new ActionRequest(RequestAction.CONTINUETEST,ListKind.TESTRUN, this, null, null, attempt));
            timer = new Timer(1000, timerListener);
            timer.start();
        }
        else
        {
            //sync model and last open row
            if (requestedRow != -1)
            {
                currentRow = requestedRow;
                attempt.setCurrentquestion(rowMapper.toModelRow(currentRow));
            }
            else if (currentRow == 0 && attempt.getCurrentquestion() > -1)
            {
                currentRow = rowMapper.toViewRow(attempt.getCurrentquestion());
            }
            else if (currentRow > -1)
            {
                attempt.setCurrentquestion(rowMapper.toModelRow(currentRow));
            }
            else if (attempt.getCurrentquestion() <= -1)
            {
                if (currentRow < 0)
                {
                    if (requestedRow != -1)
                    {
                        currentRow = requestedRow;
                    }
                    else
                    {
                        currentRow = 0;
                    }
                }
                attempt.setCurrentquestion(rowMapper.toModelRow(currentRow));
            }
            // Guarantees the question view never gets a negative current question, whichever
            // branch ran.
            if (attempt.getCurrentquestion() < 0)
            {
                attempt.setCurrentquestion(0);
            }
            requestedRow = -1;
            // Clearing the finish time marks the attempt as running again; finished attempts keep
            // theirs, which keeps them in review mode with no timer.
            if (!attempt.isFinished())
            {
                attempt.setFinishtime(null);
            }
            dispatchEvent(new ActionRequest(RequestAction.CONTINUETEST,ListKind.TESTRUN, this, null, null, attempt));
            if (!attempt.isFinished())
            {
                if (timer==null)
                {
                    timer = new Timer(1000, timerListener);
                    timer.start();
                }
            }
        }
    }


    /**
     * The preference value is a comma list of eight widths in model order. Fewer than eight values
     * (ArrayIndexOutOfBoundsException) or a non-number (NumberFormatException) makes the whole
     * list fall back to the defaults, not just the bad entries.
     */
    private void applyColumnWidths() {
        String prefix = "r_trp";
        String colWidths = AppConfig.getInstance().prefs.get(prefix+"_cw", "40,70,70,120,160,120,340,240");
        int[] widths = new int[] {40,70,70,120,160,120,340,240};
        if (colWidths != null && colWidths.trim().length() > 0) {
            try {
                String[] arrs = colWidths.split(",");
                for (int i=0; i < widths.length; i++) {
                    widths[i] = Integer.parseInt(arrs[i].trim());
                }
            } catch(Exception e) {
                widths = new int[] {40,70,70,120,160,120,340,240};
                System.out.println("Exception in getting trp_cw "+e);
            }
        }
        TableColumnModel tcm = questionTable.getColumnModel();
        // Widths are applied by view position, which matches model order here because the panel is
        // still being built.
        tcm.getColumn(0).setPreferredWidth(widths[0]);
        tcm.getColumn(1).setPreferredWidth(widths[1]);
        tcm.getColumn(2).setPreferredWidth(widths[2]);
        tcm.getColumn(3).setPreferredWidth(widths[3]);
        tcm.getColumn(4).setPreferredWidth(widths[4]);
        tcm.getColumn(5).setPreferredWidth(widths[5]);
        tcm.getColumn(6).setPreferredWidth(widths[6]);
        tcm.getColumn(7).setPreferredWidth(widths[7]);

    }

    /**
     * Reads widths by view position but stores each one at its column's model index, so a
     * reordered table still saves in model order. Nothing is saved when any column is zero wide.
     */
    public void saveColumnWidths() {
        try {
            String prefix = "r_trp";
            TableColumnModel tcm = questionTable.getColumnModel();
            int[] widths = new int[8];
            int maxIndex=-1;
            String maxName = null;
            boolean zeroWidthExists = false;
            for (int i =0; i < 8; i++) {
                TableColumn col = tcm.getColumn(i);
                int idx = col.getModelIndex();
                widths[idx] = col.getWidth();
                if (widths[idx] == 0) {
                    zeroWidthExists = true;
                }
            }
            if (!zeroWidthExists) {
                StringBuilder sb = new StringBuilder();
                // Each pass stores the text built so far, so the last write holds all eight widths
                // with a trailing comma, for example "40,70,70,120,160,120,340,240,"; String.split
                // drops the empty piece after it, so applyColumnWidths still reads eight values.
                for (int wd : widths) {
                    sb.append(wd+",");
                    AppConfig.getInstance().prefs.put(prefix+"_cw", sb.toString());
                }
            }
        } catch(Exception e) {
            System.out.println("Exception in storing trp_cw "+e);
        }
    }

    public void clearState()
    {
    }

    /**
     * Rebuilds the suffix from scratch on each tick by first cutting the title at "Time", so the
     * suffixes never pile up. At zero or below the text says OVER LIMIT and shows the overrun, for
     * example -65 seconds shows "OVER LIMIT 00:01:05".
     */
    public void updateTimerTitle() {
        if (timer != null && dialog != null)
        {
            int secs = attempt.getSecondsremaining();
            String title = this.dialog.getTitle();
            int idx = title.indexOf("Time");
            if (idx > -1)
            {
                title = title.substring(0, idx).trim();
            }
            if (secs <=0)
            {
                dialog.setTitle(title+"   Time Left - OVER LIMIT "+ formatSeconds(-secs));
            }
            else
            {
                dialog.setTitle(title+"   Time Left - "+formatSeconds(secs));
            }
        }
    }


    /**
     * Returns null at the last view row, for example with 10 rows and currentRow 9; otherwise it
     * moves one row down, selects it and stores the matching model row in the attempt before
     * looking up the question by id.
     */
    public Object getNext() {
        if (rowMapper.getRowCount() <= currentRow+1)
        {
            return null;
        }
        currentRow++;
        int modelRow = rowMapper.toModelRow(currentRow);
        questionTable.setRowSelectionInterval(currentRow,currentRow);
        attempt.setCurrentquestion(modelRow);
        return questionMap.get(attempt.getQids()[modelRow]);
    }

    /**
     * The mirror of getNext: null at view row 0, otherwise one row up with the same selection and
     * attempt update.
     */
    public Object getPrevious() {
        if (0 > currentRow-1)
        {
            return null;
        }
        currentRow--;
        int modelRow = rowMapper.toModelRow(currentRow);
        questionTable.setRowSelectionInterval(currentRow,currentRow);
        attempt.setCurrentquestion(modelRow);
        return questionMap.get(attempt.getQids()[modelRow]);
    }

    /**
     * Same bound as getNext, so hasNext is false exactly when getNext would return null.
     */
    public boolean hasNext() {
        return !(rowMapper.getRowCount() <= currentRow+1);
    }

    public boolean hasPrevious() {
        return currentRow != 0;
    }

    /**
     * Moves currentRow and the selection, but unlike getNext and getPrevious it does not store the
     * current question in the attempt; an index outside the rows gives null.
     */
    public Object get(int index) {
        if (!(rowMapper.getRowCount() > index && index >=0))
        {
            return null;
        }
        currentRow = index;
        int modelRow = rowMapper.toModelRow(currentRow);
        questionTable.setRowSelectionInterval(currentRow,currentRow);
        return questionMap.get(attempt.getQids()[modelRow]);
    }

    /**
     * Same as get except that an out-of-range index throws instead of returning null, and the
     * result is cast to Question.
     */
    public Question selectQuestion(int index) {
        if (!(rowMapper.getRowCount() > index && index >=0))
        {
            throw new RuntimeException("Invalid index to setCurrentIndex "+index+" row count "+rowMapper.getRowCount());
        }
        currentRow = index;
        int modelRow = rowMapper.toModelRow(currentRow);
        questionTable.setRowSelectionInterval(currentRow,currentRow);
        return (Question)questionMap.get(attempt.getQids()[modelRow]);
    }

    public int getIndex(Object item) {
        String qid = ((Question)item).getQid();
        int pos = -1;
        // The model position of a match is returned as its view row. Only when no id matches is
        // rowMapper consulted, with -1.
        for(int row=0,max = attempt.getQids().length;row < max ; row++) {
            if (qid.equals(attempt.getQids()[row])) {
                return this.rowMapper.toViewRow(row);
            }
        }
        return this.rowMapper.toViewRow(pos);
    }

    /**
     * Counts the attempt's question ids, or 0 while the attempt has none; this matches the model's
     * row count.
     */
    public int getCount() {
        if (attempt.getQids() == null)
            return 0;
        return attempt.getQids().length;
    }

    /**
     * Also reselects currentRow, so the table highlight follows whatever the question view is
     * showing.
     */
    public Object getCurrentObject() {
        questionTable.setRowSelectionInterval(currentRow,currentRow);
        return questionMap.get(attempt.getQids()[rowMapper.toModelRow(currentRow)]);
    }

    public int getCurrentIndex() {
        return currentRow;
    }

    public static void main(String args[]) throws Exception{
        JFrame rootFrame = new JFrame();
        rootFrame.setTitle("asdf");
        rootFrame.setSize(400,400);
        rootFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        TestPanel testPanel = new TestPanel(null,null);
        rootFrame.add(testPanel);
        rootFrame.setVisible(true);
    }

    /**
     * Reads every cell live from the attempt, so fireTableDataChanged is enough to show new
     * answers, marks or results. Columns 1 to 3 return integer codes that StatusIconRenderer turns
     * into icons by matching the same numbers; changing a code means changing the renderer's
     * switch too.
     */
    private class QuestionTableModel extends BaseTableModel {
        public Integer markedValue = new Integer(10);
        public Integer unmarkedValue = new Integer(11);
        public Integer incompleteValue = new Integer(19);
        public Integer completeValue = new Integer(20);
        public Integer notAnsweredValue = new Integer(21);
        public Integer correctValue = new Integer(30);
        public Integer wrongValue = new Integer(31);
        public Integer pendingValue = new Integer(32);
        String[] columnNames = new String[] {
                "S No"          //0
                ,"Marked"      //1
                ,"Attempt"         //2
                ,"Result"       //3
                ,"Exam Objective"       // 4
                ,"Difficulty Level"   // 5
                ,"Problem Statement"        // 6
                ,"Note"     // 7
        };


        public QuestionTableModel() {
            statusLabels.put(incompleteValue, "Incomplete");
            statusLabels.put(completeValue, "Complete");
            statusLabels.put(notAnsweredValue, "Not Answered");
        }


        /**
         * Columns 0 to 3 are typed Integer, but getValueAt returns "" for a missing question; the
         * renderer then falls back to code 0 and draws nothing.
         */
        public Class getColumnClass(int column)
        {
            if (column <=3)
            {
                return Integer.class;
            }
            return String.class;
        }

        public String getColumnName(int i)
        {
            return columnNames[i];
        }
        public int getRowCount()
        {
            if (attempt != null && attempt.getQids() != null)
            {
                return attempt.getQids().length;
            }
            return 0;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public Object getValueAt(int row, int col)
        {
            // The row passed in is a model row; a null question gives an empty cell in every
            // column.
            Question question = (Question) attempt.get(row);
            if (question == null)
            {
                return "";
            }
            switch (col)
            {
                // Serial number is the 1-based position of the question's id in the attempt, so it
                // stays tied to the question whatever the view order; -1 when the id is absent.
                case 0: {
                    for (int i=0; i < attempt.getQids().length;i++) {
                        if(attempt.getQids()[i].equals(question.getQid())) {
                            return i+1;
                        }
                    }
                    return -1;
                }
                case 1: return store.getMarkedQuestions().isMarked(question.getQid())?markedValue:unmarkedValue;
                // Decides whether a question counts as answered from the shape of the stored
                // response. Code 21 (not answered) has no icon in the renderer, 20 (complete)
                // shows a green tick and 19 (incomplete) its own icon.
                case 2: {
                    Object response = attempt.getUserresponse(question.getQid());
                    if (response == null)
                        return notAnsweredValue;
                    // Counts rows whose first element is true. When the attempt asks for the
                    // number of choices to be checked, the count must equal the number of correct
                    // options: with two correct options and one chosen, the result is 19
                    // (incomplete).
                    if (response instanceof boolean[][]) {
                            int noSelected=0;
                            for (boolean[] arr : (boolean[][]) response) {
                                if (arr[0]) noSelected++;
                            }
                            if (noSelected> 0)
                            {
                                if (!attempt.isShownoc())
                                {
                                    return completeValue;
                                }
                                else
                                {
                                    try {
                                        OptionedPart qpart = (OptionedPart)question.getSpecificPart();
                                        int target =0;
                                        for (Option x : qpart.getOptions())
                                        {
                                            if (x.isCorrect()) target++;
                                        }
                                        if (noSelected == target)
                                        {
                                            return completeValue;
                                        }
                                        else
                                        {
                                            return incompleteValue;
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        return completeValue;
                                    }

                                }
                            }
                            else
                            {
                                return notAnsweredValue;
                            }
                    } else if (response instanceof boolean[]) {
                            int noSelected=0;
                            for (boolean x : (boolean[]) response) {
                                if (x) noSelected++;
                            }
                            if (noSelected > 0)
                            {
                                if (!attempt.isShownoc())
                                {
                                    return completeValue;
                                }
                                else
                                {
                                    try {
                                        OptionedPart qpart = (OptionedPart)question.getSpecificPart();
                                        int target =0;
                                        for (Option x : qpart.getOptions())
                                        {
                                            if (x.isCorrect()) target++;
                                        }
                                        if (noSelected == target)
                                        {
                                            return completeValue;
                                        }
                                        else
                                        {
                                            return incompleteValue;
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        return completeValue;
                                    }
                                }
                            }
                            else
                            {
                                return notAnsweredValue;
                            }
                    } else if (response instanceof String) {
                            if (((String)response).trim().length() > 0) {
                            return completeValue;
                            } else {
                                return notAnsweredValue;
                            }
                    } else if (response instanceof java.util.HashMap) {
                            boolean found = false;
                            for (java.util.Map.Entry entry : ((java.util.HashMap<String, String>)response).entrySet()) {
                                if (!(entry.getValue() == null)) {
                                    if (entry.getValue() instanceof String) {
                                        if (((String) entry.getValue()).trim().length() > 0) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (found) {
                                return completeValue;
                            } else {
                                return notAnsweredValue;
                            }
                    } else {
                            return completeValue;
                    }
                }
                case 3: {
                    // Right or wrong is only known after evaluation; before that, code 32 is
                    // returned, which the renderer leaves blank.
                    if (attempt.isFinished()) {

                        return attempt.isAnsweredRight(question.getQid()) ? correctValue : wrongValue;
                    } else {
                        return pendingValue;
                    }
                }
                case 4: {
                    // Only the first section found for the question is shown; a question with no
                    // section shows "Miscellaneous".
                    java.util.ArrayList sections = testData.getSectionsForQuestion(question);
                    return (sections == null || sections.size() == 0)?"Miscellaneous":(((Section)sections.get(0)).getName());
                }
                case 5: {
                    // Toughness is looked up by the question's toughness key in the bank's map;
                    // unknown keys show "Not Specified".
                    Toughness toughness = (Toughness)toughnessMap.get(question.getToughness());
                    return (toughness == null)?"Not Specified":(toughness.getName());
                }
                case 6: {
                String content = "";
                // Plain statements go through AppConfig.processStatement with the bank id; when
                // its first element is TRUE, its second element is used wrapped in HTML, otherwise
                // the raw statement is used. HTML statements are wrapped unless they already
                // contain an all-lowercase or all-uppercase html tag.
                if (!question.isHTML())
                {
                    Object [] ret = AppConfig.processStatement(((BankMetaData) testData.getBankMetaData().get()).getBankid(),question.getProblemstatement());
                    if (Boolean.TRUE.equals(ret[0]))
                    {
                        content = "<html><body>"+ret[1]+"</body></html>";
                    }
                    else
                    {
                        content = question.getProblemstatement();
                    }
                }
                else
                {
                    String ps = question.getProblemstatement();
                    if (ps.indexOf("<html>") > -1 || ps.indexOf("<HTML>") > -1)
                    {
                        content = ps;
                    }
                    else
                    {
                        content = "<html><body>"+ps+"</body></html>";
                    }
                }
                return content;
                }
                case 7: {
                    // Notes are shown as title and value joined by a colon; questions without a
                    // note show an empty cell.
                    UserNote note = store.getNote(question.getQid());
                    return (note !=null) ? note.getTitle()+":"+note.getValue():"";
                }
            }
            return "asdf";
        }
    }
    /**
     * Draws the status codes from the table model as icons only: text is cleared so the number
     * never shows, and codes without a case (11, 21, 32 or a non-Integer value) leave the cell
     * empty.
     */
    public class StatusIconRenderer
            extends DefaultTableCellRenderer {
         public StatusIconRenderer(){
            super();
            setHorizontalAlignment(CENTER);
        }
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

                JLabel c = (JLabel) super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
                 c.setText("");
                 c.setIcon(null);
                 int colorValue= 0;
                 // Non-Integer values, such as the "" returned for a missing question, throw on
                 // the cast; the exception is ignored and code 0 matches no case.
                 try{colorValue = (Integer)value;} catch(Exception xx){}
                 switch(colorValue)
                 {
                     case 10:
                         //marked
                         c.setIcon(greenTickIcon);
                          break;
                     case 11:
                         //not marked
                                 break;
                     case 19:
                         c.setIcon(incompleteTickIcon);
                         break;
                     case 20:
                         c.setIcon(greenTickIcon);
                         break;
                     case 30:
                         c.setIcon(redTickIcon);
                         break;
                     case 31:
                         c.setIcon(whiteTickIcon);
                         break;
                 }
            return c;
         }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits: 3725
     * gives 1 hour, (3725-3600)/60 = 1 minute and 5 seconds, so "01:01:05". Hours of 100 or more
     * print in full, and callers pass a non-negative value.
     */
    private static String formatSeconds(int secs)
    {
        int hours = (secs)/3600;
        int minutes = (secs-(hours*60*60))/60;
        int seconds = secs-(hours*60*60)-(minutes*60);
        return (hours<10?("0"+hours):(""+hours))
                +":"+(minutes<10?("0"+minutes):(""+minutes))
                +":"+(seconds<10?("0"+seconds):(""+seconds));
    }


    /**
     * Runs on the Swing event thread once a second while the timer is active. The dialog appears
     * once, on the tick where the returned count equals zero; after that the countdown continues
     * into negative values, which updateTimerTitle shows as an overrun.
     */
    private class TimerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(attempt.decrementSecondsremaining() == 0)
            {
                JOptionPane.showMessageDialog(TestPanel.this, "Time is over. Ideally, you should stop working on the test!!!", "ETS Alert", JOptionPane.INFORMATION_MESSAGE);
            }
            updateTimerTitle();
        }
    }
}
