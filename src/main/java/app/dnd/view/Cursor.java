package app.dnd.view;

/**
 * A position in an ordered list of items that a question window walks with Next and Previous.
 */
public interface Cursor {
	boolean hasNext();

	boolean hasPrevious();

	Object getNext();

	Object getPrevious();

	Object get(int index);

	int getIndex(Object item);

	int getCount();

	Object getCurrentObject();

	int getCurrentIndex();
}
