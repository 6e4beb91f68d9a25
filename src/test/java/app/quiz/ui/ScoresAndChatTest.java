/*
 * Runs the Average Scores and Community Chat tabs against a local HTTP server started from
 * StandInServer on a free port. One server and one viewer serve both tests. The sample bank is
 * copied with its server URL pointed at that port, and the codec is kept in a static field. Each
 * test drives its tab through the viewer's dialogs, then asks the server directly with
 * AppConfig.fetchText what it stored. Because the state is shared, the score test adds to the
 * controller's progress report and the chat test changes the bank's metadata.
 */
package app.quiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.common.AppConfig;
import app.dnd.view.ListKind;
import app.dnd.view.chat.ChatPanel;
import app.quiz.model.BankMetaData;
import server.StandInServer;

/** The Average Scores and Community Chat tabs of the viewer against the stand-in server. */
public class ScoresAndChatTest {
	static HttpServer server;
	static String base;
	static AppState app;
	static LicenseCodec codec;

	/** The stand-in server on a free port, and the viewer on a copy of the sample bank pointing at it. */
	@BeforeClass
	public static void startServerAndViewer() throws Exception {
		// start(0) binds any free port, and the port actually bound is read back from the server's
		// address.
		server = new StandInServer(Gui.tempFolder()).start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		File folder = Gui.tempFolder();
		String xml = new String(Files.readAllBytes(Paths.get("samples/sample.ets")), StandardCharsets.UTF_8);
		// Every occurrence of the localhost:8080 URL in the bank is pointed at this server, so the
		// viewer's requests reach it.
		Files.write(new File(folder, "sample.ets").toPath(), xml.replace("http://localhost:8080", base).getBytes(StandardCharsets.UTF_8));
		app = Gui.startViewer(new File(folder, "sample.ets").getPath(), new File(folder, "user"));
		codec = ((ViewerMenuBar) app.getJMenuBar()).codec;
		// The tests only begin once the bank is open, because they work through the codec's tree
		// and tabs.
		Gui.waitFor(() -> codec.isOpen());
	}

	@AfterClass
	public static void stop() {
		app.dispose();
		server.stop(0);
	}

	@Test
	public void averageScoresAreFetchedAndARealScoreIsSubmitted() throws Exception {
		Gui.choose(Gui.find(app, JTree.class, null), "Average Scores");
		// The tab is looked up by its ListKind in tabsByType, then searched for its page.
		final JEditorPane page = Gui.waitFor(() -> Gui.find((Container) codec.tabbedViewer.tabsByType.get(ListKind.AVGSCORES), JEditorPane.class, null));
		Gui.waitFor(() -> page.getText().contains("Average scores for sample-bank-1") && page.getText().contains("No scores yet"));
		// Imitates a click on the page's "submitscores" link by firing an ACTIVATED event with
		// that description and no URL.
		final Runnable submit = () -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "submitscores"));

		// without a first standard test scored over 35 % there is no average to submit
		SwingUtilities.invokeLater(submit);
		Gui.press("You have not scored more than 35%", "OK");

		// 60 on a first standard test is above 35 %, so it becomes the average offered in the
		// dialog as "60".
		codec.controller.getProgressReport().addScoreNew(new Date(), null, 60, "Standard Test", "Arithmetic Test", "A1");
		SwingUtilities.invokeLater(submit);
		final TabbedViewer.ScoreInputPanel input = Gui.find(Gui.dialog("Submit Scores"), TabbedViewer.ScoreInputPanel.class, null);
		assertEquals("60", input.averageField.getText());
		// 150 is outside 1 to 100, so it is refused and the dialog comes back for another try.
		Gui.edt(() -> input.realScoreField.setText("150"));
		Gui.press("Submit Scores", "OK");
		Gui.press("Invalid Score. Must be between 1 and 100.", "OK");
		Gui.edt(() -> input.realScoreField.setText("72"));
		Gui.press("Submit Scores", "OK");
		Gui.press("Thank you. Your exam score 72 has been recorded.", "OK");
		// Asked directly, the server reports one submission carrying both the real score and the
		// mock average.
		String scores = AppConfig.fetchText(base + "/server?cmd=getavgscores&bankid=sample-bank-1");
		assertTrue(scores, scores.contains("Submissions: 1") && scores.contains("Average real exam score: 72")
				&& scores.contains("Average mock test score: 60"));
	}

	@Test
	public void chatListsTheBanksMessagesAndSendsOne() throws Exception {
		// One message for this bank and one for another go straight to the server, to show that
		// the list is filtered by bankid.
		AppConfig.fetchText(base + "/chat?cmd=post&bankid=sample-bank-1&name=Bob&msg=Hi+all");
		AppConfig.fetchText(base + "/chat?cmd=post&bankid=other-bank&name=Eve&msg=elsewhere");
		Gui.choose(Gui.find(app, JTree.class, null), "Community Chat");
		// Opening the chat tab first asks for a handle.
		final JTextField name = Gui.find(Gui.dialog("handle for Community Chat"), JTextField.class, null);
		Gui.edt(() -> name.setText("ada lovelace"));
		Gui.press("handle for Community Chat", "OK");
		final ChatPanel chat = Gui.waitFor(() -> Gui.find(app, ChatPanel.class, null));
		final JTextArea messages = Gui.find(chat, JTextArea.class, null);
		Gui.waitFor(() -> messages.getText().contains("Bob: Hi all"));
		assertFalse(messages.getText().contains("elsewhere"));
		Gui.edt(() -> {
			Gui.find(chat, JTextField.class, null).setText("Hello & welcome");
			Gui.find(chat, AbstractButton.class, "Send").doClick();
		});
		// The handle typed in lower case comes back with each word capitalised, and the "&"
		// survives the post unchanged.
		Gui.waitFor(() -> messages.getText().contains("Ada Lovelace: Hello & welcome"));
		assertTrue(AppConfig.fetchText(base + "/chat?cmd=list&bankid=sample-bank-1").contains("Ada Lovelace: Hello & welcome"));

		// a bank without a chat server shows its notice instead
		Gui.edt(() -> {
			((BankMetaData) codec.bank.getBankMetaData().getValue()).setChatserverurl("");
			TabbedViewer viewer = new TabbedViewer(codec.bank, codec.controller);
			// The CHAT data is fetched with a null second argument and passed to updateTab.
			viewer.updateTab(codec.fetchData(ListKind.CHAT, null), null);
			assertNotNull(Gui.find(viewer, JLabel.class, "This ETS Question Bank does not have community chat enabled."));
		});
	}
}
