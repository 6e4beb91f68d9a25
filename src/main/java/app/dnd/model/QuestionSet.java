package app.dnd.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content of a drag-and-drop question: canvas size, background image, items and the correct
 * associations (target name to the accepted movable item name, a String, or names, a String[]).
 */
public class QuestionSet {
	private int width;
	private int height;
	private byte[] imagedata;
	private ArrayList<DndItem> components = new ArrayList<DndItem>();
	private HashMap<String, Object> associations = new HashMap<String, Object>();

	public QuestionSet() {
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

	public byte[] getImagedata() {
		return imagedata;
	}

	public void setImagedata(byte[] imagedata) {
		this.imagedata = imagedata;
	}

	public ArrayList<DndItem> getComponents() {
		return components;
	}

	public void setComponents(ArrayList<DndItem> components) {
		this.components = components;
	}

	public void addComponent(DndItem item) {
		components.add(item);
	}

	public HashMap<String, Object> getAssociations() {
		return associations;
	}

	public void setAssociations(HashMap<String, Object> associations) {
		this.associations = associations;
	}
}
