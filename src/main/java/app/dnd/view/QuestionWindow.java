package app.dnd.view;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modal window that shows questions; the requests it posts go to its EventHandler.
 */
public class QuestionWindow extends JDialog {
	private EventHandler eventHandler;

	/**
	 * The window is modal, so setVisible(true) returns only once it has been closed.
	 */
	public QuestionWindow(JFrame owner) {
		super(owner, true);
	}

	public void setEventHandler(EventHandler handler) {
		this.eventHandler = handler;
	}

	/**
	 * Hands the request to the handler on the calling thread; without a handler it is dropped.
	 */
	public void postEvent(ActionRequest request) {
		if (eventHandler != null)
			eventHandler.handleRequest(request);
	}
}
