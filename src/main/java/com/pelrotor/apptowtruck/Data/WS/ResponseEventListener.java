/*
 * Callback that some web-service classes post to the main thread once a reply has been handled.
 */
package com.pelrotor.apptowtruck.Data.WS;

public abstract class ResponseEventListener {

	public abstract void onResponse();

}
