package app.quiz.ui;

import app.dnd.view.ListKind;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A node of the navigation tree: a label, the kind of content it shows, whether it can be
 * chosen, and for test environment, criteria and attempt nodes the object it stands for.
 */
public class NavNode {
	public final String label;
	public final ListKind kind;
	public boolean enabled;
	public Object payload;
	public String toolTip;
	final ArrayList<NavNode> children = new ArrayList<NavNode>();

	public NavNode(String label, ListKind kind, boolean enabled) {
		this(label, kind, enabled, null);
	}

	public NavNode(String label, ListKind kind, boolean enabled, Object payload) {
		this.label = label;
		this.kind = kind;
		this.enabled = enabled;
		this.payload = payload;
	}

	public NavNode add(NavNode child) {
		children.add(child);
		return child;
	}

	public void removeAllChildren() {
		children.clear();
	}

	public NavNode getChildAt(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(NavNode child) {
		return children.indexOf(child);
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public Icon getNodeIcon() {
		return UIManager.getIcon(isLeaf() ? "Tree.leafIcon" : "Tree.closedIcon");
	}

	/** null lets the label grey out the normal icon. */
	public Icon getNodeDisabledIcon() {
		return null;
	}

	public String getNodeToolTip() {
		return toolTip;
	}

	public boolean isNodeEnabled() {
		return enabled;
	}

	public String toString() {
		return label;
	}
}
