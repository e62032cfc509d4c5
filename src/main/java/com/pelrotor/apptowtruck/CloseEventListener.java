/*
 * Callback with a single onClose method for subclasses to implement.
 */
package com.pelrotor.apptowtruck;

public abstract class CloseEventListener{
	public abstract void onClose();
}
