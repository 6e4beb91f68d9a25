package app.quiz.ui;

/**
 * On/off state of the options of the question shown in a QuestionPanel.
 */
public class ToggleList {
}
