package app.quiz.model;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The user's data for one bank, kept as XMLEncoder files in the user folder: one file per test
 * attempt (attempt_NAME.xml) and progressreport.xml, marked.xml, missed.xml, leitner.xml and
 * notes.xml. Construction reads them back; save(Object) writes the file of that object.
 */
public class QuizController {
	private static final String ATTEMPT_PREFIX = "attempt_";
	private static final String PROGRESS_FILE = "progressreport.xml";
	private static final String MARKED_FILE = "marked.xml";
	private static final String MISSED_FILE = "missed.xml";
	private static final String LEITNER_FILE = "leitner.xml";
	private static final String NOTES_FILE = "notes.xml";

	private final File folder;
	private ProgressReport progressReport;
	private MarkedQuestions markedQuestions;
	private MissedQuestions missedQuestions;
	private LeitnerData leitnerData;
	private ArrayList<UserNote> notes;
	private final ArrayList<SessionState> attempts = new ArrayList<SessionState>();
	private final IdentityHashMap<SessionState, File> attemptFiles = new IdentityHashMap<SessionState, File>();

	/**
	 * Reads the user data from the folder (created when missing). A file that is missing starts
	 * empty; one that cannot be read is reported on the console and starts empty too.
	 */
	public QuizController(File userFolder) {
		this.folder = userFolder;
		folder.mkdirs();
		progressReport = read(PROGRESS_FILE, ProgressReport.class, new ProgressReport());
		markedQuestions = read(MARKED_FILE, MarkedQuestions.class, new MarkedQuestions());
		missedQuestions = read(MISSED_FILE, MissedQuestions.class, new MissedQuestions());
		leitnerData = read(LEITNER_FILE, LeitnerData.class, new LeitnerData());
		notes = read(NOTES_FILE, ArrayList.class, new ArrayList<UserNote>());
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(ATTEMPT_PREFIX) && f.getName().endsWith(".xml")) {
					SessionState s = read(f.getName(), SessionState.class, null);
					if (s != null) {
						attempts.add(s);
						attemptFiles.put(s, f);
					}
				}
			}
		}
		Collections.sort(attempts, new Comparator<SessionState>() {
			public int compare(SessionState a, SessionState b) {
				long ta = a.getCreated() == null ? 0 : a.getCreated().getTime();
				long tb = b.getCreated() == null ? 0 : b.getCreated().getTime();
				return ta != tb ? (ta < tb ? -1 : 1) : attemptFiles.get(a).getName().compareTo(attemptFiles.get(b).getName());
			}
		});
	}

	private <T> T read(String fileName, Class<T> type, T empty) {
		File f = new File(folder, fileName);
		if (!f.isFile()) {
			return empty;
		}
		final Exception[] failure = new Exception[1];
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null,
				new ExceptionListener() {
					public void exceptionThrown(Exception e) {
						if (failure[0] == null) {
							failure[0] = e;
						}
					}
				})) {
			Object o = decoder.readObject();
			if (failure[0] == null && type.isInstance(o)) {
				return type.cast(o);
			}
		} catch (Exception e) {
			if (failure[0] == null) {
				failure[0] = e;
			}
		}
		System.err.println("Unable to read " + f + (failure[0] == null ? "" : " : " + failure[0]));
		return empty;
	}

	/**
	 * Writes the file of a SessionState, ProgressReport, MarkedQuestions, MissedQuestions,
	 * LeitnerData, or of the notes (given a UserNote). A new attempt is added to getAttempts().
	 *
	 * @throws IOException when the file cannot be written
	 */
	public synchronized void save(Object o) throws IOException {
		if (o instanceof SessionState) {
			SessionState s = (SessionState) o;
			File f = attemptFiles.get(s);
			if (f == null) {
				f = newAttemptFile(s.getName());
				write(f, s);
				attemptFiles.put(s, f);
				attempts.add(s);
			} else {
				write(f, s);
			}
		} else if (o instanceof ProgressReport) {
			write(new File(folder, PROGRESS_FILE), o);
		} else if (o instanceof MarkedQuestions) {
			write(new File(folder, MARKED_FILE), o);
		} else if (o instanceof MissedQuestions) {
			write(new File(folder, MISSED_FILE), o);
		} else if (o instanceof LeitnerData) {
			write(new File(folder, LEITNER_FILE), o);
		} else if (o instanceof UserNote || o instanceof UserNote[]) {
			write(new File(folder, NOTES_FILE), notes);
		} else {
			throw new IllegalArgumentException("Cannot save " + o);
		}
	}

	/** A file name from the attempt name that no other attempt uses. */
	private File newAttemptFile(String name) {
		String base = ATTEMPT_PREFIX + (name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
		File f = new File(folder, base + ".xml");
		for (int i = 2; f.exists(); i++) {
			f = new File(folder, base + "_" + i + ".xml");
		}
		return f;
	}

	/** Writes to a temporary file first, so a failed write leaves the old file intact. */
	private void write(File f, Object o) throws IOException {
		final Exception[] failure = new Exception[1];
		File tmp = new File(folder, f.getName() + ".tmp");
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(tmp)));
		encoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				if (failure[0] == null) {
					failure[0] = e;
				}
			}
		});
		try {
			encoder.writeObject(o);
		} finally {
			encoder.close();
		}
		if (failure[0] != null) {
			tmp.delete();
			throw new IOException("Unable to write " + f + " : " + failure[0], failure[0]);
		}
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The saved attempts, oldest first. */
	public List<SessionState> getAttempts() {
		return Collections.unmodifiableList(attempts);
	}

	public ProgressReport getProgressReport() {
		return progressReport;
	}

	public MarkedQuestions getMarkedQuestions() {
		return markedQuestions;
	}

	public MissedQuestions getMissedQuestions() {
		return missedQuestions;
	}

	public LeitnerData getLeitnerData() {
		return leitnerData;
	}

	/** All notes, in the order they were first added. */
	public synchronized UserNote[] getNotes() {
		return notes.toArray(new UserNote[notes.size()]);
	}

	/** The note on the question, null when there is none. */
	public synchronized UserNote getNote(String qid) {
		for (UserNote n : notes) {
			if (n.getQid() != null && n.getQid().equals(qid)) {
				return n;
			}
		}
		return null;
	}

	/** Adds the note, or replaces the note on the same question; save(note) then writes them all. */
	public synchronized void putNote(UserNote note) {
		for (int i = 0; i < notes.size(); i++) {
			if (notes.get(i).getQid() != null && notes.get(i).getQid().equals(note.getQid())) {
				notes.set(i, note);
				return;
			}
		}
		notes.add(note);
	}
}
