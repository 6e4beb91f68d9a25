/*
 * Shows questions from a question bank one at a time in a scrollable window: a header, the problem
 * statement, images, an answer editor, an explanation and a user note are stacked vertically, with
 * a navigation bar below. For a test session, the frame can swap that view for the navigator's
 * question list. The frame and its inner panels share one state: cursor, currentQuestion,
 * questionIndex and questionCount. The entry points showQuestionList, startTest, showQuestionAt
 * and handleRequest set that state, and refreshQuestion then asks each panel to redraw itself from
 * it. Every button or header action goes through actionPerformed, which first stores the Mark tick
 * and, in an unfinished session, the current answer, and only then moves to another question or
 * reveals the answer. Bank text is turned into HTML on first display and written back into the
 * Question object, so later displays of that question skip the conversion.
 */
package app.quiz.ui;

import app.dnd.view.ActionRequest;
import app.dnd.view.ChartBinder;
import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.dnd.view.DialogHelper;
import app.dnd.view.DragDropViewer;
import app.dnd.view.EventHandler;
import app.dnd.view.HtmlOrTextPanel;
import app.dnd.view.HtmlUtil;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;
import app.dnd.view.MarkedFlags;
import app.dnd.view.ModalDialog;
import app.dnd.view.QuestionWindow;
import app.dnd.view.BaseView;
import app.common.AppConfig;
import app.common.Platform;
import app.quiz.model.LeitnerData;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.quiz.model.UserNote;
import app.quiz.model.BankMetaData;
import app.quiz.model.DragDropPart;
import app.quiz.model.MultiSelectPart;
import app.quiz.model.OptionedPart;
import app.quiz.model.Option;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuestionEntry;
import app.quiz.model.Section;
import app.quiz.model.SingleChoicePart;
import app.quiz.model.Toughness;
import app.quiz.model.ImageInfo;
import app.quiz.model.MultiChoicePart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Instances come from create, which picks the subclass. The frame is the ActionListener of its own
 * navigation buttons and of the header's number field, and the navigator hands it requests through
 * handleRequest as its EventHandler.
 */
public abstract class QuestionFrame extends QuestionWindow implements KeyListener, ActionListener, EventHandler {

    /**
     * These panels are built once in the constructor and reused for every question;
     * refreshQuestion changes their content in place rather than replacing them, so references
     * held by listeners stay valid.
     */
    final HeaderPanel header;
    final ProblemPanel problemPanel;
    final AnswerAreaPanel answerPanel;
    final NavigationPanel buttonPanel;
    final ExplanationPanel explanationPanel;
    final NotePanel notePanel;
    final ImagePanel imagePanel;
    final ChartBinder chartBinder;
    volatile GridBagConstraints answerConstraints;
    volatile GridBagConstraints explanationConstraints;
    volatile GridBagConstraints noteConstraints;
    final JPanel contentPanel;
    final QuestionBank bankData;
    final QuizController controller;
    /**
     * Maps a question's getToughness() value to a Toughness object; updateTitle uses the object's
     * name as the title suffix, and a missing key simply drops the suffix.
     */
    final HashMap toughnessLevels;
    /**
     * Image id to ImageInfo map taken from the bank, read by ImagePanel.refreshImages for the ids
     * listed in each question.
     */
    final HashMap imageMap;
    final JScrollPane scrollPane;
    /**
     * Question list for test sessions. showTestView(true) shows it in place of the scroll pane,
     * and in non-Leitner sessions its getNext/getPrevious and row mapping decide the Next/Previous
     * order.
     */
    final TestPanel navigator;
    final BankMetaData bankMetaData;
    /**
     * Null when the bank metadata has no server URL or only blanks; the Discuss button then does
     * nothing. A non-blank value is stored trimmed.
     */
    final String serverUrl;
    /**
     * Shared by all frames because it is static. The static initializer may replace it from a
     * system property, and applyBackground pushes the current value to every panel, so callers
     * assign the field first and then call applyBackground.
     */
    public static volatile Color backgroundColor = Color.white;
    public static volatile Color textColor = Color.black;
    /**
     * Replaced from the stored preferences every time the window is shown, so the initial value
     * only holds until the first setVisible(true).
     */
    volatile Dimension preferredSize = new Dimension(670, 500);
    /**
     * The question every inner panel renders. The panels read it directly at redraw time, so it
     * must be assigned before refreshQuestion runs.
     */
    volatile Question currentQuestion;
    volatile int questionCount = 1;
    /**
     * Zero-based position of currentQuestion in the cursor's model order; the header shows it plus
     * one, e.g. index 2 as "3".
     */
    volatile int questionIndex = 0;
    final ItemCache notes = new ItemCache();
    /**
     * Null when a single question is shown on its own, a SessionState for a test or Leitner run,
     * or another Cursor for a plain list. Most branches in this class test which case applies with
     * instanceof.
     */
    volatile Cursor cursor = null;
    /**
     * Reused wrapper that carries the cursor to the navigator with ListKind.TESTRUN whenever the
     * test overview is shown.
     */
    final ItemCache overviewCache = new ItemCache();
    /**
     * Minimum size given to the problem area on macOS paths so that a non-empty statement keeps
     * some height in the stacked layout.
     */
    static final Dimension minProblemSize = new Dimension(100, 10);
    /**
     * Scrolls to the top-left corner, then narrows the content to the viewport when the content is
     * wider than the visible area.
     */
    Runnable scrollAndResizeTask = new Runnable() {

        public void run() {
            contentPanel.scrollRectToVisible(scrollRect);
            int max = scrollPane.getHorizontalScrollBar().getMaximum();
            JViewport vp = scrollPane.getViewport();
            int w = vp.getExtentSize().width;
            // A width of 0 means the viewport has not been laid out yet, and pinning the content
            // to 0 would collapse it. Example: extent width 600 with a scroll-bar maximum of 800
            // sets all three content sizes to 600 wide.
            if (max > w && w != 0) {
                Dimension d = new Dimension(w, -1);
                contentPanel.setSize(d);
                contentPanel.setMaximumSize(d);
                contentPanel.setPreferredSize(d);
                contentPanel.validate();
            }
        }
    };
    /**
     * Only scrolls to the top-left. refreshQuestion queues it after layout so each newly shown
     * question starts at its top.
     */
    final Runnable scrollTask = new Runnable() {

        public void run() {
            contentPanel.scrollRectToVisible(scrollRect);
        }
    };
    /**
     * A small rectangle at the content's origin; scrolling it into view brings the top-left of the
     * question into the viewport.
     */
    final Rectangle scrollRect = new Rectangle(0, 0, 10, 10);
    private static final int UNUSED_CODE = 174;
    /**
     * Reset to false by every navigation in actionPerformed (number field, Next, Previous) and set
     * to true once a Leitner evaluation has been recorded for the question on screen.
     */
    private volatile boolean answeredFlag = false;

    /**
     * Both branches pass the same three arguments; only the concrete class differs by platform.
     */
    public static QuestionFrame create(JFrame parent, QuestionBank bank, QuizController controller) {
        if (Platform.isMac()) {
            return new QDMac2Frame(parent, bank, controller);
        } else {
            return new LeitnerFrame(parent, bank, controller);
        }
    }

