/*
 * Checks that a bank opened through the menu bar's LicenseCodec fills the tree, the window title
 * and the recent-files preference, and that Close brings back the catalogue. A second test checks
 * that an unreadable file and a missing file are each refused with their own message while the
 * catalogue stays visible. The catalogue is taken to be the first component in the layered pane's
 * default layer.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLayeredPane;
import javax.swing.JTree;

import org.junit.Test;

import app.common.AppConfig;
import app.common.PreferencesStore;

public class OpenBankTest {
	@Test
	public void bankOpensIntoTreeAndTabsAndClosesBackToTheCatalogue() throws Exception {
		final AppState app = Gui.startViewer(null, null);
		final File sample = new File("samples/sample.ets").getAbsoluteFile();
		// Opens straight through the codec rather than a file dialog, with a fresh temporary
		// folder as the second argument.
		codec(app).open(sample.getPath(), Gui.tempFolder().getPath());
		final JTree tree = Gui.waitFor(() -> Gui.find(app, JTree.class, null));
		assertEquals("Sample Question Bank", app.getTitle());
		// The recent-files preference is a string whose first entry is the absolute path just
		// opened.
		assertTrue(AppConfig.getInstance().prefs.get(PreferencesStore.RECENT_FILES, "").startsWith(sample.getPath()));
		Gui.edt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int r = 0; r < tree.getRowCount(); r++) {
				rows.append(tree.getPathForRow(r).getLastPathComponent()).append(';');
			}
			// The three test nodes must appear next to each other and in this order.
			assertTrue(rows.toString(), rows.toString().contains("Standard Test;Arithmetic Test;Geometry Test;"));
		});
		Gui.choose(tree, "Bank Details");
		BankDetailsPanel details = Gui.waitFor(() -> Gui.find(app, BankDetailsPanel.class, null));
		Gui.waitFor(() -> details.pane.getText().contains("Arithmetic (5 questions)"));
		// While a bank is open the catalogue is hidden.
		assertFalse(catalogue(app).isVisible());

		Gui.edt(() -> Gui.find(app.getJMenuBar().getMenu(0), javax.swing.JMenuItem.class, "Close").doClick());
		assertTrue(catalogue(app).isVisible());
		assertEquals(null, Gui.find(app, JTree.class, null));
		app.dispose();
	}

	@Test
	public void missingOrMalformedFileIsRefusedWithItsMessage() throws Exception {
		final AppState app = Gui.startViewer(null, null);
		File bad = File.createTempFile("bad", ".ets");
		Files.write(bad.toPath(), "not a bank".getBytes());
		// Plain text gives the read error; the same path with ".gone" appended does not exist and
		// gives the not-found error.
		codec(app).open(bad.getPath(), null);
		Gui.press("Unable to read question bank file", "OK");
		codec(app).open(bad.getPath() + ".gone", null);
		Gui.press("Question bank file not found", "OK");
		assertFalse(codec(app).isOpen());
		assertTrue(catalogue(app).isVisible());
		app.dispose();
	}

	static LicenseCodec codec(AppState app) {
		return ((ViewerMenuBar) app.getJMenuBar()).codec;
	}

	static Component catalogue(AppState app) {
		return app.getLayeredPane().getComponentsInLayer(JLayeredPane.DEFAULT_LAYER)[0];
	}
}
