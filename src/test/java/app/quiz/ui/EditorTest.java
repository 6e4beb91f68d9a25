/*
 * Drives the bank editor end to end on a copy of the sample bank. A non-bank file is refused,
 * metadata rows are edited and saved, and the saved file is reloaded and opened in the viewer. A
 * new bank is then saved under a fresh name. Swing work runs on the event thread through Gui, and
 * dialogs are answered by their text.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import app.quiz.model.BankMetaData;
import app.quiz.model.QuestionBank;

public class EditorTest {
	@Test
	public void bankEditedAndSavedOpensInTheViewerWithTheNewDetails() throws Exception {
		// A copy in a fresh temp folder, so saving never touches the sample file.
		final File bank = new File(Gui.tempFolder(), "copy.ets");
		Files.copy(new File("samples/sample.ets").toPath(), bank.toPath());
		final MainFrame editor = new MainFrame();
		final JTable table = Gui.find(editor.getContentPane(), JTable.class, null);

		// a file that holds no bank is refused
		File text = new File(bank.getParentFile(), "notes.txt");
		Files.write(text.toPath(), "no bank".getBytes());
		choose(editor, "Open...", "Open", text);
		Gui.press("holds no question bank", "OK");
		assertEquals(0, table.getRowCount());

		choose(editor, "Open...", "Open", bank);
		Gui.waitFor(() -> table.getRowCount() > 0);
		// the licence rows are shown, not edited
		for (int row = 0; row < table.getRowCount(); row++) {
			Object name = table.getValueAt(row, 0);
			// Only the licensed and bankpublickey rows are read-only in the value column; the row
			// name serves as the failure message.
			assertEquals(name + "", !"licensed".equals(name) && !"bankpublickey".equals(name), table.isCellEditable(row, 1));
		}
		Gui.edt(new Runnable() {
			public void run() {
				set(table, "bankname", "Edited Bank");
				set(table, "urls", "Home|http://localhost:8080/\nSecond|http://localhost:8080/two");
			}
		});
		// invokeLater, not edt: the refused int opens a modal message that would block
		// invokeAndWait until its OK is pressed on the next line.
		SwingUtilities.invokeLater(() -> set(table, "imageid", "x"));
		Gui.press("is not a valid int", "OK");
		Gui.edt(() -> menu(editor, "Save").doClick());

		QuestionBank saved = new QuestionBank(bank.getPath(), true, null);
		BankMetaData meta = (BankMetaData) saved.getBankMetaData().getValue();
		assertEquals("Home|http://localhost:8080/\nSecond|http://localhost:8080/two", meta.getUrls());
		// The refused "x" left imageid at 1, while the other edits were saved.
		assertEquals(1, meta.getImageid());
		assertEquals(9, ((HashMap) saved.getQuestions().getValue()).size());
		final AppState viewer = Gui.startViewer(bank.getPath(), Gui.tempFolder());
		Gui.waitFor(() -> "Edited Bank".equals(viewer.getTitle()));

		// a new bank saved under a name opens with its details
		Gui.edt(() -> menu(editor, "New").doClick());
		Gui.edt(() -> set(table, "bankid", "new-bank"));
		File created = new File(bank.getParentFile(), "new.ets");
		choose(editor, "Save As...", "Save", created);
		Gui.waitFor(created::isFile);
		saved = new QuestionBank(created.getPath(), true, null);
		assertEquals("new-bank", ((BankMetaData) saved.getBankMetaData().getValue()).getBankid());
		Gui.edt(() -> {
			viewer.dispose();
			editor.dispose();
		});
	}

	/** Clicks the menu item, whose file chooser then takes the file. */
	private static void choose(MainFrame editor, String item, String title, File f) throws Exception {
		// The click opens a modal chooser, so it is queued instead of waited for; the test thread
		// then finds the chooser by its dialog title.
		SwingUtilities.invokeLater(() -> menu(editor, item).doClick());
		JFileChooser chooser = Gui.find(Gui.dialog(title), JFileChooser.class, null);
		Gui.edt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}

	private static JMenuItem menu(MainFrame editor, String label) {
		return Gui.find(editor.getJMenuBar().getMenu(0), JMenuItem.class, label);
	}

	/** Sets the value of the named row as a cell edit does. */
	private static void set(JTable table, String property, Object value) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (property.equals(table.getValueAt(row, 0))) {
				// setValueAt goes through the table to its model like a committed edit, on every
				// row with that name.
				table.setValueAt(value, row, 1);
			}
		}
	}
}
