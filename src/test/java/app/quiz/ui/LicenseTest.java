/*
 * Drives the viewer through its licence and Tools menu paths. An unlicensed bank opens and its
 * License dialog has nothing to update. A copy of the sample bank rewritten to need a licence
 * refuses a short key, an invalid key and a key loaded from a file, then stays closed on Cancel.
 * The Options dialog's choices outlive a restart until Clear Preferences wipes them. Each test
 * starts its own AppState through the Gui helpers and disposes it at the end; the options test
 * swaps AppConfig.settings to a node of its own and restores the application's settings
 * afterwards.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import app.common.AppConfig;
import app.common.PreferencesStore;

/** Licence check and dialog, Tools menu: options and clearing the preferences. */
public class LicenseTest {
	/** Public half of a throwaway RSA pair whose private half was never kept: no key fits it. */
	static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpdv1I1kaiVTd04GeBse7i2Rh0vAfvOqkkJwSmoJGrm7UwPZtuZglsmw0KakClpqpF2Vjn/jv9OV4keYOTr0X0TDwMPeeqf5/FfMtH3jEHtAVIuCkg8KaH3gkd9ulmncM9D8Erm3s1Pa7g5TJ7MByzbJ3ko5Er6PGf7l58sepo5wIDAQAB";

	/**
	 * Looks up an item by label in the bar's second menu (index 1), which these tests treat as the
	 * Tools menu.
	 */
	static JMenuItem tools(AppState app, String label) {
		return Gui.find(app.getJMenuBar().getMenu(1), JMenuItem.class, label);
	}

	/**
	 * The cast assumes the viewer's menu bar is a ViewerMenuBar, which holds the codec that opens
	 * banks.
	 */
	static LicenseCodec codec(AppState app) {
		return ((ViewerMenuBar) app.getJMenuBar()).codec;
	}

	@Test
	public void unlicensedBankOpensWithoutKeyAndSaysItHasNoLicenceInformation() throws Exception {
		final AppState app = Gui.startViewer("samples/sample.ets", Gui.tempFolder());
		// The License item is clicked only once the codec reports the bank open, so the dialog
		// describes that bank.
		Gui.waitFor(() -> codec(app).isOpen());
		// invokeLater rather than edt, because the dialog is modal and a blocking call would not
		// return until it closed.
		SwingUtilities.invokeLater(() -> tools(app, "License...").doClick());
		final JDialog d = Gui.dialog("does not contain License Information");
		// With no licence information there is nothing to update, so the button stays disabled.
		assertFalse(Gui.find(d, JButton.class, "Update License").isEnabled());
		Gui.edt(() -> {
			d.dispose();
			app.dispose();
		});
	}

