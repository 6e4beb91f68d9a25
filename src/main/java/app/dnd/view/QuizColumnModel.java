/*
 * Column model that adds nothing to DefaultTableColumnModel and behaves exactly like it.
 */
package app.dnd.view;

import javax.swing.table.DefaultTableColumnModel;

public class QuizColumnModel extends DefaultTableColumnModel {
}
