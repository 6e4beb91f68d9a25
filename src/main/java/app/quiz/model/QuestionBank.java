package app.quiz.model;

import java.awt.Image;
import java.awt.Toolkit;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.dnd.view.ItemCache;
import app.dnd.view.ListKind;

/**
 * A question bank read from a bank file: one XMLEncoder document whose root is a HashMap with the
 * keys "metadata" (BankMetaData), "questions", "sections", "toughness", "images",
 * "testenvironments" (ArrayLists of Question, Section, Toughness, ImageInfo, TestEnvironment) and
 * "lastdaytest" (ArrayList of qids). The file is read on a thread of its own; the listener hears
 * the progress and the end. Until then the holders below hold null.
 */
public class QuestionBank {
	/** Prefix of the URLs under which the bank images are kept for HTML documents (plus the id). */
	public static final String IMAGE_URL_PREFIX = "http://localhost/img/";

	/** Rows of the accepted licence key; row 0 holds the supported bank ids. Null = none. */
	public String[][] license;

	private final String path;
	private final ItemCache metaData = new ItemCache();
	private final ItemCache questions = new ItemCache();
	private final ItemCache toughnessLevels = new ItemCache();
	private final ItemCache sections = new ItemCache();
	private final ItemCache imgs = new ItemCache();
	private final ImageCache localImageCache = new ImageCache();
	private HashMap<String, ArrayList<Section>> sectionsByQid = new HashMap<String, ArrayList<Section>>();
	private ArrayList<String> lastDayTest = new ArrayList<String>();
	private ArrayList<TestEnvironment> testEnvironments = new ArrayList<TestEnvironment>();

	/** The images of a bank by URL, for the "imageCache" property of HTML documents. */
	public static class ImageCache {
		private final Hashtable<URL, Image> cache = new Hashtable<URL, Image>();

		public Hashtable<URL, Image> getCache() {
			return cache;
		}
	}

	public QuestionBank(String path, boolean wait, BankLoadListener listener) {
		this(path, wait, listener, Thread.NORM_PRIORITY, 0);
	}

