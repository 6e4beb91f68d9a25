/*
 * Builds the Leitner screen and turns the user's session parameters into a launched Leitner test.
 * The constructor loads the bank's questions into a shared ItemCache that both tab views observe.
 * setHandler completes the wiring: it gives the views the upstream handler and subscribes the
 * panel to the Leitner data cache, whose changes update() relays to the views. Start Learning
 * filters the chosen sections' questions by level, missed count or marks, and can drop the last
 * day test's questions. startSession then picks the ids and launchTest queues the test frame on
 * the Swing event thread. Navigation calls go to whichever tab is selected.
 */
package app.quiz.ui;

import app.dnd.view.ActionRequest;
import app.dnd.view.ComponentFactory;
import app.dnd.view.Cursor;
import app.dnd.view.DialogHelper;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;
import app.dnd.view.QuestionWindow;
import app.dnd.view.BaseView;
import app.quiz.model.LeitnerData;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.quiz.model.BankMetaData;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.TestEnvironment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Leitner mode screen: a Leitner view and a questions view in tabs, plus starting a learning session.
 */
public class LeitnerPanel extends BaseView implements ActionListener, Cursor, EventHandler {

    QuestionListView questionView;
    LeitnerView leitnerView;
    JTabbedPane tabs;

    /**
     * Leitner data cache fetched from the handler in setHandler and null until then; the panel
     * observes it so Leitner changes reach the views.
     */
    ItemCache leitnerModel;

    HashMap questionCache;
    QuestionBank bank;
    /**
     * Question map of the current bank, keyed by String qid as read in loadQuestions, and replaced
     * on each loadQuestions call.
     */
    HashMap questionMap;

    JScrollPane questionScroll;
    JScrollPane leitnerScroll;

    QuizController sessionConfig;

    //Buttons ...
    JButton howToButton = ComponentFactory.createButton("How to use Leitner System");
    JButton startButton = ComponentFactory.createButton("Start Learning");
    JButton clearButton = ComponentFactory.createButton("Clear Leitner History");

    /**
     * Cache shared by both views: it holds the question list under ListKind.QUESTIONS and is
     * re-notified from update().
     */
    ItemCache observable = new ItemCache();
    /**
     * Created on the first Start Learning click and then reused, so the earlier selections are
     * still in the dialog next time.
     */
    LeitnerParamsPanel paramsPanel;

