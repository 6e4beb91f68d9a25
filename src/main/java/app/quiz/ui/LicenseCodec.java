package app.quiz.ui;

import app.common.AppConfig;
import app.common.ChunkedStreamCodec;
import app.common.CodecException;
import app.common.CryptoUtil;
import app.common.EndOfDataException;
import app.dnd.view.ActionRequest;
import app.dnd.view.ComponentFactory;
import app.dnd.view.DialogHelper;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;
import app.quiz.model.BankLoadEvent;
import app.quiz.model.BankLoadListener;
import app.quiz.model.BankMetaData;
import app.quiz.model.Question;
import app.quiz.model.QuestionBank;
import app.quiz.model.QuizController;
import app.quiz.model.SessionState;
import app.quiz.model.TestCriteria;
import app.quiz.model.TestEnvironment;
import app.quiz.model.UserNote;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Opens question banks (after the licence check) into the main window and is the top-level
 * EventHandler of everything shown there: it serves the data of each ListKind and the requests
 * the views send up. Also decodes licence keys.
 */
public class LicenseCodec implements EventHandler {
	final AppState app;
	final String appTitle;
	volatile QuestionBank bank;
	volatile QuizController controller;
	volatile JSplitPane view;
	QuestionTreeModel treeModel;
	TabbedViewer tabbedViewer;
	QuestionFilterPanel searchPanel;
	JTree tree;
	final EnumMap<ListKind, ItemCache> caches = new EnumMap<ListKind, ItemCache>(ListKind.class);

	/** An ItemCache that also hands an argument to its observers. */
	static class Cache extends ItemCache {
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}

	public LicenseCodec(AppState app) {
		this.app = app;
		this.appTitle = app.getTitle();
	}

