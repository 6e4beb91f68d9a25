/*
 * Read-only Swing tree model over NavNode nodes: each query casts its arguments to NavNode and
 * delegates to that node, starting from a root with an empty label. Edits through
 * valueForPathChanged are ignored. structureChanged is the one way to report changes, and it
 * reaches at most one listener.
 */
package app.quiz.ui;

import app.dnd.view.ListKind;
import app.quiz.model.QuizController;
import app.quiz.model.QuestionBank;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model over {@link NavNode} nodes. Only a single listener is kept.
 */
public class QuestionTreeModel implements TreeModel {

    TreeModelListener listener;
    NavNode root = new NavNode("", ListKind.ALL, true);
    NavNode unknownNode = new NavNode("Unknown", ListKind.ALL, false);

    QuestionBank bank;
    QuizController session;

    public QuestionTreeModel(QuestionBank bank, QuizController session) {
        this.bank = bank;
        this.session = session;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // A second registration overwrites the first, so only the latest listener hears
        // structureChanged.
        this.listener = l;
    }

    @Override
    public Object getChild(Object parent, int index) {
        NavNode node = (NavNode) parent;
        // The arguments must be NavNode instances, or the casts throw ClassCastException.
        return node.getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        NavNode node = (NavNode) parent;
        return node.getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        NavNode node = (NavNode) parent;
        return node.getIndex((NavNode) child);
    }

    @Override
    public Object getRoot() {
        return this.root;
    }

    @Override
    public boolean isLeaf(Object node) {
        NavNode n = (NavNode) node;
        return n.isLeaf();
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        // Clears the stored listener whatever l is, even if l was never registered.
        this.listener = null;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        //Read-only: edits are ignored
    }

    /**
     * Tells the listener that the nodes below the last node of path (root first) changed.
     */
    public void structureChanged(Object[] path) {
        // With no listener registered, the change is dropped, not queued.
        if (listener != null) {
            listener.treeStructureChanged(new TreeModelEvent(this, path));
        }
    }
}
