package app.dnd.view;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The app's table type, built by ComponentFactory.
 */
public class TableView extends JTable {

	public TableView() {
		super();
	}

	public TableView(TableModel model) {
		super(model);
	}
}
