/*
 * Builds and runs the main viewer window. The constructor restores flags, window bounds and an
 * install id from settings.prefs, shows the frame, and starts two loader threads. A shared
 * countdown lets a bank file given on the command line open only after both threads finish. It
 * then lays a help pane over the frame, filled on the event thread with an HTML page fetched in
 * the background, or with a bundled page if the fetch fails. Links in that page open an external
 * URL or call openOrDownload, which opens a file under the user's home or first downloads it while
 * a modal dialog shows progress messages from messageListener.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.common.PreferencesStore;
import app.dnd.view.AppFrame;
import app.dnd.view.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class AppState extends AppFrame {
	// startup tasks still running: the two loader threads and the constructor itself
	private static volatile int pendingTasks = 3;
	public static volatile String sharedText = null;
	public static volatile String statusText = "";
	/**
	 * Loaded from the r_show_ans_by_default and r_allow_strikeouts preferences in the constructor;
	 * being public static, they can be read without a reference to the frame.
	 */
	public static volatile boolean showAnswersByDefault = false;
	public static volatile boolean allowStrikeouts = false;	
	public static volatile boolean extraOptionEnabled = false;
	public static volatile boolean hideSection = false;
	/**
	 * One editor kit, shared by the help pane on both the fetched-page path and the fallback path.
	 */
	final HTMLEditorKit htmlKit = new HTMLEditorKit();
	
	
	static {
		// Assigns the version fields inherited from AppFrame when the class loads, before any
		// window exists.
		versionMajor = 4;
		versionMinor = 14;
		buildDate = "20210417";
	}

	/**
	 * Synchronized because the two loader threads and the constructor all decrement the count, and
	 * volatile alone does not make -- atomic, so a decrement could be lost.
	 */
	private static synchronized void decrementPending() {
		pendingTasks--;
	}

	/**
	 * Read under the same lock; the constructor polls this value until it reaches zero before it
	 * opens a bank file.
	 */
	private static synchronized int pendingCount() {
		return pendingTasks;
	}
	public AppState() {
		this(null, null);
	}
	/**
	 * bankPath names an optional file to open once startup finishes; createFolder names an
	 * optional directory that is created and passed to codec.open.
	 */
	public AppState(String bankPath, String createFolder) {
		serverUrl = "http://support.vendor.example/ETSServer/ETSServlet";
		productCode = "etsviewer";
		downloadUrl = "http://vendor.example/etsviewer/etsviewer.jar";
		productName = "ETS Viewer";
		showAnswersByDefault = settings.prefs.getBoolean("r_show_ans_by_default", false);
		allowStrikeouts = settings.prefs.getBoolean("r_allow_strikeouts",false);
		// Set before the menu bar and LicenseCodec are built; the codec is built before
		// menuBar.setCodec so the menu bar receives it.
		mainFrame = this;
		menuBar = new ViewerMenuBar();
		
		codec = new LicenseCodec(this);
		menuBar.setCodec(codec);
		
		setTitle("Acme Test Studio");
		this.setJMenuBar(menuBar);		
		setIconImage(ComponentFactory.loadIconChecked("AboutETS.png", 1).getImage());
				
		// The size defaults to 670x550 on the first start; the window-closing listener below
		// writes r_w and r_h back.
		int width = settings.prefs.getInt("r_w", 670);
		int height = settings.prefs.getInt("r_h", 550);
		this.setSize(width, height);

		int locX = settings.prefs.getInt("r_x", -1);
		int locY = settings.prefs.getInt("r_y", -1);
				
		// -1 marks a position that was never saved, but any negative coordinate also falls back to
		// platform placement, e.g. a saved x of -1200 from a monitor left of the primary one.
		if (locX >= 0 && locY >= 0) {
			setLocation(ComponentFactory.clampToScreens(locX, locY, this));
		} else {
			setLocationByPlatform(true);
		}
		
		installId = settings.prefs.get("ETSVIID", "none");
		if("none".equals(installId)) {
			// A new id is 17 characters: "V", 15 timestamp digits from yyMMddHHmmssSSS, and one
			// digit from 0 to 9 from (int)(Math.random()*10); it is stored so later starts reuse
			// it.
			installId = "V";
			installId += new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
			installId += (int)(Math.random() * 10);
			settings.prefs.put("ETSVIID", installId);
		}

				
		// JFrame passes windowClosing to its listeners before it applies EXIT_ON_CLOSE, so the
		// bounds below are written before the JVM exits.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// the size and position of a normal (not maximized) window are kept for the next start
				if ((getExtendedState() & Frame.MAXIMIZED_BOTH) == 0) {
					settings.prefs.putInt("r_w", getWidth());
					settings.prefs.putInt("r_h", getHeight());
					settings.prefs.putInt("r_x", getX());
					settings.prefs.putInt("r_y", getY());
				}
			}
		});
		// The frame is shown before the loader threads start and before any bank is opened, so the
		// rest of the constructor runs with the window on screen.
		setVisible(true);
		new Thread() {
			public void run() {
				// recentfiles holds a ';'-separated list; blank pieces are skipped, including the
				// single empty string an unset preference yields, e.g. "a.ets;;b.ets" adds only
				// a.ets and b.ets.
				for(String f : settings.prefs.get("recentfiles", "").split(";")) {
					if(f.trim().length() > 0) {
						menuBar.addRecentFile(f,false);
					}
				}
				decrementPending();
			}
		}.start();
		
		new Thread() {
			public void run() {
				try {
					// reading a preference checks that the Preferences API is usable
					if(!settings.prefs.getBoolean("fods",false)) {
					}
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(AppState.this, 
							"<html>ETS Viewer is not able to use Java Preferences API because of an exception:" + ex.getMessage() + "<br>"
							+ "You need to run ETS Viewer as administrator to fix this issue.<br>"
							+ "If you are on Windows, open Command Prompt as admin and run it like this: <br><b>c:\\downloads\\>java -jar .\\etsviewer.jar</b><br>"
							+ "If you are on Mac, please run it with sudo like this:<br><b>sudo java -jar ./etsviewer.jar</b></html>", "ETS Alert",
				            JOptionPane.INFORMATION_MESSAGE);
				}
				// The error dialog is modal and blocks this thread, so the count drops only after
				// the user dismisses it, and a command-line bank waits until then.
				decrementPending();
			}
		}.start();
		// This is the constructor's share of the starting count of 3; after it, only the two
		// threads can keep the count above zero.
		decrementPending();
		
		if(bankPath != null) {
			File f = new File(bankPath);
			// Only an existing regular file is opened; a missing path or a directory is skipped
			// without any message.
			if(f.exists() && !f.isDirectory()) {
				// This polls once a second and blocks whichever thread runs the constructor, which
				// is the main thread when the frame is started from main.
				while(pendingCount() > 0) {
					try {
						Thread.sleep(1000);
					} catch(Throwable t) {
						//that's ok
					}
				}
				try {
					// Stays null when createFolder is absent or creating it throws. The result of
					// mkdir is not checked, so an existing folder still yields its canonical path.
					String folderInUserDirCanonicalPath = null;
					if(createFolder != null) {
						try {
							File folderInUserDir = new File(createFolder);
							folderInUserDir.mkdir();
							folderInUserDirCanonicalPath = folderInUserDir.getCanonicalPath();
						} catch(Exception ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(null, "Unable to create directory " + createFolder + " in User folder " + f.getAbsolutePath());
						}
					}
					codec.open(bankPath, folderInUserDirCanonicalPath);
				} catch (Throwable t) {
					System.out.println("Unable to open ETS file : " + bankPath + " " + t.getMessage());
					t.printStackTrace();
				}
			}
		}
		
		final JComponent helpComponent = createHelpPane();
		layeredPane.add(helpComponent,JLayeredPane.DEFAULT_LAYER);
		// a bank opened from the command line may already be shown
		if (codec.isOpen()) helpComponent.setVisible(false);
		
		// Each listener here and below resizes the help pane to the layered pane's current size:
		// on iconify and deiconify, on maximize or iconify state changes, and on any frame resize.
		addWindowListener(new WindowAdapter() {
			  @Override
			  public void windowIconified(WindowEvent e) {
				helpComponent.setSize(layeredPane.getSize());
			  }

			  @Override
			  public void windowDeiconified(WindowEvent e) {
				  helpComponent.setSize(layeredPane.getSize());
			  }

			  @Override
			  public void windowStateChanged(WindowEvent e) {
				if((e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
					helpComponent.setSize(layeredPane.getSize());
				} else if((e.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
					helpComponent.setSize(layeredPane.getSize());
				}
			  }
			});		

		addWindowStateListener(new WindowAdapter() {
			  @Override
			  public void windowStateChanged(WindowEvent e) {
				   if((e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
						helpComponent.setSize(layeredPane.getSize());
					} else if((e.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
						helpComponent.setSize(layeredPane.getSize());
					}
					// Runs on every state change, including when neither branch matches, e.g. when
					// a window is restored from maximized to normal.
					layeredPane.revalidate();
			  }
			});
		
		addComponentListener(new ComponentAdapter() {
		      public void componentResized(ComponentEvent e) {
		    	  helpComponent.setSize(layeredPane.getSize());
		      }
		    });
		
		
	}

	/**
	 * Returns the scroll pane at once with placeholder text; the real content is set later on the
	 * event thread.
	 */
	public JComponent createHelpPane() {
		final JEditorPane help = new JEditorPane();
		final JScrollPane pane = new JScrollPane(help) {
			// the pane is sized to the whole layered pane; it keeps clear of the menu bar above it
			public void setBounds(int x, int y, int width, int height) {
				// e.g. with a 24-pixel menu bar and bounds (0,0,800,600), the pane gets
				// (0,24,800,576); the y passed in is ignored.
				int top = getJMenuBar() == null ? 0 : getJMenuBar().getPreferredSize().height;
				super.setBounds(x, top, width, height - top);
			}
		};
		try {
			
			help.setText("Loading question bank details. Please wait...");
			// A relative resource name resolves against the package of the settings object's
			// class.
			final URL fallbackUrl = settings.getClass().getResource("qbanks.html");
			// The page is fetched off the event thread and shown on it, so a slow network does not
			// freeze the window.
			new Thread() {
				public void run() {
					String page = null;
					Exception failure = null;
					try {
						page = AppConfig.fetchText("http://vendor.example/qbanks.html");
					} catch(Exception ex) {
						failure = ex;
					}
					// Final copies are needed because the anonymous Runnable can capture only
					// effectively final locals, and page and failure are reassigned inside the
					// try.
					final String html = page;
					final Exception fetchFailure = failure;
					SwingUtilities.invokeLater(new Runnable () {
						public void run() {
							try {
								// Rethrowing the stored failure sends a fetch error into the same
								// catch as a display error, so both end at the bundled page.
								if (fetchFailure != null) throw fetchFailure;
								help.setEditable(false);
								help.setEditorKit(htmlKit);
								installLinkHandler(help);
								help.setText(html);
							} catch(Exception ex) {
								JOptionPane.showMessageDialog(AppState.this, "Unable to fetch Question Bank details from http://vendor.example due to:\r\n"
										+ ex.getClass().getName() + " : " + ex.getMessage() + ".\r\nPlease set proxy using Tools->Proxy Settings or check your internet connection.");
								ex.printStackTrace();
								try {
									help.setEditable(false);
									help.setEditorKit(htmlKit);
									installLinkHandler(help);
									// If the bundled page also fails to load, the error is only
									// printed.
									help.setPage(fallbackUrl);
								} catch(Exception ex2) {
									ex2.printStackTrace();
								}
							}
						}
					});
				}
			}.start();
			// setSize goes through setBounds, so the menu-bar offset above applies here and in
			// every later resize.
			pane.setSize(layeredPane.getSize());
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		} catch (Exception ex) {
			System.out.println("Recovering from exception while creating Help. May fail later. Contact support with the exception.");
			ex.printStackTrace();
		}
		return pane;
		
	}
	
	public static void main(String[] args) throws Exception {
		// The system look and feel is set before any component is created, so the whole frame uses
		// it; command-line args are not passed on, so no bank is opened at start.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		new AppState();
	}
	
	volatile JEditorPane messagePane;
	/**
	 * Modal and owned by this frame; the message pane inside it is created on the first download.
	 */
	volatile JDialog messageDialog = new JDialog(this, "ETS Messages", true);
	volatile StringBuilder messageLog = new StringBuilder();
	static String lastText = "";
	

	  /**
	   * Passed to AppConfig.download. Each action command is appended to messageLog, and the pane
	   * is reset to the whole log wrapped in html tags, so messages pile up until openOrDownload
	   * clears them.
	   */
	  ActionListener messageListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(e.getActionCommand());
				messageLog.append(e.getActionCommand());
				messagePane.setText("<html>"+messageLog + "</html>");
			}
		};
	

			
	
	/**
	 * Opens the given file from the user's home folder.
	 * If the file is missing, it is downloaded first and opened once the download succeeds.
	 * @param fileName file name relative to the user's home folder
	 */
	public void openOrDownload(final String fileName) {
		try {
		
			// Canonical paths resolve ".." and symbolic links before the containment check; e.g.
			// "../x.ets" resolves to home's parent folder and is refused.
			final File home = new File(System.getProperty("user.home")).getCanonicalFile();
			final File target = new File(home, fileName).getCanonicalFile();
			// Path.startsWith compares whole name elements, so /home/user2 does not count as
			// inside /home/user; a name that resolves to home itself is refused as well.
			if(!target.toPath().startsWith(home.toPath()) || target.equals(home)) {
				System.out.println("Will not open file outside of the user's home folder: " + fileName);
				return;
			}
			if(!target.exists()) {
				// The target lies strictly below home here, so its parent is never null; an
				// unwritable parent only triggers a warning, and the download is still tried.
				File d = target.getParentFile();
				if(!Files.isWritable(d.toPath())) {
					JOptionPane.showMessageDialog(AppState.this, "<html>" + d + " is not writable. Download and save operation may fail.\r\n"
							+ "<br>If it fails, download the ets file manually from http://vendor.example/downloads/"+fileName+" \r\n"
									+ "<br> and then open it using ETS Viewer's File->Open menu.</html>", "ETS Alert",
				            JOptionPane.INFORMATION_MESSAGE);
				}
			}
			// An existing file is opened directly on the calling thread, with no download.
			if(target.exists()) {
				System.out.println("Will not download because file already exists: "+ target);
				codec.open(target.getPath(), null);
			} else {
				System.out.println("File does not exist: " + target.getCanonicalPath());
				// The dialog content is built once; later calls reuse the same pane and dialog.
				if(messagePane==null) {
					messagePane = ComponentFactory.newEditorPane();
					messagePane.setEditable(false);
					messagePane.setPreferredSize(new Dimension(500,200));
					messagePane.setContentType("text/html");
					messagePane.setText("");
					
					JScrollPane sp = new JScrollPane(messagePane);
					messageDialog.add(sp,BorderLayout.CENTER);
					messageDialog.pack();
					messageDialog.setLocationRelativeTo(AppState.this);
				}
					// The download runs on its own thread, started before the modal dialog is
					// shown, because setVisible(true) on that dialog blocks this thread.
					new Thread() {
						public void run() {
							boolean success = false;
							try {
								messageDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
								Thread.currentThread().sleep(100);
								// success stays false if download returns false or throws.
								success = AppConfig.download("http://vendor.example/downloads/"+fileName, target.getCanonicalPath(), messageListener);
							} catch(Exception e ) {
								e.printStackTrace();
							} finally {
								// On success the hidden dialog releases the blocked setVisible
								// call before the file opens; on failure the dialog stays open
								// with the error shown over it.
								if(success) {
									messageDialog.setVisible(false);
									try {
										codec.open(target.getCanonicalPath(), null);
									} catch (Throwable t) {
										System.out.println("Unable to open ETS file : " +target + " "+ t.getMessage());
										t.printStackTrace();
										JOptionPane.showMessageDialog(messageDialog, "Unable to open ets file. Please check console for error messages.", "ETS Alert", JOptionPane.ERROR_MESSAGE);
									}
								} else {
									JOptionPane.showMessageDialog(messageDialog, "Unable to download. Please download the ets file manually from http://vendor.example", "ETS Alert", JOptionPane.ERROR_MESSAGE);								
								}
								messageDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
							}
						}
					}.start();
					// Messages from any earlier download are cleared before the dialog appears.
					messagePane.setText("");
					messageLog.delete(0, messageLog.length());
					// Blocks until the download thread hides the dialog or the user closes it.
					messageDialog.setVisible(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * All existing hyperlink listeners are removed first, so calling this on both the fetched path
	 * and the fallback path still leaves exactly one handler.
	 */
	private void installLinkHandler(JEditorPane help) {
		help.setEditorKit(htmlKit);
		
		HyperlinkListener[] listeners = help.getHyperlinkListeners();
        if (listeners != null) {
            for(HyperlinkListener l : listeners) {
                help.removeHyperlinkListener(l);
            }
        }
        help.addHyperlinkListener(new HyperlinkListener() {	
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					System.out.println(e.getDescription());
					// A description containing "://" is opened as a full URL; anything else, e.g.
					// "banks/x.ets", is treated as a file name relative to the user's home.
					if(e.getDescription().contains("://")) {
						AppConfig.openUrl(e.getDescription());
					} else {
						openOrDownload(e.getDescription());
					}
				} 
			}
		});
	}

}