	/**
	 * Starts loading the file.
	 *
	 * @param wait     when true, returns only after the load ended (the listener is told first)
	 * @param priority priority of the loader thread; outside 1..10 the normal priority
	 * @param unused   kept for callers, has no effect
	 */
	public QuestionBank(final String path, boolean wait, final BankLoadListener listener, int priority,
			int unused) {
		this.path = path;
		Thread loader = new Thread("bank loader") {
			public void run() {
				load(listener);
			}
		};
		loader.setPriority(priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY ? priority
				: Thread.NORM_PRIORITY);
		loader.start();
		if (wait) {
			try {
				loader.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void load(BankLoadListener listener) {
		BankLoadEvent event;
		try {
			read(listener);
			event = new BankLoadEvent(this, null, null);
		} catch (FileNotFoundException e) {
			event = new BankLoadEvent(this, e, "Question bank file not found: " + path);
		} catch (Exception e) {
			event = new BankLoadEvent(this, e, "Unable to read question bank file " + path + " : "
					+ e.getMessage());
		}
		if (listener != null) {
			listener.done(event);
		}
	}

	private void read(final BankLoadListener listener) throws Exception {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		final long length = Math.max(1, file.length());
		final Exception[] failure = new Exception[1];
		Object root;
		InputStream in = new FilterInputStream(new BufferedInputStream(new FileInputStream(file))) {
			long count;
			int percent = -1;

			public int read() throws IOException {
				int b = super.read();
				if (b >= 0) {
					advance(1);
				}
				return b;
			}

			public int read(byte[] buf, int off, int len) throws IOException {
				int n = super.read(buf, off, len);
				if (n > 0) {
					advance(n);
				}
				return n;
			}

			private void advance(int n) {
				count += n;
				int p = (int) Math.min(100, count * 100 / length);
				if (p != percent && listener != null) {
					percent = p;
					listener.progressed(p);
				}
			}
		};
		XMLDecoder decoder = new XMLDecoder(in, null, new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				if (failure[0] == null) {
					failure[0] = e;
				}
			}
		});
		try {
			root = decoder.readObject();
		} catch (RuntimeException e) {
			throw failure[0] != null ? failure[0] : new IOException("The file holds no question bank");
		} finally {
			decoder.close();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		if (!(root instanceof Map) || !(((Map) root).get("metadata") instanceof BankMetaData)) {
			throw new IOException("The file holds no question bank");
		}
		build((Map) root);
	}

	/** Fills the holders and indexes from the decoded root map. */
	private void build(Map root) throws IOException {
		HashMap<String, Question> qmap = new HashMap<String, Question>();
		for (Question q : this.<Question>list(root, "questions")) {
			qmap.put(q.getQid(), q);
		}
		HashMap<String, Section> smap = new HashMap<String, Section>();
		HashMap<String, ArrayList<Section>> byQid = new HashMap<String, ArrayList<Section>>();
		for (Section s : this.<Section>list(root, "sections")) {
			smap.put(s.getName(), s);
			if (s.getQids() != null) {
				for (String qid : s.getQids()) {
					ArrayList<Section> l = byQid.get(qid);
					if (l == null) {
						l = new ArrayList<Section>();
						byQid.put(qid, l);
					}
					l.add(s);
				}
			}
		}
		HashMap<Integer, Toughness> tmap = new HashMap<Integer, Toughness>();
		for (Toughness t : this.<Toughness>list(root, "toughness")) {
			tmap.put(Integer.valueOf(t.getId()), t);
		}
		HashMap<Integer, ImageInfo> imap = new HashMap<Integer, ImageInfo>();
		for (ImageInfo img : this.<ImageInfo>list(root, "images")) {
			imap.put(Integer.valueOf(img.getId()), img);
			if (img.getData() != null) {
				localImageCache.getCache().put(new URL(IMAGE_URL_PREFIX + img.getId()),
						Toolkit.getDefaultToolkit().createImage(img.getData()));
			}
		}
		sectionsByQid = byQid;
		lastDayTest = new ArrayList<String>(this.<String>list(root, "lastdaytest"));
		testEnvironments = new ArrayList<TestEnvironment>(this.<TestEnvironment>list(root, "testenvironments"));
		metaData.setValue(root.get("metadata"), ListKind.BANKMETADATA);
		questions.setValue(qmap, ListKind.QUESTIONS);
		toughnessLevels.setValue(tmap, null);
		sections.setValue(smap, null);
		imgs.setValue(imap, null);
	}

	/** The list under key (empty when absent); a value of another kind is an error. */
	private <T> List<T> list(Map root, String key) throws IOException {
		Object o = root.get(key);
		if (o == null) {
			return new ArrayList<T>();
		}
		if (!(o instanceof List)) {
			throw new IOException("Bad entry \"" + key + "\" in the question bank");
		}
		return (List<T>) o;
	}

	/** Holder of the BankMetaData. */
	public ItemCache getBankMetaData() {
		return metaData;
	}

	/** Holder of the HashMap qid -> Question. */
	public ItemCache getQuestions() {
		return questions;
	}

	/** Holder of the HashMap Integer id -> Toughness. */
	public ItemCache getToughnessLevels() {
		return toughnessLevels;
	}

	/** Holder of the HashMap section name -> Section. */
	public ItemCache getSections() {
		return sections;
	}

	/** Holder of the HashMap Integer id -> ImageInfo. */
	public ItemCache getImgs() {
		return imgs;
	}

	/** The image with that id, null when there is none. */
	public ImageInfo getImageInfo(int id) {
		HashMap map = (HashMap) imgs.getValue();
		return map == null ? null : (ImageInfo) map.get(Integer.valueOf(id));
	}

	/** The bank images under the URL IMAGE_URL_PREFIX + id, for HTML documents. */
	public ImageCache getLocalImageCache() {
		return localImageCache;
	}

	/** The sections holding the question, in bank order; empty when none. */
	public ArrayList<Section> getSectionsForQuestion(Question q) {
		ArrayList<Section> l = q == null ? null : sectionsByQid.get(q.getQid());
		return l == null ? new ArrayList<Section>() : new ArrayList<Section>(l);
	}

	/** A new set of the questions in any of the named sections; callers may change it. */
	public HashSet<Question> getQuestionsForSections(Object[] names) {
		HashSet<Question> result = new HashSet<Question>();
		HashMap smap = (HashMap) sections.getValue();
		HashMap qmap = (HashMap) questions.getValue();
		if (names == null || smap == null || qmap == null) {
			return result;
		}
		for (Object name : names) {
			Section s = (Section) smap.get(name);
			if (s == null || s.getQids() == null) {
				continue;
			}
			for (String qid : s.getQids()) {
				Question q = (Question) qmap.get(qid);
				if (q != null) {
					result.add(q);
				}
			}
		}
		return result;
	}

	/** Qids (with or without the qid prefix) of the questions kept for the last day's test. */
	public ArrayList<String> getLastDayTestQuestions() {
		return lastDayTest;
	}

	public ArrayList<TestEnvironment> getTestEnvironments() {
		return testEnvironments;
	}

	public String getSectionLabel() {
		BankMetaData m = (BankMetaData) metaData.getValue();
		return m == null || m.getSectionLabel() == null ? "Exam Objective" : m.getSectionLabel();
	}

	public String getToughnessLabel() {
		BankMetaData m = (BankMetaData) metaData.getValue();
		return m == null || m.getToughnessLabel() == null ? "Difficulty Level" : m.getToughnessLabel();
	}

	/** Prepares HTML text of the bank for display; bank text needs no change, so it is returned as is. */
	public String handleExpansion(String html) {
		return html;
	}
}
