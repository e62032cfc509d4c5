/*
 * Application subclass that keeps itself as a static instance and owns a OneSig built in onCreate.
 * getInstance returns null until onCreate has run, and both synchronized methods skip the call
 * when oneSig is null.
 */
package com.pelrotor.apptowtruck;

import a.OneSig;

import android.app.Application;

public class MyAppClass extends Application 
{
	private static MyAppClass singleton = null;
	
	private OneSig oneSig;
	
	public static MyAppClass getInstance() {
		return singleton;
	}
	  
	@Override
	public void onCreate() 
	{
		super.onCreate();
		singleton = this;
		oneSig = new OneSig(this);
	}
	  
	public synchronized void addDeviceToOneSignal() 
	{
		if(oneSig != null)
			oneSig.addDevice();
	}

	public synchronized void removeDeviceToOneSignal() 
	{
		if(oneSig != null)
			oneSig.removeDevice();
	}
}
