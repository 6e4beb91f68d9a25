/*
 * Base Swing panel for views that observe a model: the constructor installs the ComponentFactory
 * focus traversal keys, and requests go to an EventHandler set later. bindActions passes each
 * ActionMap entry to bindAction, which, like onShown and onHidden, is an empty hook for
 * subclasses.
 */
package app.dnd.view;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public abstract class BaseView extends JPanel implements Observer {
	protected EventHandler handler;

	public BaseView() {
		super();
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				ComponentFactory.defaultForwardKeys);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				ComponentFactory.defaultBackwardKeys);
	}

	public void setHandler(EventHandler handler) {
		this.handler = handler;
	}

	public void bindAction(Object keyStroke, Action action) {

	}

	public void bindActions(ActionMap actionMap) {
		Object[] keys = actionMap.allKeys();
		for (int i = 0; i < keys.length; i++) {
			bindAction(keys[i], actionMap.get(keys[i]));
		}
	}

	public void onShown() {

	}

	/**
	 * Each request runs on its own new thread, so handleRequest is called off the caller's thread;
	 * with no handler set the request is dropped.
	 */
	public void dispatchEvent(final ActionRequest request) {
		if (handler != null)
			new Thread() {
				public void run() {
					handler.handleRequest(request);
				}
			}.start();
	}

	public Window getWindow() {
		return DialogHelper.windowOf(this);
	}

	public void onHidden() {

	}
}
