/*
 * Stand-in for the question bank's outside servers: the catalogue and download server, the score
 * server, the community chat server, the licence server and the discussion pages. It keeps
 * everything in memory, issues no licence keys and is meant for local trials only.
 * Start: java -cp target/classes server.StandInServer <port> <folder>
 *   GET  /qbanks.html                         the catalogue page <folder>/qbanks.html
 *   GET  /downloads/<file>                    the file <folder>/<file>
 *   GET  /server?cmd=getavgscores&bankid=ID   HTML page with the average of the submitted scores
 *   GET  /server?xcmd=submitscores&bankid=ID&examscore=N&avgscore=N...   stores one submission
 *   GET  /chat?cmd=list&bankid=ID             text/plain, one message a line "name: text"
 *   POST /chat?cmd=post&bankid=ID  (form body or query: name=N&msg=M)     stores one message
 *   GET  /license?...                         always "message=..." (a refusal)
 *   GET  /server?cmd=discuss&bankid=ID&qid=QID   a page naming the bank and the question
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	private final File folder;
	/** bankid → submitted {examscore, avgscore} pairs. */
	private final Map<String, List<int[]>> scores = new HashMap<String, List<int[]>>();
	/** bankid → chat lines "name: text", oldest first. */
	private final Map<String, List<String>> chats = new HashMap<String, List<String>>();

	public StandInServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java -cp target/classes server.StandInServer <port> <folder>");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		File folder = new File(args[1]).getCanonicalFile();
		if (!folder.isDirectory()) {
			System.err.println("Not a folder: " + folder);
			System.exit(2);
		}
		HttpServer server = new StandInServer(folder).start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + folder);
	}

	/**
	 * Binds to 127.0.0.1 on the given port (0 = any free port) and starts serving.
	 */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", "Server error");
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return server;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println(ex.getRequestMethod() + " " + path);
		if (path.equals("/qbanks.html")) {
			sendFile(ex, "qbanks.html");
		} else if (path.startsWith("/downloads/")) {
			sendFile(ex, path.substring("/downloads/".length()));
		} else if (path.equals("/server")) {
			scoreService(ex, params(ex));
		} else if (path.equals("/chat")) {
			chatService(ex, params(ex));
		} else if (path.equals("/license")) {
			send(ex, 200, "text/plain",
					"message=This test server does not issue licences. Please enter the licence key you received on the Manual tab.");
		} else {
			send(ex, 404, "text/plain", "Not found");
		}
	}

	/**
	 * Serves one file straight from the folder; names holding a path are refused.
	 */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		File file = new File(folder, name);
		if (name.length() == 0 || name.indexOf('/') != -1 || name.indexOf('\\') != -1 || name.startsWith(".")
				|| !file.isFile()) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		String type = name.endsWith(".html") ? "text/html" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private void scoreService(HttpExchange ex, Map<String, String> p) throws IOException {
		String bankid = String.valueOf(p.get("bankid"));
		if ("discuss".equals(p.get("cmd"))) {
			send(ex, 200, "text/html", "<html><body><h3>Discussion</h3><p>Bank: " + html(bankid)
					+ "</p><p>Question: " + html(p.get("qid")) + "</p><p>No posts yet.</p></body></html>");
		} else if ("submitscores".equals(p.get("xcmd"))) {
			int exam, avg;
			try {
				exam = Integer.parseInt(p.get("examscore"));
				avg = Integer.parseInt(p.get("avgscore"));
			} catch (NumberFormatException e) {
				send(ex, 200, "text/plain", "Invalid score, nothing stored.");
				return;
			}
			if (exam < 1 || exam > 100 || avg < 1 || avg > 100) {
				send(ex, 200, "text/plain", "Scores must be between 1 and 100, nothing stored.");
				return;
			}
			synchronized (scores) {
				listFor(scores, bankid).add(new int[] { exam, avg });
			}
			send(ex, 200, "text/plain", "Thank you. Your exam score " + exam + " has been recorded.");
		} else if ("getavgscores".equals(p.get("cmd"))) {
			int count = 0;
			long examSum = 0, avgSum = 0;
			synchronized (scores) {
				List<int[]> list = scores.get(bankid);
				if (list != null) {
					for (int[] s : list) {
						examSum += s[0];
						avgSum += s[1];
					}
					count = list.size();
				}
			}
			StringBuilder b = new StringBuilder("<html><body><h3>Average scores for " + html(bankid) + "</h3>");
			if (count == 0) {
				b.append("<p>No scores yet.</p>");
			} else {
				b.append("<p>Submissions: ").append(count).append("</p>");
				b.append("<p>Average real exam score: ").append(Math.round((double) examSum / count)).append("</p>");
				b.append("<p>Average mock test score: ").append(Math.round((double) avgSum / count)).append("</p>");
			}
			b.append("<p><a href=\"submitscores\">Submit your real exam score</a></p></body></html>");
			send(ex, 200, "text/html", b.toString());
		} else {
			send(ex, 400, "text/plain", "Unknown command");
		}
	}

	private void chatService(HttpExchange ex, Map<String, String> p) throws IOException {
		String bankid = String.valueOf(p.get("bankid"));
		String cmd = p.get("cmd");
		if ("post".equals(cmd)) {
			String name = oneLine(p.get("name"));
			String msg = oneLine(p.get("msg"));
			if (name.length() == 0 || msg.length() == 0) {
				send(ex, 400, "text/plain", "name and msg are required");
				return;
			}
			synchronized (chats) {
				listFor(chats, bankid).add(name + ": " + msg);
			}
			send(ex, 200, "text/plain", "OK");
		} else if ("list".equals(cmd)) {
			StringBuilder b = new StringBuilder();
			synchronized (chats) {
				List<String> list = chats.get(bankid);
				if (list != null)
					for (String line : list)
						b.append(line).append('\n');
			}
			send(ex, 200, "text/plain", b.toString());
		} else {
			send(ex, 400, "text/plain", "Unknown command");
		}
	}

	/**
	 * The list of a bank, created on first use.
	 */
	private static <T> List<T> listFor(Map<String, List<T>> map, String bankid) {
		List<T> list = map.get(bankid);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(bankid, list);
		}
		return list;
	}

	private static String oneLine(String s) {
		if (s == null)
			return "";
		return s.replace('\r', ' ').replace('\n', ' ').trim();
	}

	/**
	 * Query parameters, then those of a form body (POST), URL-decoded as UTF-8.
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod()))
			parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
		return p;
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				// a malformed %-escape: the pair is skipped
			}
		}
	}

	private static String html(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + "; charset=UTF-8", text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
