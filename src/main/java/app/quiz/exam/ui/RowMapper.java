package app.quiz.exam.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows a table model sorted by one column. A click on a bound header sorts by the clicked
 * column, a second click on it reverses the order. View rows and model rows are translated with
 * toModelRow and toViewRow; until a column is chosen both are the same.
 */
public class RowMapper extends AbstractTableModel implements TableModelListener {
	private final TableModel model;
	private JTable table;
	private int sortColumn = -1;
	private boolean ascending = true;
	private int[] viewToModel = new int[0];
	private int[] modelToView = new int[0];

	public RowMapper(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		sort();
	}

	/**
	 * The table's selected row stays on the same model row when the order changes.
	 */
	public void bind(JTable table) {
		this.table = table;
	}

	public void bind(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = header.columnAtPoint(e.getPoint());
				if (column != -1)
					sortBy(header.getColumnModel().getColumn(column).getModelIndex());
			}
		});
	}

	/**
	 * Rows outside the mapped range are returned unchanged.
	 */
	public int toModelRow(int viewRow) {
		if (viewRow < 0 || viewRow >= viewToModel.length)
			return viewRow;
		return viewToModel[viewRow];
	}

	public int toViewRow(int modelRow) {
		if (modelRow < 0 || modelRow >= modelToView.length)
			return modelRow;
		return modelToView[modelRow];
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(toModelRow(row), column);
	}

	public void tableChanged(TableModelEvent e) {
		sort();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	private void sortBy(int column) {
		if (column == sortColumn) {
			ascending = !ascending;
		} else {
			sortColumn = column;
			ascending = true;
		}
		int selected = table == null ? -1 : toModelRow(table.getSelectedRow());
		sort();
		fireTableDataChanged();
		if (selected != -1 && selected < viewToModel.length) {
			int row = toViewRow(selected);
			table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * A stable sort: equal values keep the model order. Values of one Comparable class are
	 * compared as such, others by their text; empty cells come first.
	 */
	private void sort() {
		int n = model.getRowCount();
		Integer[] rows = new Integer[n];
		for (int i = 0; i < n; i++)
			rows[i] = Integer.valueOf(i);
		if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
			final Object[] values = new Object[n];
			for (int i = 0; i < n; i++)
				values[i] = model.getValueAt(i, sortColumn);
			Arrays.sort(rows, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					int c = compareValues(values[a.intValue()], values[b.intValue()]);
					return ascending ? c : -c;
				}
			});
		}
		viewToModel = new int[n];
		modelToView = new int[n];
		for (int i = 0; i < n; i++) {
			viewToModel[i] = rows[i].intValue();
			modelToView[rows[i].intValue()] = i;
		}
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}
}