    static {
        // Reads an optional bgcolor property as hexadecimal RGB; for example, the value ffffcc
        // gives new Color(0xffffcc). A value that does not parse is ignored, and the white default
        // stays.
        try {
            if (System.getProperty("bgcolor") != null) {
                backgroundColor = new Color(Integer.parseInt(System.getProperty("bgcolor"), 16));
            }
        } catch (Exception e) {
        }
        // Kept in its own try block, so a bad bgcolor value does not stop textcolor from being
        // read, and the reverse.
        try {
            if (System.getProperty("textcolor") != null) {
                textColor = new Color(Integer.parseInt(System.getProperty("textcolor"), 16));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Construction order matters: metadata comes first because serverUrl and the ExplanationPanel
     * constructor read it, chartBinder must exist before the HeaderPanel because the header adds
     * it to its row, and layoutPanels runs last because it needs every panel and the scroll pane.
     */
    protected QuestionFrame(JFrame parent, QuestionBank bank, QuizController controller) {
        super(parent);
        bankData = bank;
        this.controller = controller;
        // The bank hands out its metadata through a holder whose get() returns the object, which
        // is cast here; the same pattern is used for images and toughness levels.
        bankMetaData = (BankMetaData) bankData.getBankMetaData().get();
        serverUrl = bankMetaData.getServerurl() == null || bankMetaData.getServerurl().trim().length() == 0 ? null : bankMetaData.getServerurl().trim();
        navigator = new TestPanel(bankData, controller);
        imageMap = (HashMap) bankData.getImgs().get();
        navigator.setHandler(this);
        contentPanel = new ScrollablePanel();
        contentPanel.setName("outermost_scrollablejpanel");
        chartBinder = new ChartBinder(contentPanel);
        header = new HeaderPanel();
        header.setName("headerPanel");
        // On macOS the problem statement is rendered by a label-based panel; elsewhere by an
        // editor-pane panel that also handles plain text in a text area.
        problemPanel = Platform.isMac() ? new ProblemPanelWithExhibit() : new ProblemPanelPlain();
        problemPanel.setName("probPanel");
        imagePanel = new ImagePanel();
        imagePanel.setName("imgPanel");
        answerPanel = new AnswerAreaPanel();
        answerPanel.setName("opsPanel");
        explanationPanel = new ExplanationPanel();
        explanationPanel.setName("explPanel");
        // The explanation pane gets the bank's local image cache before any explanation is shown,
        // so HTML explanations are rendered with that cache in place.
        explanationPanel.setImageMap(bankData.getLocalImageCache().getCache());
        notePanel = new NotePanel();
        notePanel.setName("qnotepanel");
        buttonPanel = new NavigationPanel();
        buttonPanel.setName("butPanel");

        scrollPane = new JScrollPane(contentPanel);
        scrollPane.setName("jsp over outermostPanel");
        toughnessLevels = (HashMap) bank.getToughnessLevels().get();
        ComponentFactory.styleScrollBar(scrollPane.getVerticalScrollBar());
        // Placed after the scroll pane is created, because layoutPanels sets its scroll-bar
        // policies and colours.
        layoutPanels();
        navigator.dialog = this;

        // Closing order is: store the Mark tick, feed a synthetic "close" action through
        // actionPerformed, then finish the session. A Leitner session only stops its countdown,
        // while any other SessionState is paused and saved through the controller.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                saveMarkedState();
                // So is the answer being given, as on any button of the question view.
                actionPerformed(new ActionEvent(QuestionFrame.this, ActionEvent.ACTION_PERFORMED, "close"));
                // Frames without a SessionState cursor have nothing to pause or save here. Any
                // exception while saving is printed, and the window is still hidden afterwards.
                if (cursor instanceof SessionState) {
                    try {
                        SessionState state = (SessionState) cursor;
                        navigator.saveColumnWidths();
                        if (state.getTestenv() != null && state.getTestenv().isLeitner()) {
                            if (countdownTimer != null) {
                                countdownTimer.stop();
                            }
                        } else {
                            navigator.pauseTest();
                            controller.save(cursor);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Goes through the overridden setVisible, which stores the window size and
                // position in the preferences before hiding.
                setVisible(false);
            }
        });
        chartBinder.bind(contentPanel);
    }

    /**
     * Showing reads the stored size (keys r_qd_h and r_qd_w, defaults 500 and 750) and centres the
     * window on the main frame. Hiding stores the size and the x and y position; the stored
     * position is not read back here.
     */
    public void setVisible(boolean visible) {
        try {
            if (visible) {
                int h = AppConfig.settings.preferences.getInt("r_qd_h", 500);
                int w = AppConfig.settings.preferences.getInt("r_qd_w", 750);


                // Zero or negative stored sizes fall back to the defaults; a stored height of 0
                // with a width of 900 gives a 900 by 500 window.
                h = h > 0 ? h : 500;
                w = w > 0 ? w : 750;
                preferredSize = new Dimension(w, h);
                this.setSize(preferredSize);
                this.setLocationRelativeTo(AppState.mainFrame);
                contentPanel.revalidate();
                problemPanel.revalidate();
                problemPanel.repaint();
                contentPanel.repaint();
            } else {
                AppConfig.settings.preferences.putInt("r_qd_h", getSize().height);
                AppConfig.settings.preferences.putInt("r_qd_w", getSize().width);
                AppConfig.settings.preferences.putInt("r_qd_x", getLocation().x);
                AppConfig.settings.preferences.putInt("r_qd_y", getLocation().y);

            }
        } catch (Exception e) {
            System.out.println("Warning - Exception in storing window size preferences. Please log in as administrator.");
        }
        super.setVisible(visible);
    }

    /**
     * With the vertical BoxLayout, the order of the add calls is the order on screen: header,
     * problem, images, answers, explanation, note. The navigation bar is not part of this panel;
     * showTestView attaches it to the frame's south edge.
     */
    protected void layoutPanels() {

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBackground(backgroundColor);
        contentPanel.setForeground(textColor);
        GridBagConstraints c = ComponentFactory.gridBag(0, 0, 1, 1, 0, 0.0, GridBagConstraints.HORIZONTAL);
        c.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(header);
        c = ComponentFactory.gridBag(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.BOTH);
        c.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(problemPanel);

        c = ComponentFactory.gridBag(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH);

        c.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(imagePanel);
        // Centres the image column within the vertical box, so narrower images sit in the middle.
        imagePanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        answerConstraints = ComponentFactory.gridBag(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.BOTH);
        answerConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(answerPanel);
        explanationConstraints = ComponentFactory.gridBag(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH);
        explanationConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(explanationPanel);
        noteConstraints = ComponentFactory.gridBag(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH);
        noteConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(notePanel);
        c = ComponentFactory.gridBag(0, 6, 1, 1, 0, 0.0, GridBagConstraints.HORIZONTAL);
        c.anchor = GridBagConstraints.SOUTHWEST;

        // Keeping the vertical bar always visible means the viewport width does not change when a
        // longer question needs scrolling, so wrapped text does not reflow when the bar appears.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setWheelScrollingEnabled(true);
        scrollPane.setBorder(null);
        scrollPane.setBackground(backgroundColor);
        scrollPane.setForeground(textColor);
        scrollPane.getViewport().setBackground(backgroundColor);
        scrollPane.getViewport().setForeground(textColor);


    }

    /**
     * All three components are removed first, so switching in either direction never leaves both
     * views in the content pane; removing a component that is not present has no effect.
     */
    protected void showTestView(boolean showList) {
        this.getContentPane().remove(scrollPane);
        this.getContentPane().remove(buttonPanel);
        this.getContentPane().remove(navigator);
        if (showList) {
            this.getContentPane().add(navigator);
            navigator.validate();

            // Container.validateTree is meant to be called while holding the AWT tree lock, which
            // is why both branches synchronise on getTreeLock.
            synchronized (this.getTreeLock()) {

                this.validateTree();


            }

        } else {
            this.getContentPane().add(scrollPane);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            scrollPane.validate();
            synchronized (this.getTreeLock()) {
                this.validateTree();
            }
        }

        this.getContentPane().validate();
        this.getContentPane().repaint();
    }

    /**
     * Needs a non-null cursor. The navigator is refreshed before the title is set, so the
     * navigator's updateTimerTitle can then append the remaining time to "Test Overview".
     */
    private void showTestOverview() {
        overviewCache.setValue(cursor, ListKind.TESTRUN);
        navigator.update(overviewCache, null);
        questionCount = cursor.getCount();
        setTitle("Test Overview");
        navigator.updateTimerTitle();
    }

    /**
     * A SessionState cursor always opens the question list rather than the passed question, and
     * resumes the test. Other cursors show the given question directly; with a null cursor the
     * position becomes 0 of 1, which the header displays as "1 of 1".
     */
    public void showQuestionList(Question question, Cursor cursor) {
        this.cursor = cursor;
        if (this.cursor instanceof SessionState) {
            showTestOverview();
            showTestView(true);
            navigator.continueTest();
        } else {
            currentQuestion = question;
            if (this.cursor != null) {
                questionIndex = this.cursor.getIndex(question);
                questionCount = this.cursor.getCount();
            } else {
                questionIndex = 0;
                questionCount = 1;
            }
            refreshQuestion();
            showTestView(false);

        }
    }

    /**
     * Starts at the first question. startTimer runs before the redraw, so the session's start time
     * and remaining seconds are set before the title is drawn. Requires a session whose test
     * environment is non-null, as startTimer reads it.
     */
    public void startTest(SessionState cursor) {
        this.cursor = cursor;
        questionIndex = 0;
        currentQuestion = (Question) this.cursor.get(questionIndex);
        questionCount = this.cursor.getCount();
        startTimer();
        refreshQuestion();
        showTestView(false);

    }

    /**
     * CONTINUETEST resumes the session at its current question: non-Leitner state is saved, and
     * the question and index are taken from the session. MODEL_UPDATED and TESTFINISHED are passed
     * on unchanged through postEvent. Any other request type is ignored.
     */
    public void handleRequest(ActionRequest request) {
        if (request.type == ActionRequest.RequestAction.CONTINUETEST) {
            try {
                final SessionState st = (SessionState) this.cursor;
                try {
                    // A failed save is ignored at this point, and resuming still continues.
                    if (st.getTestenv() == null || !st.getTestenv().isLeitner()) {
                        controller.save(this.cursor);
                    }
                } catch (Exception ex) {
                }
                currentQuestion = (Question) ((SessionState) this.cursor).getCurrentObject();
                // The session can refer to a QID the bank no longer has. The user is told, the
                // index still moves to the session's position, and the list view stays on screen.
                if (currentQuestion == null) {
                    JOptionPane.showMessageDialog(this, "This question (QID: " + ((SessionState) this.cursor).getCurrentQid() + ") does not exist in the question bank anymore.", "ETS Alert", JOptionPane.INFORMATION_MESSAGE);
                    this.questionIndex = this.cursor.getCurrentIndex();
                } else {
                    this.questionIndex = this.cursor.getCurrentIndex();
                    // Converts the model index to the list's view row, so that the navigator's
                    // later Next/Previous continue from this question even when the list is
                    // ordered differently.
                    navigator.currentRow = navigator.rowMapper.toViewRow(questionIndex);
                    // The view switch and redraw are queued on the event thread, after the
                    // handling of this request has returned.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            showTestView(false);
                            refreshQuestion();
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(AppState.mainFrame,
                        "Unable to save Test Attempt due to I/O problem : " + e.getMessage(),
                        "ETS Alert", JOptionPane.ERROR_MESSAGE);
            }
        } else if (request.type == ActionRequest.RequestAction.MODEL_UPDATED) {
            this.postEvent(request);
        } else if (request.type == ActionRequest.RequestAction.TESTFINISHED) {
            this.postEvent(request);
        }
    }

    /**
     * The title is the name of the first section that holds the question, plus the toughness name,
     * e.g. "Threads  :  Hard". It is "No Section" when the question has no section or there is no
     * bank. With hiding switched on, the whole title is replaced by a notice built from the bank's
     * labels.
     */
    protected void updateTitle() {
        String title = "No Section";
        Section sec = null;
        if (bankData != null) {
            ArrayList sections = bankData.getSectionsForQuestion(currentQuestion);
            if (sections != null && sections.size() > 0) {
                sec = (Section) sections.get(0);
                title = sec.getName();
            }
        }
        // No toughness is appended when there is no current question, no level map, or no level
        // for the question's value.
        Toughness t = currentQuestion != null && toughnessLevels != null ? (Toughness) toughnessLevels.get(currentQuestion.getToughness()) : null;
        if (t != null) {
            title += "  :  " + t.getName();
        }
        if (AppState.hideSection) {
            setTitle("" +bankData.getSectionLabel()+ " and "+bankData.getToughnessLabel()+ " are hidden");
        } else {
            setTitle(title);
        }

    }

    /**
     * Redraws every panel from the shared state in a fixed order: title, timer suffix, header,
     * problem, answer editor, explanation, note, buttons, images. Layout work is then both done
     * now and queued. In the SessionState branch, currentQuestion must be non-null because its
     * part is read straight away.
     */
    protected void refreshQuestion() {
        updateTitle();
        navigator.updateTimerTitle();
        header.refreshHeader();
        problemPanel.refreshContent();
        if (cursor instanceof SessionState) {
            SessionState state = (SessionState) cursor;


            // Multi-select and multi-choice questions get a stored option order the first time
            // they are shown in a session. The identity order, e.g. [0, 1, 2, 3] for four options,
            // is recorded, so the editor and the later evaluation use the same order.
            QuestionEntry part = currentQuestion.getSpecificPart();
            if (part instanceof MultiSelectPart || part instanceof MultiChoicePart) {
                OptionedPart optionedPart = (OptionedPart) part;

                if (state.getOptionorder(currentQuestion.getQid()) == null) {
                    if (optionedPart.getOptions() != null) {
                        int optsize = optionedPart.getOptions().size();
                        Integer[] optionorder = new Integer[optsize];
                        for (int i = 0; i < optionorder.length; i++) {
                            optionorder[i] = new Integer(i);
                        }
                        state.getOptionordermap().put(currentQuestion.getQid(), optionorder);
                    }
                }
            }
            // In a session, answers are revealed only once the session is finished (or per
            // isShownoc for the editor), and the stored response for this QID is restored into the
            // editor.
            answerPanel.showAnswerEditor(
                    state.isFinished(), state.isShownoc(),
                    state.getUserresponse(currentQuestion.getQid()),
                    state.getOptionorder(currentQuestion.getQid()));

            explanationPanel.showExplanation(state.isFinished());
            // The note panel receives the controller's notes together with the finished flag;
            // false makes it show the hidden-note notice instead of the text.
            notes.setValue(controller.getNotes(), ListKind.USERNOTES);
            notePanel.update(notes, Boolean.valueOf(state.isFinished()));
        } else {
            // Outside a session, whether answers and explanation appear depends on
            // AppState.showAnswersByDefault, and there is no stored response or option order.
            answerPanel.showAnswerEditor(AppState.showAnswersByDefault, true, null, null);
            explanationPanel.showExplanation(AppState.showAnswersByDefault);
            if (controller != null) {
                notes.setValue(controller.getNotes(), ListKind.USERNOTES);
                notePanel.update(notes, Boolean.valueOf(AppState.showAnswersByDefault));
            }
        }
        buttonPanel.refreshButtons();
        imagePanel.refreshImages();
        // Runs after the events already queued, when the panels have their new content. On macOS a
        // non-blank problem statement gets a minimum size, and every other case clears it.
        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        header.validate();
                        problemPanel.validate();
                        answerPanel.validate();
                        contentPanel.validate();
                        scrollPane.validate();
                        if (AppState.osName.toLowerCase().contains("os x")) {
                            if (currentQuestion != null && currentQuestion.getProblemstatement() != null && currentQuestion.getProblemstatement().trim().length() > 0) {
                                problemPanel.setMinimumSize(minProblemSize);
                            } else {
                                problemPanel.setMinimumSize(null);
                            }
                        } else {
                            problemPanel.setMinimumSize(null);
                        }
                        problemPanel.doLayout();
                        doLayout();

                    }
                });
        // The immediate validate and repaint show the new content at once. scrollTask is queued
        // behind the deferred layout above, so the scroll to the top uses the new sizes.
        getContentPane().validate();
        getContentPane().repaint();
        SwingUtilities.invokeLater(scrollTask);
        // Invalidating the content panel forces validateTree to recompute its layout even when the
        // components did not invalidate themselves.
        synchronized (this.getTreeLock()) {
            contentPanel.invalidate();
            validateTree();
        }

    }

    /**
     * Reads the static backgroundColor at call time, so it must be called after that field
     * changes. Each panel applies the colour to its own children.
     */
    public void applyBackground() {
        contentPanel.setBackground(backgroundColor);
        scrollPane.setBackground(backgroundColor);
        scrollPane.getViewport().setBackground(backgroundColor);
        header.applyBackground();
        buttonPanel.setBackground(backgroundColor);
        problemPanel.applyBackground();
        answerPanel.applyBackground();
        explanationPanel.applyBackground();
        notePanel.applyBackground();

    }

    /**
     * Same as applyBackground, for the static textColor.
     */
    public void applyForeground() {
        contentPanel.setForeground(textColor);
        scrollPane.setForeground(textColor);
        scrollPane.getViewport().setForeground(textColor);
        header.applyForeground();
        buttonPanel.setForeground(textColor);
        problemPanel.applyForeground();
        answerPanel.applyForeground();
        explanationPanel.applyForeground();
        notePanel.applyForeground();

    }

    /**
     * Stores the tick mark state of the current question if it differs from the saved one.
     */
    private void saveMarkedState() {
        try {

            if (currentQuestion != null) {
                boolean markSelectedInUI = header.markCheckBox.isSelected();
                boolean actualMarked = controller == null ? false : controller.getMarkedQuestions().isMarked(currentQuestion.getQid());
                // Writes only when the tick differs from the stored mark, so the repeated calls on
                // every action do not save anything when nothing changed. With no controller this
                // is a no-op. A change is saved and announced as MODEL_UPDATED for
                // MARKEDQUESTIONS.
                if (controller != null && markSelectedInUI != actualMarked) {
                    if (markSelectedInUI) {
                        controller.getMarkedQuestions().mark(currentQuestion.getQid());
                    } else {
                        controller.getMarkedQuestions().remove(currentQuestion.getQid());
                    }

                    controller.save(controller.getMarkedQuestions());
                    postEvent(
                            new ActionRequest(ActionRequest.RequestAction.MODEL_UPDATED, ListKind.MARKEDQUESTIONS, null, null, null, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for the navigation buttons, the header number field and the synthetic "close" action.
     * The Mark tick and, in an unfinished session, the answer on screen are stored before any
     * navigation, so nothing typed or ticked is lost when the question changes.
     */
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        String command = ev.getActionCommand();
        saveMarkedState();
        if (cursor instanceof SessionState && currentQuestion != null) {
            SessionState state = (SessionState) cursor;
            if (!((SessionState) cursor).isFinished()) {
                Object ans = answerPanel.getAnswer();
                if (ans != null) {
                    // A boolean[] counts as answered if any entry is true: [false, true, false] is
                    // stored, while [false, false] removes any earlier response, so the question
                    // reads as unanswered.
                    if (ans instanceof boolean[]) {
                        boolean allFalse = true;
                        boolean[] boolans = (boolean[]) ans;
                        for (int i = 0, n = boolans.length; i < n; i++) {
                            if (boolans[i]) {
                                allFalse = false;
                                ((SessionState) cursor).getUrmap().put(currentQuestion.getQid(), ans);
                                break;
                            }
                        }
                        if (allFalse) {
                            ((SessionState) cursor).getUrmap().remove(currentQuestion.getQid());
                        }
                    } else if (ans instanceof String) {
                        // A blank text answer is not stored and leaves any earlier entry in the
                        // map as it was.
                        String ansstr = "" + ans;
                        if (ansstr.trim().length() > 0) {
                            ((SessionState) cursor).getUrmap().put(currentQuestion.getQid(), ans);
                        }
                    } else {
                        ((SessionState) cursor).getUrmap().put(currentQuestion.getQid(), ans);
                    }
                }
                // Leitner runs are not saved here; their progress is saved through LeitnerData
                // when Evaluate is pressed.
                try {
                    if (state.getTestenv() == null || !state.getTestenv().isLeitner()) {
                        controller.save(cursor);
                    }
                } catch (Exception e) {
                    System.out.println("Unable to save state..." + e);
                    e.printStackTrace();
                }
            }
        }

        // The field holds a 1-based number, so typing "3" selects model index 2. In a session, the
        // session's current question and the navigator selection move too, keeping them in step
        // with the frame.
        if (source == header.qidSearchField) {
            int index = Integer.parseInt(command.trim());
            Question q = (Question) cursor.get(index - 1);
            if (q != null) {
                if (cursor instanceof SessionState) {
                    ((SessionState) cursor).setCurrentquestion(index - 1);
                    navigator.selectQuestion(index - 1);
                }
                currentQuestion = q;
                questionIndex = index - 1;
                navigator.currentRow = navigator.rowMapper.toViewRow(questionIndex);
                refreshQuestion();
                answeredFlag = false;
            } else {
                header.qidSearchField.setText("" + (questionIndex + 1));
                JOptionPane.showMessageDialog(this,
                        "No such question.", "ETS Alert", JOptionPane.ERROR_MESSAGE);
            }
        } else if (source == buttonPanel.nextButton) {
            Question q = null;
            // Non-Leitner sessions step in the navigator's order, and the index is taken back from
            // the navigator's view row. Leitner runs and plain lists step the cursor itself and
            // move the index by one.
            if (this.cursor instanceof SessionState && !(((SessionState) this.cursor).isLeitner())) {
                q = (Question) this.navigator.getNext();
                if (q != null) {
                    this.currentQuestion = q;
                    this.questionIndex = this.navigator.rowMapper.toModelRow(this.navigator.currentRow);
                }
            } else {
                q = (Question) this.cursor.getNext();
                if (q != null) {
                    this.currentQuestion = q;
                    this.questionIndex++;
                }
            }
            // A null result means there is no further question in that direction; nothing changes
            // and no redraw happens.
            if (q != null) {

                refreshQuestion();
                answeredFlag = false;

            }
        } else if (source == buttonPanel.previousButton) {
            Question q = null;
            if (this.cursor instanceof SessionState && !(((SessionState) this.cursor).isLeitner())) {
                q = (Question) this.navigator.getPrevious();
                if (q != null) {
                    this.currentQuestion = q;
                    this.questionIndex = this.navigator.rowMapper.toModelRow(this.navigator.currentRow);
                }
            } else {
                q = (Question) this.cursor.getPrevious();
                if (q != null) {
                    this.currentQuestion = q;
                    this.questionIndex--;
                }
            }
            if (q != null) {
                refreshQuestion();
                answeredFlag = false;
            }
        } else if (source == buttonPanel.reviewButton) {
            // In a non-Leitner session this button is "Review" and opens the question list.
            // Otherwise it is "Evaluate": it reveals the correct answer next to the answer on
            // screen, together with the explanation and the note.
            if (this.cursor instanceof SessionState && !(((SessionState) this.cursor).isLeitner())) {
                showTestOverview();
                this.showTestView(true);
            } else {
                Object ans = answerPanel.getAnswer();
                // Outside a session there is no stored option order, and isShownoc defaults to
                // true.
                Integer[] optionorder = cursor instanceof SessionState ? ((SessionState) cursor).getOptionorder(currentQuestion.getQid()) : null;
                boolean shownoc = cursor instanceof SessionState ? ((SessionState) cursor).isShownoc() : true;
                answerPanel.showAnswerEditor(
                        true, shownoc, ans, optionorder);
                explanationPanel.showExplanation(true);
                notePanel.update(notes, Boolean.valueOf(true));
                // answeredFlag: the question was evaluated already and counts once until navigation
                if (cursor instanceof SessionState && ((SessionState) cursor).isLeitner() && !answeredFlag) {
                    try {
                        boolean correct = Question.evaluate(currentQuestion.getSpecificPart(), ans, optionorder);
                        LeitnerData ld = this.controller.getLeitnerData();


                        if (!correct) {
                            ld.incrementMissedCount(this.currentQuestion.getQid());
                            ld.resetLeitnerLevel(this.currentQuestion.getQid());
                        } else {
                            ld.increaseLeitnerLevel(this.currentQuestion.getQid());

                        }
                        this.controller.save(ld);

                        postEvent(new ActionRequest(ActionRequest.RequestAction.MODEL_UPDATED, ListKind.LEITNERDATA, null, null, null, null));
                        (QuestionFrame.this).answeredFlag = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Revalidating and repainting the root pane makes the swapped answer editor and
                // the newly added explanation show without waiting for another layout pass.
                answerPanel.validate();
                contentPanel.validate();
                this.scrollPane.getRootPane().repaint();
            }
        } else if (source == buttonPanel.discussButton) {
            // Opens a discussion for this bank and QID only when the bank has a server URL.
            if (serverUrl != null) {
                AppConfig.openDiscussion(serverUrl, bankMetaData.getBankid(), this.currentQuestion.getQid());
            }
        }
    }

    /**
     * The three KeyListener methods have empty bodies; key events reaching the frame through this
     * interface have no effect.
     */
    public void keyPressed(java.awt.event.KeyEvent keyEvent) {
    }

    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
    }

    public void keyTyped(java.awt.event.KeyEvent keyEvent) {
    }

    /**
     * Wraps plain text as an HTML body. Null gives "". A first pass finds out whether any
     * character needs escaping; if none does, the text is wrapped unchanged. Example: "a<b\nc"
     * becomes "<html><body>a&lt;b<br>c</body></html>".
     */
    public static String toHtml(String s) {

        if (s == null) {
            return "";
        }
        final int len = s.length();
        // count starts at the input length and is adjusted per character to size the buffer. For
        // "a<b" it ends at 6, because "&lt;" is 3 longer than '<'. It is only the buffer's
        // starting capacity, since the wrapper tags are added on top and the StringBuffer grows as
        // needed.
        int count = len;
        boolean escapeNeeded = false;
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);

            // char is unsigned, so this selects the control characters 0 to 31. Tab, CR and form
            // feed pass through unchanged and newline becomes a break; every other control
            // character is dropped from the output.
            if ((0xffff & c) < 0x20) {
                switch (c) {
                    case '\t':
                    case '\r':
                    case '\f':
                        break;
                    case '\n':
                        escapeNeeded = true;
                        break;
                    default:
                        --count;
                        escapeNeeded = true;
                        break;
                }
            } else {
                switch (c) {
                    case '<':
                    case '>':
                        // "&lt;" and "&gt;" are 4 characters, 3 more than the original.
                        count += 3;
                        escapeNeeded = true;
                        break;
                    case '&':
                    case '\'':
                        // "&amp;" and "&#39;" are 5 characters, 4 more than the original.
                        count += 4;
                        escapeNeeded = true;
                        break;
                    case '"':
                        // "&quot;" is 6 characters, 5 more than the original.
                        count += 5;
                        escapeNeeded = true;
                        break;
                }
            }
        }
        // No escaping needed, so the text is wrapped without copying it character by character.
        if (!escapeNeeded) {
            return "<html><body>" + s + "</body></html>";
        }
        StringBuffer sb = new StringBuffer(count).append("<html><body>");
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);

            if ((0xffff & c) < 0x20) {
                switch (c) {
                    case '\t':
                    case '\r':
                    case '\f':
                        sb.append(c);
                        break;
                    case '\n':
                        sb.append("<br>");
                        break;
                    // Control characters other than tab, CR, form feed and newline are left out,
                    // matching the decrement of count in the first pass.
                    default:
                        break;
                }
            } else {
                switch (c) {
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '\'':

                        sb.append("&#39;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        return sb.append("</body></html>").toString();


    }

    /**
     * Observable notifications sent to the frame itself are ignored.
     */
    public void update(Observable observable, Object o) {
    }

    /**
     * Fetches the question at the given model index from the cursor. With a SessionState cursor,
     * showQuestionList then opens the question list rather than this question.
     */
    public void showQuestionAt(int index, Cursor cursor) {
        showQuestionList((Question) cursor.get(index), cursor);

    }

    /**
     * Opens a 200 by 200 host frame and shows a frame from create with no bank and no controller;
     * closing the host frame exits the JVM.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(200, 200);
        frame.setVisible(true);
        QuestionFrame qd = create(frame, null, null);
        qd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        qd.pack();
        qd.setVisible(true);
    }

    /**
     * Replaces every <code>java</code> tag block of the text with its escaped content wrapped in a <code>pre</code>
     * tag. If the text has no such block, <code>code</code> tag blocks are handled the same way.
     *
     * @param text The text to process. Can be null.
     * @return A String array of length 2. The first element is "true" if a block was replaced, "false" otherwise. The
     * second element is the processed text; if the first element is false, it is the same as text. If text is null,
     * {"false", ""} is returned.
     */
    public static String[] extractExhibitHtml(String text) {
        // The shared EMPTY_RESULT array is returned for null input, so callers must not write into
        // the result.
        if (text == null) {
            return EMPTY_RESULT;
        }
        boolean foundexh = false;
        // DOTALL lets a block span several lines, and the reluctant group stops at the first
        // closing tag. So "<java>a</java> x <java>b</java>" gives two separate pre blocks with " x
        // " between them.
        Matcher m = javaTagPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            foundexh = true;
            try {
                // quoteReplacement is needed because escaped code can contain '$' or '\', which
                // appendReplacement would otherwise read as group references or escapes.
                String processed = Matcher.quoteReplacement(wrapPre(m.group(1)));
                m.appendReplacement(sb, processed);
            } catch (IOException ioe) {
                return new String[]{"false", text};
            }
        }
        // The remainder after the last match is appended only when a block was found. Without any
        // java tag, the text goes on to the code-tag pass, so code tags are converted only in text
        // that has no java tag.
        if (foundexh) {
            m.appendTail(sb);
            return new String[]{"true", sb.toString()};
        }
        return extractHintHtml(text);
    }

    /**
     * Same conversion as extractExhibitHtml for <code> blocks. The text must not be null, since a
     * matcher cannot be built on null; extractExhibitHtml checks for null before delegating here.
     */
    public static String[] extractHintHtml(String text) {

        boolean foundexh = false;
        Matcher m = codeTagPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            foundexh = true;
            try {
                String processed = Matcher.quoteReplacement(wrapPre(m.group(1)));
                m.appendReplacement(sb, processed);
            } catch (IOException ioe) {
                return new String[]{"false", text};
            }
        }
        if (foundexh) {
            m.appendTail(sb);
            return new String[]{"true", sb.toString()};
        }
        return new String[]{"false", text};
    }

    /**
     * HtmlUtil.escape runs before wrapping, so code such as "a < b" is shown literally inside the
     * pre block instead of being read as markup.
     */
    private static String wrapPre(String code) throws IOException {
        code = HtmlUtil.escape(code);
        return "<pre>" + code + "</pre>";
    }

    /**
     * This frame supplies no data for any list kind and returns null.
     */
    public ItemCache fetchData(ListKind kind, Object param) {
        return null;
    }

    /**
     * Requires a SessionState cursor with a non-null test environment. The start time is set to
     * now and the finish time cleared. With enforced duration, the remaining seconds become
     * getSecsperq() times 60, e.g. 2 gives 120, and a fresh one-second timer replaces any earlier
     * one, so two timers never tick at once.
     */
    public void startTimer() {
        SessionState st = (SessionState) cursor;
        st.setStarttime(new Date());
        st.setFinishtime(null);
        if (st.getTestenv().isEnforceduration()) {
            st.setSecondsremaining(st.getTestenv().getSecsperq() * 60);
            if (countdownTimer != null) countdownTimer.stop();
            countdownTimer = new Timer(1000, new TimerTickListener());
            countdownTimer.start();
        }
    }

    /**
     * Does nothing until a countdown timer exists. Everything from the first "Time" in the current
     * title onwards is cut before the new suffix is added. Example: 3725 seconds gives "01:02:05";
     * -65 gives "OVER LIMIT 00:01:05".
     */
    public void updateTimerTitle() {
        if (countdownTimer != null) {
            int secondsremaining = ((SessionState) cursor).getSecondsremaining();
            String t = this.getTitle();
            int it = t.indexOf("Time");
            if (it > -1) {
                t = t.substring(0, it).trim();
            }
            // Zero counts as over the limit, so the title shows "OVER LIMIT 00:00:00" at the
            // moment time runs out.
            if (secondsremaining <= 0) {
                secondsremaining = -secondsremaining;
                int hours = secondsremaining / 3600;
                int minutes = (secondsremaining - hours * 60 * 60) / 60;
                int seconds = secondsremaining - hours * 60 * 60 - minutes * 60;
                setTitle(t + "   Time Left - OVER LIMIT " + (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds));
            } else {
                int hours = secondsremaining / 3600;
                int minutes = (secondsremaining - hours * 60 * 60) / 60;
                int seconds = secondsremaining - hours * 60 * 60 - minutes * 60;
                setTitle(t + "   Time Left - " + (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds));
            }
        }
    }

    /**
     * Calls a1 and then a2 with the same event, skipping either one when it is null. The Ctrl+C
     * binding uses this so that the normal copy fills the clipboard before the non-breaking spaces
     * are replaced.
     */
    public static class ChainedActionListener implements ActionListener {

        private final ActionListener a1;
        private final ActionListener a2;

        public ChainedActionListener(ActionListener a1, ActionListener a2) {
            this.a1 = a1;
            this.a2 = a2;
        }

        public void actionPerformed(ActionEvent e) {
            if (a1 != null) {
                a1.actionPerformed(e);
            }
            if (a2 != null) {
                a2.actionPerformed(e);
            }
        }
    }
    /**
     * Result for null text in extractExhibitHtml. It is public and mutable, and shared by every
     * caller that gets it.
     */
    public static String[] EMPTY_RESULT = new String[]{"false", ""};
    // Stands in for line breaks while HTML is converted to plain text for the clipboard.
    private static final String BR_PLACEHOLDER = "®";
    /**
     * Created anew for each click on the drag-and-drop button. The DNDVIEW_OK action then reads
     * the answers from it and disposes it.
     */
    volatile DragDropViewer dragDropViewer;
    /**
     * Null until startTimer runs with enforced duration; window closing, updateTimerTitle and
     * startTimer all check for null before using it.
     */
    Timer countdownTimer;
    private static final Pattern javaTagPattern = Pattern.compile("<java>(.*?)</java>", Pattern.DOTALL | Pattern.MULTILINE);
    private static final Pattern codeTagPattern = Pattern.compile("<code>(.*?)</code>", Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * One notice panel per frame, reused for every drag-and-drop confirmation, so its checkbox
     * keeps its state between clicks.
     */
    private NoticePanel noticePanel = new NoticePanel();

    /**
     * Notice shown before the drag-and-drop viewer opens. dontShowAgain is static, so once set it
     * suppresses the notice for every frame until the JVM exits.
     */
    private static class NoticePanel extends JPanel {

        public static boolean dontShowAgain = false;
        String message = "<html><center><h3>Important Message</h3></center>The revised Oracle exams conducted through Pearson VUE do not contain Drag and Drop questions.<br>We have, however, still included them because they are a little more difficult to answer and <br>provide a great learning opportunity.<br> <br> </html>";
        JCheckBox dontShowCheckBox = ComponentFactory.newCheckBox("Don't show this message to me again in this session.");

        public NoticePanel() {
            super();
            this.setLayout(new BorderLayout());
            this.add(ComponentFactory.label(message), BorderLayout.CENTER);
            this.add(dontShowCheckBox, BorderLayout.SOUTH);

        }
    }

    /**
     * Runs once a second on the event thread and counts the session's remaining seconds down past
     * zero. The question is asked only when the count reaches exactly 0, so it appears once.
     * Answering No stops the timer and disposes the frame; answering Yes lets the count go
     * negative, which the title shows as OVER LIMIT.
     */
    private class TimerTickListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            SessionState st = (SessionState) cursor;
            int secondsremaining = st.getSecondsremaining();
            st.setSecondsremaining(--secondsremaining);

            if (st.getTestenv().isEnforceduration()) {
                updateTimerTitle();
                if (secondsremaining == 0) {
                    int choice = JOptionPane.showConfirmDialog(QuestionFrame.this, "Time is over. Do you want to continue attempting more questions?", "ETS Alert", JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.NO_OPTION) {
                        countdownTimer.stop();
                        QuestionFrame.this.dispose();
                    }
                }
            }

        }
    }

    /**
     * Text-entry editor used for SingleChoicePart questions: an instruction line, a result line
     * that stays empty until the answer is revealed, and the answer field.
     */
    private class AnswerInputPanel extends Box {

        JTextField answerField = ComponentFactory.newTextField();
        JLabel instructionLabel = ComponentFactory.label("Please enter your answer below...");
        JLabel resultLabel = ComponentFactory.label("");
        JLabel spacerLabel = new JLabel("  ");
        Color highlightColor = new Color(204, 255, 204);

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);

        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);

        }

        public AnswerInputPanel() {
            super(BoxLayout.Y_AXIS);
            answerField.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            answerField.setFont(new Font("verdana", Font.BOLD, 11));
            instructionLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            resultLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            instructionLabel.setFont(new Font("verdana", Font.BOLD, 11));
            resultLabel.setFont(new Font("verdana", Font.BOLD, 11));
            this.setBackground(backgroundColor);
            this.setForeground(textColor);
            this.add(instructionLabel);
            this.add(Box.createVerticalStrut(10));
            this.add(resultLabel);
            this.add(Box.createVerticalStrut(10));
            this.add(answerField);
            this.add(Box.createVerticalStrut(50));
            this.add(Box.createVerticalGlue());
            this.add(new JLabel());
        }

        /**
         * A null answer shows an empty field. When tested is true, the field is locked, the answer
         * is graded, and every option's statement is listed as a correct answer; HTML options are
         * inserted as they are, and others are wrapped in pre.
         */
        public void showAnswer(Question q, boolean tested, String answer) {

            answerField.setText(answer == null ? "" : answer);
            if (tested) {
                answerField.setEnabled(false);


                // The cast holds because showAnswerEditor calls this only for SingleChoicePart
                // questions.
                SingleChoicePart part = (SingleChoicePart) q.getSpecificPart();
                boolean correct = Question.evaluate(part, answer, null);
                StringBuffer html = new StringBuffer();
                for (Option op : part.getOptions()) {
                    if (op.isHTML()) {
                        html.append(op.getStatement().trim() + "<br>");
                    } else {
                        html.append("<pre>" + op.getStatement().trim() + "</pre><br>");
                    }
                }
                if (correct) {
                    resultLabel.setText("<html><font color=green>You answered right.</font><br><br>Correct answer(s) is(are):<br>" + html + "</html>");
                } else {
                    resultLabel.setText("<html><font color=red>You answered incorrectly.</font><br><br>Correct answer(s) is(are):<br>" + html + "</html>");
                }
            } else {

                resultLabel.setText("");
                answerField.setEnabled(true);
            }
        }

        /**
         * Never returns null; an empty field gives "". Blank text is then skipped by the frame
         * when it stores answers.
         */
        public String getAnswerText() {
            String ans = answerField.getText();
            return ans == null ? "" : ans;
        }
    }

    /**
     * Shows either an "Add Note" button, when the question has no note, or a bordered note with an
     * "Edit Note" button. Adding and editing are not done here; they are posted as NEW and EDIT
     * USERNOTE requests through the frame's postEvent.
     */
    class NotePanel extends BaseView implements ActionListener {

        final JButton addNoteButton = ComponentFactory.button("Add Note");
        final JButton editNoteButton = ComponentFactory.button("Edit Note");
        final JPanel notePanelContent = ComponentFactory.newFocusPanel();
        final JLabel noteLabel = ComponentFactory.label("");
        final HtmlOrTextPanel noteEditor = new HtmlOrTextPanel();
        final TitledBorder noteBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "");
        /**
         * The two single quotes give one literal apostrophe in front of the two-digit year in the
         * note's border title.
         */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, ''yy  HH:mm:ss");
        final GridBagConstraints noteConstraints = ComponentFactory.gridBag(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH);
        final GridBagConstraints addConstraints = ComponentFactory.gridBag(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE);
        final Insets noInsets = new Insets(0, 0, 0, 0);
        volatile UserNote currentNote;
        /**
         * False while a test is unfinished; the note text is then replaced by hiddenNotice until
         * the user clicks the note.
         */
        volatile boolean noteVisible = true;
        private final String defaultTooltip = "By default, a note to a question is visible only when the answer to the question is displayed to avoid giving a hint inadvertantly while answering the question.";
        private final String hiddenNotice = "Your note has been hidden. Click here to see the Note.";

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            this.notePanelContent.setBackground(QuestionFrame.backgroundColor);
        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            this.notePanelContent.setForeground(QuestionFrame.textColor);

        }

