/*
 * Robolectric tests of the device-facing side of the app: GPS fixes, push messages and the
 * reminder alarm. Each test drives a fresh App harness: it logs in, taps through screens, and
 * feeds input through the shadow LocationManager, OneSignal.receivePush and the shadow alarm
 * manager. It then checks the result on the map (read from the map object's toString), in dialogs,
 * in static state such as Vars, Settings and GetRequests.getData, and in the service's records.
 * The helpers at the bottom report fixes, send pushes and walk from Home to the waiting screen,
 * and they assume logIn has already run.
 */
package com.pelrotor.apptowtruck;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.onesignal.OneSignal;
import com.pelrotor.apptowtruck.Data.WS.GetRequests;
import com.pelrotor.apptowtruck.Orders.DrivingToClientFragment;
import com.pelrotor.apptowtruck.Orders.HomeScreenFragment;
import com.pelrotor.apptowtruck.Orders.PickupClientFragment;
import com.pelrotor.apptowtruck.Orders.WaitingClientApprovalFragment;
import com.pelrotor.apptowtruck.Others.ProfileFragment;
import com.pelrotor.apptowtruck.Others.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location, pushes and the reminder: the device's part through Robolectric and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Harness for one test, rebuilt in start and closed in close, so no test sees another's
     * activity or service state.
     */
    private App app;


    /**
     * Fine location is granted before the App is built, so the app already holds the permission
     * when it starts.
     */
    @Before
    public void start() throws Exception {
        // An app built for SDK 22 holds its manifest permissions from install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app = new App();
    }


    @After
    public void close() {
        // Runs even when the test failed, so the next test does not find this test's activity
        // still running.
        app.close();
    }


    @Test
    public void locationMovesTheTruckOnHomeAndReachesTheServiceWithThePoll() throws Exception {
        app.logIn();
        app.click(R.id.homeSwitchToOnlineBtn);
        request("Client Home", 44.44, 26.05);
        report(44.36, 26.05);
        app.waitFor(() -> map(R.id.homeGMap).contains("position=lat/lng: (44.36,26.05)"));
        // Without this wait the second fix would arrive before the app asks for a new one, and the
        // map would keep the first position.
        app.run(10000); // the app asks for a fix every 10 s
        report(44.35, 26.05);
        app.waitFor(() -> map(R.id.homeGMap).contains("position=lat/lng: (44.35,26.05), rotation=180.0"));
        assertEquals(44.35, Vars.userLat, 0);
        assertEquals(26.05, Vars.userLng, 0);
        assertEquals(180, Vars.userBearing, 0);
        // about 10 km from the car, as the service worked out from the position the poll sent
        app.waitFor(() -> polled("Client Home", "distance_to_client", 10));
        app.click(R.id.homeSeeOrdersBtn);
        View row = row("Client Home");
        assertTrue(((TextView) row.findViewById(R.id.minutesToClient)).getText().toString().endsWith("(10km)"));
    }


    @Test
    public void locationComesBackAfterALanguageChange() throws Exception {
        app.logIn();
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuLangRo);
        app.press(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(() -> app.ctl.get() != app.act && content() instanceof HomeScreenFragment);
        StartApp.pointAtServer();
        report(44.36, 26.06);
        app.waitFor(() -> map(R.id.homeGMap).contains("position=lat/lng: (44.36,26.06)"));
    }


    @Test
    public void arrivalIsDecidedFromThePositionsTheDrivingScreenSends() throws Exception {
        app.logIn();
        report(44.43, 26.12);
        int order = toWaitingScreen("Client Drive", 44.44, 26.12);
        app.server.takeOffer(order, app.driver);
        app.waitFor(() -> app.act.findViewById(R.id.currentOrderWaitingGoToClientBtn).getVisibility() == View.VISIBLE);
        app.click(R.id.currentOrderWaitingGoToClientBtn);
        app.waitFor(() -> content() instanceof DrivingToClientFragment
                && map(R.id.drivingToClientGMap).contains("position=lat/lng: (44.43,26.12)"));
        String arrived = app.act.getString(R.string.driving_to_client_status_arrive_to_client_msg);
        // a kilometre away, reported every 10 s: still on the way
        app.run(12000);
        assertNotEquals(arrived, app.alertMessage());
        report(44.4395, 26.12);
        app.waitFor(() -> arrived.equals(app.alertMessage()));
        assertTrue(map(R.id.drivingToClientGMap).contains("position=lat/lng: (44.4395,26.12)"));
        app.press(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(() -> content() instanceof PickupClientFragment);
    }


    @Test
    public void pushIdsReachTheServiceAfterLogInAndLeaveItAtLogOut() throws Exception {
        app.logIn();
        app.waitFor(Settings::isServerNotifOn);
        String device = Settings.getServerNotifPlayerId() + "\t" + Settings.getServerNotifRegistrationId();
        assertEquals(Collections.singletonList(device), app.server.devices(app.driver));
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuLogoutLay);
        app.waitFor(() -> app.server.devices(app.driver).isEmpty());
    }


    @Test
    public void pushWhileOnProfileOffersTheRequests() throws Exception {
        app.logIn();
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuProfileLay);
        app.waitFor(() -> content() instanceof ProfileFragment);
        // A data-only push, with no title or text, shows nothing.
        OneSignal.receivePush(null, null, new JSONObject());
        // Gives the app time to react before asserting that nothing was shown.
        app.run(300);
        assertNull(app.alertMessage());
        // A fresh push, stamped now, is the case that must offer the requests.
        push(0);
        app.run(300);
        assertEquals(app.act.getString(R.string.notification_new_request_msg), app.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> content() instanceof HomeScreenFragment);
    }


    @Test
    public void pushSeenOnResumeIsCheckedForAgeAndDistance() throws Exception {
        app.logIn();
        report(44.30, 26.00);
        app.click(R.id.homeSwitchToOnlineBtn);
        app.waitFor(() -> Settings.getLastLatLng().equals("44.3\t26.0"));

        // Pausing first makes the push arrive while the app is in the background, so its check
        // happens on resume.
        app.ctl.pause();
        // 170 s plus the 3 s run before the check is already reported as too old.
        push(170);
        app.run(500);
        app.ctl.resume();
        app.run(2500);
        assertEquals(app.act.getString(R.string.notification_too_old_request_msg), app.alertMessage());
        app.press(DialogInterface.BUTTON_NEUTRAL);

        // away from the app, the truck drives 6.7 km
        app.ctl.pause();
        push(0);
        report(44.36, 26.00);
        app.run(500);
        app.ctl.resume();
        app.run(2500);
        assertEquals(app.act.getString(R.string.notification_too_far_from_request_msg), app.alertMessage());
        app.press(DialogInterface.BUTTON_NEUTRAL);

        // A month old, a minute later in the day: too old as well.
        Calendar monthAgo = Calendar.getInstance(TimeZone.getTimeZone("Europe/Bucharest"));
        // Now minus a month plus a minute, in the service's time zone: the stamp's time of day is
        // a minute after the current one, so only its date makes it old.
        monthAgo.add(Calendar.MONTH, -1);
        monthAgo.add(Calendar.MINUTE, 1);
        app.ctl.pause();
        // A month is about 2.6 million seconds, which fits in an int.
        push((int) ((System.currentTimeMillis() - monthAgo.getTimeInMillis()) / 1000));
        app.run(500);
        app.ctl.resume();
        app.run(2500);
        assertEquals(app.act.getString(R.string.notification_too_old_request_msg), app.alertMessage());
    }


    @Test
    public void leavingTheWaitingScreenSetsTheReminderAndComingBackCancelsIt() throws Exception {
        app.logIn();
        toWaitingScreen("Client Wait", 44.45, 26.13);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.act.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.act.getSystemService(Context.NOTIFICATION_SERVICE));

        app.ctl.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // due when the client's 180 s are over
        long left = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // Allows up to 10 s for the time already spent on the waiting screen before the stop.
        assertTrue(left > 170000 && left <= 180000);
        app.ctl.restart().resume();
        assertNull(alarms.peekNextScheduledAlarm());

        // A second stop schedules a new alarm, and that alarm is the one fired below.
        app.ctl.pause().stop();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        app.run(100);
        Notification n = notes.getAllNotifications().get(0);
        assertEquals(app.act.getString(R.string.app_interaction_is_required), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        app.ctl.restart().resume();
        assertEquals(0, notes.size());
    }


    // ---- the device's part and the way to the screens


    /** The device's GPS reports a position. */
    private void report(double lat, double lng) {
        // Stamped with the current wall and elapsed-realtime clocks, so the fix carries the moment
        // it was reported.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Taken from the application rather than an activity, so it keeps working after the
        // activity is recreated.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }


    /** A push about a new request made the given seconds ago; the service stamps it in Romanian time. */
    private void push(int age) throws Exception {
        // The stamp is a local Bucharest time with no zone in it, e.g. age 170 formats the moment
        // 170 000 ms before now.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        // 1000L keeps the product in long; a month's age in seconds times an int 1000 would pass
        // the int range.
        String createdAt = f.format(new Date(System.currentTimeMillis() - age * 1000L));
        OneSignal.receivePush("New request", "A client needs a tow truck", new JSONObject().put("created_at", createdAt));
    }


    private int request(String client, double carLat, double carLng) {
        // The last argument makes the request one with a destination; the service returns the new
        // order id.
        return app.server.addRequest(App.request(client, carLat, carLng, true));
    }


    /** From Home: online, the client's request in the list, its details, accept, Yes. */
    private int toWaitingScreen(String client, double carLat, double carLng) throws Exception {
        // Going online comes first, so the request is picked up by Home's polling.
        app.click(R.id.homeSwitchToOnlineBtn);
        int order = request(client, carLat, carLng);
        // Home only lists requests it has polled, so the test waits until a poll brought this
        // order id before opening the list.
        app.waitFor(() -> polled(client, "order_id", order));
        app.click(R.id.homeSeeOrdersBtn);
        row(client).performClick();
        // The details are taken as loaded once the client's name is shown.
        app.waitFor(() -> {
            TextView name = app.act.findViewById(R.id.requestsDetailsClientName);
            return name != null && client.equals(name.getText().toString());
        });
        app.click(R.id.requestsDetailsAcceptBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> content() instanceof WaitingClientApprovalFragment);
        return order;
    }


    /** Whether Home's last poll brought the client's request with the given value. */
    private boolean polled(String client, String key, int value) {
        // Null before the first poll. A match counts only once Home also shows its orders button,
        // so the poll's result is on screen as well as in memory.
        JSONArray a = GetRequests.getData();
        for (int i = 0; a != null && i < a.length(); i++)
            if (client.equals(a.optJSONObject(i).optString("client_name")) && a.optJSONObject(i).optInt(key) == value)
                return app.act.findViewById(R.id.homeSeeOrdersBtn).getVisibility() == View.VISIBLE;
        return false;
    }


    /** The client's row in the request list, clickable as a tap on it. */
    private View row(String client) throws Exception {
        // Lets the list settle before reading it.
        app.run(300);
        final ListView list = (ListView) app.act.findViewById(R.id.currentOrders);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final int pos = i;
            // A fresh view is built for each position and matched by its client name text; it is
            // not the view attached to the list.
            View v = list.getAdapter().getView(i, null, list);
            if (client.equals(((TextView) v.findViewById(R.id.clientName)).getText().toString())) {
                // Since the fresh view is detached, its click is forwarded to the list as an item
                // click at that position, which is what the app listens to.
                v.setOnClickListener(x -> list.performItemClick(x, pos, pos));
                return v;
            }
        }
        throw new AssertionError("no row for " + client);
    }


    private Fragment content() {
        // Reads the controller's current activity, not app.act, so it still works after a
        // recreation.
        return app.ctl.get().getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer);
    }


    /** What the map on the current screen shows (GoogleMap stand-in's state). */
    private String map(int id) {
        // getMapAsync delivers the map in a callback. Idling the main looper runs that callback,
        // and the empty string stays if it never ran.
        SupportMapFragment f = (SupportMapFragment) content().getChildFragmentManager().findFragmentById(id);
        final String[] s = { "" };
        f.getMapAsync(m -> s[0] = m.toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return s[0];
    }
}
