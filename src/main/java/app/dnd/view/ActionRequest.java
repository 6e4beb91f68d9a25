package app.dnd.view;

/**
 * A request passed from a view up to its EventHandler: what happened, to which kind of content,
 * who sent it and the object it concerns.
 */
public class ActionRequest {
	public static enum RequestAction {
		MODEL_UPDATED, TESTFINISHED, CONTINUETEST, REMOVE_FROM_PROGRESSREPORT, NEW, EDIT
	}

	public final RequestAction type;
	public final ListKind kind;
	public final Object source;
	public final Object filter;
	public final Object param;
	public final Object payload;

	public ActionRequest(RequestAction type, ListKind kind, Object source) {
		this(type, kind, source, null, null, null);
	}

	public ActionRequest(RequestAction type, ListKind kind, Object source, Object filter, Object param, Object payload) {
		this.type = type;
		this.kind = kind;
		this.source = source;
		this.filter = filter;
		this.param = param;
		this.payload = payload;
	}
}
