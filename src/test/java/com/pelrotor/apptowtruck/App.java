package com.pelrotor.apptowtruck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import towservice.TowService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person does, from its start (StartApp.launch) with the stand-in service. */
public class App {

    public static final String PASSWORD = "secret1";
    private static int drivers = 0;

    public final ActivityController<MainActivity> ctl;
    public final MainActivity act;
    public final TowService server;

    public App() throws Exception {
        ctl = StartApp.launch();
        act = ctl.get();
        server = StartApp.server;
    }


    /** Lets the app run for the given time (its clock and the main looper), network included. */
    public void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }


    /** Runs the app until the condition holds, failing after 60 s of its time. */
    public void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (Boolean.TRUE.equals(cond.call()))
                return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("the app did not get there");
    }


    public void type(int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }


    public void click(int id) throws Exception {
        act.findViewById(id).performClick();
        run(100);
    }


    /** What a client asks for: a Dacia Logan at the given point, towed to Str. Service 5 or repaired on the spot. */
    public static TowService.Request request(String client, double carLat, double carLng, boolean toDestination) {
        TowService.Request r = new TowService.Request();
        r.clientName = client;
        r.clientPhone = "0733000222";
        r.plate = "B-22-CAR";
        r.maker = "dacia";
        r.model = "logan";
        r.year = "2015";
        r.carLat = carLat;
        r.carLng = carLng;
        r.carAddress = "Bd. Unirii 1";
        if (toDestination) {
            r.destLat = 44.45;
            r.destLng = 26.08;
            r.destAddress = "Str. Service 5";
        }
        return r;
    }


    /** Adds a driver with a tow truck to the service, for a test of its own. */
    public String newDriver() {
        String email = "driver" + (++drivers) + "@example.com";
        driver = server.addDriver("Ion Popescu", email, PASSWORD, "0722000111");
        server.addTowTruck(driver, "B-101-TOW", "Iveco", "Daily", "3.5 t platform");
        return email;
    }

    public int driver;


    /** Logs a new driver in through the login screen and waits for Home. */
    public void logIn() throws Exception {
        type(R.id.loginEmailInput, newDriver());
        type(R.id.loginPasswordInput, PASSWORD);
        click(R.id.loginSubmitBtn);
        waitFor(() -> act.getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer)
                instanceof com.pelrotor.apptowtruck.Orders.HomeScreenFragment);
    }


    public interface Steps {
        void run() throws Exception;
    }


    /**
     * Takes the steps while the service answers nothing and waits for the app to say so; the
     * service then answers again, at a new address that the app is pointed at.
     */
    public void withServiceDown(Steps steps) throws Exception {
        server.stop();
        try {
            steps.run();
            waitFor(() -> act.getString(R.string.server_no_response).equals(alertMessage()));
        } finally {
            server.start();
            StartApp.pointAtServer();
        }
    }


    /** The message of the newest alert the app shows (U's alerts and the activity's dialogs). */
    public String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }


    /** Presses a button of the newest dialog, framework or support v7. */
    public void press(int which) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog)
            ((AlertDialog) d).getButton(which).performClick();
        else
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        run(100);
    }


    /** The texts a view shows, a line each. */
    public static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }


    public void close() {
        ctl.pause().stop().destroy();
    }
}
