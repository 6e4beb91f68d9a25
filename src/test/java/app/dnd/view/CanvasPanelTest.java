/*
 * Checks that a CanvasPanel built from DndItem-tagged components turns back into a QuestionSet of
 * its own size holding just those items.
 */
package app.dnd.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

import app.dnd.model.DndItem;
import app.dnd.model.QuestionSet;

public class CanvasPanelTest {
	@Test
	public void toQuestionKeepsItsItems() {
		CanvasPanel panel = new CanvasPanel();
		DndItem label = new DndItem("A", "one", DndItem.LABEL, 0, 0, 10, 10, false, false, false);
		DndItem movable = new DndItem("B", "two", DndItem.MOVABLE, 80, 20, 100, 10, true, false, false);
		panel.add(new JLabel("one"), label);
		panel.add(new JButton("two"), movable);
		panel.add(new JLabel("no item"));
		// No window shows the panel, so its size and layout are set by hand.
		panel.setSize(300, 200);
		panel.doLayout();
		assertEquals(100, panel.getComponent(1).getX());

		QuestionSet q = panel.toQuestion();
		assertEquals(300, q.getWidth());
		assertEquals(200, q.getHeight());
		assertEquals(new HashSet<DndItem>(Arrays.asList(label, movable)), new HashSet<DndItem>(q.getComponents()));
		// The set comparison ignores order; this count shows that no item came out twice.
		assertEquals(2, q.getComponents().size());
	}
}
