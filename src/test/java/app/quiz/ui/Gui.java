package app.quiz.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import app.common.AppConfig;

/** Test helpers: start the viewer as MainR does, wait for Swing state, find and press components. */
public class Gui {
	/** Starts the viewer like MainR does, on the given bank (or none) and user folder. */
	public static AppState startViewer(final String bank, final File userFolder) throws Exception {
		AppConfig.settings = AppPrefs.create();
		AppState.osName = System.getProperty("os.name");
		AppState app = new AppState(bank, userFolder == null ? null : userFolder.getPath());
		closeDialogs("Unable to fetch");
		return app;
	}

	public static File tempFolder() throws Exception {
		return Files.createTempDirectory("quiz").toFile();
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Polls the condition on the event thread until it gives a non-null, non-false value. */
	public static <T> T waitFor(final Callable<T> condition) throws Exception {
		final Object[] out = new Object[1];
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						out[0] = condition.call();
					} catch (Exception e) {
						out[0] = null;
					}
				}
			});
			if (out[0] != null && !Boolean.FALSE.equals(out[0])) {
				return (T) out[0];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Waits for a showing dialog whose title or text contains the given text. */
	public static JDialog dialog(final String text) throws Exception {
		return waitFor(new Callable<JDialog>() {
			public JDialog call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()
							&& (String.valueOf(((JDialog) w).getTitle()).contains(text) || contains(w, text))) {
						return (JDialog) w;
					}
				}
				return null;
			}
		});
	}

	/** Presses the button with the given label in the dialog that shows the given text. */
	public static void press(String dialogText, final String button) throws Exception {
		final JDialog d = dialog(dialogText);
		edt(new Runnable() {
			public void run() {
				find(d, AbstractButton.class, button).doClick();
			}
		});
	}

	/** Disposes, in the background, every dialog showing the text, until the JVM ends. */
	public static void closeDialogs(final String text) {
		Thread t = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && contains(w, text)) {
							w.dispose();
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static boolean contains(Component c, String text) {
		if (c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).contains(text)) {
			return true;
		}
		if (c instanceof javax.swing.text.JTextComponent && String.valueOf(((javax.swing.text.JTextComponent) c).getText()).contains(text)) {
			return true;
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				if (contains(k, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first component of the type whose text (button, label) equals the given text, or any when text is null. */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null
					|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText())))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		if (root instanceof javax.swing.JMenu) {
			for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) {
				if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
					return type.cast(c);
				}
			}
		}
		return null;
	}

	/** Selects the tree node with the given label, expanding the rows on the way. */
	public static void choose(final JTree tree, final String label) {
		SwingUtilities.invokeLater(() -> {
			for (int r = 0; r < tree.getRowCount(); r++) {
				tree.expandRow(r);
				TreePath p = tree.getPathForRow(r);
				if (label.equals(((NavNode) p.getLastPathComponent()).label)) {
					tree.setSelectionPath(p);
				}
			}
		});
	}
}