        public NotePanel() {
            // Clicking the note editor reveals the text: it sets noteVisible and re-renders the
            // current note. refreshNote does nothing when there is no note.
            this.noteEditor.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    noteVisible = true;
                    refreshNote();
                    NotePanel.this.invalidate();
                }
            });
            this.setBackground(backgroundColor);
            this.setForeground(textColor);
            this.setLayout(new GridBagLayout());
            noteConstraints.insets = noInsets;
            addConstraints.insets = noInsets;
            this.add(addNoteButton, addConstraints);
            noteBorder.setTitle("TITLE : This is my note");
            notePanelContent.setBorder(noteBorder);
            notePanelContent.setBackground(backgroundColor);
            notePanelContent.setForeground(textColor);
            notePanelContent.setLayout(new GridBagLayout());
            GridBagConstraints c = ComponentFactory.gridBag(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH);
            c.insets = noInsets;
            notePanelContent.add(noteEditor, c);
            c = ComponentFactory.gridBag(0, 1, 1, 1, 0, 0, GridBagConstraints.NONE);
            c.insets = noInsets;
            notePanelContent.add(editNoteButton, c);
            addNoteButton.addActionListener(this);
            editNoteButton.addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == addNoteButton) {
                ActionRequest req = new ActionRequest(ActionRequest.RequestAction.NEW, ListKind.USERNOTE, this, null, null, currentQuestion);
                QuestionFrame.this.postEvent(req);

            } else {
                ActionRequest req = new ActionRequest(ActionRequest.RequestAction.EDIT, ListKind.USERNOTE, this, null, null, currentNote);
                QuestionFrame.this.postEvent(req);
            }
        }

        /**
         * Re-renders the current note after it has been revealed and clears both tooltips. It does
         * not add or remove components, so the note content must already be on the panel.
         */
        public void refreshNote() {
            noteVisible = true;
            UserNote un = currentNote;
            if (un != null) {

                noteBorder.setTitle("My Note : " + un.getTitle() + "      " + dateFormat.format(un.getLud()));
                if (un.isHtml()) {
                    this.noteEditor.setContent(bankMetaData.getBankid(), true, noteVisible ? un.getValue() : hiddenNotice);
                } else {
                    this.noteEditor.setContent(bankMetaData.getBankid(), false, noteVisible ? un.getValue() : hiddenNotice);
                }
                this.noteEditor.setToolTipText(null);
                this.setToolTipText(null);
            }
        }

        /**
         * Swaps between the note content and the add button. AWT's add of a component that is
         * already in this container moves it rather than duplicating it, so repeated calls do not
         * stack components.
         */
        public void showNote(UserNote un) {
            this.currentNote = un;
            if (un != null) {
                this.remove(addNoteButton);
                noteBorder.setTitle("My Note : " + un.getTitle() + "      " + dateFormat.format(un.getLud()));
                if (un.isHtml()) {
                    this.noteEditor.setContent(bankMetaData.getBankid(), true, noteVisible ? un.getValue() : hiddenNotice);
                } else {
                    this.noteEditor.setContent(bankMetaData.getBankid(), false, noteVisible ? un.getValue() : hiddenNotice);
                }
                if (noteVisible) {
                    this.setToolTipText(defaultTooltip);
                    this.noteEditor.setToolTipText(defaultTooltip);
                } else {
                    this.setToolTipText(null);
                    this.noteEditor.setToolTipText(null);
                }
                this.add(notePanelContent, noteConstraints);
            } else {
                this.remove(notePanelContent);
                this.add(addNoteButton, addConstraints);
            }
            // the border's new title and date are painted only on a repaint
            repaint();
        }

        /**
         * A Boolean false argument hides the note text; any other value shows it. The first note
         * whose QID equals the current question's is shown, and no match switches to the add
         * button. With no current question or no notes array, the panel keeps what it showed
         * before.
         */
        public void update(Observable observable, Object obj) {
            noteVisible = true;
            if (obj != null && (obj instanceof Boolean) && (obj.equals(Boolean.valueOf(false)))) {
                noteVisible = false;
            }
            ItemCache cache = (ItemCache) observable;
            UserNote[] arr = (UserNote[]) cache.getValue();
            boolean noMatch = true;
            if (currentQuestion != null && arr != null) {
                for (UserNote n : arr) {
                    if (currentQuestion.getQid().equals(n.getQid())) {
                        showNote(n);
                        noMatch = false;
                        break;
                    }
                }
                if (noMatch) {
                    showNote(null);
                }

            }
            SwingUtilities.invokeLater(
                    new Runnable() {

                        public void run() {
                            // Revalidation of the parent is queued, because the note panel may
                            // have swapped components; it requires the panel to already be inside
                            // its parent.
                            NotePanel.this.getParent().validate();
                        }
                    });
        }
    }

    /**
     * Bordered explanation shown under the answers when the question has explanation text and
     * answers may be revealed.
     */
    class ExplanationPanel extends JPanel {

        TitledBorder explanationBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), "Explanation");
        final GridBagConstraints explanationConstraints = ComponentFactory.gridBag(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH);
        final HtmlOrTextPanel explanationPane = new HtmlOrTextPanel();

        public void setImageMap(Hashtable imageMap) {
            explanationPane.setImageCache(imageMap);

        }

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            this.explanationPane.setBackground(QuestionFrame.backgroundColor);
        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            this.explanationPane.setForeground(QuestionFrame.textColor);

        }

        public ExplanationPanel() {
            setLayout(new GridBagLayout());
            setBackground(backgroundColor);
            setForeground(textColor);
            explanationPane.setBorder(explanationBorder);
            explanationPane.setBackground(backgroundColor);
            explanationPane.setForeground(textColor);
            explanationConstraints.insets = new Insets(0, 0, 0, 0);
            explanationPane.setContent(bankMetaData.getBankid(), true,
                    "<html><body>There is no such static open() method in Connection Interface. The " +
                    "Connection Interface is the most basic connection type that can only be opened " +
                    "and closed. The open method is not included in the interface because connections" +
                    " are always opened using the static open method of the Connector class." +
                    "</body></html>");
        }

        /**
         * The pane is removed when the explanation is blank, when show is false, or during an
         * unfinished non-Leitner session even if show is true. In a Leitner run the explanation
         * appears as soon as answers are revealed.
         */
        public void showExplanation(boolean show) {
            if (currentQuestion != null && currentQuestion.getExplanation() != null &&
                    currentQuestion.getExplanation().trim().length() != 0) {

                if (!show) {
                    remove(explanationPane);
                } else {
                    if (cursor instanceof SessionState && !((SessionState) cursor).isFinished()) {
                        if (!(((SessionState) cursor).isLeitner())) {
                            remove(explanationPane);
                            return;
                        }
                    }
                    if (!currentQuestion.isExplHTML()) {
                        // processStatement returns a flag and a text; when the flag is TRUE, the
                        // converted text and the HTML flag are written back into the question, so
                        // later displays skip the conversion.
                        Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getExplanation());
                        if (Boolean.TRUE.equals(a[0])) {
                            currentQuestion.setExplHTML(true);
                            currentQuestion.setExplanation((String) a[1]);
                        }
                    }
                    if (currentQuestion.isExplHTML()) {
                        // HTML explanations go through the bank's handleExpansion before display;
                        // plain ones are shown as text.
                        String sizedexpl = bankData.handleExpansion(currentQuestion.getExplanation());
                        explanationPane.setContent(bankMetaData.getBankid(), true, sizedexpl);
                    } else {
                        explanationPane.setContent(bankMetaData.getBankid(), false, currentQuestion.getExplanation());
                    }
                    add(explanationPane, explanationConstraints);
                }
            } else {
                remove(explanationPane);
            }
        }
    }

    /**
     * Holds one answer editor at a time: the text field for SingleChoicePart, a QuestionPanel for
     * answering or an OptionsPane for the revealed view of optioned parts, or the drag-and-drop
     * box. showAnswerEditor chooses which one is in the panel.
     */
    class AnswerAreaPanel extends JPanel implements ActionListener {

        volatile QuestionPanel singleChoicePane;
        volatile OptionsPane multiChoicePane;
        volatile AnswerInputPanel textAnswerPane;
        volatile JButton dndButton = ComponentFactory.button("Show DnD Screen");
        volatile JLabel correctnessLabel = ComponentFactory.label("<html><font color='green'>You answered correctly.</font></html>");
        volatile Box dndPanel = new Box(BoxLayout.Y_AXIS);
        volatile HashMap dndAnswer;
        /**
         * Set from showAnswerEditor's answerShown; it decides whether the drag-and-drop viewer and
         * the correctness label reveal the result.
         */
        volatile boolean answerRevealed;

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            singleChoicePane.applyBackground();
            textAnswerPane.applyBackground();
            multiChoicePane.refreshBackground();
        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            singleChoicePane.applyForeground();
            textAnswerPane.applyForeground();
            multiChoicePane.refreshForeground();
        }

        public AnswerAreaPanel() {
            setBackground(backgroundColor);
            setForeground(textColor);
            singleChoicePane = new QuestionPanel();
            multiChoicePane = new OptionsPane();
            textAnswerPane = new AnswerInputPanel();
            multiChoicePane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 3, 5, 3), BorderFactory.createTitledBorder("")));
            singleChoicePane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 3, 5, 3), BorderFactory.createTitledBorder("")));
            textAnswerPane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 3, 5, 3), BorderFactory.createTitledBorder("")));
            setLayout(new BorderLayout());
            dndButton.addActionListener(this);
            dndPanel.add(correctnessLabel);
            dndPanel.add(dndButton);
        }

        public void actionPerformed(ActionEvent ev) {
            boolean studyMode = false;
            if (cursor instanceof SessionState) {
                SessionState st = (SessionState) cursor;
                if (st.getTestenv() != null && st.getTestenv().isLeitner()) {
                    studyMode = true;
                }
            }

            // The notice is confirmed first unless it was suppressed earlier; ticking "don't show"
            // counts only when the user also confirms. The viewer is given this panel as its
            // listener and reports back through the DNDVIEW_OK action.
            if (ev.getSource() == dndButton) {
                DragDropPart p = (DragDropPart) currentQuestion.getSpecificPart();

                boolean canProceed = true;

                if (!NoticePanel.dontShowAgain) {
                    canProceed = DialogHelper.confirm(this, noticePanel, "ETS Alert", QuestionFrame.this);
                    if (noticePanel.dontShowCheckBox.isSelected() && canProceed) {
                        NoticePanel.dontShowAgain = true;
                    }
                }

                if (canProceed) {
                    dragDropViewer = new DragDropViewer(QuestionFrame.this, "Drag and Drop Viewer", this);
                    dragDropViewer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    if (cursor instanceof SessionState) {
                        if (p.getPanelInfo() != null) {
                            dragDropViewer.showQuestionWithOptions(p.getPanelInfo(), answerRevealed, true, dndAnswer);
                        }

                    } else {
                        if (p.getPanelInfo() != null) {
                            dragDropViewer.showQuestionWithOptions(p.getPanelInfo(), answerRevealed, true, dndAnswer);
                        }
                    }
                    dragDropViewer.setLocationRelativeTo(QuestionFrame.this);
                    dragDropViewer.setVisible(true);
                }
            } else if ("DNDVIEW_OK".equals(ev.getActionCommand())) {
                dndAnswer = dragDropViewer.getAnswers();

                dragDropViewer.setVisible(false);
                dragDropViewer.dispose();
                if (!answerRevealed) {
                    correctnessLabel.setText("");
                } else if (dndAnswer != null) {
                    if (Question.evaluate(currentQuestion.getSpecificPart(), dndAnswer, null)) {
                        correctnessLabel.setText("<html><font color='green'>You answered correct.<br>&nbsp;</font></html>");
                    } else {
                        correctnessLabel.setText("<html><font color='red'>You answered incorrectly.<br>&nbsp;</font></html>");
                    }
                } else {
                    correctnessLabel.setText("<html><font color='red'>Left unanswered.<br>&nbsp;</font></html>");
                }

            }
        }

        /**
         * Resets the drag-and-drop state, then chooses the editor by the question's part type. The
         * chosen editor replaces the others in the panel, and the stored answer and option order
         * are passed to it.
         */
        public void showAnswerEditor(boolean answerShown, boolean showNoc, Object ans, Integer[] optionorder) {
            QuestionEntry part = currentQuestion.getSpecificPart();

            JComponent active, inactive;
            dndAnswer = null;
            answerRevealed = answerShown;
            if (part instanceof SingleChoicePart) {
                String textAnswer = null;
                try {
                    // A response of another type is printed and leaves the text null, which shows
                    // as an empty field.
                    textAnswer = (String) ans;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                textAnswerPane.showAnswer(currentQuestion, answerShown, textAnswer);
                this.remove(dndPanel);
                this.remove(singleChoicePane);

                this.remove(multiChoicePane);
                this.add(textAnswerPane, BorderLayout.NORTH);

            } else if (part instanceof OptionedPart) {
                active = singleChoicePane;
                inactive = multiChoicePane;
                try {
                    boolean selections[] = new boolean[0];
                    boolean[][] pairSelections = new boolean[0][];


                    // A boolean[][] response is shown through the pair renderers; anything else is
                    // treated as a boolean[] of selections. When answerShown is true, the
                    // OptionsPane renders the result; otherwise the QuestionPanel takes the input.
                    if (ans instanceof boolean[][]) {
                        pairSelections = (boolean[][]) ans;
                        if (answerShown) {
                            active = multiChoicePane;
                            inactive = singleChoicePane;
                            multiChoicePane.renderWithPairs(currentQuestion, showNoc, pairSelections, optionorder, QuestionFrame.this.bankData);
                        } else {
                            active = singleChoicePane;
                            inactive = multiChoicePane;
                            singleChoicePane.showQuestion(currentQuestion, answerShown, showNoc, pairSelections, optionorder, QuestionFrame.this.bankData);
                        }
                    } else {
                        try {
                            selections = (boolean[]) ans;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (answerShown) {
                            active = multiChoicePane;
                            inactive = singleChoicePane;
                            multiChoicePane.renderWithFlags(currentQuestion, showNoc, selections, optionorder, QuestionFrame.this.bankData);
                        } else {
                            active = singleChoicePane;
                            inactive = multiChoicePane;
                            singleChoicePane.showQuestion(currentQuestion, answerShown, showNoc, selections, optionorder, QuestionFrame.this.bankData);
                        }
                    }

                    // The other editors are removed before the chosen one is added without
                    // constraints, which in a BorderLayout places it in the centre; the text and
                    // drag-and-drop editors go to the north.
                    remove(inactive);
                    remove(dndPanel);
                    remove(textAnswerPane);
                    add(active);
                    validate();
                    repaint();
                } catch (Exception ex) {
                    System.out.println("Exception while showing cqoptions");
                    ex.printStackTrace();
                }

            } else if (part instanceof DragDropPart) {

                // The correctness line stays empty while answers are hidden; a revealed null
                // answer reads "Left unanswered".
                if (!answerShown) {
                    correctnessLabel.setText("");
                } else if (ans != null) {
                    if (Question.evaluate(currentQuestion.getSpecificPart(), ans, null)) {
                        correctnessLabel.setText("<html><font color='green'>You answered correctly.<br>&nbsp;</font></html>");
                    } else {
                        correctnessLabel.setText("<html><font color='red'>You answered incorrectly.<br>&nbsp;</font></html>");
                    }
                } else {
                    correctnessLabel.setText("<html><font color='red'>Left unanswered.<br>&nbsp;</font></html>");
                }

                try {
                    // A response that is not a HashMap is printed and dndAnswer stays null, so the
                    // viewer opens with no earlier answers.
                    dndAnswer = (HashMap) ans;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.remove(singleChoicePane);
                this.remove(multiChoicePane);
                this.remove(textAnswerPane);
                this.add(dndPanel, BorderLayout.NORTH);
            }
        }

        /**
         * Requires a current question. Drag-and-drop gives the last map confirmed in the viewer
         * (null before any confirmation), text entry gives the field text, and optioned parts give
         * the QuestionPanel's selection state.
         */
        public Object getAnswer() {
            Object ans = null;
            if (currentQuestion.getSpecificPart() instanceof DragDropPart) {
                ans = dndAnswer;
            } else if (currentQuestion.getSpecificPart() instanceof SingleChoicePart) {
                ans = textAnswerPane.getAnswerText();
            } else {
                ans = singleChoicePane.getSelectionState();
            }
            return ans;
        }
    }

    /**
     * macOS problem view: the statement is rendered in a label, with a right-click menu for
     * copying and buttons that open the exhibit and hint in dialogs.
     */
    class ProblemPanelWithExhibit extends ProblemPanel implements ActionListener {

        final JButton exhibitButton = ComponentFactory.button("Exhibit");
        final JButton hintButton = ComponentFactory.newLinkButton("See Hint");
        final Box buttonRow = Box.createHorizontalBox();
        final JEditorPane exhibitEditor = ComponentFactory.htmlPane();
        final JScrollPane exhibitEditorScroll = new JScrollPane(exhibitEditor);
        final JEditorPane hintEditor = ComponentFactory.htmlPane();
        final JScrollPane hintEditorScroll = new JScrollPane(hintEditor);
        final JTextArea exhibitArea = ComponentFactory.textArea();
        final JScrollPane exhibitAreaScroll = new JScrollPane(exhibitArea);
        final JTextArea hintArea = ComponentFactory.textArea();
        final JScrollPane hintAreaScroll = new JScrollPane(hintArea);
        final JLabel problemLabel = ComponentFactory.label("");
        final JPopupMenu contextMenu = new JPopupMenu();
        final JMenuItem copySourceItem = new JMenuItem("Copy source text");
        final JMenuItem copyViewItem = new JMenuItem("Copy view text");
        /**
         * Text pane used off screen to turn the label's HTML into plain text when "Copy view text"
         * is chosen.
         */
        JTextPane viewPane = new JTextPane();
        HTMLEditorKit htmlKit = new HTMLEditorKit();

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            this.buttonRow.setBackground(QuestionFrame.backgroundColor);
        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            this.buttonRow.setForeground(QuestionFrame.textColor);

        }

        public ProblemPanelWithExhibit() {
            super();
            problemLabel.setToolTipText("Right click to copy");
            contextMenu.add(copyViewItem);
            contextMenu.add(copySourceItem);
            copyViewItem.addActionListener(this);
            copySourceItem.addActionListener(this);
            viewPane.setEditorKit(htmlKit);
            viewPane.setDocument(htmlKit.createDefaultDocument());
            viewPane.setContentType("text/html");
            this.setBackground(backgroundColor);
            this.setForeground(textColor);
            setLayout(new BorderLayout());
            exhibitButton.addActionListener(this);
            hintButton.addActionListener(this);
            buttonRow.setBackground(backgroundColor);
            buttonRow.setForeground(textColor);
            buttonRow.add(exhibitButton);
            buttonRow.add(hintButton);
            buttonRow.add(Box.createHorizontalGlue());
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 3, 5, 3), BorderFactory.createTitledBorder("")));
            // The popup trigger is checked on press, release and click, because Swing reports it
            // on different events on different platforms.
            problemLabel.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void mouseClicked(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void showPopup(MouseEvent e) {
                    int x = e.getX();
                    int y = e.getY();
                    contextMenu.show(ProblemPanelWithExhibit.this, x, y);
                }
            });
        }

        /**
         * "Copy view text" copies what the user sees: HTML statements are parsed by viewPane and
         * only the document text is kept, and char 160 (non-breaking space) becomes a plain space.
         * "Copy source text" copies the label text unchanged, tags included.
         */
        public void actionPerformed(ActionEvent ev) {
            if (ev.getSource() == copyViewItem) {
                try {
                    String s = null;
                    if (s == null || s.length() == 0) {
                        s = problemLabel.getText();
                        if (currentQuestion.isHTML()) {
                            viewPane.setText(problemLabel.getText());
                            s = viewPane.getDocument().getText(0, viewPane.getDocument().getLength());
                        } else {
                            s = problemLabel.getText();
                        }

                        for (int i = 0; i < s.length(); i++) {
                        }
                        s = s.replace((char) 160, ' ');

                        StringSelection ss = new StringSelection(s);
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Unable to copy text to clipboard because of exception : " + ex.getClass().getName() + " " + ex.getMessage());
                    ex.printStackTrace();
                }
            } else if (ev.getSource() == copySourceItem) {
                try {
                    String s = problemLabel.getText();

                    StringSelection ss = new StringSelection(s);
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Unable to copy text to clipboard because of exception : " + ex.getClass().getName() + " " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            if (ev.getSource() == exhibitButton) {
                // The exhibit dialog opens where it was last closed (preferences keys
                // r_ExhibitDialog_x and r_ExhibitDialog_y, clamped to the screens) and scales any
                // size given to it.
                JDialog dialog = new ModalDialog(QuestionFrame.this, "Exhibit", true) {

                    public void setVisible(boolean visible) {
                        if (visible) {
                            setLocation(ComponentFactory.clampToScreens(AppConfig.settings.preferences.getInt("r_ExhibitDialog_x", 10),
                                    AppConfig.settings.preferences.getInt("r_ExhibitDialog_y", 10), QuestionFrame.this));
                        } else {
                            AppConfig.settings.preferences.putInt("r_ExhibitDialog_x", getLocation().x);
                            AppConfig.settings.preferences.putInt("r_ExhibitDialog_y", getLocation().y);
                        }
                        super.setVisible(visible);
                    }

                    public void setSize(int w, int h) {
                        super.setSize(ComponentFactory.scale(w), ComponentFactory.scale(h));
                    }
                };
                // Plain exhibits are converted once: "<java>int a;</java>" becomes "<pre>int
                // a;</pre>" with the HTML flag set, and the result is written back into the
                // question.
                if (!currentQuestion.isExhibitHTML()) {
                    String[] a = extractExhibitHtml(currentQuestion.getExhibit());
                    if ("true".equals(a[0])) {
                        currentQuestion.setExhibitHTML(true);
                        currentQuestion.setExhibit(a[1]);
                    }
                }
                if (currentQuestion.isExhibitHTML()) {
                    exhibitEditor.setContentType("text/html");
                    exhibitEditor.setText(currentQuestion.getExhibit());
                    exhibitEditor.setEditable(false);
                    dialog.getContentPane().add(exhibitEditorScroll, BorderLayout.CENTER);
                } else {
                    exhibitArea.setText(currentQuestion.getExhibit());
                    exhibitArea.setEditable(false);
                    dialog.getContentPane().add(exhibitAreaScroll, BorderLayout.CENTER);
                }
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // With either stored exhibit dimension at 0, the dialog is sized to its content;
                // otherwise it uses the stored width and height, scaled by the dialog's setSize.
                if (currentQuestion.getExhibitSizeH() == 0 || currentQuestion.getExhibitSizeW() == 0) {
                    dialog.pack();
                } else {
                    dialog.setSize(currentQuestion.getExhibitSizeW(), currentQuestion.getExhibitSizeH());
                }
                dialog.setVisible(true);
            } else if (ev.getSource() == hintButton) {
                // Same pattern as the exhibit dialog, but the position is stored under the hint
                // keys and the dialog is always sized to its content.
                JDialog dialog = new ModalDialog(QuestionFrame.this, "Hint", true) {

                    public void setVisible(boolean visible) {
                        if (visible) {
                            setLocation(ComponentFactory.clampToScreens(AppConfig.settings.preferences.getInt("r_HintDialog_x", 10),
                                    AppConfig.settings.preferences.getInt("r_HintDialog_y", 10), QuestionFrame.this));
                        } else {
                            AppConfig.settings.preferences.putInt("r_HintDialog_x", getLocation().x);
                            AppConfig.settings.preferences.putInt("r_HintDialog_y", getLocation().y);
                        }
                        super.setVisible(visible);
                    }

                    public void setSize(int w, int h) {
                        super.setSize(ComponentFactory.scale(w), ComponentFactory.scale(h));
                    }
                };
                if (!currentQuestion.isHintHTML()) {
                    Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getHint());
                    if ((Boolean) a[0]) {
                        currentQuestion.setHintHTML(true);
                        currentQuestion.setHint("<html><body>" + ((String) a[1]) + "</body></html>");
                    }
                }
                if (currentQuestion.isHintHTML()) {
                    hintEditor.setContentType("text/html");
                    hintEditor.setText(currentQuestion.getHint());
                    hintEditor.setEditable(false);
                    dialog.getContentPane().add(hintEditorScroll, BorderLayout.CENTER);
                } else {
                    hintArea.setText(currentQuestion.getHint());
                    hintArea.setEditable(false);
                    dialog.getContentPane().add(hintAreaScroll, BorderLayout.CENTER);
                }
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.pack();
                dialog.setVisible(true);
            }
        }

        /**
         * Three cases: a non-blank statement is shown; a blank statement on a drag-and-drop
         * question shows a fixed pointer to the drag-and-drop screen; anything else removes the
         * label and the button row. The button row appears only when the exhibit or the hint is
         * non-blank, and each button is shown and enabled by its own text.
         */
        public void refreshContent() {
            problemLabel.setText("");
            if (currentQuestion != null && (currentQuestion.getProblemstatement() != null &&
                    currentQuestion.getProblemstatement().trim().length() != 0 ||
                    (currentQuestion.getSpecificPart() instanceof DragDropPart))) {

                boolean dnd = false;
                if (currentQuestion.getProblemstatement() == null || currentQuestion.getProblemstatement().trim().length() == 0) {
                    if (currentQuestion.getSpecificPart() instanceof DragDropPart) {
                        dnd = true;
                    }
                }
                if (dnd) {
                    problemLabel.setText("This is a Drag and Drop type question. Please click on 'Show DnD Screen' to see the question.");

                    add(problemLabel);
                    if ((currentQuestion.getExhibit() != null &&
                            currentQuestion.getExhibit().trim().length() > 0) ||
                            (currentQuestion.getHint() != null &&
                            currentQuestion.getHint().trim().length() > 0)) {
                        add(buttonRow, BorderLayout.SOUTH);
                        if (currentQuestion.getExhibit() != null &&
                                currentQuestion.getExhibit().trim().length() > 0) {
                            exhibitButton.setEnabled(true);
                            exhibitButton.setVisible(true);
                        } else {
                            exhibitButton.setEnabled(false);
                            exhibitButton.setVisible(false);
                        }
                        if (currentQuestion.getHint() != null &&
                                currentQuestion.getHint().trim().length() > 0) {
                            hintButton.setEnabled(true);
                            hintButton.setVisible(true);
                            // In the drag-and-drop case the hint always ends up as HTML: it is
                            // converted through processStatement if possible, escaped and wrapped
                            // otherwise, and then used as the hint button's tooltip.
                            if (!currentQuestion.isHintHTML()) {
                                Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getHint());
                                if ((Boolean) a[0]) {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + ((String) a[1]) + "</body></html>");
                                } else {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + AppConfig.htmlEscape(currentQuestion.getHint()) + "</body></html>");

                                }
                            } else if (!(currentQuestion.getHint().startsWith("<html>") ||
                                    currentQuestion.getHint().startsWith("<HTML>"))) {
                                // Only an exact "<html>" or "<HTML>" prefix counts as already
                                // wrapped; any other hint marked as HTML is wrapped in html and
                                // body tags.
                                currentQuestion.setHint("<html><body>" + currentQuestion.getHint() + "</body></html>");
                            }
                            hintButton.setToolTipText(currentQuestion.getHint());
                        } else {
                            hintButton.setEnabled(false);
                            hintButton.setVisible(false);
                        }

                    } else {
                        remove(buttonRow);
                    }
                } else {
                    remove(problemLabel);
                    // A plain statement that processStatement converts is wrapped; one it does not
                    // convert is escaped and wrapped, unless its text already holds an html tag.
                    // Either way the question is marked as HTML and updated, so the next display
                    // skips this step.
                    if (!currentQuestion.isHTML()) {
                        Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getProblemstatement());
                        if (Boolean.TRUE.equals(a[0])) {
                            currentQuestion.setHTML(true);
                            currentQuestion.setProblemstatement("<html><body>" + (a[1]) + "</body></html>");
                        } else if (a[1] != null && ((String) a[1]).toLowerCase().indexOf("<html>") == -1) {
                            currentQuestion.setHTML(true);
                            currentQuestion.setProblemstatement("<html><body>" + AppConfig.htmlEscape((String) a[1]) + "</body></html>");
                        }
                    } else if (currentQuestion.getProblemstatement().toLowerCase().indexOf("<html>") == -1) {
                        currentQuestion.setHTML(true);
                        currentQuestion.setProblemstatement("<html><body>" + (currentQuestion.getProblemstatement()) + "</body></html>");
                    }
                    problemLabel.setText(currentQuestion.getProblemstatement());

                    add(problemLabel);
                    if ((currentQuestion.getExhibit() != null && currentQuestion.getExhibit().trim().length() > 0) || (currentQuestion.getHint() != null && currentQuestion.getHint().trim().length() > 0)) {
                        add(buttonRow, BorderLayout.SOUTH);
                        if (currentQuestion.getExhibit() != null &&
                                currentQuestion.getExhibit().trim().length() > 0) {
                            exhibitButton.setEnabled(true);
                            exhibitButton.setVisible(true);
                        } else {
                            exhibitButton.setEnabled(false);
                            exhibitButton.setVisible(false);
                        }
                        if (currentQuestion.getHint() != null &&
                                currentQuestion.getHint().trim().length() > 0) {
                            hintButton.setEnabled(true);
                            hintButton.setVisible(true);
                            if (!currentQuestion.isHintHTML()) {
                                // In the normal case, hint conversion looks for java or code tag
                                // blocks rather than calling processStatement; a hint without them
                                // is escaped and wrapped.
                                String[] a = extractExhibitHtml(currentQuestion.getHint());
                                if ("true".equals(a[0])) {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint((a[1]));
                                } else {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + AppConfig.htmlEscape(currentQuestion.getHint()) + "</body></html>");

                                }
                            } else if (!(currentQuestion.getHint().startsWith("<html>") ||
                                    currentQuestion.getHint().startsWith("<HTML>"))) {
                                currentQuestion.setHint("<html><body>" + currentQuestion.getHint() + "</body></html>");
                            }
                            hintButton.setToolTipText(currentQuestion.getHint());
                        } else {
                            hintButton.setEnabled(false);
                            hintButton.setVisible(false);
                        }

                    } else {
                        remove(buttonRow);
                    }
                }
            } else {
                remove(problemLabel);

                remove(buttonRow);
            }

            validate();
            repaint();
        }

        public void onMouseEntered(MouseEvent e) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void onMouseExited(MouseEvent e) {
        }

        public void onMouseWheel(MouseEvent e) {
        }

        public void onMouseMoved(MouseEvent e) {
        }

        public void onMouseDragged(MouseEvent e) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Problem view used off macOS: HTML statements go into an editor pane and plain ones into a
     * text area, and only one of the two is on the panel at a time. Copying is done from the
     * editor pane.
     */
    class ProblemPanelPlain extends ProblemPanel implements ActionListener {

        final JEditorPane problemView = ComponentFactory.htmlPane();
        final JTextArea problemTextArea = ComponentFactory.textArea();
        final JButton exhibitButton = ComponentFactory.button("Exhibit");
        final JButton hintButton = ComponentFactory.newLinkButton("See Hint");
        final Box buttonRow = Box.createHorizontalBox();
        final JEditorPane exhibitEditor = ComponentFactory.htmlPane();
        final JScrollPane exhibitEditorScroll = new JScrollPane(exhibitEditor);
        final JTextArea exhibitArea = ComponentFactory.textArea();
        final JScrollPane exhibitAreaScroll = new JScrollPane(exhibitArea);
        final JEditorPane hintEditor = ComponentFactory.htmlPane();
        final JScrollPane hintEditorScroll = new JScrollPane(hintEditor);
        final JTextArea hintArea = ComponentFactory.textArea();
        final JScrollPane hintAreaScroll = new JScrollPane(hintArea);
        final JPopupMenu contextMenu = new JPopupMenu();
        final JMenuItem copySourceItem = new JMenuItem("Copy source text");
        final JMenuItem copyViewItem = new JMenuItem("Copy view text");
        JTextPane viewPane = new JTextPane();
        HTMLEditorKit htmlKit = new HTMLEditorKit();

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            this.buttonRow.setBackground(QuestionFrame.backgroundColor);
            problemView.setBackground(QuestionFrame.backgroundColor);
            problemTextArea.setBackground(QuestionFrame.backgroundColor);
        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            this.buttonRow.setForeground(QuestionFrame.textColor);
            problemView.setForeground(QuestionFrame.textColor);
            problemTextArea.setForeground(QuestionFrame.textColor);
        }

        public ProblemPanelPlain() {
            super();
            this.setBackground(backgroundColor);
            this.setForeground(textColor);
            setLayout(new BorderLayout());
            exhibitButton.addActionListener(this);
            hintButton.addActionListener(this);
            buttonRow.setBackground(backgroundColor);
            buttonRow.setForeground(textColor);
            buttonRow.add(exhibitButton);
            buttonRow.add(hintButton);
            buttonRow.add(Box.createHorizontalGlue());
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 3, 5, 3), BorderFactory.createTitledBorder("")));
            contextMenu.add(copyViewItem);
            contextMenu.add(copySourceItem);
            copyViewItem.addActionListener(this);
            copySourceItem.addActionListener(this);
            viewPane.setEditorKit(htmlKit);
            viewPane.setDocument(htmlKit.createDefaultDocument());
            viewPane.setContentType("text/html");


            // Rebinds Ctrl+C on the editor pane while it has focus. The pane's existing action for
            // that key runs first; ChainedActionListener skips it if there is none.
            KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
            ActionListener defaultCopy = problemView.getActionForKeyStroke(copyKey);
            // Runs after the default copy and replaces non-breaking spaces in the copied text.
            ActionListener copyWithoutNBSP = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    try {
                        // Reads the text the default copy just placed on the clipboard and writes
                        // it back with char 160 replaced by a space; a failure is printed and the
                        // clipboard is left as it was.
                        String s = ((String) clipboard.getData(DataFlavor.stringFlavor)).replace((char) 160, ' ');
                        clipboard.setContents(new StringSelection(s), null);
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
            };
            ChainedActionListener chained = new ChainedActionListener(defaultCopy, copyWithoutNBSP);

            problemView.registerKeyboardAction(chained, copyKey,
                    JComponent.WHEN_FOCUSED);
            problemView.setBackground(QuestionFrame.backgroundColor);
            problemView.setForeground(QuestionFrame.textColor);
            problemTextArea.setBackground(QuestionFrame.backgroundColor);
            problemTextArea.setForeground(QuestionFrame.textColor);
            problemView.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void mouseClicked(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopup(e);
                    }
                }

                public void showPopup(MouseEvent e) {
                    int x = e.getX();
                    int y = e.getY();
                    contextMenu.show(ProblemPanelPlain.this, x, y);
                }
            });
        }

        /**
         * With formatted false, the HTML source is copied unchanged. With formatted true, the
         * three break spellings handled here become the placeholder, the HTML is parsed into plain
         * text, and each placeholder is turned into CR LF, so "a<br>b" copies as "a\r\nb". Other
         * break spellings, such as "<br />", get no such treatment.
         */
        private void copyToClipboard(String text, boolean formatted) throws BadLocationException {
            StringSelection ss = null;
            if (formatted) {
                text = text.replace((char) 160, ' ');
                text = text.replaceAll("<br>", BR_PLACEHOLDER);
                text = text.replaceAll("<br/>", BR_PLACEHOLDER);
                text = text.replaceAll("<BR>", BR_PLACEHOLDER);
                viewPane.setText(text);
                text = viewPane.getDocument().getText(0, viewPane.getDocument().getLength());
                StringBuilder sb = new StringBuilder(text.length());
                for (char c : text.toCharArray()) {
                    // Any character equal to the placeholder becomes CR LF, including one that was
                    // already in the statement text.
                    if (c == '®') {
                        sb.append('\r');
                        sb.append('\n');

                    } else if (c == ((char) 160)) {
                        sb.append(' ');
                    } else {
                        sb.append(c);
                    }
                }
                ss = new StringSelection(sb.toString());

            } else {
                ss = new StringSelection(text);
            }
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
        }

        /**
         * Both menu items start from the editor pane's text, which is the HTML source for an HTML
         * statement; they differ only in whether it is converted to plain text before copying.
         */
        public void actionPerformed(ActionEvent ev) {
            if (ev.getSource() == copyViewItem) {
                try {
                    String s = null;
                    if (s == null || s.length() == 0) {
                        s = problemView.getText();
                    }
                    copyToClipboard(s, true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Unable to copy formatted text to clipboard because of exception : " + ex.getClass().getName() + " " + ex.getMessage());
                    ex.printStackTrace();
                }
            } else if (ev.getSource() == copySourceItem) {
                try {
                    String s = null;
                    if (s == null || s.length() == 0) {
                        s = problemView.getText();
                    }
                    copyToClipboard(s, false);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Unable to copy source text to clipboard because of exception : " + ex.getClass().getName() + " " + ex.getMessage());
                    ex.printStackTrace();
                }

            }
            if (ev.getSource() == exhibitButton) {
                JDialog dialog = new ModalDialog(QuestionFrame.this, "Exhibit", true) {

                    public void setVisible(boolean visible) {
                        if (visible) {
                            setLocation(ComponentFactory.clampToScreens(AppConfig.settings.preferences.getInt("r_ExhibitDialog_x", 10),
                                    AppConfig.settings.preferences.getInt("r_ExhibitDialog_y", 10), QuestionFrame.this));
                        } else {
                            AppConfig.settings.preferences.putInt("r_ExhibitDialog_x", getLocation().x);
                            AppConfig.settings.preferences.putInt("r_ExhibitDialog_y", getLocation().y);
                        }
                        super.setVisible(visible);
                    }

                    public void setSize(int w, int h) {
                        super.setSize(ComponentFactory.scale(w), ComponentFactory.scale(h));
                    }
                };
                if (!currentQuestion.isExhibitHTML()) {
                    String[] a = extractExhibitHtml(currentQuestion.getExhibit());
                    if ("true".equals(a[0])) {
                        currentQuestion.setExhibitHTML(true);
                        currentQuestion.setExhibit(a[1]);
                    }
                }
                if (currentQuestion.isExhibitHTML()) {
                    exhibitEditor.setContentType("text/html");
                    exhibitEditor.setText(currentQuestion.getExhibit());
                    exhibitEditor.setEditable(false);
                    dialog.getContentPane().add(exhibitEditorScroll, BorderLayout.CENTER);
                } else {
                    exhibitArea.setText(currentQuestion.getExhibit());
                    exhibitArea.setEditable(false);
                    dialog.getContentPane().add(exhibitAreaScroll, BorderLayout.CENTER);
                }
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                if (currentQuestion.getExhibitSizeH() == 0 || currentQuestion.getExhibitSizeW() == 0) {
                    dialog.pack();
                } else {
                    dialog.setSize(currentQuestion.getExhibitSizeW(), currentQuestion.getExhibitSizeH());
                }
                dialog.setVisible(true);
            } else if (ev.getSource() == hintButton) {
                // Unlike the other dialogs, this hint dialog's position is not taken from the
                // preferences.
                JDialog dialog = new ModalDialog(QuestionFrame.this, "Hint", true) {

                    public void setVisible(boolean visible) {
                        if (visible) {
                            // This hint dialog opens at the button's position on screen and does
                            // not store its location.
                            setLocation(hintButton.getLocationOnScreen());
                        }
                        super.setVisible(visible);
                    }

                    public void setSize(int w, int h) {
                        super.setSize(ComponentFactory.scale(w), ComponentFactory.scale(h));
                    }
                };
                if (!currentQuestion.isHintHTML()) {
                    Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getHint());
                    if ((Boolean) a[0]) {
                        currentQuestion.setHintHTML(true);
                        currentQuestion.setHint("<html><body>" + ((String) a[1]) + "</body></html>");
                    }
                }
                if (currentQuestion.isHintHTML()) {
                    hintEditor.setContentType("text/html");
                    hintEditor.setText(currentQuestion.getHint());
                    hintEditor.setEditable(false);
                    dialog.getContentPane().add(hintEditorScroll, BorderLayout.CENTER);
                } else {
                    hintArea.setText(currentQuestion.getHint());
                    hintArea.setEditable(false);
                    dialog.getContentPane().add(hintAreaScroll, BorderLayout.CENTER);
                }
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.pack();
                dialog.setVisible(true);
            }
        }

        /**
         * Same three cases as ProblemPanelWithExhibit.refreshContent. Here a plain statement that
         * processStatement does not convert stays plain and is shown in the text area instead of
         * being escaped into HTML.
         */
        public void refreshContent() {
            problemTextArea.setText("");
            problemView.setText("");
            if (currentQuestion != null && (currentQuestion.getProblemstatement() != null &&
                    currentQuestion.getProblemstatement().trim().length() != 0 ||
                    (currentQuestion.getSpecificPart() instanceof DragDropPart))) {

                boolean dnd = false;
                if (currentQuestion.getProblemstatement() == null || currentQuestion.getProblemstatement().trim().length() == 0) {
                    if (currentQuestion.getSpecificPart() instanceof DragDropPart) {
                        dnd = true;
                    }
                }
                if (dnd) {

                    remove(problemView);
                    problemTextArea.setEditable(false);
                    problemTextArea.setText("This is a Drag and Drop type question. Please click on 'Show DnD Screen' to see the question.");
                    add(problemTextArea);
                    if ((currentQuestion.getExhibit() != null &&
                            currentQuestion.getExhibit().trim().length() > 0) ||
                            (currentQuestion.getHint() != null &&
                            currentQuestion.getHint().trim().length() > 0)) {
                        add(buttonRow, BorderLayout.SOUTH);
                        if (currentQuestion.getExhibit() != null &&
                                currentQuestion.getExhibit().trim().length() > 0) {
                            exhibitButton.setEnabled(true);
                            exhibitButton.setVisible(true);
                        } else {
                            exhibitButton.setEnabled(false);
                            exhibitButton.setVisible(false);
                        }
                        if (currentQuestion.getHint() != null &&
                                currentQuestion.getHint().trim().length() > 0) {
                            hintButton.setEnabled(true);
                            hintButton.setVisible(true);
                            if (!currentQuestion.isHintHTML()) {
                                Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getHint());
                                if ((Boolean) a[0]) {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + ((String) a[1]) + "</body></html>");
                                } else {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + AppConfig.htmlEscape(currentQuestion.getHint()) + "</body></html>");

                                }
                            } else if (!(currentQuestion.getHint().startsWith("<html>") ||
                                    currentQuestion.getHint().startsWith("<HTML>"))) {
                                currentQuestion.setHint("<html><body>" + currentQuestion.getHint() + "</body></html>");
                            }
                            hintButton.setToolTipText(currentQuestion.getHint());
                        } else {
                            hintButton.setEnabled(false);
                            hintButton.setVisible(false);
                        }

                    } else {
                        remove(buttonRow);
                    }
                } else {
                    remove(problemTextArea);
                    if (!currentQuestion.isHTML()) {
                        Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getProblemstatement());
                        if (Boolean.TRUE.equals(a[0])) {
                            currentQuestion.setHTML(true);
                            currentQuestion.setProblemstatement("<html><body>" + (a[1]) + "</body></html>");
                        }
                    }
                    if (currentQuestion.isHTML()) {

                        // The content type is set before setText, because JEditorPane parses the
                        // text with the editor kit for the current type.
                        problemView.setContentType("text/html; charset=UTF-8");
                        problemView.setEditable(false);

                        problemView.setText(currentQuestion.getProblemstatement());
                        EditorKit ek = problemView.getEditorKit();
                        try {
                            HTMLEditorKit k = (HTMLEditorKit) ek;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        add(problemView);
                    } else {
                        remove(problemView);
                        problemTextArea.setEditable(false);
                        problemTextArea.setText(currentQuestion.getProblemstatement());
                        add(problemTextArea);
                    }
                    // On macOS both problem views get the minimum size; elsewhere it is cleared,
                    // so the layout uses their own minimum sizes.
                    if (Platform.isMac()) {
                        try {
                            problemTextArea.setMinimumSize(minProblemSize);
                            problemTextArea.doLayout();
                        } catch (Exception e) {
                        }
                        try {
                            problemView.setMinimumSize(minProblemSize);
                            problemView.doLayout();
                        } catch (Exception e) {
                        }
                    } else {
                        problemTextArea.setMinimumSize(null);
                        problemView.setMinimumSize(null);
                    }
                    if ((currentQuestion.getExhibit() != null && currentQuestion.getExhibit().trim().length() > 0) || (currentQuestion.getHint() != null && currentQuestion.getHint().trim().length() > 0)) {
                        add(buttonRow, BorderLayout.SOUTH);
                        if (currentQuestion.getExhibit() != null &&
                                currentQuestion.getExhibit().trim().length() > 0) {
                            exhibitButton.setEnabled(true);
                            exhibitButton.setVisible(true);
                        } else {
                            exhibitButton.setEnabled(false);
                            exhibitButton.setVisible(false);
                        }
                        if (currentQuestion.getHint() != null &&
                                currentQuestion.getHint().trim().length() > 0) {
                            hintButton.setEnabled(true);
                            hintButton.setVisible(true);
                            if (!currentQuestion.isHintHTML()) {
                                Object[] a = AppConfig.processStatement(bankMetaData.getBankid(), currentQuestion.getHint());
                                if ((Boolean) a[0]) {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + ((String) a[1]) + "</body></html>");
                                } else {
                                    currentQuestion.setHintHTML(true);
                                    currentQuestion.setHint("<html><body>" + AppConfig.htmlEscape(currentQuestion.getHint()) + "</body></html>");

                                }
                            } else if (!(currentQuestion.getHint().startsWith("<html>") ||
                                    currentQuestion.getHint().startsWith("<HTML>"))) {
                                currentQuestion.setHint("<html><body>" + currentQuestion.getHint() + "</body></html>");
                            }
                            hintButton.setToolTipText(currentQuestion.getHint());
                        } else {
                            hintButton.setEnabled(false);
                            hintButton.setVisible(false);
                        }

                    } else {
                        remove(buttonRow);
                    }
                }
            } else {
                remove(problemView);
                remove(problemTextArea);
                remove(buttonRow);
            }

            validate();
            repaint();
        }
    }

    /**
     * Common type of the two problem views. The frame calls refreshContent on every redraw, and
     * the colour methods after the static colours change.
     */
    abstract class ProblemPanel extends JPanel implements ActionListener {

        public abstract void refreshContent();

        public abstract void applyBackground();

        public abstract void applyForeground();
    }

    class ImagePanel extends Box {

        public ImagePanel() {
            super(BoxLayout.Y_AXIS);
            this.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));
        }

        /**
         * Rebuilds the image column from scratch on each call. A one-pixel strut is always added,
         * and then one bordered label for each of the question's image ids found in the bank's
         * map; ids with no entry are skipped.
         */
        public void refreshImages() {
            removeAll();
            add(Box.createVerticalStrut(1));
            if (currentQuestion != null) {
                int[] imgids = currentQuestion.getImgs();
                if (imgids != null && imgids.length > 0) {
                    for (int imageid : imgids) {

                        // The int id is boxed to an Integer for the lookup, so the map must be
                        // keyed by Integer for images to be found.
                        ImageInfo image = (ImageInfo) imageMap.get(imageid);
                        if (image != null) {
                            JLabel label = new JLabel(new ImageIcon(image.getData(), image.getName()));
                            label.setBorder(BorderFactory.createTitledBorder(""));
                            add(label);
                            label.setAlignmentX(JComponent.CENTER_ALIGNMENT);
                        }
                    }
                    setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
                }
            }
        }
    }

    /**
     * All four buttons report to the frame's actionPerformed, which tells them apart by event
     * source.
     */
    class NavigationPanel extends JPanel {

        JButton nextButton = ComponentFactory.button("Next");
        JButton previousButton = ComponentFactory.button("Previous");
        JButton reviewButton = ComponentFactory.button("Review");
        JButton discussButton = ComponentFactory.newLinkButton("Discuss");
        String discussText = "<html>Click Previous/Next to navigate.<br>Click Review to see list of questions.</html>";

        public NavigationPanel() {
            setBackground(backgroundColor);
            setForeground(textColor);
            setMinimumSize(new Dimension(340, 24));
            ((FlowLayout) getLayout()).setVgap(0);
            ((FlowLayout) getLayout()).setHgap(10);

            add(previousButton);
            add(nextButton);
            add(reviewButton);
            add(discussButton);
            previousButton.addActionListener(QuestionFrame.this);
            nextButton.addActionListener(QuestionFrame.this);
            reviewButton.addActionListener(QuestionFrame.this);
            discussButton.addActionListener(QuestionFrame.this);
            reviewButton.setToolTipText("<html>Click to see the list of questions in this test.<br>To evaluate this test, click Review and then on Evaluate on the next screen.</html>");

        }

        /**
         * Button state follows the same rules as navigation in actionPerformed: Leitner runs ask
         * the cursor, other sessions ask the navigator, and plain lists ask the cursor. Without a
         * cursor both arrows are off. The third button reads "Review" only in a non-Leitner
         * session, matching its branch in actionPerformed.
         */
        public void refreshButtons() {
            // An asterisk marks a question that has already been discussed.
            if (currentQuestion != null && currentQuestion.isHasBeenDiscussed()) {
                discussButton.setText("<html>Discuss<b>*</b></html>");
                discussButton.setToolTipText("This question has been discussed on the forum. Click here to see the discssion in a browser window");
            } else {
                discussButton.setText("<html>Discuss</html>");
                discussButton.setToolTipText("Click here to clarify any doubt about this question. Opens examprep/forum in a new browser window.");
            }
            if (cursor == null) {
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                reviewButton.setText("Evaluate");
            } else {

                if (cursor instanceof SessionState) {
                    if (((SessionState) cursor).isLeitner()) {


                        if (QuestionFrame.this.cursor.hasNext()) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                        if (QuestionFrame.this.cursor.hasPrevious()) {
                            previousButton.setEnabled(true);
                        } else {
                            previousButton.setEnabled(false);
                        }

                    } else {
                        if (navigator.hasNext()) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                        if (navigator.hasPrevious()) {
                            previousButton.setEnabled(true);
                        } else {
                            previousButton.setEnabled(false);
                        }

                    }
                } else {
                    // Plain lists ask the cursor too, as they step with it in actionPerformed.
                    nextButton.setEnabled(cursor.hasNext());
                    previousButton.setEnabled(cursor.hasPrevious());
                }
                if (cursor instanceof SessionState) {
                    if (((SessionState) cursor).isLeitner()) {
                        reviewButton.setText("Evaluate");
                    } else {
                        reviewButton.setText("Review");
                    }

                } else {
                    reviewButton.setText("Evaluate");
                }
            }
        }
    }

    /**
     * Field initialisers here read bankData and the frame's chartBinder, so the frame must set
     * both before constructing the header, as the constructor does.
     */
    class HeaderPanel extends JPanel {

        final JTextField qidSearchField = ComponentFactory.newResizableFieldSized(2);
        final JCheckBox markCheckBox = ComponentFactory.newCheckBox("Mark");
        final JLabel qidLabel = ComponentFactory.label("QID : ");
        final JLabel questionLabel = ComponentFactory.label("Q ");
        final JLabel totalLabel = ComponentFactory.label("");
        final JLabel helpLabel = ComponentFactory.label("<html><font color=\"red\"><b>?</b></font></html>");
        final MarkedFlags markedFlags;
        final JLabel sectionHintLabel = ComponentFactory.label("section on this topic is very good to learn");
        final JLabel toughnessLabel = ComponentFactory.label("Very Easy");
        final JTextField qidField = ComponentFactory.newTextField();
        final JCheckBox hideSectionCheckBox = ComponentFactory.newCheckBox("Hide " +bankData.getSectionLabel()+ "/" + bankData.getToughnessLabel() + "");
        final StatusPanel statusPanel;

        public void applyBackground() {
            this.setBackground(QuestionFrame.backgroundColor);
            markCheckBox.setBackground(QuestionFrame.backgroundColor);
            rowBox.setBackground(QuestionFrame.backgroundColor);
            qidPanel.setBackground(QuestionFrame.backgroundColor);
            qidField.setBackground(QuestionFrame.backgroundColor);
            qidSearchField.setBackground(QuestionFrame.backgroundColor);
            hideSectionCheckBox.setBackground(QuestionFrame.backgroundColor);

        }

        public void applyForeground() {
            this.setForeground(QuestionFrame.textColor);
            markCheckBox.setForeground(QuestionFrame.textColor);
            rowBox.setForeground(QuestionFrame.textColor);
            qidPanel.setForeground(QuestionFrame.textColor);
            qidField.setForeground(QuestionFrame.textColor);
            qidSearchField.setForeground(QuestionFrame.textColor);
            hideSectionCheckBox.setForeground(QuestionFrame.textColor);
            totalLabel.setForeground(QuestionFrame.textColor);
            questionLabel.setForeground(QuestionFrame.textColor);
            qidLabel.setForeground(QuestionFrame.textColor);

        }
        Box rowBox = new Box(BoxLayout.X_AXIS);
        JPanel qidPanel = new JPanel();

        public HeaderPanel() {
            this.setBackground(backgroundColor);
            this.setForeground(textColor);
            markCheckBox.setToolTipText("Check to mark this question");
            markCheckBox.setBackground(backgroundColor);
            markCheckBox.setForeground(textColor);

            // The hide setting is read from the preferences when each header is built, and the
            // listener writes every change back and recomputes the title at once.
            AppState.hideSection = AppConfig.settings.preferences.getBoolean("r_qd_hideSection", false);
            hideSectionCheckBox.setSelected(AppState.hideSection);
            hideSectionCheckBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    AppState.hideSection = hideSectionCheckBox.isSelected();
                    AppConfig.settings.preferences.putBoolean("r_qd_hideSection", AppState.hideSection);
                    updateTitle();

                }
            });
            // Both widgets are given the frame; they are built before they are added to the row
            // further down.
            markedFlags = new MarkedFlags(QuestionFrame.this);
            statusPanel = new StatusPanel(QuestionFrame.this);
            // One column with as many rows as components added; only rowBox is added, so the
            // header is a single row.
            setLayout(new GridLayout(0, 1));
            rowBox.setBackground(backgroundColor);
            rowBox.setForeground(textColor);

            qidPanel.setBackground(backgroundColor);
            qidPanel.setForeground(textColor);

            qidSearchField.setColumns(2);
            totalLabel.setText("of 10");
            qidField.setEditable(false);
            qidField.setText("com.ew.sdf.com.sd.1.33456765765765");
            qidField.setBackground(backgroundColor);
            qidField.setForeground(textColor);
            qidSearchField.setToolTipText("Type the question number and click ENTER to go to that question");
            qidSearchField.setBackground(backgroundColor);
            qidSearchField.setForeground(textColor);
            totalLabel.setForeground(textColor);
            questionLabel.setForeground(textColor);
            qidLabel.setForeground(textColor);


            ((FlowLayout) qidPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            qidPanel.add(questionLabel);
            qidPanel.add(qidSearchField);
            qidPanel.add(totalLabel);
            rowBox.add(Box.createHorizontalStrut(15));
            qidPanel.add(qidLabel);
            qidPanel.add(qidField);
            qidPanel.add(helpLabel);
            helpLabel.setToolTipText("Use Prev/Next/Review buttons on the botton of this screen to navigate.");
            qidPanel.add(Box.createHorizontalGlue());
            rowBox.add(qidPanel);
            rowBox.add(Box.createHorizontalGlue());
            rowBox.add(Box.createHorizontalStrut(5));
            hideSectionCheckBox.setToolTipText("Check to hide " +bankData.getSectionLabel()+ " and " + bankData.getToughnessLabel() + ". Real exam does NOT show this information.");
            hideSectionCheckBox.setBackground(backgroundColor);
            hideSectionCheckBox.setForeground(textColor);
            rowBox.add(hideSectionCheckBox);
            rowBox.add(Box.createHorizontalStrut(5));
            rowBox.add(markCheckBox);
            rowBox.add(Box.createHorizontalStrut(5));
            rowBox.add(markedFlags);
            rowBox.add(Box.createHorizontalStrut(5));
            rowBox.add(chartBinder);
            rowBox.add(Box.createHorizontalStrut(5));
            rowBox.add(statusPanel);
            rowBox.add(Box.createHorizontalStrut(5));
            rowBox.add(Box.createHorizontalStrut(5));
            add(rowBox);
            // Pressing Enter in the number field sends its text as the action command to the
            // frame's actionPerformed, which parses it as a 1-based number.
            qidSearchField.addActionListener(QuestionFrame.this);

            this.setMinimumSize(new Dimension(100, 34));
        }

        /**
         * Shows the 1-based position, for example "3 of 20" for index 2. Without a cursor it is
         * fixed at "1 of 1" and the field cannot be edited. The Mark state is looked up only when
         * both controller and currentQuestion are present.
         */
        public void refreshHeader() {
            if (cursor == null) {
                qidSearchField.setText("1");
                totalLabel.setText("of 1");
                qidSearchField.setEditable(false);
            } else {
                qidSearchField.setText("" + (questionIndex + 1));
                totalLabel.setText("of " + questionCount);
                qidSearchField.setEditable(true);
            }
            if (currentQuestion != null && currentQuestion.getQid() != null) {
                qidField.setText(currentQuestion.getQid());
            }
            markCheckBox.setEnabled(true);
            boolean selectTick = controller == null || currentQuestion == null ? false : controller.getMarkedQuestions().isMarked(currentQuestion.getQid());
            markCheckBox.setSelected(selectTick);
            if (cursor instanceof SessionState) {
            }
            this.doLayout();
        }
    }

    /**
     * Viewport client for the main scroll pane. Tracking the viewport width makes the content as
     * wide as the visible area so text wraps, while not tracking the height lets long questions
     * scroll vertically.
     */
    class ScrollablePanel extends JPanel implements Scrollable {

        public Dimension getPreferredScrollableViewportSize() {
            return this.getPreferredSize();
        }

        /**
         * Fixed steps of 100 pixels per page and 50 per unit, in either direction and on either
         * axis.
         */
        public int getScrollableBlockIncrement(Rectangle rectangle, int direction, int unit) {
            return 100;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public int getScrollableUnitIncrement(Rectangle rectangle, int direction, int unit) {
            return 50;
        }
    }
}
