package app.quiz.model;

/**
 * Told by a loading QuestionBank how far it got and when it is done; both calls come from the
 * loader thread.
 */
public interface BankLoadListener {
	/** @param percent share of the bank file read so far, 0..100 */
	void progressed(int percent);

	void done(BankLoadEvent event);
}
