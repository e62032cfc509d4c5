/*
 * Callback with a single onSubmit method for subclasses to implement.
 */
package com.pelrotor.apptowtruck;

public abstract class SubmitEventListener{
	public abstract void onSubmit();
}
