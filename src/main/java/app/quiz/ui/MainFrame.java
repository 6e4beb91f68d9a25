package app.quiz.ui;

import app.common.PropertyItem;
import app.quiz.model.BankMetaData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.ExceptionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The editor window. The File menu works on one bank file: the XMLEncoder form of a HashMap whose
 * key "metadata" holds the BankMetaData (other keys are kept as read). The bank's details are
 * shown as one PropertyItem row per BankMetaData bean property and edited in the table; Save
 * writes the whole map back with XMLEncoder.
 */
public class MainFrame extends JFrame implements ActionListener {
	private static final String TITLE = "Question Bank Editor";

	/** The open bank, null when none is open. */
	private HashMap bank;
	/** Its file; null for a new bank not saved yet. */
	private File file;
	private boolean modified;

	private final ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
	private final ArrayList<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
	private final DetailsModel model = new DetailsModel();
	private final JTable table;
	private final JMenuItem saveItem, saveAsItem, closeItem;

	public MainFrame() {
		super(TITLE);
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(BankMetaData.class, Object.class)
					.getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || pd.getWriteMethod() == null)
					continue;
				PropertyItem item = new PropertyItem(pd.getName(), "Bank", pd.getDisplayName(),
						pd.getShortDescription());
				item.setType(pd.getPropertyType());
				items.add(item);
				descriptors.add(pd);
			}
		} catch (Exception e) {
			throw new IllegalStateException("BankMetaData is not a bean", e);
		}

		JMenu fileMenu = new JMenu("File");
		addItem(fileMenu, "New", MenuActions.NEW);
		addItem(fileMenu, "Open...", MenuActions.OPEN);
		saveItem = addItem(fileMenu, "Save", MenuActions.SAVE);
		saveAsItem = addItem(fileMenu, "Save As...", MenuActions.SAVE_AS);
		closeItem = addItem(fileMenu, "Close", MenuActions.CLOSE);
		fileMenu.addSeparator();
		addItem(fileMenu, "Exit", MenuActions.EXIT);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		table = new JTable(model) {
			public TableCellEditor getCellEditor(int row, int column) {
				Class type = items.get(row).getType();
				if (type == boolean.class || type == Boolean.class)
					return getDefaultEditor(Boolean.class);
				if (type == String.class)
					return textEditor;
				return super.getCellEditor(row, column);
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				Class type = items.get(row).getType();
				if (column == 1 && (type == boolean.class || type == Boolean.class))
					return getDefaultRenderer(Boolean.class);
				return super.getCellRenderer(row, column);
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(table));

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionPerformed(new ActionEvent(MainFrame.this, ActionEvent.ACTION_PERFORMED, MenuActions.EXIT));
			}
		});
		showBank();
		setSize(700, 500);
		setLocationByPlatform(true);
		setVisible(true);
	}

	private JMenuItem addItem(JMenu menu, String label, String command) {
		JMenuItem item = new JMenuItem(label);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		try {
			if (MenuActions.NEW.equals(cmd)) {
				if (confirmDiscard()) {
					HashMap map = new HashMap();
					map.put("metadata", new BankMetaData());
					setBank(map, null);
				}
			} else if (MenuActions.OPEN.equals(cmd)) {
				if (confirmDiscard()) {
					JFileChooser chooser = chooser();
					if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
						File f = chooser.getSelectedFile();
						setBank(read(f), f);
					}
				}
			} else if (MenuActions.SAVE.equals(cmd)) {
				if (bank != null) {
					if (file == null)
						saveAs();
					else
						write(file);
				}
			} else if (MenuActions.SAVE_AS.equals(cmd)) {
				if (bank != null)
					saveAs();
			} else if (MenuActions.CLOSE.equals(cmd)) {
				if (confirmDiscard())
					setBank(null, null);
			} else if (MenuActions.EXIT.equals(cmd)) {
				if (confirmDiscard()) {
					dispose();
					System.exit(0);
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to complete the action : " + x.getMessage(), TITLE,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private JFileChooser chooser() {
		JFileChooser chooser = new JFileChooser(file == null ? null : file.getParentFile());
		chooser.setFileFilter(new FileNameExtensionFilter("Question bank files (*.ets)", "ets"));
		return chooser;
	}

	private void saveAs() throws Exception {
		JFileChooser chooser = chooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		if (f.getName().indexOf('.') == -1)
			f = new File(f.getPath() + ".ets");
		if (f.exists() && JOptionPane.showConfirmDialog(this, f + " exists. Replace it?", TITLE,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		write(f);
	}

	/** True when nothing unsaved would be lost or the user agrees to lose it. */
	private boolean confirmDiscard() {
		return !modified || JOptionPane.showConfirmDialog(this, "The bank has unsaved changes. Discard them?", TITLE,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** Reads a bank file; anything but a map with a BankMetaData under "metadata" is refused. */
	private static HashMap read(File f) throws Exception {
		final Exception[] failure = new Exception[1];
		Object root;
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null,
				new ExceptionListener() {
					public void exceptionThrown(Exception e) {
						if (failure[0] == null)
							failure[0] = e;
					}
				});
		try {
			root = decoder.readObject();
		} catch (RuntimeException e) {
			throw new Exception(f + " holds no question bank");
		} finally {
			decoder.close();
		}
		if (failure[0] != null)
			throw failure[0];
		if (!(root instanceof HashMap) || !(((HashMap) root).get("metadata") instanceof BankMetaData))
			throw new Exception(f + " holds no question bank");
		return (HashMap) root;
	}

	/** Copies the table rows into the BankMetaData and writes the bank to f. */
	private void write(File f) throws Exception {
		BankMetaData meta = (BankMetaData) bank.get("metadata");
		HashMap values = new HashMap();
		for (int i = 0; i < items.size(); i++) {
			items.get(i).writeToObject(values);
			descriptors.get(i).getWriteMethod().invoke(meta, values.get(items.get(i).getName()));
		}
		final Exception[] failure = new Exception[1];
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
		encoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				if (failure[0] == null)
					failure[0] = e;
			}
		});
		try {
			encoder.writeObject(bank);
		} finally {
			encoder.close();
		}
		if (failure[0] != null)
			throw failure[0];
		file = f;
		modified = false;
		showBank();
	}

	private void setBank(HashMap map, File f) throws Exception {
		bank = map;
		file = f;
		modified = false;
		if (bank != null) {
			BankMetaData meta = (BankMetaData) bank.get("metadata");
			HashMap values = new HashMap();
			for (int i = 0; i < items.size(); i++) {
				values.put(items.get(i).getName(), descriptors.get(i).getReadMethod().invoke(meta));
				items.get(i).readFromObject(values);
			}
		}
		showBank();
	}

	private void showBank() {
		setTitle(bank == null ? TITLE : TITLE + " - " + (file == null ? "(new bank)" : file.getName())
				+ (modified ? " *" : ""));
		saveItem.setEnabled(bank != null);
		saveAsItem.setEnabled(bank != null);
		closeItem.setEnabled(bank != null);
		model.fireTableDataChanged();
	}

	/** Converts text typed for a number property to that number; null if it is not one. */
	private static Object toNumber(Class type, Object value) {
		try {
			String text = String.valueOf(value).trim();
			if (type == int.class || type == Integer.class)
				return Integer.valueOf(text);
			if (type == long.class || type == Long.class)
				return Long.valueOf(text);
			if (type == double.class || type == Double.class)
				return Double.valueOf(text);
		} catch (NumberFormatException e) {
			// not a number: refused below
		}
		return null;
	}

	/** Rows: the BankMetaData properties; columns: name and value. Empty while no bank is open. */
	private class DetailsModel extends AbstractTableModel {
		public int getRowCount() {
			return bank == null ? 0 : items.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column) {
			PropertyItem item = items.get(row);
			return column == 0 ? item.getDisplayName() : item.getValue();
		}

		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		public void setValueAt(Object value, int row, int column) {
			PropertyItem item = items.get(row);
			Class type = item.getType();
			if (type != String.class && type != boolean.class && type != Boolean.class) {
				value = toNumber(type, value);
				if (value == null) {
					JOptionPane.showMessageDialog(MainFrame.this, item.getDisplayName() + " must be a number.", TITLE,
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			if (value == null ? item.getValue() == null : value.equals(item.getValue()))
				return;
			if ("".equals(value) && item.getValue() == null)
				return;
			item.setValue(value);
			modified = true;
			showBank();
		}
	}

	/**
	 * Text values may hold several lines (urls, study references), so they are edited in a text
	 * area dialog opened by a double click (or F2).
	 */
	private final TableCellEditor textEditor = new TextEditor();

	private class TextEditor extends AbstractCellEditor implements TableCellEditor {
		private String value;

		public boolean isCellEditable(EventObject e) {
			return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
		}

		public Object getCellEditorValue() {
			return value;
		}

		public Component getTableCellEditorComponent(JTable t, Object v, boolean selected, final int row,
				int column) {
			value = v == null ? null : v.toString();
			final JTextArea area = new JTextArea(value == null ? "" : value, 10, 50);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int answer = JOptionPane.showConfirmDialog(MainFrame.this, new JScrollPane(area),
							items.get(row).getDisplayName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
					if (answer == JOptionPane.OK_OPTION) {
						value = area.getText();
						stopCellEditing();
					} else {
						cancelCellEditing();
					}
				}
			});
			return new JLabel(value);
		}
	}
}
