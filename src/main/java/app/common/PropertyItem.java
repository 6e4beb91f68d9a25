/*
 * Adapts one named entry of a Map to the property sheet's Property interface. readFromObject loads
 * the value stored under the name, and writeToObject stores it back. setValue notifies a single
 * registered listener with the old and new values. Properties are flat, with no parent or
 * sub-properties, and are editable unless built otherwise.
 */
package app.common;

import com.l2fprod.common.propertysheet.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

public class PropertyItem  implements Property{
	private Class type;
	private String category, displayName, name, shortDescription;
	private PropertyChangeListener listener;
	private boolean editable = true;
	/**
	 * readFromObject also sets this field, and code may assign it directly; either way skips the
	 * notification that setValue sends.
	 */
	public Object value;
	
	@Override
	public Object clone() {
		try {
			return super.clone();
		}catch(Exception e) {
			return null;
		}
	}
	
	public PropertyItem(String name,String category,String displayName, String shortDescription) {
		super();
		setName(name);
		this.category=category;
		this.displayName=displayName;
		this.shortDescription=shortDescription;
	}
	
	public PropertyItem(String name,String category,String displayName, String shortDescription, boolean editable) {
		super();
		setName(name);
		this.category=category;
		this.displayName=displayName;
		this.shortDescription=shortDescription;
		this.editable = editable;
	}
	
	/**
	 * Only one listener is kept, so adding a second replaces the first.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		setListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Compared by identity, so removing a listener that is not the current one does nothing.
		if (getListener()==listener) {
			setListener(null);
		}
	}

	@Override
	public Property[] getSubProperties() {
		return null;
	}

	@Override
	public Property getParentProperty() {
		return null;
	}

	@Override
	public void writeToObject(Object object) {
		// The target must be a Map. Any other object causes a ClassCastException, which is printed
		// and ignored, and the target is left unchanged.
		try {
			((Map)object).put(name,value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readFromObject(Object object) {
		try {
			value = ((Map)object).get(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public PropertyChangeListener getListener() {
		return listener;
	}

	public void setListener(PropertyChangeListener listener) {
		this.listener = listener;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Null unless setType was called.
	 */
	public Class getType() {
		return type;
	}

	public void setType(Class type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		Object oldValue = this.value;
		this.value = value;
		if (listener != null)
			listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, value));
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