	@Test
	public void licensedBankRefusesShortWrongAndFileKeysAndDoesNotOpen() throws Exception {
		File folder = Gui.tempFolder();
		File bank = new File(folder, "licensed.ets");
		String xml = new String(Files.readAllBytes(new File("samples/sample.ets").toPath()), StandardCharsets.UTF_8);
		// The first replace changes the bank id, which later forms the preference key checked
		// after Cancel. The second puts licensed=true and a bank public key into the BankMetaData
		// object, so opening the copy asks for a licence.
		xml = xml.replace("<string>sample-bank-1</string>", "<string>licensed-sample</string>").replace(
				"<object class=\"app.quiz.model.BankMetaData\">",
				"<object class=\"app.quiz.model.BankMetaData\"><void property=\"licensed\"><boolean>true</boolean></void>"
						+ "<void property=\"bankpublickey\"><string>" + PUBLIC_KEY + "</string></void>");
		Files.write(bank.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		final File keyFile = new File(folder, "key.txt");
		// The content is only ever compared as text; ISO-8859-1 writes each character as one byte.
		Files.write(keyFile.toPath(), "VGhpcyBpcyBub3QgYSBsaWNlbmNlIGtleS4=".getBytes(StandardCharsets.ISO_8859_1));

		final AppState app = Gui.startViewer(bank.getPath(), Gui.tempFolder());
		// Opening a licensed bank shows the acquisition dialog at once; this one panel is reused
		// across all the retries below.
		final LicensePanel panel = Gui.find(Gui.dialog("ETS License Acquisition"), LicensePanel.class, null);
		Gui.edt(() -> {
			panel.acceptCheckBox.setSelected(true);
			panel.keyEditor.setText("too short");
		});
		// A key this short is answered with the blank-key message, after which the acquisition
		// dialog comes back.
		Gui.press("ETS License Acquisition", "OK");
		Gui.press("License key is blank", "OK");

		// A well-formed key that cannot match PUBLIC_KEY, so it is reported as invalid.
		Gui.edt(() -> panel.keyEditor.setText("QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVo="));
		Gui.press("ETS License Acquisition", "OK");
		Gui.press("you entered is invalid", "OK");

		// Waits for the acquisition dialog to return before the file button is clicked.
		Gui.dialog("ETS License Acquisition");
		// The file button opens a modal chooser, hence invokeLater.
		SwingUtilities.invokeLater(() -> panel.loadFileButton.doClick());
		final JFileChooser chooser = Gui.find(Gui.dialog("Open"), JFileChooser.class, null);
		Gui.edt(() -> {
			chooser.setSelectedFile(keyFile);
			chooser.approveSelection();
		});
		Gui.press("have been copied", "OK");
		// The file's content is copied into the panel unchanged, and is then judged like a typed
		// key.
		assertEquals("VGhpcyBpcyBub3QgYSBsaWNlbmNlIGtleS4=", panel.getLicenseText());
		Gui.press("ETS License Acquisition", "OK");
		Gui.press("you entered is invalid", "OK");

		Gui.press("ETS License Acquisition", "Cancel");
		Gui.edt(() -> {
			// runs once the opening has ended
		});
		// After Cancel the bank is not open, and no licence was stored under keyPrefix + "_" + the
		// id from the rewritten XML.
		assertFalse(codec(app).isOpen());
		assertNull(AppConfig.getInstance().prefs.get(AppConfig.keyPrefix + "_licensed-sample", null));
		Gui.edt(() -> app.dispose());
	}

	/** Starts the viewer as MainR does, but on a settings node of its own: the user's settings stay. */
	static AppState startOnTestSettings() {
		// AppConfig.settings is static, so every later AppConfig.getInstance() reads this node
		// until the options test puts AppPrefs.create() back.
		AppConfig.settings = new AppConfig(Preferences.userRoot().node("app/quiz/licensetest"));
		AppState app = new AppState(null, null);
		// Dismisses any "Unable to fetch" dialog that starting the viewer shows.
		Gui.closeDialogs("Unable to fetch");
		return app;
	}

	@Test
	public void optionsSurviveARestartUntilThePreferencesAreCleared() throws Exception {
		final AppState app = startOnTestSettings();
		// The Options dialog is modal, so the click is queued rather than run and waited for.
		SwingUtilities.invokeLater(() -> tools(app, "Options...").doClick());
		final JDialog d = Gui.dialog("Options");
		Gui.edt(() -> {
			Gui.find(d, JCheckBox.class, "Allow Strikeouts").setSelected(true);
			Gui.find(d, JCheckBox.class, "Show Answers by Default").setSelected(true);
			// The dialog's only spinner is the font size increment, read back as 3 after the
			// restart.
			Gui.find(d, JSpinner.class, null).setValue(3);
		});
		Gui.press("Options", "OK");
		Gui.edt(() -> app.dispose());

		// The statics are reset by hand, so the asserts after the restart prove the values came
		// back from the stored preferences.
		AppState.allowStrikeouts = false;
		AppState.showAnswersByDefault = false;
		final AppState again = startOnTestSettings();
		assertTrue(AppState.allowStrikeouts);
		assertTrue(AppState.showAnswersByDefault);
		assertEquals(3, AppConfig.getInstance().prefs.getInt(PreferencesStore.FONT_SIZE_INCR, 0));

		final ViewerMenuBar bar = (ViewerMenuBar) again.getJMenuBar();
		// A recent file is added so that clearing can be seen to empty the list and disable its
		// menu.
		Gui.edt(() -> bar.addRecentFile("samples/sample.ets", true));
		SwingUtilities.invokeLater(() -> tools(again, "Clear Preferences...").doClick());
		Gui.press("Clear all preferences", "OK");
		// The confirmation lists the cleared settings as XML entries, including the strikeout flag
		// set above.
		assertTrue(Gui.contains(Gui.dialog("Cleared Preferences"), "<entry key=\"r_allow_strikeouts\" value=\"true\"/>"));
		Gui.press("Cleared Preferences", "OK");
		assertFalse(AppState.allowStrikeouts);
		Gui.edt(() -> assertTrue(bar.recentFiles.isEmpty() && !bar.recentMenu.isEnabled()));
		// the settings go on with a fresh node that still takes values
		Preferences fresh = AppConfig.getInstance().prefs;
		// The fresh node has no font increment (the default 0 comes back), yet still accepts a
		// put.
		assertEquals(0, fresh.getInt(PreferencesStore.FONT_SIZE_INCR, 0));
		fresh.putInt(PreferencesStore.FONT_SIZE_INCR, 2);
		// Removes the test node and puts the application's own settings back, so later tests start
		// from them.
		fresh.removeNode();
		AppConfig.settings = AppPrefs.create();
		Gui.edt(() -> again.dispose());
	}
}
