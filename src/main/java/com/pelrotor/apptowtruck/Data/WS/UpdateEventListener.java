/*
 * Callback type with a single no-argument method, onUpdate, for subclasses to implement.
 */
package com.pelrotor.apptowtruck.Data.WS;

public abstract class UpdateEventListener {
    public abstract void onUpdate();
}
