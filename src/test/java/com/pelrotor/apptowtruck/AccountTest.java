/*
 * Robolectric tests that start the app through App, which launches MainActivity against the
 * TowService running in this JVM, and then act as a driver would: typing into fields, clicking,
 * pressing dialog buttons and stepping the main looper until the expected screen appears. Some
 * steps call the service's HTTP API directly with the stored session token, to build past orders
 * or to confirm that a session was ended. Language changes recreate the activity, so the view
 * helpers read through app.ctl.get() rather than app.act, which stays the first instance.
 */
package com.pelrotor.apptowtruck;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Orders.HomeScreenFragment;
import com.pelrotor.apptowtruck.OrdersHistory.OrdersFragment;
import com.pelrotor.apptowtruck.Others.FirstScreenFragment;
import com.pelrotor.apptowtruck.Others.LoginFragment;
import com.pelrotor.apptowtruck.Others.ProfileFragment;
import com.pelrotor.apptowtruck.Others.RegisterFragment;
import com.pelrotor.apptowtruck.Others.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import towservice.TowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account, side menu, profile and order history, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by each test so that tearDown can pause, stop and destroy its activity.
     */
    private App app;

    @After
    public void tearDown() {
        // Stays null when new App() throws, and this check keeps that failure from being hidden by
        // a NullPointerException.
        if (app != null)
            app.close();
    }


    @Test
    public void offlineStartShowsDialogAndRetryInitialisesOnceOnline() throws Exception {
        // The active network is saved before it is cleared, so the same NetworkInfo can be
        // restored later to bring the device back online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app = new App();
        assertEquals(app.act.getString(R.string.app_offline_message), app.alertMessage());
        // Kept to show that retrying with no network opens a fresh offline dialog instead of
        // leaving the same one on screen.
        Dialog first = ShadowDialog.getLatestDialog();
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(app.act.getString(R.string.app_offline_message), app.alertMessage());
        // No login screen yet, because the app is not initialised while it stays offline.
        assertNull(loginFragment());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.press(DialogInterface.BUTTON_POSITIVE);
        // Once the network is back, the same retry button initialises the app, the login screen
        // appears and the dialog closes.
        assertTrue(loginFragment() instanceof LoginFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }


    /**
     * Refusals are checked in turn: a malformed e-mail and a five-character password get the app's
     * own messages at once, a wrong password gets the service's text, and an unreachable service
     * gets the no-response alert. Only then do the right credentials open Home.
     */
    @Test
    public void logInOpensHomeOrRefusesWhatTheCodeOrTheServiceRefuses() throws Exception {
        app = new App();
        app.click(R.id.loginForgotPassword);
        // Pressing the forgot-password link opens the reset page in a browser instead of an in-app
        // screen.
        assertEquals("https://api.towapp.example/password/reset", nextStarted(Intent.ACTION_VIEW));
        String email = app.newDriver();
        logIn("driver@", App.PASSWORD);
        assertEquals(app.act.getString(R.string.login_email_err_msg), app.alertMessage());
        logIn(email, "12345");
        assertEquals(app.act.getString(R.string.login_password_err_msg), app.alertMessage());
        logIn(email, "wrong-password");
        // A refusal by the service needs a network round trip, so the test waits for it instead of
        // asserting at once.
        app.waitFor(() -> "Wrong e-mail or password.".equals(app.alertMessage()));
        assertFalse(Settings.isUserLogged());
        app.withServiceDown(() -> logIn(email, App.PASSWORD));
        logIn(email, App.PASSWORD);
        app.waitFor(() -> content() instanceof HomeScreenFragment);
        assertEquals(View.GONE, app.act.findViewById(R.id.loginFragmentContainer).getVisibility());
        assertEquals("Ion Popescu", text(R.id.menuUserFullName));
    }


    /**
     * The token is read before logging out so that the same token can be checked against the
     * service afterwards: 200 while logged in, then 401 once the menu's logout has ended the
     * session on the service too.
     */
    @Test
    public void logOutFromTheMenuReturnsToLoginAndEndsTheSession() throws Exception {
        app = new App();
        logIn();
        String token = Settings.getUserKey();
        assertEquals(200, call("GET", "/profile", token, null).getInt("status_code"));
        app.click(R.id.homeMenuBtnLay);
        assertTrue(menuShown());
        app.click(R.id.menuLogoutLay);
        // A second of app time lets the logout finish and the login screen replace Home.
        app.run(1000);
        assertTrue(loginFragment() instanceof LoginFragment);
        assertEquals(View.VISIBLE, app.act.findViewById(R.id.loginFragmentContainer).getVisibility());
        assertFalse(menuShown());
        assertFalse(Settings.isUserLogged());
        assertEquals(401, call("GET", "/profile", token, null).getInt("status_code"));
    }


    @Test
    public void sideMenuOpensClosesSwitchesSectionsAndOpensPages() throws Exception {
        app = new App();
        logIn();
        app.click(R.id.homeMenuBtnLay);
        assertTrue(menuShown());
        // Tapping the empty area beside the menu closes it; the 500 ms run lets the pending close
        // finish before visibility is checked.
        app.click(R.id.menuEmptySide);
        app.run(500);
        assertFalse(menuShown());
        app.click(R.id.homeMenuBtnLay);
        // Each section swaps the content fragment and has its own menu button id, which is why the
        // next steps use profileMenuBtnLay and ordersHistoryOrdersMenuBtnLay.
        app.click(R.id.menuProfileLay);
        app.run(500);
        assertTrue(content() instanceof ProfileFragment);
        assertFalse(menuShown());
        app.click(R.id.profileMenuBtnLay);
        assertTrue(menuShown());
        app.click(R.id.menuOrdersHistoryLay);
        app.run(500);
        assertTrue(content() instanceof OrdersFragment);
        app.click(R.id.ordersHistoryOrdersMenuBtnLay);
        assertTrue(menuShown());
        app.click(R.id.menuHelpLay);
        assertEquals("http://www.towservice.example/ajutor", nextStarted(Intent.ACTION_VIEW));
        app.click(R.id.menuAboutUsLay);
        assertEquals("http://www.towservice.example/termeni-si-conditii", nextStarted(Intent.ACTION_VIEW));
        app.click(R.id.menuHomeLay);
        app.run(500);
        assertTrue(content() instanceof HomeScreenFragment);
        assertFalse(menuShown());
    }


    /**
     * Română and English each show a restart message and recreate the activity in the chosen
     * language. Automatic exits the app instead and clears the stored choice.
     */
    @Test
    public void languageRestartsInRomanianOrEnglishAndAutomaticExits() throws Exception {
        app = new App();
        logIn();
        tap(R.id.homeMenuBtnLay);
        tap(R.id.menuLangRo);
        assertEquals(app.act.getString(R.string.menu_lang_restart_msg), app.alertMessage());
        app.press(DialogInterface.BUTTON_NEUTRAL);
        // The recreated activity sets the built-in service address again, so it is pointed back at
        // the in-JVM service, keeping the language at the URL's end.
        StartApp.pointAtServer();
        // app.act still refers to the first activity, so comparing it with ctl.get() tells that
        // the recreation has happened.
        app.waitFor(() -> app.ctl.get() != app.act && content() instanceof HomeScreenFragment);
        assertEquals("Acasă", text(R.id.homeTitle));
        assertEquals("Acasă", text(R.id.menuHomeLabel));
        tap(R.id.homeMenuBtnLay);
        tap(R.id.menuLangEn);
        // This message now comes in Romanian, which shows that the restarted activity uses the
        // chosen language.
        assertEquals("Aplicația va reporni pentru a folosi noua limbă.", app.alertMessage());
        // Kept so that the second restart can be told apart from this Romanian instance.
        MainActivity ro = app.ctl.get();
        app.press(DialogInterface.BUTTON_NEUTRAL);
        StartApp.pointAtServer();
        app.waitFor(() -> app.ctl.get() != ro && content() instanceof HomeScreenFragment);
        assertEquals("Home", text(R.id.homeTitle));
        tap(R.id.homeMenuBtnLay);
        tap(R.id.menuLangAuto);
        assertEquals(app.ctl.get().getString(R.string.menu_lang_exit_msg), app.alertMessage());
        assertExits(() -> app.press(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("", Settings.getLang());
    }


    /**
     * A driver with known details is added straight to the service, so the profile fields can be
     * compared with exactly what was stored.
     */
    @Test
    public void profileShowsWhatTheServiceHolds() throws Exception {
        app = new App();
        app.server.addDriver("Maria Pop", "maria.pop@example.com", "parola1", "0744123456");
        logIn("maria.pop@example.com", "parola1");
        app.waitFor(() -> content() instanceof HomeScreenFragment);
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuProfileLay);
        // The profile is filled after the screen opens, so the name is awaited and the e-mail and
        // phone are then checked without waiting.
        app.waitFor(() -> "Maria Pop".equals(text(R.id.profileFullNameInput)));
        assertEquals("maria.pop@example.com", text(R.id.profileEmailInput));
        assertEquals("0744123456", text(R.id.profilePhoneNumberInput));
    }


    /**
     * The session is ended on the service while the app still holds it, and then the stored time
     * of the last profile check is moved back. At 59 minutes a resume and 4 s of running leave the
     * driver logged in; at 61 minutes the resume leads back to login. The hourly threshold
     * therefore lies between those two values.
     */
    @Test
    public void hourlyCheckLogsOutAnAccountTheServiceNoLongerKnows() throws Exception {
        app = new App();
        logIn();
        // Logging out through the API rather than the menu leaves the app's stored key in place.
        call("POST", "/logout", Settings.getUserKey(), "");
        lastProfileCheck(59);
        // Pausing and resuming plays the driver leaving the app and coming back to it.
        app.ctl.pause().resume();
        app.run(4000);
        assertTrue(Settings.isUserLogged());
        assertTrue(content() instanceof HomeScreenFragment);
        lastProfileCheck(61);
        app.ctl.pause().resume();
        app.waitFor(() -> loginFragment() instanceof LoginFragment);
        assertFalse(Settings.isUserLogged());
        assertEquals(View.VISIBLE, app.act.findViewById(R.id.loginFragmentContainer).getVisibility());
    }


    /**
     * Three past orders end three ways. The list shows the newest first, so the rows come in the
     * reverse order of creation: unpaid, cancelled, completed.
     */
    @Test
    public void historyListsPastOrdersAndOpensTheirDetails() throws Exception {
        app = new App();
        logIn();
        long done = pastOrder("Maria Ionescu", "complete");
        pastOrder("Dan Popa", "cancel");
        pastOrder("Ana Vasile", "unpaid");
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuOrdersHistoryLay);
        ListView list = (ListView) app.act.findViewById(R.id.ordersHistoryOrders);
        app.waitFor(() -> list.getChildCount() == 3);
        assertRow(list.getChildAt(0), "Payment failed", "Ana Vasile");
        assertRow(list.getChildAt(1), "Canceled", "Dan Popa");
        assertRow(list.getChildAt(2), "Finished", "Maria Ionescu");
        // The date shows the time the client asked, which pastOrder takes just before adding the
        // request, formatted as yyyy-MM-dd, two spaces, HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(done)), ((TextView) list.getChildAt(2).findViewById(R.id.date)).getText().toString());
        // performItemClick is given the row view, its position and its id, the same values a real
        // tap passes to the list.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        app.run(500);
        assertTrue(app.act.isDetailsVisible());
        // 10 km: pastOrder puts the destination 0.09 degrees of latitude north of the car (44.40
        // to 44.49), and 0.09 × about 111.2 km per degree gives about 10 km.
        assertEquals("10 km", text(R.id.ordersHistoryOrderKm));
        assertEquals("Maria Ionescu", text(R.id.ordersHistoryOrderClientName));
        assertEquals("B-22-CAR", text(R.id.ordersHistoryOrderClientCarNumber));
        // App.request stores the maker and model in lower case as dacia and logan, yet the screen
        // shows them capitalised and joined with the year.
        assertEquals("Dacia Logan, 2015", text(R.id.ordersHistoryOrderClientCarInfo));
        assertEquals("B-101-TOW", text(R.id.ordersHistoryOrderTowCarNumber));
        assertEquals("Iveco Daily", text(R.id.ordersHistoryOrderTowCarInfo));
        assertEquals("Bd. Unirii 1", text(R.id.ordersHistoryOrderDepartureAddress));
        assertEquals("Str. Service 5", text(R.id.ordersHistoryOrderDestinationAddress));
        // App.texts flattens the details block into one line per text. Crane: Yes comes from
        // extra_crane=1 in pastOrder's offer.
        String info = App.texts(app.act.findViewById(R.id.ordersHistoryOrderExtendedInfo));
        assertTrue(info, info.contains("Vehicle: B-22-CAR") && info.contains("Registration number: B-22-CAR") && info.contains("Crane: Yes"));
        app.click(R.id.ordersHistoryOrderBackBtnLay);
        app.run(1000);
        assertFalse(app.act.isDetailsVisible());
        assertTrue(content() instanceof OrdersFragment);
        // Closing the details brings the same list back into view.
        assertEquals(View.VISIBLE, list.getVisibility());

        // After the menu's Română, which recreates the activity in the same process.
        tap(R.id.ordersHistoryOrdersMenuBtnLay);
        // The neutral button recreates the activity; the service address is then pointed back at
        // the in-JVM service before waiting for the new Home.
        tap(R.id.menuLangRo);
        app.press(DialogInterface.BUTTON_NEUTRAL);
        StartApp.pointAtServer();
        app.waitFor(() -> app.ctl.get() != app.act && content() instanceof HomeScreenFragment);
        tap(R.id.homeMenuBtnLay);
        tap(R.id.menuOrdersHistoryLay);
        // The list is taken from the new activity, because the earlier ListView belongs to the
        // first, replaced instance.
        ListView ro = (ListView) app.ctl.get().findViewById(R.id.ordersHistoryOrders);
        app.waitFor(() -> ro.getChildCount() == 3);
        // Row 2 is still the completed order, and its service and status names now come in
        // Romanian.
        assertEquals("Defecțiune tehnică", ((TextView) ro.getChildAt(2).findViewById(R.id.serviceName)).getText().toString());
        assertEquals("Finalizată", ((TextView) ro.getChildAt(2).findViewById(R.id.serviceStatusName)).getText().toString());
    }


    /**
     * Each bad input breaks one rule only: two different six-character passwords, then two
     * matching three-character ones. After those come an e-mail the service already holds and an
     * unreachable service.
     */
    @Test
    public void registerMakesAnAccountOrRefusesBadInput() throws Exception {
        app = new App();
        String taken = app.newDriver();
        // Opens the register screen directly; the 200 ms run lets the fragment show before its
        // fields are used.
        app.act.showRegister();
        app.run(200);
        register("new.driver@example.com", "secret1", "secret2");
        assertEquals(app.act.getString(R.string.register_passwords_not_match_err_msg), app.alertMessage());
        register("new.driver@example.com", "abc", "abc");
        assertEquals(app.act.getString(R.string.register_password_err_msg), app.alertMessage());
        register(taken, "secret1", "secret1");
        app.waitFor(() -> "This e-mail is already registered.".equals(app.alertMessage()));
        app.withServiceDown(() -> register("new.driver@example.com", "secret1", "secret1"));
        register("new.driver@example.com", "secret1", "secret1");
        app.waitFor(() -> content() instanceof HomeScreenFragment);
        assertTrue(Settings.isUserLogged());
        // The new account's stored token is accepted by the service.
        assertEquals(200, call("GET", "/profile", Settings.getUserKey(), null).getInt("status_code"));
    }


    /**
     * An unknown address is refused by the service. The e-mail typed during the outage stays in
     * the field, so the last click resends it without typing again.
     */
    @Test
    public void forgotPasswordEntersTheAppForAKnownEmail() throws Exception {
        app = new App();
        String email = app.newDriver();
        app.act.showForgotPassword();
        app.run(200);
        app.type(R.id.forgotPassEmailInput, "nobody@example.com");
        app.click(R.id.forgotPassSubmitBtn);
        app.waitFor(() -> "No account uses this e-mail.".equals(app.alertMessage()));
        app.withServiceDown(() -> {
            app.type(R.id.forgotPassEmailInput, email);
            app.click(R.id.forgotPassSubmitBtn);
        });
        app.click(R.id.forgotPassSubmitBtn);
        app.waitFor(() -> content() instanceof HomeScreenFragment);
        assertEquals(View.GONE, app.act.findViewById(R.id.loginFragmentContainer).getVisibility());
        // The session is stored: going online needs it.
        assertTrue(Settings.isUserLogged());
        // Going online works only with a stored session, so switching the button proves that the
        // forgot-password entry saved one.
        app.click(R.id.homeSwitchToOnlineBtn);
        app.waitFor(() -> app.act.findViewById(R.id.homeSwitchToOfflineBtn).isShown());
    }


    @Test
    public void firstScreenLeadsToLoginRegisterAndTheEmergencyDialer() throws Exception {
        app = new App();
        // Shown directly; the 200 ms run lets the first screen fill the login container before its
        // buttons are clicked.
        app.act.showFirstScreen();
        app.run(200);
        app.click(R.id.fsLogin);
        assertTrue(loginFragment() instanceof LoginFragment);
        app.act.showFirstScreen();
        app.run(200);
        app.click(R.id.fsRegister);
        assertTrue(loginFragment() instanceof RegisterFragment);
        app.click(R.id.registerBackBtnLay);
        assertTrue(loginFragment() instanceof FirstScreenFragment);
        app.click(R.id.fsCallEmergencyNo);
        // The emergency button opens the dialer with 112 instead of placing the call.
        assertEquals("tel:112", nextStarted(Intent.ACTION_DIAL));
    }


    /**
     * Back closes whatever is on top: first the open menu, then the order details. On the login
     * screen a first press only shows the exit toast, and a second press exits the process with
     * status 0.
     */
    @Test
    public void backClosesMenuThenOverlayAndTwiceExits() throws Exception {
        app = new App();
        logIn();
        pastOrder("Maria Ionescu", "complete");
        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuOrdersHistoryLay);
        ListView list = (ListView) app.act.findViewById(R.id.ordersHistoryOrders);
        app.waitFor(() -> list.getChildCount() == 1);
        // The menu is opened again through the history screen's own menu button.
        app.click(R.id.ordersHistoryOrdersMenuBtnLay);
        app.act.onBackPressed();
        app.run(500);
        assertFalse(menuShown());
        assertTrue(content() instanceof OrdersFragment);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        app.run(500);
        assertTrue(app.act.isDetailsVisible());
        app.act.onBackPressed();
        app.run(1000);
        assertFalse(app.act.isDetailsVisible());
        app.click(R.id.ordersHistoryOrdersMenuBtnLay);
        app.click(R.id.menuLogoutLay);
        // After logout the login screen is showing, where back no longer closes anything inside
        // the app.
        app.run(1000);
        app.act.onBackPressed();
        assertEquals(app.act.getString(R.string.app_exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(app.act.isFinishing());
        assertExits(() -> {
            app.act.onBackPressed();
            app.run(1000);
        });
    }


    // ---- helpers

    /** A new driver logs in; the menu's pending close after the section switch is let run. */
    private void logIn() throws Exception {
        app.logIn();
        app.run(500);
    }


    /**
     * Fills the login form and submits without waiting, so callers assert or wait for the outcome
     * themselves.
     */
    private void logIn(String email, String password) throws Exception {
        app.type(R.id.loginEmailInput, email);
        app.type(R.id.loginPasswordInput, password);
        app.click(R.id.loginSubmitBtn);
    }


    /**
     * Fills and submits the register form without waiting, as logIn does for the login form.
     */
    private void register(String email, String password, String confirm) throws Exception {
        app.type(R.id.registerEmailInput, email);
        app.type(R.id.registerNewPasswordInput, password);
        app.type(R.id.registerConfirmPasswordInput, confirm);
        app.click(R.id.registerSubmitBtn);
    }


    /** The app's clock is the machine's: the device's record of the last account check is set that many minutes back. */
    private void lastProfileCheck(int minutesAgo) {
        // commit writes the value before returning, so it is in place when the test resumes the
        // activity; the long 60000L keeps the product in long, for example 61 minutes is 3,660,000
        // ms.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putLong("SettingsCheckProfileTime", System.currentTimeMillis() - minutesAgo * 60000L).commit();
    }


    /**
     * Unlike App.click, this finds the view in the current activity, which is needed after a
     * language restart has replaced app.act.
     */
    private void tap(int id) throws Exception {
        app.ctl.get().findViewById(id).performClick();
        app.run(100);
    }


    /**
     * Looks the container up through ctl.get() so that it follows a recreated activity; the result
     * is null when the container holds no fragment.
     */
    private Object loginFragment() {
        return app.ctl.get().getSupportFragmentManager().findFragmentById(R.id.loginFragmentContainer);
    }


    /**
     * Also goes through ctl.get(); it holds Home, the profile or the order history, whichever
     * section is open.
     */
    private Object content() {
        return app.ctl.get().getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer);
    }


    private String text(int id) {
        return ((TextView) app.ctl.get().findViewById(id)).getText().toString();
    }


    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private boolean menuShown() {
        return app.ctl.get().findViewById(R.id.actMenuLay).getVisibility() == View.VISIBLE;
    }


    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each call checks the
     * next launch in order.
     */
    private String nextStarted(String action) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i.getDataString();
    }



    /**
     * Every order in these tests is the same kind of service, so only the status and the client
     * differ from row to row.
     */
    private void assertRow(View row, String status, String client) {
        assertEquals("Technical failure", ((TextView) row.findViewById(R.id.serviceName)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.serviceStatusName)).getText().toString());
        assertEquals(client, ((TextView) row.findViewById(R.id.clientName)).getText().toString());
    }


    /** System.exit ends the test JVM; a SecurityManager turns it into an exception here. */
    private void assertExits(Action a) throws Exception {
        // The previous manager is saved and put back in finally, so later tests run as before.
        SecurityManager was = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so installing this manager blocks only the exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so that the catch below can require exit 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.run();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(was);
        }
        // The app must also have finished its activity, not only asked the JVM to exit.
        assertTrue(app.ctl.get().isFinishing());
    }

    private interface Action {
        void run() throws Exception;
    }


    /** A call to the service's HTTP API as the driver's app makes it; the JSON reply, error or not. */
    private JSONObject call(String method, String path, String token, String form) throws Exception {
        // The language part of the service address is fixed to en for these direct calls.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url("en") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies of 400 and above are read from the error stream, so a 401 still yields its JSON
        // body instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }


    /**
     * A client's request that the logged-in driver serves as the app would: online at the car, the
     * offer with the first truck and a crane, taken by the client; then completed (to the client,
     * at the car, to the destination 10 km north, done), cancelled by the client, or unpaid.
     * Returns the time the client asked.
     */
    private long pastOrder(String client, String end) throws Exception {
        String token = Settings.getUserKey();
        TowService.Request r = App.request(client, 44.40, 26.10, true);
        r.destLat = 44.49;
        r.destLng = 26.10;
        long at = System.currentTimeMillis();
        int order = app.server.addRequest(r);
        // The driver reports a position at the car itself, so the new request is nearby when the
        // open orders are listed.
        call("POST", "/position", token, "latitude=44.40&longitude=26.10");
        // The open requests are searched by order_id to find the offer and the trucks for the
        // request just added.
        JSONArray open = call("POST", "/orders", token, "").getJSONArray("data");
        JSONObject it = null;
        for (int i = 0; i < open.length(); i++)
            if (open.getJSONObject(i).getInt("order_id") == order)
                it = open.getJSONObject(i);
        // Uses the driver's first tow truck, the one that App.newDriver registered.
        int truck = it.getJSONArray("tow_trucks").getJSONObject(0).getInt("id");
        call("POST", "/orders/" + order + "/offer/" + it.getInt("offer_id"), token, "tow_truck=" + truck + "&extra_crane=1");
        // The service side accepts the offer for the client, for this test's driver.
        app.server.takeOffer(order, app.driver);
        if (end.equals("cancel")) {
            app.server.cancelOrder(order);
        } else if (end.equals("unpaid")) {
            app.server.paymentFailed(order);
        } else {
            // A completed order goes through each stage in turn: heading to the client, a position
            // at the car, towing to the destination, then complete.
            call("POST", "/order/" + order + "/to-client", token, "");
            call("POST", "/order/" + order + "/position", token, "latitude=44.40&longitude=26.10");
            call("POST", "/order/" + order + "/to-destination", token, "");
            call("POST", "/order/" + order + "/complete", token, "");
        }
        call("POST", "/offline", token, "");
        return at;
    }
}
