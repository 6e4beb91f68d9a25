/*
 * Checks that the viewer's main window opens with a File menu holding "Open...", that its
 * catalogue page comes to list sample.ets, and that a size set before closing is the size of the
 * next window started. The first window's closing listeners are run by hand on the event thread
 * and the window is disposed before the second start, so the second window can only get 731 by 512
 * from what that closing stored.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JLayeredPane;

import org.junit.Test;

public class ViewerStartTest {
	@Test
	public void mainWindowShowsMenuAndCatalogueAndKeepsItsSize() throws Exception {
		final AppState first = Gui.startViewer(null, null);
		assertEquals("File", first.getJMenuBar().getMenu(0).getText());
		assertNotNull(Gui.find(first.getJMenuBar().getMenu(0), Component.class, "Open..."));
		// offline, the bundled catalogue lists the sample bank
		Gui.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The catalogue is taken to be the first component in the default layer; waitFor
				// keeps polling until it is visible and its page text names sample.ets.
				Component pane = first.getLayeredPane().getComponentsInLayer(JLayeredPane.DEFAULT_LAYER)[0];
				JEditorPane page = Gui.find((java.awt.Container) pane, JEditorPane.class, null);
				return pane.isVisible() && page.getText().contains("sample.ets");
			}
		});
		Gui.edt(new Runnable() {
			public void run() {
				first.setSize(731, 512);
				// the window's closing path stores its size; the default close operation is not run here
				for (WindowListener l : first.getWindowListeners()) {
					l.windowClosing(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
				}
				first.dispose();
			}
		});
		AppState second = Gui.startViewer(null, null);
		// 731 and 512 are the size set on the first window just before its closing listeners ran.
		assertEquals(731, second.getWidth());
		assertEquals(512, second.getHeight());
		assertTrue(second.isShowing());
		second.dispose();
	}
}
