package app.quiz.exam.ui;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the quiz table models; a RowMapper shows them sorted.
 */
public abstract class BaseTableModel extends AbstractTableModel {
}
