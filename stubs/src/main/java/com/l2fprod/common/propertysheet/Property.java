/*
 * Stand-in for the property-sheet library's Property type, which no package registry serves here.
 * It declares only what app.common.PropertyItem implements; written from that caller.
 */
package com.l2fprod.common.propertysheet;

public interface Property extends Cloneable {
	Object clone();

	Property[] getSubProperties();

	Property getParentProperty();

	void writeToObject(Object object);

	void readFromObject(Object object);
}
