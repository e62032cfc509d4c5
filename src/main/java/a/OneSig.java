/*
 * Sets up the OneSignal push SDK and passes incoming notifications to the app through static
 * fields on Vars. Creating a OneSig initializes the SDK with a received handler. That handler
 * stores the title, body and additional data and marks them unconsumed. When a main activity
 * exists, it asks that activity on the UI thread to handle them. addDevice sends this device's
 * OneSignal ids to the server and records success in Settings.
 */
package a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveOneSignalInfo;
import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

public class OneSig{

  @SuppressWarnings("deprecation")
  public OneSig(Application app){
    // In-focus display None stops OneSignal from showing its own alert while the app is open,
    // leaving display to the handler. unsubscribeWhenNotificationsAreDisabled drops the
    // subscription when the user turns notifications off.
    OneSignal.startInit(app).setNotificationReceivedHandler(new OneSignalReceivedHandler())
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
        .unsubscribeWhenNotificationsAreDisabled(true)
        .init();
  }

  private class OneSignalReceivedHandler implements OneSignal.NotificationReceivedHandler{
    @Override
    public void notificationReceived(OSNotification notification){
      L.t("OneSignalReceivedHandler.notificationReceived");

      if(notification != null && notification.payload != null){
        // Marks the stored notification as not yet consumed and clears the previous one's fields
        // before copying this payload.
        Vars.oneSigIsConsumed = false;
        Vars.oneSigTitle = null;
        Vars.oneSigMessage = null;
        Vars.oneSigAdditionalData = null;

        Vars.oneSigTitle = notification.payload.title;
        Vars.oneSigMessage = notification.payload.body;
        Vars.oneSigAdditionalData = notification.payload.additionalData;
        L.t(Vars.oneSigTitle);
        L.t(Vars.oneSigMessage);
        L.t(Vars.oneSigAdditionalData);

        // With no activity registered, the data waits in Vars. Otherwise, posting to the main
        // looper runs handleNotification on the UI thread, whatever thread delivered this
        // callback.
        if(Vars.mainAct == null){
          L.t("App is not started. MainActivity will handle on create.");
        }else{
          L.t("App is started. Call MainActivity.handleNotification.");
          Handler mainThread = new Handler(Looper.getMainLooper());
          mainThread.post(new Runnable(){
            @Override
            public void run(){
              Vars.mainAct.handleNotification();
            }
          });
        }
      }
    }
  }


  public void addDevice(){
    // Registration runs only while the stored server state is off, so an already registered device
    // is not sent again.
    if(Settings.isServerNotifOn()){
      L.t("addDevice server notif is on; return;");
    }else{
      //    a philosophy to handle server notification:
      //    when server action success we store that phase
      //    otherwise no matter what happen, we will not affect local notification - just let it be
      OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler(){
        @Override
        public void idsAvailable(String playerId, String registrationId){
          L.t("addDevice.IdsAvailableHandler.idsAvailable");
          L.t(playerId);
          HashMap<String, String> p = new HashMap<>();
          p.put("action", "add");
          p.put("type", "android");
          p.put("player_id", playerId);
          p.put("registration_id", registrationId);

          // The ids are stored locally before the request, so they are kept even if the server
          // call fails. Only a successful response switches the server state to on.
          Settings.setServerNotifPlayerId(playerId);
          Settings.setServerNotifRegistrationId(registrationId);

          SaveOneSignalInfo.call(p, new ResponseEventListener(){

            @Override
            public void onResponse(){
              if(SaveOneSignalInfo.isRspOk()){
                Settings.setServerNotifState(true);
              }
            }
          });
        }
      });
    }
  }

  public void removeDevice(){
    if(!Settings.isServerNotifOn()){
      L.t("removeDevice server notif is off; return");
    }
  }

}
