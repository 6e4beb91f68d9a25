package app.quiz.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that takes the icon, tooltip, enabled state and disabled icon from each
 * NavNode. The background is always white, whether or not the cell is selected. Every tree value
 * must be a NavNode, or a ClassCastException is thrown.
 */
public class NodeTreeRenderer extends DefaultTreeCellRenderer {

    /**
     * getTreeCellRendererComponent
     *
     * @param tree JTree
     * @param value Object
     * @param selected boolean
     * @param expanded boolean
     * @param leaf boolean
     * @param row int
     * @param hasFocus boolean
     * @return Component
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        super.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);
        NavNode node = (NavNode) value;
        setIcon(node.getNodeIcon());
        setToolTipText(node.getNodeToolTip());
        setEnabled(node.isNodeEnabled());
        setDisabledIcon(node.getNodeDisabledIcon());
        return this;
    }
    
    public Color getBackground() {
    	return Color.white;
    }
    public Color getBackgroundNonSelectionColor() {
    	return Color.white;
    }

}
