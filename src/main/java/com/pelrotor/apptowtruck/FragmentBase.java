/*
 * Hooks a fragment implements: a redraw, and a back press that returns a boolean.
 */
package com.pelrotor.apptowtruck;

public interface FragmentBase {
	public void onRedraw();
	public boolean onBackPressed(); 
}
