package app.quiz.model;

/**
 * The type-specific part of a question (its options, accepted answers or drag-and-drop screen).
 * Question.getType() and Question.evaluate() tell the parts apart by their class.
 */
public abstract class QuestionEntry {
}
