package app.quiz.ui;

import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.dnd.view.EventHandler;
import app.dnd.view.ItemCache;
import app.quiz.model.UserNote;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Observable;

/**
 * The questions the user wrote notes on; a double click opens one with its note. The bank and the
 * user data are those of the handler (the LicenseCodec that shows the bank), so the list is made
 * when the handler is set.
 */
public class NotesPanel extends BaseView {
	QuestionListView list;

	public NotesPanel() {
		setLayout(new BorderLayout());
	}

	public void setHandler(EventHandler handler) {
		super.setHandler(handler);
		if (list == null && handler instanceof LicenseCodec) {
			LicenseCodec codec = (LicenseCodec) handler;
			list = new QuestionListView(null, codec.bank, codec.controller);
			add(ComponentFactory.createScrollPane(list));
		}
		if (list != null) {
			list.setEventHandler(handler);
		}
	}

	public void update(Observable o, Object arg) {
		UserNote[] notes = (UserNote[]) ((ItemCache) o).getValue();
		ArrayList qids = new ArrayList();
		for (int i = 0; notes != null && i < notes.length; i++) {
			qids.add(notes[i].getQid());
		}
		if (list != null) {
			list.showQids(qids);
		}
	}
}
