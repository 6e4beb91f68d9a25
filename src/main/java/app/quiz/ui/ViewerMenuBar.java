package app.quiz.ui;

import app.common.AppConfig;
import app.common.PreferencesStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Menu bar of the viewer. File: Open, Recent Files, Close, Exit.
 */
public class ViewerMenuBar extends JMenuBar implements ActionListener {
	static final int MAX_RECENT = 8;
	final JMenu recentMenu = new JMenu("Recent Files");
	final ArrayList<String> recentFiles = new ArrayList<String>();
	volatile LicenseCodec codec;

	public ViewerMenuBar() {
		JMenu file = new JMenu("File");
		file.setMnemonic('F');
		file.add(item("Open...", MenuActions.OPEN_BANK));
		file.add(recentMenu);
		file.add(item("Close", MenuActions.CLOSE_BANK));
		file.addSeparator();
		file.add(item("Exit", MenuActions.EXIT));
		add(file);
		recentMenu.setEnabled(false);
	}

	private JMenuItem item(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}

	public void setCodec(LicenseCodec codec) {
		this.codec = codec;
	}

	/**
	 * Adds a bank file to the recent files. With save the file moves to the top and the list is
	 * stored (pref recentfiles, ';'-separated); without, the stored list is being read back and the
	 * file goes to the end. May be called from any thread.
	 */
	public void addRecentFile(String file, boolean save) {
		String stored = null;
		synchronized (recentFiles) {
			if (save) {
				recentFiles.remove(file);
				recentFiles.add(0, file);
			} else if (!recentFiles.contains(file)) {
				recentFiles.add(file);
			}
			while (recentFiles.size() > MAX_RECENT) {
				recentFiles.remove(recentFiles.size() - 1);
			}
			if (save) {
				stored = String.join(";", recentFiles);
			}
		}
		if (stored != null) {
			AppConfig.getInstance().prefs.put(PreferencesStore.RECENT_FILES, stored);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				rebuildRecentMenu();
			}
		});
	}

	void rebuildRecentMenu() {
		recentMenu.removeAll();
		synchronized (recentFiles) {
			for (String f : recentFiles) {
				JMenuItem item = new JMenuItem(f);
				item.setActionCommand(f);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						codec.open(e.getActionCommand(), null);
					}
				});
				recentMenu.add(item);
			}
			recentMenu.setEnabled(!recentFiles.isEmpty());
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (MenuActions.OPEN_BANK.equals(cmd)) {
			String path = AppConfig.chooseFile(AppState.mainFrame, PreferencesStore.FileKey.ETSFILE);
			if (path != null) {
				codec.open(path, null);
			}
		} else if (MenuActions.CLOSE_BANK.equals(cmd)) {
			codec.close();
		} else if (MenuActions.EXIT.equals(cmd)) {
			// goes through the window's closing path, which stores its geometry and ends the program
			AppState.mainFrame.dispatchEvent(new WindowEvent(AppState.mainFrame, WindowEvent.WINDOW_CLOSING));
		}
	}
}
