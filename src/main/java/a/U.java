/*
 * Static helpers for the single app activity: init stores the activity and the screen size, and
 * the alert, toast, keyboard, dial, URL and device-id helpers all act through that stored
 * activity. Any of those called before init has no activity to use; most catch the resulting
 * exception and print it, but showToast does not. Screen width and height stay 0 if init never ran
 * or the display query failed.
 */
package a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.CloseEventListener;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.R;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class U 
{
	private static MainActivity act;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static AlertDialog lastInfoAlert = null;

	
	public static void init(MainActivity act)
	{
		// Stored first, so later helpers have an activity even if the display query below throws.
		U.act = act;
		try
		{
			Display display = act.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static long lastClickTime = 0;
	// Lets through at most one click every 500 ms
	public static synchronized boolean isClickPermited()
	{
		// Example: a click allowed at 10,000 ms makes one at 10,400 ms false and one at 10,501 ms
		// true; exactly 500 ms apart is still refused. A refused click does not move
		// lastClickTime, and the first click always passes because lastClickTime starts at 0.
		long nowTime = new Date().getTime();
		if (nowTime - lastClickTime > 500)
		{
			lastClickTime = nowTime;
			return true;
		}
		return false;
	}
	
	public static void setupLocale(Resources resources)
	{
		Locale locale;
		// English US when Settings.isEn() is true, otherwise Romanian. Locale.setDefault also
		// changes formatting for the whole process.
		if(Settings.isEn()) locale = new Locale("en", "US");
		else locale = new Locale("ro", "RO");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		// Above API 16 the setter is used; older versions only have the public locale field.
		if (Build.VERSION.SDK_INT > 16) config.setLocale(locale);
		else config.locale = locale;
		resources.updateConfiguration(config, null);
	}
	
	
	public static boolean isAndroid4Up()
	{
		// API 14 is Android 4.0.
		return (Build.VERSION.SDK_INT>=14);
	}

	public static void showKeyboard(MainActivity act, View v)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void hideKeyboard(MainActivity act)
	{
		try
		{
			View view = act.getCurrentFocus();
		    if (view != null)
		    {  
		        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly; with
		        // no focused view nothing happens.
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		    }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void hideAlwaysKeyboard(MainActivity act)
	{
		try
		{
			View view = act.getCurrentFocus();
		    if (view != null)
		    {  
		        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		        // HIDE_NOT_ALWAYS also hides an explicitly opened keyboard, but not one shown with
		        // SHOW_FORCED.
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static boolean isAnEmulator() 
	{
		boolean ret = false;
		try
		{
			String hardware = Build.HARDWARE.trim().toLowerCase();
			String host = Build.HOST.trim().toLowerCase();
			// True when the hardware name contains goldfish or ranchu; false if reading Build
			// fields throws.
			ret = hardware.indexOf("goldfish") > -1 || hardware.indexOf("ranchu") > -1;
		}
		catch (Exception ex) 	{ ex.printStackTrace(); }
		return ret;
	} 
	
	public static String getDeviceId()
	{
		String deviceId = "";
		try
		{
			deviceId = android.provider.Settings.Secure.getString(act.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Only a thrown exception, such as init not having run, gives this fixed marker.
			deviceId = "NO_DEVICE_ID";
		}
		
		return deviceId;
	}

	public static String getDeviceInfo()
	{
		// Keys put before a failure stay, so a partial JSON object is still returned.
		JSONObject json = new JSONObject();
		try
		{
			json.put("APP_VERSION", Cfg.appVersion);
			json.put("MANUFACTURER", Build.MANUFACTURER);
			json.put("MODEL", Build.MODEL);
			json.put("VERSION_RELEASE", Build.VERSION.RELEASE);
			json.put("VERSION_SDK_INT", Build.VERSION.SDK_INT);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return json.toString();
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static String getCurrency() {
		return "lei";
	}

	public static void showInfoAlert(int resId)
	{
		showInfoAlert( act.getString(resId) );
	}
	public static void showInfoAlert(String msg)
	{
		try
		{
			// Dismissing the previous alert keeps at most one info alert on screen; error alerts
			// are not tracked and can stack.
			if (lastInfoAlert != null)
			{
				lastInfoAlert.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
			builder.setMessage(msg);
			builder.setNeutralButton("OK", null);
			builder.setCancelable(true);
			lastInfoAlert = builder.create();
			lastInfoAlert.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void showErrAlert(int resId)
	{
		showErrAlert( act.getString(resId) );
	}
	public static void showErrAlert(String msg)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
			builder.setMessage(msg);
			builder.setNeutralButton("OK", null);
			builder.setCancelable(true);
	        builder.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void showErrAlert(int resId, final CloseEventListener lst)
	{
		showErrAlert( act.getString(resId),lst );
	}

	public static void showErrAlert(String msg, final CloseEventListener lst)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
			builder.setMessage(msg);
			builder.setCancelable(true);
			// With a listener, onClose runs on OK and also on cancel by back or tapping outside,
			// so it runs once whichever way the dialog closes.
			if(lst==null)
				builder.setNeutralButton("OK", null);
			else{

				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lst.onClose();

					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						lst.onClose();

					}
				});
			}
			builder.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void showLoader()
	{
		O.visi(act, R.id.actLoader);
	}
	
	public static void hideLoader()
	{
		O.gone(act, R.id.actLoader);
	}

	public static void showToast(int resId)
	{
		// Shown without a try, so a missing activity or a bad resource id throws to the caller.
		Toast.makeText(act,resId, Toast.LENGTH_LONG).show();
	}

	public static void showToast(String msg)
	{
		Toast.makeText(act,msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isValidEmail(CharSequence target)
	{
		// Null or empty text is rejected before the pattern is tried.
		if (TextUtils.isEmpty(target))
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static void callUs()
	{
		try
		{
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:0215550100"));
            act.startActivity(callIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void callNo(String no)
	{
		L.t("no "+no);
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The number is appended as given, with no check or encoding.
			callIntent.setData(Uri.parse("tel:"+no));
			act.startActivity(callIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void openUrl(String url)
	{

		try
		{
			// If no app handles the URI, startActivity throws and the exception is only printed.
			Intent browserOpen = new Intent(Intent.ACTION_VIEW);
			browserOpen.setData(Uri.parse(url));
			act.startActivity(browserOpen);


		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
