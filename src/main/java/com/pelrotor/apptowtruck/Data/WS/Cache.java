/*
 * Saves web service replies as text files and hands back JSON parsed from them, and signals
 * listeners when a sync cycle ends. call and refresh lead to sendReq unless isReqActive is set;
 * call installs the success and timeout listeners, while refresh clears them. A reply arrives
 * through CacheRsp, which puts its text in rspJson and calls handleRsp. buildData then parses it
 * on a background task, stores max_timestamp under the name "ti", sets hasD and posts the success
 * listener to the main thread. All state is static, so there is one cycle and one pair of
 * listeners per process.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.IntStorage;
import a.L;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Cache 
{
	private static MainActivity act;
	
	private static boolean hasD = false; //set by the first reply that parses; is static and is not reseted ever
	private static UpdateEventListener successCallback = null;
	private static UpdateEventListener timeoutCallback = null;
	private static String timestamp = "0";
	/**
	 * While true, call and refresh return at once and keep the current listeners; buildData clears
	 * it whether parsing succeeds or not.
	 */
	private static boolean isReqActive = false;
	private static long reqSentTime = 0;
	private static boolean isReqPostponed = false;

	private static Object cancelObj;
	
	//============================================================================================	
	public static void init(MainActivity act0)
	{
		act = act0;
		IntStorage.init(act.getApplicationContext());
	}

	//============================================================================================	
	public static boolean hasData()
	{
		return hasD;
	}

	//============================================================================================	
	//Sets the callbacks and synchronizes the data, unless a request is already running
	public static void call(int delayInMs, UpdateEventListener success, UpdateEventListener timeout)
	{
		// A call made while a cycle is active is dropped, and its listeners are never stored, so
		// they never fire for it.
		if(isReqActive)
			return;
		
		successCallback = success;
		timeoutCallback = timeout;
		sendReq();
	}
	
	//============================================================================================	
	public static JSONArray getItems(JSONObject j, String itmName)
	{
		// A null object gives an empty array. If "data" is an object, the array under itmName is
		// returned; otherwise "data" itself is read as the array. For example,
		// {"data":{"cars":[1]}} with "cars" gives [1], {"data":[2]} gives [2] whatever itmName is,
		// and {"data":{}} or a missing "data" gives null.
		JSONArray items;
		if(j == null)
			items = new JSONArray();
		else
		{
			JSONObject dat = j.optJSONObject("data");
			if(dat == null)
				items = j.optJSONArray("data");
			else
				items = dat.optJSONArray(itmName);
		}
		return items;
	}		
	
	//============================================================================================	
	//don't disturb if a request is already running
	public static void refresh()
	{
		if(isReqActive)
			return;
		
		// With both listeners cleared, success and timeout post nothing, so a refresh only updates
		// the stored state.
		successCallback = null;
		timeoutCallback = null;
		sendReq();
	}		

	//============================================================================================	
	//Invalidates the cached items
	public static void invalidate()
	{
		// Removes the stored "ti" file, which buildData writes from max_timestamp.
		Cache.delete("ti");
	}	

	//============================================================================================	
	private static void sendReq()
	{
		try
		{
			// Clears the active flag and posts the success listener straight away; this path
			// parses no reply, so hasD and the "ti" file stay as they were.
			isReqActive = false;
			success();
		}catch(Exception ex)	{ex.printStackTrace();}		
	}

	//============================================================================================	
	static String rspJson = null;
	
	//============================================================================================	
	static void handleRsp()
	{
		// Parsing and the file write run in doInBackground, away from the caller's thread; the
		// listener is then reached through success, which posts back to the main thread.
		AsyncTask<Void, Void, Void> tsk = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) 
			{
				buildData();
				return null;
			}
			
		};
		tsk.execute();		
	}

	//============================================================================================	
	private static void buildData()
	{
		try
		{
			L.t("Cache.buildData");
			long tmInBuild = System.currentTimeMillis();
			L.t("RspTime = " + (tmInBuild - reqSentTime));
			L.t(rspJson);
			// A null or non-JSON rspJson throws here; the catch then skips the save, hasD and the
			// success listener, but isReqActive is still cleared below.
			JSONObject j = new JSONObject(rspJson);			

			// A reply without max_timestamp still stores an empty string under "ti".
			String ti = j.optString("max_timestamp", "");
			JSONObject dataComponents = j.optJSONObject("components");
			
			Cache.save("ti", ti);
			// Set after save returns; save swallows its own exceptions, so a failed write still
			// marks the data as present.
			hasD = true;
			long tmOutBuild = System.currentTimeMillis();
			L.t("time " + (tmOutBuild - tmInBuild));	

			success();
		}catch(Exception ex)	{ex.printStackTrace();}
		isReqActive = false;	
	}

	//============================================================================================		
	//Json as string saving logic
	//============================================================================================
	//saves json and json array
	public static void saveJ(String filename, JSONObject j)
	{
		// A null object writes nothing and leaves any older file in place.
		if(j != null)
		{	
			String content = j.toString();
			Cache.save(filename, content);
		}
	}
	//============================================================================================
	public static void saveJArr(String filename, JSONArray j)
	{
		if(j != null)
		{	
			String content = j.toString();
			Cache.save(filename, content);
		}
	}
	//============================================================================================
	public static void save(String filename, String content)
	{
		// Files go under the "WSCache" folder name with ".txt" appended, so "ti" becomes "ti.txt";
		// IntStorage errors are printed and dropped, so callers get no failure signal.
		if(filename != null && content != null)
		{
			try
			{
				IntStorage.save("WSCache", filename + ".txt", content);
			}catch(Exception ex){ex.printStackTrace();}	
		}
	}
	//============================================================================================
	public static boolean delete(String filename)
	{
		// Gives false for a null name; otherwise gives whatever IntStorage.delete reports.
		boolean res = false;
		
		if(filename != null)
			res = IntStorage.delete("WSCache", filename + ".txt");
		
		return res;
	}
	//============================================================================================
	public static JSONObject loadJ(String filename)
	{
		JSONObject res = null;
		try
		{
			String c = Cache.load(filename);
			// A missing, empty or unparsable file yields null rather than an empty object.
			if(c != null && c.length() > 0)
				res = new JSONObject(c);
		}catch(Exception ex){ex.printStackTrace();}
		return res;
	}
	//============================================================================================
	public static JSONArray loadJArr(String filename)
	{
		JSONArray res = null;
		try
		{
			String c = Cache.load(filename);
			L.t("c = " + c);
			// Follows the same rules as loadJ: null for missing, empty or invalid text.
			if(c != null && c.length() > 0)
				res = new JSONArray(c);
		}catch(Exception ex){ex.printStackTrace();}
		return res;
	}
	//============================================================================================
	public static String load(String filename)
	{
		String res = null;
		try
		{
			// The name is not null-checked here, so a null name becomes "null.txt" through string
			// joining; any error leaves res null.
			res = IntStorage.load("WSCache", filename + ".txt"); //json is saved as txt
		}catch(Exception ex){ex.printStackTrace();}		
		return res;
	}	
	
	//============================================================================================	
	private static void success()
	{
		if(successCallback != null)
		{
			// Posting to the main looper lets buildData, running on a background thread, reach UI
			// code. The Runnable reads successCallback when it runs, not when it is posted, so a
			// call that swaps listeners in between changes which one fires.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{
				 @Override
				 public void run()
				 {
					 successCallback.onUpdate();
				 }
			 });
		}
	}
	
	//============================================================================================	
	private static void timeout()
	{
		if(timeoutCallback != null)
		{
			// Like success: the listener runs on the main thread and is read from the field only
			// when the Runnable runs.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{
				 @Override
				 public void run()
				 {
					 timeoutCallback.onUpdate();
				 }
			 });
		}
	}	
}
