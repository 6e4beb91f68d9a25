package app.quiz.exam.ui;

import javax.swing.JTable;

/**
 * Table showing the rows of a RowMapper, in its sorted order.
 */
public class ItemTable extends JTable {

	public ItemTable(RowMapper rows) {
		super(rows);
	}
}
