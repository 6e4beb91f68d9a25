package app.dnd.view;

/**
 * Receives the requests of the views below it and serves them the data of each ListKind.
 */
public interface EventHandler {
	void handleRequest(ActionRequest request);

	ItemCache fetchData(ListKind kind, Object filter);
}
