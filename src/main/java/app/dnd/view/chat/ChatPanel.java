package app.dnd.view.chat;

import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.quiz.ui.TabbedViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Community chat of one bank. Protocol with the chat server (all parameters URL-encoded UTF-8):
 * GET chatserverurl?cmd=list&bankid=ID answers text/plain, one message a line as "name: text";
 * POST chatserverurl?cmd=post&bankid=ID with the form body name=N&msg=M stores a message.
 * The list is fetched again every few seconds on a background thread while the panel is shown;
 * Swing is only touched on the event dispatch thread.
 */
public class ChatPanel extends BaseView {
	private static final int REFRESH_MILLIS = 5000;
	private static final int TIMEOUT_MILLIS = 10000;

	private final String bankId;
	private final String name;
	private final String chatServerUrl;
	private final TabbedViewer owner;

	private final JTextArea messagesArea = ComponentFactory.newTextArea();
	private final JTextField messageField = ComponentFactory.newTextField();
	private final JButton sendButton = new JButton("Send");
	private final JLabel statusLabel = ComponentFactory.newLabel(" ");
	/**
	 * The running refresh thread; it stops when this field no longer points at it.
	 */
	private volatile Thread refresher;

	/**
	 * @param name the user's handle; null (prompt cancelled) leaves the panel read-only
	 */
	public ChatPanel(String bankId, String name, String chatServerUrl, TabbedViewer owner) {
		this.bankId = bankId;
		this.name = name;
		this.chatServerUrl = chatServerUrl;
		this.owner = owner;

		setLayout(new BorderLayout());
		messagesArea.setEditable(false);
		add(statusLabel, BorderLayout.NORTH);
		add(ComponentFactory.newScrollPane(messagesArea), BorderLayout.CENTER);

		JPanel sendPanel = new JPanel(new BorderLayout());
		sendPanel.add(ComponentFactory.newLabel((name == null ? "(no name)" : name) + ": "), BorderLayout.WEST);
		sendPanel.add(messageField, BorderLayout.CENTER);
		sendPanel.add(sendButton, BorderLayout.EAST);
		add(sendPanel, BorderLayout.SOUTH);

		ActionListener sender = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send();
			}
		};
		sendButton.addActionListener(sender);
		messageField.addActionListener(sender);
		if (name == null || name.trim().length() == 0) {
			messageField.setEnabled(false);
			sendButton.setEnabled(false);
			sendButton.setToolTipText("Open the question bank again and enter a name to send messages.");
		}
	}

	/**
	 * Sends the typed message on a new thread, then reloads the list.
	 */
	private void send() {
		final String text = messageField.getText().trim();
		if (text.length() == 0 || !sendButton.isEnabled())
			return;
		sendButton.setEnabled(false);
		new Thread() {
			public void run() {
				String error = null;
				try {
					post(text);
				} catch (Exception x) {
					error = x.getMessage();
				}
				final String failure = error;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						sendButton.setEnabled(true);
						if (failure == null) {
							messageField.setText("");
						} else {
							JOptionPane.showMessageDialog(owner, "Unable to send the message : " + failure, "Chat",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				});
				if (failure == null)
					loadMessages();
			}
		}.start();
	}

	/**
	 * Fetches the message list (network, call off the event thread) and shows it.
	 */
	private void loadMessages() {
		String text;
		String status = " ";
		try {
			HttpURLConnection con = open("list");
			text = readResponse(con);
		} catch (Exception x) {
			text = null;
			status = "Unable to reach the chat server : " + x.getMessage();
		}
		final String messages = text;
		final String statusText = status;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.setText(statusText);
				if (messages != null && !messages.equals(messagesArea.getText())) {
					messagesArea.setText(messages);
					messagesArea.setCaretPosition(messagesArea.getDocument().getLength());
				}
			}
		});
	}

	private void post(String text) throws Exception {
		HttpURLConnection con = open("post");
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = ("name=" + URLEncoder.encode(name, "UTF-8") + "&msg=" + URLEncoder.encode(text, "UTF-8"))
				.getBytes("UTF-8");
		OutputStream out = con.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		readResponse(con);
	}

	private HttpURLConnection open(String cmd) throws Exception {
		String url = chatServerUrl + (chatServerUrl.indexOf('?') == -1 ? "?" : "&") + "cmd=" + cmd + "&bankid="
				+ URLEncoder.encode(bankId == null ? "" : bankId, "UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MILLIS);
		con.setReadTimeout(TIMEOUT_MILLIS);
		return con;
	}

	/**
	 * Reads the whole answer as UTF-8 lines; a status other than 200 throws.
	 */
	private static String readResponse(HttpURLConnection con) throws Exception {
		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new Exception("HTTP " + code);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		try {
			StringBuilder b = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
				b.append(line).append('\n');
			return b.toString();
		} finally {
			in.close();
		}
	}

	/**
	 * Starts the refresh thread when the panel is shown in a window.
	 */
	public void addNotify() {
		super.addNotify();
		if (refresher == null) {
			Thread t = new Thread("chat-refresh") {
				public void run() {
					while (refresher == this) {
						loadMessages();
						try {
							Thread.sleep(REFRESH_MILLIS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			refresher = t;
			t.start();
		}
	}

	/**
	 * Stops the refresh thread when the panel leaves its window (tab closed).
	 */
	public void removeNotify() {
		Thread t = refresher;
		refresher = null;
		if (t != null)
			t.interrupt();
		super.removeNotify();
	}

	/**
	 * Chat messages come from the chat server, not from the bank model: nothing to update.
	 */
	public void update(Observable o, Object arg) {
	}
}
