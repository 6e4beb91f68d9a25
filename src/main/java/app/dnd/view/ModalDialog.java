package app.dnd.view;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Dialog owned by another window, modal or not as the caller asks.
 */
public class ModalDialog extends JDialog {

	public ModalDialog(Window owner, boolean modal) {
		this(owner, null, modal);
	}

	public ModalDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
	}
}
