package app.dnd.model;

/**
 * One item of a drag-and-drop question: a label, a movable piece, a text field or a drop target,
 * with its size and place on the question's canvas. The viewer never draws an item smaller than
 * its preferred size, so a width or height of 0 means that size.
 */
public class DndItem {
	/** Item types. */
	public static final String LABEL = "LABEL";
	public static final String MOVABLE = "MOVABLE";
	public static final String TEXTFIELD = "TEXTFIELD";
	public static final String TARGET = "TARGET";

	private String name;
	private String text;
	private String type;
	private int width;
	private int height;
	private int x;
	private int y;
	private boolean movable;
	private boolean target;
	private boolean reusable;

	public DndItem() {
	}

	/**
	 * @param movable  the item can be dragged
	 * @param target   items can be dropped on it
	 * @param reusable a movable item that stays in place when dragged, so it can be dropped on
	 *                 several targets
	 */
	public DndItem(String name, String text, String type, int width, int height, int x, int y,
			boolean movable, boolean target, boolean reusable) {
		this.name = name;
		this.text = text;
		this.type = type;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.movable = movable;
		this.target = target;
		this.reusable = reusable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public boolean isTarget() {
		return target;
	}

	public void setTarget(boolean target) {
		this.target = target;
	}

	public boolean isReusable() {
		return reusable;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}
}
