package app.dnd.view;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The app's tree type, built by ComponentFactory.
 */
public class TreeView extends JTree {

	public TreeView(TreeModel model) {
		super(model);
	}
}
