package app.dnd.view;

import java.util.Observable;

// Observable holder of a single shared value; observers are told when it changes.
public class ItemCache extends Observable {
	private volatile Object value;
	
	public ListKind kind;
	
	/**
	 * The owner is recorded even when the value is unchanged. Observers are told only when
	 * notifyObservers is called.
	 */
	public void setValue(Object newValue,ListKind owner){
		this.kind = owner;
		if(value==newValue)
			return;
		if(value==null || newValue==null || !value.equals(newValue)){
			value = newValue;
			super.setChanged();
		}
		else
			return;
		
	}
	
	public Object getValue(){
		return this.value;
	}

	public Object get(){
		return getValue();
	}

	public Object getItem(){
		return getValue();
	}
	
	
	/** Marks the value as changed and notifies all observers, even if it was not changed.
	 */
	public void notifyObservers(){
		super.setChanged();
		super.notifyObservers();
	}
	
	
}
