package app.quiz.ui;

import app.common.AppConfig;
import app.common.PreferencesStore;
import app.dnd.view.DialogHelper;
import app.quiz.model.QuestionBank;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Menu bar of the viewer. File: Open, Recent Files, Close, Exit. Tools: Options, License, Proxy
 * Settings, Clear Preferences.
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
		JMenu tools = new JMenu("Tools");
		tools.setMnemonic('T');
		tools.add(item("Options...", MenuActions.OPTIONS));
		tools.add(item("License...", MenuActions.LICENSE));
		tools.add(item("Proxy Settings...", MenuActions.PROXY));
		tools.addSeparator();
		tools.add(item("Clear Preferences...", MenuActions.CLEAR_PREFS));
		add(tools);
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
		} else if (MenuActions.OPTIONS.equals(cmd)) {
			showOptions();
		} else if (MenuActions.LICENSE.equals(cmd)) {
			showLicense();
		} else if (MenuActions.CLEAR_PREFS.equals(cmd)) {
			clearPreferences();
		} else if (MenuActions.PROXY.equals(cmd)) {
			showProxySettings();
		}
	}

	/** The proxy (host:port, pref proxyhostport) that AppConfig.init applies to the connections. */
	void showProxySettings() {
		Preferences p = AppConfig.getInstance().prefs;
		Object value = JOptionPane.showInputDialog(AppState.mainFrame,
				"Proxy as host:port (empty: the system proxy settings, from the next start)", "Proxy Settings",
				JOptionPane.PLAIN_MESSAGE, null, null, p.get(PreferencesStore.PROXY_HOST_PORT, ""));
		if (value == null) {
			return;
		}
		p.put(PreferencesStore.PROXY_HOST_PORT, value.toString().trim());
		AppConfig.init();
	}

	/**
	 * Strike-outs and answers shown by default take effect at once; the font size increment is read
	 * by MainR at the next start (0 = the platform default).
	 */
	void showOptions() {
		Preferences p = AppConfig.getInstance().prefs;
		JCheckBox strikeouts = new JCheckBox("Allow Strikeouts", AppState.allowStrikeouts);
		JCheckBox showAnswers = new JCheckBox("Show Answers by Default", AppState.showAnswersByDefault);
		JSpinner fontIncrement = new JSpinner(new SpinnerNumberModel(p.getInt(PreferencesStore.FONT_SIZE_INCR, 0), -5, 20, 1));
		JPanel font = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		font.add(new JLabel("Font size increment (0 = default, used at next start) "));
		font.add(fontIncrement);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(strikeouts);
		panel.add(showAnswers);
		panel.add(font);
		if (!DialogHelper.showDialog(AppState.mainFrame, panel, "Options", AppState.mainFrame)) {
			return;
		}
		try {
			fontIncrement.commitEdit();
		} catch (ParseException e) {
			// the last valid value stays
		}
		AppState.allowStrikeouts = strikeouts.isSelected();
		AppState.showAnswersByDefault = showAnswers.isSelected();
		p.putBoolean("r_allow_strikeouts", AppState.allowStrikeouts);
		p.putBoolean("r_show_ans_by_default", AppState.showAnswersByDefault);
		p.putInt(PreferencesStore.FONT_SIZE_INCR, ((Number) fontIncrement.getValue()).intValue());
	}

	/** The licence information of the open bank, from which its licence can be updated. */
	void showLicense() {
		QuestionBank bank = codec.bank;
		if (bank == null) {
			JOptionPane.showMessageDialog(AppState.mainFrame, "Please open a question bank first.", "ETS Alert",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		LicenseDialog dialog = new LicenseDialog(AppState.mainFrame, bank);
		dialog.pack();
		dialog.setLocationRelativeTo(AppState.mainFrame);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/** Removes every stored preference (licence keys too) and shows what was removed. */
	void clearPreferences() {
		if (JOptionPane.showConfirmDialog(AppState.mainFrame,
				"Clear all preferences: options, window position, recent files and licence keys?", "Clear Preferences",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			String cleared = AppConfig.getInstance().exportAndClear();
			AppState.allowStrikeouts = false;
			AppState.showAnswersByDefault = false;
			synchronized (recentFiles) {
				recentFiles.clear();
			}
			rebuildRecentMenu();
			DialogHelper.showTextDialog(AppState.mainFrame, "These preferences were cleared:\r\n" + cleared,
					"Cleared Preferences", AppState.mainFrame);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(AppState.mainFrame, "Unable to clear the preferences : " + e.getMessage(), "ETS Alert",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
