package app.quiz.ui;

import app.common.PropertyItem;
import app.quiz.model.BankMetaData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The editor window. The File menu works on one bank file: the XMLEncoder form of a HashMap whose
 * key "metadata" holds the BankMetaData (other keys are kept as read). The bank's details are
 * shown as one PropertyItem row per BankMetaData bean property and edited in the table; Save
 * writes the whole map back with XMLEncoder.
 */
public class MainFrame extends JFrame implements ActionListener {
	private static final String TITLE = "Question Bank Editor";
	private static final List<String> LICENCE_ROWS = Arrays.asList("licensed", "bankpublickey");

	/** The open bank, null when none is open. */
	private HashMap bank;
	/** Its file; null for a new bank not saved yet. */
	private File file;

	private final ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
	private final ArrayList<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
	private final DetailsModel model = new DetailsModel();
	private final JTable table;

	public MainFrame() {
		super(TITLE);
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(BankMetaData.class, Object.class)
					.getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || pd.getWriteMethod() == null)
					continue;
				// the licence check stays in force: its two rows are shown, not edited
				PropertyItem item = new PropertyItem(pd.getName(), "Bank", pd.getDisplayName(),
						pd.getShortDescription(), !LICENCE_ROWS.contains(pd.getName()));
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
		addItem(fileMenu, "Save", MenuActions.SAVE);
		addItem(fileMenu, "Save As...", MenuActions.SAVE_AS);
		addItem(fileMenu, "Close", MenuActions.CLOSE);
		fileMenu.addSeparator();
		addItem(fileMenu, "Exit", MenuActions.EXIT);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		table = new JTable(model) {
			public TableCellEditor getCellEditor(int row, int column) {
				return items.get(row).getType() == String.class ? textEditor : super.getCellEditor(row, column);
			}
		};
		add(new JScrollPane(table));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(700, 500);
		setVisible(true);
	}

	private void addItem(JMenu menu, String label, String command) {
		JMenuItem item = new JMenuItem(label);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// a value still being typed belongs to the bank that is saved or left
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		try {
			if (MenuActions.NEW.equals(cmd)) {
				HashMap map = new HashMap();
				map.put("metadata", new BankMetaData());
				setBank(map, null);
			} else if (MenuActions.OPEN.equals(cmd)) {
				JFileChooser chooser = new JFileChooser(file == null ? null : file.getParentFile());
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
					setBank(read(chooser.getSelectedFile()), chooser.getSelectedFile());
			} else if (MenuActions.SAVE.equals(cmd) && bank != null && file != null) {
				write(file);
			} else if ((MenuActions.SAVE.equals(cmd) || MenuActions.SAVE_AS.equals(cmd)) && bank != null) {
				JFileChooser chooser = new JFileChooser(file == null ? null : file.getParentFile());
				if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
					write(chooser.getSelectedFile());
			} else if (MenuActions.CLOSE.equals(cmd)) {
				setBank(null, null);
			} else if (MenuActions.EXIT.equals(cmd)) {
				dispose();
				System.exit(0);
			}
		} catch (Exception x) {
			x.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to complete the action : " + x.getMessage(), TITLE,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Reads a bank file; anything but a map with a BankMetaData under "metadata" is refused. */
	private static HashMap read(File f) throws Exception {
		Object root = null;
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)));
		try {
			root = decoder.readObject();
		} catch (RuntimeException e) {
			// no object in the file: refused below
		} finally {
			decoder.close();
		}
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
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
		try {
			encoder.writeObject(bank);
		} finally {
			encoder.close();
		}
		file = f;
		setTitle(TITLE + " - " + f.getName());
	}

	/** Shows the details of map (read from f), or an empty table for null. */
	private void setBank(HashMap map, File f) throws Exception {
		bank = map;
		file = f;
		if (bank != null) {
			BankMetaData meta = (BankMetaData) bank.get("metadata");
			HashMap values = new HashMap();
			for (int i = 0; i < items.size(); i++) {
				values.put(items.get(i).getName(), descriptors.get(i).getReadMethod().invoke(meta));
				items.get(i).readFromObject(values);
			}
		}
		setTitle(bank == null ? TITLE : TITLE + " - " + (f == null ? "(new bank)" : f.getName()));
		model.fireTableDataChanged();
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
			return column == 1 && items.get(row).isEditable();
		}

		/** Text typed for a number or true/false row is converted to the row's type. */
		public void setValueAt(Object value, int row, int column) {
			PropertyItem item = items.get(row);
			if (item.getType() != String.class) {
				PropertyEditor editor = PropertyEditorManager.findEditor(item.getType());
				try {
					editor.setAsText(String.valueOf(value).trim());
				} catch (IllegalArgumentException e) {
					JOptionPane.showMessageDialog(MainFrame.this, item.getDisplayName() + ": \"" + value
							+ "\" is not a valid " + item.getType().getName() + ".", TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
				value = editor.getValue();
			} else if ("".equals(value) && item.getValue() == null) {
				return;
			}
			item.setValue(value);
		}
	}

	/**
	 * Text values may hold several lines (urls, study references), which a table cell cannot
	 * edit, so they are edited in a text area dialog opened by a double click (or F2).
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
			value = (String) v;
			final JTextArea area = new JTextArea(value, 10, 50);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (JOptionPane.showConfirmDialog(MainFrame.this, new JScrollPane(area),
							items.get(row).getDisplayName(), JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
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