    /**
     * Fills bank, questionMap and the shared cache's question list before either view is built;
     * the views start observing the cache only after that.
     */
    public LeitnerPanel(QuestionBank bnk, QuizController config) {
        super();
        this.setBorder((javax.swing.border.Border) null);
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ComponentFactory.defaultForwardKeys);
        this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ComponentFactory.defaultBackwardKeys);

        this.loadQuestions(bnk);
        this.sessionConfig = config;

        questionView = new QuestionListView(this, bnk, sessionConfig);
        leitnerView = new LeitnerView(this, bnk, sessionConfig);

        observable.addObserver(questionView);
        observable.addObserver(leitnerView);

        howToButton.addActionListener(this);
        startButton.addActionListener(this);
        clearButton.addActionListener(this);

        this.buildLayout();

        // Both controls of the questions view stay disabled on this screen.
        questionView.primaryControl.setEnabled(false);
        questionView.secondaryControl.setEnabled(false);
    }

    /**
     * The views send requests straight to the upstream handler, not through this panel. The
     * Leitner data also comes from that handler, so Leitner changes can reach the views through
     * update() only after this method has run.
     */
    @Override
    public void setHandler(EventHandler handle) {
        super.setHandler(handle);
        questionView.setEventHandler(handle);
        leitnerView.setEventHandler(handle);

        this.leitnerModel = handle.fetchData(ListKind.LEITNERDATA, null);
        this.leitnerModel.addObserver(this); //Update model on change here!
    }

    private JPanel northPanel;
    private JPanel southPanel;
    private LeitnerPanel.HelpDialog helpFrame;

    /**
     * Holds what a Leitner test frame needs so the frame can be built later on the Swing event
     * thread, through launchTest's invokeLater.
     */
    private static class TestLaunchTask implements Runnable {

        SessionState test;
        QuestionBank bnk;
        QuizController cfg;
        EventHandler owner;

        TestLaunchTask(QuestionBank bnk, QuizController config, SessionState test, EventHandler owner) {
            this.test = test;
            this.bnk = bnk;
            this.cfg = config;
            this.owner = owner;
        }

        @Override
        public void run() {
            // The frame reports to the handler given to launchTest and starts the prepared session
            // before it is made visible.
            QuestionFrame testframe = QuestionFrame.create(AppState.mainFrame, bnk, cfg);
            testframe.setEventHandler(owner);
            testframe.startTest(test);
            testframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            testframe.setVisible(true);
            testframe.dispose();
        }
    }

    /**
     * Tab order matters: Leitner View is added first, so index 0 in the Cursor methods means the
     * Leitner view and any other index means the questions view.
     */
    private void buildLayout() {
        northPanel = ComponentFactory.newFocusPanel();
        northPanel.add(howToButton);
        questionView.setBackground(Color.white);
        leitnerView.setBackground(Color.white);
        BorderLayout blay = new BorderLayout();
        blay.setVgap(5);
        this.setLayout(blay);
        this.add(northPanel, BorderLayout.NORTH);

        tabs = ComponentFactory.newTabbedPane();
        JScrollPane tempscroll = ComponentFactory.createScrollPane(leitnerView);
        tempscroll.getViewport().setBackground(Color.white);
        tabs.add("Leitner View", tempscroll);
        tempscroll = ComponentFactory.createScrollPane(questionView);
        tempscroll.getViewport().setBackground(Color.white);
        tempscroll.setBackground(Color.white);
        tabs.add("Questions View", tempscroll);
        this.add(tabs, BorderLayout.CENTER);

        southPanel = ComponentFactory.newFocusPanel();
        southPanel.add(startButton);
        southPanel.add(clearButton);
        this.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Requires the bank's question value to be a HashMap keyed by String qid, or the casts throw
     * ClassCastException. The values are copied into a new list in the map's key order, which
     * HashMap leaves unspecified, and published under ListKind.QUESTIONS.
     */
    public void loadQuestions(QuestionBank b) {
        this.bank = b;
        this.questionMap = (HashMap) b.getQuestions().getValue();
        ArrayList temp = new ArrayList(questionMap.size());

        Iterator i = questionMap.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            temp.add(questionMap.get(key));
        }

        //Now update data accordingly to each model - the model specific views don't need to know anything about data!
        observable.setValue(temp, ListKind.QUESTIONS);
    }

    /**
     * The three buttons are told apart by event source. Start Learning runs the whole pipeline in
     * order: repeat alert, parameters dialog, level, missed or marked filter, last day exclusion,
     * size check, launch.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == clearButton) {
            //Clear Leitner History and reset the model ...
            String msg = "<html>Leitner History is collected whenever you take a test. If you clear<br>this history, all the questions will be reset to \"Unlearned\" status<br>and their missed counts will be reset to zero.<br>Are you sure want to clear Leitner History?</html>";
            // Any answer other than Yes, including closing the dialog, leaves the history
            // untouched.
            int ans = JOptionPane.showConfirmDialog(this, msg, "QES Alert", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (ans != JOptionPane.YES_OPTION) {
                return;
            }

            LeitnerData lData = sessionConfig.getLeitnerData();
            lData.clearHistory();

            try {
                // A failed save is reported; the history stays cleared in memory and the update
                // event still fires.
                sessionConfig.save(sessionConfig.getLeitnerData());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Unable to save the cleared history : " + e.getMessage(), "QES Alert", JOptionPane.ERROR_MESSAGE);
            }

            //Update models ...
            this.dispatchEvent(new ActionRequest(ActionRequest.RequestAction.MODEL_UPDATED, ListKind.LEITNERDATA, this, null, null, null));
        } else if (ae.getSource() == startButton) {
            //Start a Leitner session with the chosen parameters
            String msgOne = Messages.REPEAT_ALERT_PREFIX + " Leitner Mode " + Messages.REPEAT_ALERT_SUFFIX;
            // Only an explicit No stops here; closing the alert returns CLOSED_OPTION, so the flow
            // goes on.
            int choice = JOptionPane.showConfirmDialog(AppState.mainFrame, msgOne, "Repeated Questions Alert", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.NO_OPTION) {
                return;
            }

            if (paramsPanel == null) {
                paramsPanel = new LeitnerParamsPanel(bank);
            }
            // A false result ends the action without starting a session.
            boolean yes = DialogHelper.showDialog(this, paramsPanel, "Leitner Parameters", "Please specify the following parameters to start a session ...", this);
            if (!yes) {
                return;
            }

            // The combo index picks the filter applied below. 0 to 3 keep questions in that
            // Leitner box, 4 keeps any question with a missed count above zero, 5 keeps missed
            // questions still in box 0, 6 keeps marked questions, and a higher index keeps all.
            int selector = paramsPanel.levelCombo.getSelectedIndex();

            Object objectives[] = paramsPanel.objectiveList.getSelectedValues();
            // Prefixing "0" turns an empty field into 0 rather than a NumberFormatException; the
            // field takes digits only.
            int duration = Integer.parseInt("0" + paramsPanel.durationField.getText());
            // Zero is rejected whether it was typed or came from an empty field, under both
            // meanings of duration.
            if (duration == 0) {
                JOptionPane.showMessageDialog(this, "Must enter a value for Duration!", "QES Alert", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // With fixedDuration, duration is seconds per question and every eligible question is
            // used. Without it, duration is the number of questions to ask.
            boolean fixedDuration = paramsPanel.fixedDurationBox.isSelected();
            boolean shownoc = paramsPanel.showCountBox.isSelected();
            // When unchecked, questions of the last day test are removed after the level filter.
            boolean includeLastDayTest = paramsPanel.lastDayTestBox.isSelected();

            LeitnerData lData = sessionConfig.getLeitnerData();
            int boxCount[] = new int[4]; //Four levels of leitner mode ...

            //Gather questions according to specification ...
            HashSet validQuestions = bank.getQuestionsForSections(objectives);

            //boxCount[0] indicates unlearned questions, boxCount[1] - level 1 ... boxCount[3] - learned ...
            Set markedQuestions = new HashSet();
            // Selector index 6 filters by marked questions; if fetching them fails, the user is
            // told and no session starts.
            if (selector == 6) {
                try {
                    markedQuestions = sessionConfig.getMarkedQuestions().getQids();
                } catch (Exception e) {
                    System.out.println("Unable to get marked questions.");
                    JOptionPane.showMessageDialog(this, "Unable to get marked questions : " + e.getMessage(), "QES Alert", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Filters validQuestions in place through the iterator, so the set later passed to
            // startSession holds only the kept questions.
            Iterator i = validQuestions.iterator();
            while (i.hasNext()) {
                Question q = (Question) i.next();
                Integer box = lData.getLeitnerBox(q.getQid());
                int missedCount = 0;
                try {
                    // A failed missed-count lookup leaves missedCount at 0, so such a question is never
                    // kept by the missed-count selectors 4 and 5.
                    missedCount = lData.getMissedCount(q.getQid());
                } catch (Exception e) {
                }
                // A question with no recorded box counts as box 0. It then matches selector 0 and
                // passes the box test of selector 5.
                if (box == null) {
                    box = new Integer(0);
                }

                boxCount[box.intValue()] = boxCount[box.intValue()] + 1;

                if (selector < 4) {
                    if (selector != box.intValue()) {
                        i.remove();
                    }
                } else {
                    if (selector == 4) {
                        if (missedCount <= 0) {
                            i.remove();
                        }
                    } else if (selector == 5) {
                        // Example for selector 5: a question missed twice and still in box 0 is
                        // kept; the same question promoted to box 1 is removed.
                        if (missedCount > 0 && box.intValue() <= 0) {
                            // Do nothing. Essentially keep
                        } else {
                            i.remove();
                        }
                    } else if (selector == 6) {
                        // markedQuestions is filled only when selector is 6, and it is only
                        // consulted in this branch, matching by qid.
                        if (!markedQuestions.contains(q.getQid())) {
                            i.remove();
                        }
                    }
                }
            }

            //Drop questions that were part of the last day test, with or without the qid prefix
            int excludedCount = 0;
            if (!includeLastDayTest) {
                BankMetaData metaData = (BankMetaData) bank.getBankMetaData().getValue();
                // A null prefix skips stripping, so each qid is looked up only as it stands.
                String prefix = metaData.getQidPrefix();

                ArrayList lastDayQuestions = bank.getLastDayTestQuestions();
                i = validQuestions.iterator();
                while (i.hasNext()) {
                    String qid = ((Question) i.next()).getQid();

                    String prefixLess = qid;
                    // Strips the prefix plus one following character; for example, prefix "Q" with
                    // qid "Q-17" gives "17".
                    if (prefix != null && qid.startsWith(prefix)) {
                        prefixLess = qid.substring(prefix.length() + 1);
                    }
                    if (lastDayQuestions.contains(qid) || lastDayQuestions.contains(prefixLess)) {
                        i.remove();
                        // Counted only for the warning text below.
                        excludedCount++;
                    }
                }
            }

            //Display warning if less questions than specified ...
            if (validQuestions.size() < 1 || (!fixedDuration && (validQuestions.size() < duration))) {
                // Reached when nothing is eligible or when, without fixed duration, fewer
                // questions remain than asked for. For example, duration 20 with 12 eligible gives
                // "There are only 12 eligible questions". This check keeps startSession from
                // reading past the list.
                String msg = "There is only 1 eligible question";
                if (validQuestions.size() != 1) {
                    msg = "There are only " + validQuestions.size() + " eligible questions";
                }
                // The exclusion note appears only when the last day filter actually removed
                // something.
                if (!includeLastDayTest && excludedCount > 0) {
                    msg += "<br>excluding " + excludedCount + " questions from Last Day Test";
                }
                msg += ".<br>Either include more Objectives or decrease <br>the number of questions and try again.";
                // The html prefix makes the br tags render as line breaks in the dialog.
                msg = "<html>" + msg;
                JOptionPane.showMessageDialog(this, msg, "QES Alert", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Shuffle is on, so a session without fixed duration draws a random subset of duration
            // questions.
            LeitnerPanel.startSession(shownoc, fixedDuration, duration, validQuestions, true, bank, sessionConfig, this);

        } else if (ae.getSource() == howToButton) {
            // The help dialog is built once and reused; closing it only hides it.
            if (helpFrame == null) {
                helpFrame = new LeitnerPanel.HelpDialog(AppState.mainFrame);
            }
            helpFrame.setVisible(true);
        }
    }

    /**
     * Precondition: when fixedDuration is false, validQuestions needs at least duration entries,
     * or t.get throws IndexOutOfBoundsException. With fixedDuration every question is used, and
     * duration is left to launchTest as seconds per question. Example: 30 eligible, duration 10,
     * not fixed gives 10 ids taken from the shuffled copy.
     */
    public static void startSession(boolean shownoc, boolean fixedDuration, int duration, Collection validQuestions, boolean shuffle, QuestionBank bank, QuizController sessionConfig, EventHandler handler) {
        String ids[] = new String[fixedDuration ? validQuestions.size() : duration];
        // Copying into a list gives an indexable order and lets shuffle work without reordering
        // the caller's collection.
        ArrayList t = new ArrayList(validQuestions);
        if (shuffle) {
            Collections.shuffle(t);
        }
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Question) t.get(i)).getQid();
        }

        launchTest(shownoc, fixedDuration, duration, ids, bank, sessionConfig, handler);
    }

    /**
     * Returns before the test is shown: it builds the environment and session now and queues the
     * frame for the event thread. Leitner mode is flagged on both the environment and the session,
     * answers are evaluated instantly, and seconds per question are set only for fixed duration.
     */
    public static void launchTest(boolean shownoc, boolean fixedDuration, int duration, String ids[], QuestionBank bank, QuizController sessionConfig, EventHandler handler) {
        TestEnvironment tEnv = new TestEnvironment();
        tEnv.setLeitner(true);
        tEnv.setShownoc(shownoc);
        tEnv.setEnforceduration(fixedDuration);
        if (fixedDuration) {
            tEnv.setSecsperq(duration);
        }
        tEnv.setInstanteval(true);

        SessionState test = new SessionState("Leitner Test", tEnv, null, ids);
        test.setLeitner(true);
        // The session gets the bank's whole question map, not just the entries for the chosen ids.
        test.allqmap = (HashMap) bank.getQuestions().getValue();

        //Shift to edt ...
        LeitnerPanel.TestLaunchTask task = new TestLaunchTask(bank, sessionConfig, test, handler);
        // invokeLater keeps frame creation on the Swing event dispatch thread, even when
        // launchTest is called from another thread.
        SwingUtilities.invokeLater(task);
    }

    /**
     * Runs when the observed Leitner data cache reports a change; it re-notifies both views
     * through the shared cache, passing no argument.
     */
    @Override
    public void update(Observable o, Object arg) {
        this.observable.notifyObservers();
    }

    /**
     * Each Cursor method answers for the selected tab only, so its result changes when the user
     * switches tabs.
     */
    @Override
    public boolean hasNext() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.hasNext() : questionView.hasNext());
    }

    @Override
    public boolean hasPrevious() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.hasPrevious() : questionView.hasPrevious());
    }

    @Override
    public Object getNext() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getNext() : questionView.getNext());
    }

    @Override
    public Object getPrevious() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getPrevious() : questionView.getPrevious());
    }

    @Override
    public Object get(int index) {
        // The index counts within the selected tab's view, not across both views.
        return (tabs.getSelectedIndex() == 0 ? leitnerView.get(index) : questionView.get(index));
    }

    @Override
    public int getIndex(Object obj) {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getIndex(obj) : questionView.getIndex(obj));
    }

    @Override
    public int getCount() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getCount() : questionView.getCount());
    }

    @Override
    public Object getCurrentObject() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getCurrentObject() : questionView.getCurrentObject());
    }

    @Override
    public int getCurrentIndex() {
        return (tabs.getSelectedIndex() == 0 ? leitnerView.getCurrentIndex() : questionView.getCurrentIndex());
    }

    /**
     * Only user note requests and model update notices go upward through dispatchEvent; every
     * other request is dropped here.
     */
    @Override
    public void handleRequest(ActionRequest request) {
        if ((request.kind == ListKind.USERNOTE) || (request.type == ActionRequest.RequestAction.MODEL_UPDATED)) {
            this.dispatchEvent(request); //Propagate event upwards ...
        }
    }

    /**
     * Always throws, so nothing can fetch data through this panel; the views get the upstream
     * handler in setHandler instead.
     */
    @Override
    public ItemCache fetchData(ListKind kind, Object filter) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Static help text that HelpDialog loads into its editor pane as text/html.
     */
    public static final String HELP_HTML = "<html><title>Leitner Mode in Quizbench Exam Suite</title></head><body style=\"font-family: Verdana; font-size: small;\"><span style=\"font-weight: bold;\">What is Leitner System?</span><br>Leitner System is a method used to efficiently learn flashcards and was proposed by German science popularizer Sebastian Leitner in the 1970s. In this method, known as the Leitner system, flashcards are sorted into groups according to how well you know each one in the Leitner's learning box. When you are shown a flash card, you try to recall the solution written on a flashcard. If you succeed, you put the card to the next group/level. But if you fail, you put it back to the first group. Each succeeding group has a longer period of time before you are required to revisit the cards.<br> <br> For example, suppose you have 3 groups called Group 1, Group 2 and Group 3. The cards in Group 1 are the ones that you often make mistakes with, and Group 3 contains the cards that you know very well. You might choose to study the Group 1 cards once a day, Group 2 every 3 days, and the Group 3 cards every 5 days. If you look at a Group 1 card and get the correct answer, you \"promote\" it to Group 2. A correct answer with a Group 2 card \"promotes\" that card to Group 3. If you make a mistake with a Group 2 or Group 3 card, it gets \"demoted\" to the first level, which forces you to study that card more often.<br> <br> The advantage of this method is that you can focus on the most difficult flashcards, which remain in the first few groups. The result is, ideally, a reduction in the amount of study time needed.<br> <br> <span style=\"font-weight: bold;\">How to use Leitner Modein Quizbench Exam Suite</span><br>Quizbench Exam Suite allows you to learn in Leitner Mode. Here, Questions are treated as flash cards. When you first open the Leitner Mode, you will see four columns - Unlearned, Level 1, Level 2, and Learned. All the questions initially categorized as \"Unlearned\". Click on \"Start Learning\" to start a learning session. You can customize the session to focus on a level, section or duration. If you answer a question correctly, it will be promoted to the next level and if you answer it wrong, it will be demoted to \"Unlearned\" level.<br> <br> Depending on how much time you have, your goal should be to move all the questions to \"Learned\" level.However, if you are short on time, you should at least move all the questions to Level 1 or Level 2.<br> <br> <span style=\"font-weight: bold;\">Tips on QES Leitner Mode</span><br> <ol>   <li>Leitner Status of a Question is updated only when you take a test - Standard, Objectivewise, Practice, or Custom test and when you start a Leitner Learning Session through \"Start Learning\" link on Leitner Mode screen. For example, if you finish a Standard Test and then go to Leitner Mode, you will see that Questions that you answered correctly have been moved to a higher level and Question that you answered incorrectly have been moved to \"Unlearned\" status. This is very useful because by taking Standard Tests, you will know the level of your preparation and when you are done with Standard Tests, you can go to Leitner Mode and focus on Questions that you've missed.</li>   <li>Leitner Status of a Question is not updated when you view a Question by double clicking on any Question in Question View or Question Search screens.</li><li>There are two new options for selecting questions besides Unlearned, Level 1, 2, and Learned.<br><b>Questions Answered Incorrectly</b> includes those questions which were answered incorrectly even if they were subsequently answered correctly.<br/><b>Questions Never Answered Correctly</b> includes those questions which were answered incorrectly but excludes the ones that were subsequently answered correctly.<br/>Both of these modes exclude the questions that were never attempted.</br></li> </ol> </body>  </html>";

    /**
     * Non-static, so its close listener can reach the enclosing panel's helpFrame field.
     */
    private class HelpDialog extends QuestionWindow {

        public HelpDialog(JFrame parent) {
            super(parent);
            this.setSize(500, 400);
            this.setTitle("Quizbench Exam Suite - Leitner Mode");
            this.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    // Hides instead of disposing, so the same dialog is shown again on the next
                    // help click.
                    LeitnerPanel.this.helpFrame.setVisible(false);
                }
            });

            //Create editor pane and load html contents ...
            JEditorPane html = ComponentFactory.createEditorPane();
            html.setContentType("text/html");
            html.setEditable(false);
            html.setText(LeitnerPanel.HELP_HTML);
            JScrollPane scroll = new JScrollPane(html);
            this.getContentPane().add(scroll);

            this.setLocationRelativeTo(parent);

            // Moves the caret back to the start after setText so the scroll pane opens at the top
            // of the text.
            html.setCaretPosition(0);
        }
    }
}
