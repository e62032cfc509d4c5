/*
 * Click callback taking an id, a toggle flag and an integer value.
 */
package com.pelrotor.apptowtruck;

public abstract class ClickEventListener{
	public abstract void onClick(int id, boolean isToggled, int valInt);
}
