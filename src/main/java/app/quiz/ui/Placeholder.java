/*
 * Declares an empty public class with no fields, constructor or methods.
 */
package app.quiz.ui;

public class Placeholder {
}
