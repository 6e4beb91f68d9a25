package app.quiz.ui;

/**
 * Tracks the option choices of the question shown in a QuestionPanel.
 */
public class SelectionTracker {
}