	/**
	 * Loads the bank file in the background, then (on the event thread) checks its licence and
	 * shows it; the user data is kept in userFolder, or in a folder per bank id in the home folder.
	 */
	public void open(final String path, final String userFolder) {
		new QuestionBank(path, false, new BankLoadListener() {
			public void progressed(int percent) {
			}

			public void done(final BankLoadEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						show(event, path, userFolder);
					}
				});
			}
		}, 2, 0);
	}

	void show(BankLoadEvent event, String path, String userFolder) {
		if (event.getException() != null) {
			event.getException().printStackTrace();
			JOptionPane.showMessageDialog(app, event.getMessage(), "ETS Alert", JOptionPane.ERROR_MESSAGE);
			return;
		}
		QuestionBank loaded = event.getBank();
		BankMetaData meta = (BankMetaData) loaded.getBankMetaData().getValue();
		LicenseDialog licenseDialog = new LicenseDialog(app, loaded);
		boolean licensed = storedLicense(loaded) || licenseDialog.acquireLicense(loaded);
		licenseDialog.dispose();
		if (!licensed) {
			return;
		}
		close();
		bank = loaded;
		controller = new QuizController(userFolder != null ? new File(userFolder)
				: new File(System.getProperty("user.home"), ("" + meta.getBankid()).replaceAll("[^A-Za-z0-9._-]", "_")));

		treeModel = new QuestionTreeModel(bank, controller);
		buildTree(treeModel.root);
		tree = ComponentFactory.newTree(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new NodeTreeRenderer());
		ToolTipManager.sharedInstance().registerComponent(tree);
		for (int i = 0; i < treeModel.root.getChildCount(); i++) {
			tree.expandPath(new TreePath(new Object[] { treeModel.root, treeModel.root.getChildAt(i) }));
		}
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (e.getNewLeadSelectionPath() != null) {
					nodeChosen((NavNode) e.getNewLeadSelectionPath().getLastPathComponent());
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// a click on the node already selected brings back its tab after the tab was closed
				TreePath p = tree.getPathForLocation(e.getX(), e.getY());
				if (p != null && ((NavNode) p.getLastPathComponent()).payload == null) {
					nodeChosen((NavNode) p.getLastPathComponent());
				}
			}
		});

		tabbedViewer = new TabbedViewer(bank, controller);
		tabbedViewer.setHandler(this);
		view = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), tabbedViewer);
		view.setDividerLocation(ComponentFactory.scaled(220));
		app.getContentPane().add(view, BorderLayout.CENTER);
		showCatalogue(false);
		app.setTitle(meta.getBankname());
		app.getContentPane().validate();
		((ViewerMenuBar) app.getJMenuBar()).addRecentFile(new File(path).getAbsolutePath(), true);
		tabbedViewer.updateTab(fetchData(ListKind.GETTINGSTARTED, null), null);
	}

	/** Removes the open bank's view and shows the catalogue again. */
	public void close() {
		if (view == null) {
			return;
		}
		tabbedViewer.onHidden();
		app.getContentPane().remove(view);
		view = null;
		searchPanel = null;
		caches.clear();
		bank = null;
		controller = null;
		app.setTitle(appTitle);
		showCatalogue(true);
		app.getContentPane().validate();
		app.repaint();
	}

	public boolean isOpen() {
		return view != null;
	}

	/** The catalogue pane is what AppState keeps in the default layer above the content pane. */
	void showCatalogue(boolean visible) {
		JLayeredPane layers = app.getLayeredPane();
		for (Component c : layers.getComponentsInLayer(JLayeredPane.DEFAULT_LAYER)) {
			c.setSize(layers.getSize());
			c.setVisible(visible);
		}
	}

	void buildTree(NavNode root) {
		root.add(new NavNode("Bank Details", ListKind.BANKMETADATA, true));
		root.add(new NavNode("URLs", ListKind.URLS, true));
		root.add(new NavNode("Study References", ListKind.STUDYREFS, true));
		root.add(new NavNode("Getting Started", ListKind.GETTINGSTARTED, true));
		root.add(new NavNode("Question Distribution", ListKind.INFOMATRIX, true));
		root.add(new NavNode("Search Questions", ListKind.QUESTIONS, true));
		for (TestEnvironment env : bank.getTestEnvironments()) {
			NavNode envNode = root.add(new NavNode(env.getName(), ListKind.TESTENV, true, env));
			for (TestCriteria crt : env.getCriteria()) {
				envNode.add(new NavNode(crt.getName(), ListKind.TESTCRITERIA, true, crt));
			}
		}
		listAttempts();
		root.add(new NavNode("Progress Report", ListKind.PROGRESSREPORT, true));
		root.add(new NavNode("Average Scores", ListKind.AVGSCORES, true));
		root.add(new NavNode("My Notes", ListKind.USERNOTES, true));
		root.add(new NavNode("Missed Questions", ListKind.MISSEDQUESTIONS, true));
		root.add(new NavNode("Marked Questions", ListKind.MARKEDQUESTIONS, true));
		root.add(new NavNode("Leitner Mode", ListKind.LEITNERDATA, true));
		root.add(new NavNode("Community Chat", ListKind.CHAT, true));
	}

	/** Puts each saved attempt under the node of its test and tells the tree. */
	void listAttempts() {
		NavNode root = treeModel.root;
		for (int i = 0; i < root.getChildCount(); i++) {
			NavNode envNode = root.getChildAt(i);
			for (int j = 0; envNode.kind == ListKind.TESTENV && j < envNode.getChildCount(); j++) {
				NavNode crtNode = envNode.getChildAt(j);
				crtNode.removeAllChildren();
				for (SessionState s : controller.getAttempts()) {
					if (!s.isLeitner() && envNode.label.equals(s.getEnvname()) && crtNode.label.equals(s.getCrtname())) {
						NavNode n = crtNode.add(new NavNode(s.getName(), ListKind.TESTRUN, true, s));
						n.toolTip = s.isFinished() ? "Score " + s.getScore() + " % (" + (s.isPassed() ? "passed" : "failed") + ")"
								: "Not finished";
					}
				}
				treeModel.structureChanged(new Object[] { root, envNode, crtNode });
			}
		}
	}

	void nodeChosen(NavNode node) {
		if (!node.enabled || bank == null) {
			return;
		}
		switch (node.kind) {
		case QUESTIONS:
			if (searchPanel == null) {
				searchPanel = new QuestionFilterPanel(bank, controller);
				searchPanel.loadModel(bank);
				searchPanel.setHandler(this);
			}
			if (tabbedViewer.tabs.indexOfComponent(searchPanel) == -1) {
				tabbedViewer.addTab(node.label, searchPanel);
			}
			tabbedViewer.tabs.setSelectedComponent(searchPanel);
			break;
		case TESTENV:
		case TESTCRITERIA:
		case TESTRUN:
			testNodeChosen(node);
			break;
		default:
			tabbedViewer.updateTab(fetchData(node.kind, null), observerArg(node.kind));
		}
	}

	/**
	 * The test nodes get no tab: choosing a test criteria node starts a new attempt at that test
	 * (after a confirmation), choosing an attempt node reopens it.
	 */
	void testNodeChosen(NavNode node) {
		if (node.kind == ListKind.TESTENV) {
			return;
		}
		// so that choosing the node again starts or opens it again
		tree.clearSelection();
		SessionState attempt = node.kind == ListKind.TESTRUN ? (SessionState) node.payload : newAttempt((TestCriteria) node.payload);
		if (attempt != null) {
			openAttempt(attempt);
		}
	}

	/**
	 * A new attempt at the test, named "test - attempt n", with the test's questions and the time
	 * of its environment; saved at once so it has its tree node. Null when the user declines.
	 */
	SessionState newAttempt(TestCriteria crt) {
		TestEnvironment env = null;
		for (TestEnvironment e : bank.getTestEnvironments()) {
			if (e.getCriteria().contains(crt)) {
				env = e;
			}
		}
		int n = 1;
		for (SessionState s : controller.getAttempts()) {
			if (!s.isLeitner() && env.getName().equals(s.getEnvname()) && crt.getName().equals(s.getCrtname())) {
				n++;
			}
		}
		SessionState attempt = new SessionState(crt.getName() + " - attempt " + n, env, crt, crt.getQids().clone());
		int secs = attempt.getTotalsecs();
		int rc = JOptionPane.showConfirmDialog(app, "<html>Start a new attempt at the test <b>" + crt.getName() + "</b>?<br>"
				+ attempt.getTotalnoq() + " questions, " + secs / 60 + ":" + String.format("%02d", secs % 60) + " minutes.</html>",
				"ETS Alert", JOptionPane.YES_NO_OPTION);
		if (rc != JOptionPane.YES_OPTION) {
			return null;
		}
		try {
			controller.save(attempt);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(app, "Unable to save Test Attempt due to I/O problem : " + e.getMessage(), "ETS Alert",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		listAttempts();
		for (int i = 0; i < treeModel.root.getChildCount(); i++) {
			NavNode envNode = treeModel.root.getChildAt(i);
			for (int j = 0; envNode.payload == env && j < envNode.getChildCount(); j++) {
				if (envNode.getChildAt(j).payload == crt) {
					tree.expandPath(new TreePath(new Object[] { treeModel.root, envNode, envNode.getChildAt(j) }));
				}
			}
		}
		return attempt;
	}

	/**
	 * Shows the attempt in a (modal) question window, which starts or resumes it; closing the
	 * window pauses and saves it.
	 */
	void openAttempt(SessionState attempt) {
		attempt.allqmap = (HashMap) bank.getQuestions().getValue();
		QuestionFrame frame = QuestionFrame.create(AppState.mainFrame, bank, controller);
		frame.setEventHandler(this);
		frame.showQuestionList(null, attempt);
		frame.setVisible(true);
		frame.dispose();
		listAttempts();
	}

	/** ProgressReportPanel takes the pass percent (of the first standard environment) as argument. */
	Object observerArg(ListKind kind) {
		if (kind != ListKind.PROGRESSREPORT) {
			return null;
		}
		for (TestEnvironment env : bank.getTestEnvironments()) {
			if (!env.isLeitner()) {
				return Integer.valueOf(env.getPasspercent());
			}
		}
		return Integer.valueOf(0);
	}

	/** What the viewer of each kind reads from its cache. */
	Object dataOf(ListKind kind, Object filter) {
		switch (kind) {
		case BANKMETADATA:
		case URLS:
		case STUDYREFS:
			return bank.getBankMetaData().getValue();
		case PROGRESSREPORT:
			return controller.getProgressReport();
		case USERNOTES:
			return controller.getNotes();
		case MISSEDQUESTIONS:
			return controller.getMissedQuestions();
		case MARKEDQUESTIONS:
			return controller.getMarkedQuestions();
		case LEITNERDATA:
			return controller.getLeitnerData();
		case TESTENV:
		case TESTCRITERIA:
		case TESTRUN:
		case USERNOTE:
			return filter;
		default:
			return bank;
		}
	}

	/**
	 * One cache per kind, observed by the tabbed viewer; filter is the object shown for the test
	 * kinds and the note's question for USERNOTE.
	 */
	public ItemCache fetchData(ListKind kind, Object filter) {
		synchronized (caches) {
			ItemCache cache = caches.get(kind);
			if (cache == null) {
				cache = new Cache();
				cache.addObserver(tabbedViewer);
				caches.put(kind, cache);
			}
			cache.setValue(dataOf(kind, filter), kind);
			return cache;
		}
	}

	/** Reloads the cache of kind (if any viewer uses it) and tells its observers; event thread only. */
	void refresh(ListKind kind) {
		ItemCache cache;
		synchronized (caches) {
			cache = caches.get(kind);
		}
		if (cache != null) {
			cache.setValue(dataOf(kind, cache.getValue()), kind);
			cache.notifyObservers(observerArg(kind));
		}
	}

	/** Requests may come from any thread; they are served on the event thread. */
	public void handleRequest(final ActionRequest request) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (bank != null) {
					serve(request);
				}
			}
		});
	}

	void serve(ActionRequest request) {
		switch (request.type) {
		case MODEL_UPDATED:
			refresh(request.kind);
			break;
		case TESTFINISHED:
			try {
				controller.save(request.payload);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(app, "Unable to save Test Attempt due to I/O problem : " + e.getMessage(), "ETS Alert",
						JOptionPane.ERROR_MESSAGE);
			}
			listAttempts();
			refresh(ListKind.PROGRESSREPORT);
			break;
		case CONTINUETEST:
			openAttempt((SessionState) request.payload);
			break;
		case REMOVE_FROM_PROGRESSREPORT:
			controller.getProgressReport().removeEntry((String) request.payload);
			try {
				controller.save(controller.getProgressReport());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(app, "Unable to save the progress report : " + e.getMessage(), "ETS Alert",
						JOptionPane.ERROR_MESSAGE);
			}
			refresh(ListKind.PROGRESSREPORT);
			break;
		case NEW:
		case EDIT:
			if (request.kind == ListKind.USERNOTE) {
				editNote(request);
			}
			break;
		}
	}

	/**
	 * Lets the user write the note on a question (NEW, payload Question) or change one (EDIT,
	 * payload UserNote), saves the notes and refreshes the views showing them.
	 */
	void editNote(ActionRequest request) {
		UserNote note = request.payload instanceof UserNote ? (UserNote) request.payload : null;
		String qid = note != null ? note.getQid() : ((Question) request.payload).getQid();
		if (note == null) {
			note = controller.getNote(qid);
		}
		JTextField title = new JTextField(note == null ? "" : note.getTitle(), 30);
		JTextArea text = new JTextArea(note == null ? "" : note.getValue(), 10, 40);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JPanel panel = new JPanel(new BorderLayout(0, 4));
		JPanel top = new JPanel(new BorderLayout(4, 0));
		top.add(new JLabel("Title"), BorderLayout.WEST);
		top.add(title);
		panel.add(top, BorderLayout.NORTH);
		panel.add(new JScrollPane(text));
		Window owner = request.source instanceof Component ? SwingUtilities.getWindowAncestor((Component) request.source) : null;
		if (owner == null) {
			owner = app;
		}
		if (!DialogHelper.showDialog(owner, panel, "Note on question " + qid, owner)) {
			return;
		}
		if (note == null) {
			note = new UserNote();
			note.setQid(qid);
		}
		note.setTitle(title.getText().trim());
		note.setValue(text.getText());
		note.setLud(new Date());
		controller.putNote(note);
		try {
			controller.save(note);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(owner, "Unable to save the note : " + e.getMessage(), "ETS Alert",
					JOptionPane.ERROR_MESSAGE);
		}
		refresh(ListKind.USERNOTES);
		if (owner instanceof QuestionFrame) {
			// only the note is shown again (visible): the answer being given and Mark stay as they are
			QuestionFrame frame = (QuestionFrame) owner;
			frame.notes.setValue(controller.getNotes(), ListKind.USERNOTES);
			frame.notePanel.update(frame.notes, Boolean.TRUE);
		}
	}

	/** Decodes RSA blocks of the key size with a public key. */
	static class RsaBlockCodec extends ChunkedStreamCodec {
		final Cipher cipher;
		final int blockLength;

		RsaBlockCodec(PublicKey key) throws GeneralSecurityException {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			blockLength = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
		}

		protected int getChunkSize() {
			return blockLength;
		}

		protected int getBlockSize() {
			return blockLength;
		}

		protected void encodeBlock(PushbackInputStream in, OutputStream out, int length) throws IOException {
			byte[] block = new byte[length];
			int n = readFully(in, block, 0, length);
			if (n == -1) {
				throw new EndOfDataException();
			}
			if (n < length) {
				throw new CodecException("The license key is incomplete.");
			}
			try {
				out.write(cipher.doFinal(block));
			} catch (GeneralSecurityException e) {
				throw new CodecException("The license key is not valid for this question bank.");
			}
		}
	}

	/**
	 * Verifies a licence key: the Base64 text is decoded block by block with the bank's RSA public
	 * key (Base64 X.509) into "name=value" lines, returned as rows {name, value}; row 0 holds the
	 * supported bank ids. A key that does not decode throws.
	 */
	public static String[][] decode(String key, String publicKey) throws Exception {
		RsaBlockCodec codec = new RsaBlockCodec(CryptoUtil.toPublicKey(publicKey));
		byte[] plain = codec.encodeStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(key.trim())));
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String line : new String(plain, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.length() == 0) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq == -1) {
				throw new CodecException("The license key is not valid.");
			}
			rows.add(new String[] { line.substring(0, eq), line.substring(eq + 1) });
		}
		if (rows.isEmpty()) {
			throw new CodecException("The license key is empty.");
		}
		return rows.toArray(new String[rows.size()][]);
	}

	/**
	 * A licensed bank whose stored key (keyPrefix + "_" + bank id) still decodes and names the bank
	 * gets its licence rows without asking.
	 */
	static boolean storedLicense(QuestionBank bank) {
		BankMetaData meta = (BankMetaData) bank.getBankMetaData().getValue();
		String key = AppConfig.getInstance().prefs.get(AppConfig.keyPrefix + "_" + meta.getBankid(), "");
		if (!meta.isLicensed() || meta.getBankpublickey() == null || key.trim().length() < 15) {
			return false;
		}
		try {
			String[][] rows = decode(key, meta.getBankpublickey());
			if (rows.length > 1 && rows[0][1].indexOf(meta.getBankid()) != -1) {
				bank.license = rows;
				return true;
			}
		} catch (Exception e) {
			// the stored key no longer fits: the user is asked again
		}
		return false;
	}

	public static String getAgreementText() {
		return "LICENSE AGREEMENT\n\n"
				+ "The question bank is licensed to you, not sold. The license key lets the person or\n"
				+ "organisation it names use the question bank on their own computers for their own\n"
				+ "preparation.\n\n"
				+ "You may not copy, publish, sell, lend or share the question bank, its questions or the\n"
				+ "license key, nor remove or work around the license check.\n\n"
				+ "The question bank is provided as is, without warranty of any kind. Its provider is not\n"
				+ "liable for any damage arising from its use.\n\n"
				+ "The license ends when you break these terms; you must then delete the question bank\n"
				+ "and the license key.\n";
	}
}
