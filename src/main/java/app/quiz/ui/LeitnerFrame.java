/*
 * Subclass of QuestionFrame that adds nothing; its constructor passes all three arguments to the
 * superclass.
 */
package app.quiz.ui;

import app.quiz.model.QuizController;
import app.quiz.model.QuestionBank;

import javax.swing.JFrame;

public class LeitnerFrame extends QuestionFrame {

    public LeitnerFrame(JFrame parent, QuestionBank bnk, QuizController config) {
        super(parent, bnk, config);
    }
}
