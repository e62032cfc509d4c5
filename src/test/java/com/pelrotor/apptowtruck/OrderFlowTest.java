/*
 * Robolectric tests of the whole driver order flow, each started from a fresh App: going online
 * and polling, the request list and details, sending an offer, each possible client answer,
 * driving, pickup, on-site repair, finishing, and the order history. The service object plays the
 * client through addRequest, takeOffer, declineOffer and cancelOrder, and the tests sometimes hold
 * its lock to keep a poll in flight. Orders created through ask are collected and cancelled in
 * close, and a static counter gives every client a name that is unique across the run. The private
 * helpers navigate, read text and map markers, feed GPS fixes and check dial intents against the
 * current app.act.
 */
package com.pelrotor.apptowtruck;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelrotor.apptowtruck.Orders.DebuggingClientFragment;
import com.pelrotor.apptowtruck.Orders.DrivingToClientFragment;
import com.pelrotor.apptowtruck.Orders.DrivingToDestinationFragment;
import com.pelrotor.apptowtruck.Orders.HomeScreenFragment;
import com.pelrotor.apptowtruck.Orders.PickupClientFragment;
import com.pelrotor.apptowtruck.Orders.RequestsDetailsFragment;
import com.pelrotor.apptowtruck.Orders.RequestsFragment;
import com.pelrotor.apptowtruck.Orders.RequestsRow;
import com.pelrotor.apptowtruck.Orders.WaitingClientApprovalFragment;
import com.pelrotor.apptowtruck.OrdersHistory.OrdersFragment;
import com.pelrotor.apptowtruck.Others.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import towservice.TowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The driver's order flow (jobs 12 to 25 of the notes), from the app's start, with the stand-in service as the client. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, the app and the service read Robolectric's clock (System.currentTimeMillis), which
// App.run and waitFor advance: the 180 s windows and the minutes to the destination pass at once.
@Config(instrumentedPackages = { "com.pelrotor.apptowtruck.", "a.", "towservice." })
public class OrderFlowTest {

    /** The truck starts 1.1 km due north of the app's default point, so its first heading is 0. */
    static final double START_LAT = Vars.userDefLat + 0.01, START_LNG = Vars.userDefLng;
    // Where every client's car stands, used both for requests and for the fix that means arrival.
    static final double CAR_LAT = 44.44, CAR_LNG = 26.11;
    // CALL_US is the number every call-us button must dial; CLIENT_PHONE is the number expected
    // from the call-client button on the driving screen.
    static final String CALL_US = "tel:0215550100", CLIENT_PHONE = "0733000222";

    // Static, so names stay unique across all tests in one run, not just within one test.
    private static int clients = 0;

    // Reassigned when a test relaunches the app; close always acts on the latest instance.
    App app;
    /** The orders this test's clients asked for: those left open are cancelled at the end. */
    final List<Integer> orders = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = new App();
    }

    // The app is closed before cleanup. Cancelling an order that was already finished or closed
    // throws IllegalStateException, which is ignored so the remaining orders are still cancelled.
    @After
    public void close() {
        app.close();
        for (int o : orders)
            try {
                app.server.cancelOrder(o);
            } catch (IllegalStateException completed) {
            }
    }


    @Test
    public void goOnlineWatchAndListRequestsThenGoOffline() throws Exception {
        app.logIn();
        moveTo(START_LAT, START_LNG);
        app.run(500);
        assertEquals(0, truckHeading(R.id.homeGMap, R.drawable.towing_car_empty), 0.5);
        TowService.Request first = request("Maria", true), second = request("Ana", false);
        ask(first);
        // With the service down, going online fails and says so.
        app.withServiceDown(() -> app.click(R.id.homeSwitchToOnlineBtn));
        assertTrue(shown(R.id.homeSwitchToOnlineBtn));
        assertFalse(Settings.isOnline());
        goOnline();
        assertFalse(shown(R.id.homeOfflineMsg));
        // The button reads label, two spaces, then the count in parentheses; stripping every
        // non-digit leaves the count.
        String label = app.act.getString(R.string.home_see_orders_btn_label) + "  (";
        app.waitFor(() -> shown(R.id.homeSeeOrdersBtn));
        assertTrue(text(R.id.homeSeeOrdersBtn).startsWith(label));
        int n = Integer.parseInt(text(R.id.homeSeeOrdersBtn).replaceAll("\\D", ""));
        ask(second);
        app.waitFor(() -> text(R.id.homeSeeOrdersBtn).equals(label + (n + 1) + ")"));
        assertFalse(shown(R.id.homeNoOrdersLabel));

        app.click(R.id.homeSeeOrdersBtn);
        waitForScreen(RequestsFragment.class);
        View row = row(first.clientName);
        assertEquals("Dacia Logan, 2015", text(row, R.id.carMaker) + text(row, R.id.carModel) + text(row, R.id.carYear));
        assertEquals("Technical fault", text(row, R.id.problemType));
        // 1.1 km from where the truck went online, at 40 km/h
        assertEquals("1 min (1km)", text(row, R.id.minutesToClient));
        // The row shows an m:ss countdown that starts from the request's 180 s.
        int left = seconds(text(row, R.id.expiresSeconds));
        assertTrue(left > 170 && left <= 180);
        app.run(3000);
        // A tolerance of 1 s allows for the second boundary the countdown may have crossed.
        assertEquals(left - 3, seconds(text(row(first.clientName), R.id.expiresSeconds)), 1);
        // Leaves about 9 s on the row's countdown. The tap is still answered with the expired
        // message and the details do not open.
        app.run((left - 3 - 9) * 1000L);
        tapRow(first.clientName);
        assertEquals(app.act.getString(R.string.requests_expired_request_msg), app.alertMessage());
        assertFalse(app.act.isDetailsVisible());

        // Counts the adapter's change notifications, so the test can prove that the list left
        // behind is not refreshed while Home is in front.
        int[] redraws = { 0 };
        ((ListView) app.act.findViewById(R.id.currentOrders)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        app.click(R.id.currentOrdersBackBtnLay);
        waitForScreen(HomeScreenFragment.class);
        int redrawn = redraws[0];
        // Both requests have expired.
        app.waitFor(() -> shown(R.id.homeNoOrdersLabel) && !shown(R.id.homeSeeOrdersBtn));

        // Paused with a poll out, Home asks no more; resumed with a poll out, it asks every 5 s, once.
        synchronized (app.server) {
            app.run(5500);
            app.ctl.pause();
        }
        app.run(1000);
        int polls = app.server.polls(app.driver);
        app.run(11000);
        assertEquals("polls while paused", polls, app.server.polls(app.driver));
        assertEquals("the list left behind is still redrawn", redrawn, redraws[0]);
        app.ctl.resume();
        // A pause and resume while a poll is out. Over 20 s, one 5 s polling loop gives about 4
        // polls; a second loop started by the resume would roughly double that.
        synchronized (app.server) {
            app.run(1000);
            app.ctl.pause();
            app.ctl.resume();
        }
        app.run(1000);
        polls = app.server.polls(app.driver);
        app.run(20000);
        assertEquals(4, app.server.polls(app.driver) - polls, 1);
        app.click(R.id.homeSwitchToOfflineBtn);
        app.waitFor(() -> shown(R.id.homeSwitchToOnlineBtn));
        assertTrue(shown(R.id.homeOfflineMsg));
        // 11 s is two polling rounds, enough for a stray poll offline to show either the label or
        // the button.
        app.run(11000);
        assertFalse("polling goes on offline", shown(R.id.homeNoOrdersLabel) || shown(R.id.homeSeeOrdersBtn));

        // An error from /offline keeps the driver online and is shown.
        goOnline();
        // Ending the driver's sessions makes the next service call fail with the log-in message,
        // and that call is /offline.
        app.server.endSessions(app.driver);
        app.click(R.id.homeSwitchToOfflineBtn);
        app.waitFor(() -> "Please log in again.".equals(app.alertMessage()));
        assertTrue(shown(R.id.homeSwitchToOfflineBtn));
        assertTrue(Settings.isOnline());
    }


    @Test
    public void driverWithoutTrucksCannotSendAnOffer() throws Exception {
        // A driver with no trucks; the log-in is typed by hand, since this is not the App's
        // default driver.
        app.server.addDriver("Dan Pop", "notrucks@example.com", App.PASSWORD, "0722000333");
        app.type(R.id.loginEmailInput, "notrucks@example.com");
        app.type(R.id.loginPasswordInput, App.PASSWORD);
        app.click(R.id.loginSubmitBtn);
        waitForScreen(HomeScreenFragment.class);
        goOnline();
        TowService.Request r = request("Maria", true);
        ask(r);
        openRequest(r.clientName);
        app.click(R.id.requestsDetailsAcceptBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.act.getString(R.string.requests_details_no_trucks_err_msg), app.alertMessage());
        // After 1 s the details are still open, so the error does not navigate away.
        app.run(1000);
        assertTrue(app.act.isDetailsVisible());
        app.press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse("the loader stays over the details", shown(R.id.actLoader));
        app.click(R.id.requestsDetailsBackBtnLay);
        app.waitFor(() -> !app.act.isDetailsVisible());
    }


    @Test
    public void unansweredOfferCountsDownThroughARelaunchThenExpires() throws Exception {
        app.logIn();
        goOnline();
        offer(request("Maria", true));
        app.run(60000);
        // Started again, the countdown goes on from when the offer was sent.
        app.close();
        app = new App();
        waitForScreen(WaitingClientApprovalFragment.class);
        app.run(300);
        int left = seconds(text(R.id.currentOrderWaitingTitle));
        assertTrue("left " + left, left > 110 && left <= 120);
        // No answer comes: past the request's 180 s the service reports the offer expired.
        app.run(left * 1000L);
        waitForMessage(R.string.waiting_client_approval_message2);
        assertTrue(shown(R.id.currentOrderWaitingBackBtn));
    }


    @Test
    public void waitingScreenShowsEachAnswerOfTheClient() throws Exception {
        app.logIn();
        goOnline();
        TowService s = app.server;
        int d = app.driver;
        // Each answer pairs by index with the expected waiting message in messages; the decline
        // codes are passed to the service as they are.
        IntConsumer[] answers = {
                o -> s.declineOffer(o, d, -2),
                o -> s.declineOffer(o, d, -3),
                o -> s.declineOffer(o, d, -4),
                o -> s.closeOrder(o),
                o -> { s.takeOffer(o, d); s.cancelOrder(o); },
                o -> { s.takeOffer(o, d); s.paymentFailed(o); } };
        int[] messages = { R.string.waiting_client_approval_message3, R.string.waiting_client_approval_message2,
                R.string.waiting_client_approval_message5, R.string.waiting_client_approval_message2,
                R.string.waiting_client_approval_message5, R.string.waiting_client_approval_message7 };
        for (int i = 0; i < answers.length; i++) {
            // Each round starts a new request and offer from Home, and returns to Home through the
            // back button.
            int order = offer(request("Client", true));
            // the client's steps reach the service together, before its next answer
            synchronized (s) {
                answers[i].accept(order);
            }
            waitForMessage(messages[i]);
            assertTrue(shown(R.id.currentOrderWaitingBackBtn));
            assertFalse(shown(R.id.currentOrderWaitingGoToClientBtn));
            app.click(R.id.currentOrderWaitingBackBtn);
            waitForScreen(HomeScreenFragment.class);
        }

        // Payment pending keeps waiting, until the client's order is taken.
        int order = offer(request("Client", true));
        // The take and the pending payment land together, so no poll sees the taken state alone.
        synchronized (s) {
            s.takeOffer(order, d);
            s.paymentPending(order);
        }
        waitForMessage(R.string.waiting_client_approval_message6);
        assertFalse(shown(R.id.currentOrderWaitingBackBtn) || shown(R.id.currentOrderWaitingGoToClientBtn));
        // Left and back with a poll out, the screen asks every 5 s, once.
        synchronized (s) {
            app.run(5500);
            app.ctl.pause();
            app.ctl.resume();
        }
        app.run(1000);
        int polls = s.polls(d);
        app.run(20000);
        assertEquals(4, s.polls(d) - polls, 1);
        // Left with a poll out, the screen asks again only once it is back in front.
        synchronized (s) {
            app.run(5500);
            app.ctl.pause();
        }
        app.run(1000);
        // The client takes the order while the screen is paused; over 11 s the message must stay
        // unchanged, and only after the resume does the taken answer show.
        s.takeOffer(order, d);
        app.run(11000);
        assertEquals(app.act.getString(R.string.waiting_client_approval_message6), text(R.id.currentOrderWaitingMessage));
        app.ctl.resume();
        waitForMessage(R.string.waiting_client_approval_message4);
        assertTrue(shown(R.id.currentOrderWaitingGoToClientBtn));
        assertFalse(shown(R.id.currentOrderWaitingBackBtn));
    }


    @Test
    public void towToTheDestinationFromOfferToHistory() throws Exception {
        app.logIn();
        // The driver now has two trucks, as the details' truck pager shows; this added truck is
        // the second page, the one picked later and seen in the history.
        app.server.addTowTruck(app.driver, "B-202-TOW", "MAN", "TGL", "8 t platform");
        moveTo(START_LAT, START_LNG);
        app.run(500);
        goOnline();
        app.click(R.id.homeCallUsBtn);
        assertDialed(CALL_US);

        // The details of a request without a destination, then of one with a destination.
        TowService.Request onSite = request("Ana", false), r = request("Maria", true);
        ask(onSite);
        int order = ask(r);
        openRequest(onSite.clientName);
        // (No test of this run has opened the history yet, which also sets the car types up.)
        assertEquals("Masina (hatchback, sedan, break)", text(row(r.clientName), R.id.carType));
        assertEquals("-", text(R.id.requestsDetailsTotalValue));
        assertEquals("-", text(R.id.requestsDetailsDestinationAddress));
        app.click(R.id.requestsDetailsBackBtnLay);
        app.waitFor(() -> !app.act.isDetailsVisible());
        app.run(700);
        // After leaving the details and 700 ms, the activity's fragment manager must hold no truck
        // page.
        for (Fragment page : app.act.getSupportFragmentManager().getFragments())
            assertFalse("a truck page outlives the details", page instanceof RequestsDetailsFragment.TruckFragment);
        tapRow(r.clientName);
        app.waitFor(() -> shown(R.id.requestsDetailsAcceptBtn) && text(R.id.requestsDetailsClientName).equals(r.clientName));
        // From the truck's start 1.1 km to the car, and 5 min (4km) in total including the tow to
        // the destination.
        assertEquals("1 min (1km)", text(R.id.requestsDetailsToClientValue));
        assertEquals("5 min (4km)", text(R.id.requestsDetailsTotalValue));
        assertEquals("Str. Service 5", text(R.id.requestsDetailsDestinationAddress));
        assertEquals("B-22-CAR", text(R.id.requestsDetailsCarNumber));
        assertTrue(shown(R.id.requestsDetailsToDestMapCont));
        // request sets two photos, so the picture pager has two pages.
        assertEquals(2, pager(R.id.requestsDetailsClientCarPictures).getAdapter().getCount());
        ViewPager trucks = pager(R.id.requestsDetailsTowTrucksData);
        assertEquals(2, trucks.getAdapter().getCount());
        // The driver adds the crane and picks the second truck.
        clickText(R.id.requestsDetailsServices, "Crane");
        // Picks the truck added above, whose number B-202-TOW the finished order shows in the
        // history.
        trucks.setCurrentItem(1);
        app.run(500);
        // With the service down, the offer fails and says so; the details stay.
        app.withServiceDown(() -> {
            app.click(R.id.requestsDetailsAcceptBtn);
            app.press(DialogInterface.BUTTON_POSITIVE);
        });
        app.run(500);
        assertTrue(app.act.isDetailsVisible());
        app.click(R.id.requestsDetailsAcceptBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(WaitingClientApprovalFragment.class);
        assertEquals(app.act.getString(R.string.waiting_client_approval_message1), text(R.id.currentOrderWaitingMessage));

        app.server.takeOffer(order, app.driver);
        waitForMessage(R.string.waiting_client_approval_message4);
        app.click(R.id.currentOrderWaitingGoToClientBtn);
        waitForScreen(DrivingToClientFragment.class);
        app.run(1000);
        assertEquals("B-22-CAR", text(R.id.drivingToClientCarNumber));
        assertEquals(0, truckHeading(R.id.drivingToClientGMap, R.drawable.towing_car_empty), 0.5);
        app.click(R.id.drivingToClientCallUsBtn);
        assertDialed(CALL_US);
        app.click(R.id.drivingToClientCallClientBtn);
        assertDialed("tel:" + CLIENT_PHONE);

        arriveAtTheCar();
        waitForScreen(PickupClientFragment.class);
        app.click(R.id.pickupClientCallUsBtn);
        assertDialed(CALL_US);
        app.click(R.id.pickupClientStartToDestBtn);
        waitForScreen(DrivingToDestinationFragment.class);
        app.run(1000);
        // Expected rotation is Location.bearingTo from the app's default point to the car, within
        // 0.5°.
        assertEquals(bearing(Vars.userDefLat, Vars.userDefLng, CAR_LAT, CAR_LNG),
                truckHeading(R.id.drivingToDestinationGMap, R.drawable.towing_car_loaded), 0.5);
        app.click(R.id.drivingToDestinationCallUsBtn);
        assertDialed(CALL_US);
        // 4 minutes to the destination: the finish button comes after 2.
        app.run(60000);
        // At 60 s the finish button is hidden; at 130 s it is shown.
        assertFalse(shown(R.id.drivingToDestinationFinishBtn));
        app.run(70000);
        assertTrue(shown(R.id.drivingToDestinationFinishBtn));

        // Started again, the app opens the saved step with the saved request. A fix comes in as
        // it closes.
        moveTo(CAR_LAT, CAR_LNG);
        // Runs one main-looper task so the fix is handled before the app is closed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        app.close();
        // The relaunched app must restore the driving-to-destination step with the saved address
        // and client name.
        app = new App();
        waitForScreen(DrivingToDestinationFragment.class);
        assertEquals("Str. Service 5", text(R.id.drivingToDestinationDestinationAddress));
        assertEquals(r.clientName, text(R.id.drivingToDestinationName));

        app.waitFor(() -> shown(R.id.drivingToDestinationFinishBtn));
        app.click(R.id.drivingToDestinationFinishBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> app.act.getString(R.string.driving_to_destination_finish_confirmed_msg).equals(app.alertMessage()));
        app.press(DialogInterface.BUTTON_NEUTRAL);
        waitForScreen(HomeScreenFragment.class);

        app.click(R.id.homeMenuBtnLay);
        app.click(R.id.menuOrdersHistoryLay);
        waitForScreen(OrdersFragment.class);
        ListView history = (ListView) app.act.findViewById(R.id.ordersHistoryOrders);
        // Only this finished order is expected in the history.
        app.waitFor(() -> history.getCount() == 1);
        View done = history.getAdapter().getView(0, null, history);
        assertEquals(app.act.getString(R.string.order_status_finished_label), text(done, R.id.serviceStatusName));
        history.performItemClick(null, 0, 0);
        app.waitFor(() -> shown(R.id.ordersHistoryOrderTowCarNumber));
        assertEquals("B-202-TOW", text(R.id.ordersHistoryOrderTowCarNumber));
        // Gathers every text under the extended info view into one string.
        String extras = App.texts(app.act.findViewById(R.id.ordersHistoryOrderExtendedInfo));
        assertTrue(extras, extras.contains("Crane") && !extras.contains("Winch"));
    }


    @Test
    public void onSiteRepairEndsBackHome() throws Exception {
        app.logIn();
        moveTo(START_LAT, START_LNG);
        app.run(500);
        goOnline();
        int order = offer(request("Maria", false));
        app.server.takeOffer(order, app.driver);
        waitForMessage(R.string.waiting_client_approval_message4);
        app.click(R.id.currentOrderWaitingGoToClientBtn);
        waitForScreen(DrivingToClientFragment.class);
        app.run(1000);
        arriveAtTheCar();
        waitForScreen(DebuggingClientFragment.class);
        assertEquals("B-22-CAR", text(R.id.dbgClientCarNumber));
        app.click(R.id.dbgClientCallUsBtn);
        assertDialed(CALL_US);
        app.click(R.id.dbgClientFinishBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(() -> app.act.getString(R.string.dbg_finish_confirmed_msg).equals(app.alertMessage()));
        app.press(DialogInterface.BUTTON_NEUTRAL);
        waitForScreen(HomeScreenFragment.class);
    }


    @Test
    public void clientCancellingEndsTheJobBackHome() throws Exception {
        app.logIn();
        moveTo(START_LAT, START_LNG);
        app.run(500);
        goOnline();
        // Cancelled after taking the offer, before the driver sets off: to-client answers 0.
        int order = offer(request("Maria", true));
        app.server.takeOffer(order, app.driver);
        waitForMessage(R.string.waiting_client_approval_message4);
        app.server.cancelOrder(order);
        app.click(R.id.currentOrderWaitingGoToClientBtn);
        waitForScreen(HomeScreenFragment.class);

        // Cancelled while the driver drives to the client.
        order = offer(request("Ana", true));
        app.server.takeOffer(order, app.driver);
        waitForMessage(R.string.waiting_client_approval_message4);
        app.click(R.id.currentOrderWaitingGoToClientBtn);
        waitForScreen(DrivingToClientFragment.class);
        app.run(1000);
        app.server.cancelOrder(order);
        app.waitFor(() -> app.act.getString(R.string.driving_to_client_status_canceled_by_the_client_msg).equals(app.alertMessage()));
        app.press(DialogInterface.BUTTON_NEUTRAL);
        waitForScreen(HomeScreenFragment.class);
    }


    // ---- the driver's moves

    private void goOnline() throws Exception {
        // Waits for the offline button, which shows the service accepted the switch.
        app.click(R.id.homeSwitchToOnlineBtn);
        app.waitFor(() -> shown(R.id.homeSwitchToOfflineBtn));
    }

    /** A client asks for a tow truck; returns the order id. */
    private int ask(TowService.Request r) {
        // Every order asked is recorded for cancelling in close.
        int order = app.server.addRequest(r);
        orders.add(order);
        return order;
    }

    /** From Home, online, after the client asked: opens the list (after the next poll) and the request's details. */
    private void openRequest(String client) throws Exception {
        // Home polls every 5 s, so 5.5 s makes sure a poll after the request has been sent.
        app.run(5500);
        app.waitFor(() -> shown(R.id.homeSeeOrdersBtn));
        app.click(R.id.homeSeeOrdersBtn);
        waitForScreen(RequestsFragment.class);
        tapRow(client);
        app.waitFor(() -> shown(R.id.requestsDetailsAcceptBtn) && text(R.id.requestsDetailsClientName).equals(client));
    }

    /** From Home, online: the client asks, the driver sends an offer and waits; returns the order id. */
    private int offer(TowService.Request r) throws Exception {
        // Ends on the waiting screen with the offer sent; the client has not answered yet.
        int order = ask(r);
        openRequest(r.clientName);
        app.click(R.id.requestsDetailsAcceptBtn);
        app.press(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(WaitingClientApprovalFragment.class);
        return order;
    }

    /** Driving to the client: the truck reaches the car, and the next position sent (within 10 s) tells so. */
    private void arriveAtTheCar() throws Exception {
        // Uptime is used to check that the arrival alert comes within one 10 s reporting round
        // plus 0.5 s.
        long t = SystemClock.uptimeMillis();
        moveTo(CAR_LAT, CAR_LNG);
        String arrived = app.act.getString(R.string.driving_to_client_status_arrive_to_client_msg);
        app.waitFor(() -> arrived.equals(app.alertMessage()));
        assertTrue(SystemClock.uptimeMillis() - t <= 10500);
        app.press(DialogInterface.BUTTON_NEUTRAL);
    }

    /** The device's GPS reports a position. */
    private void moveTo(double lat, double lng) {
        // Uses the current activity's LocationManager, so it must be called while app.act is live.
        LocationManager lm = (LocationManager) app.act.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    private void tapRow(String client) throws Exception {
        ListView list = (ListView) app.act.findViewById(R.id.currentOrders);
        // An item click at the client's index with no view and id 0, as the list's listener
        // receives it; 100 ms lets the app respond.
        list.performItemClick(null, rowOf(client), 0);
        app.run(100);
    }

    private void clickText(int groupId, String text) throws Exception {
        // Clicks the parent of the view whose text matches, i.e. the row holding the label; the
        // text must be present.
        View v = find(app.act.findViewById(groupId), text);
        ((View) v.getParent()).performClick();
        app.run(100);
    }


    // ---- what the driver sees

    /** What the client asks for; the name is the client's own in the whole run. */
    private static TowService.Request request(String client, boolean toDestination) {
        // The name gets a run-wide number, e.g. the third request of the run for "Maria" is "Maria
        // 3".
        TowService.Request r = App.request(client + " " + (++clients), CAR_LAT, CAR_LNG, toDestination);
        r.photos = 2;
        return r;
    }

    private Fragment screen() {
        return app.act.getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer);
    }

    private void waitForScreen(Class<? extends Fragment> c) throws Exception {
        // Also requires the screen to be resumed, so a fragment still being added does not count.
        app.waitFor(() -> c.isInstance(screen()) && screen().isResumed());
    }

    private void waitForMessage(int msg) throws Exception {
        String m = app.act.getString(msg);
        // The message must be on the waiting screen and also be the alert shown.
        app.waitFor(() -> m.equals(text(R.id.currentOrderWaitingMessage)));
        assertEquals(m, app.alertMessage());
    }

    private boolean shown(int id) {
        View v = app.act.findViewById(id);
        // isShown also checks that every ancestor is visible; a view not found counts as hidden.
        return v != null && v.isShown();
    }

    private String text(int id) {
        return ((TextView) app.act.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int seconds(String countdown) {
        // Example: "2:55" gives 2 × 60 + 55 = 175 seconds.
        String[] ms = countdown.split(":");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    private int rowOf(String client) {
        ListView list = (ListView) app.act.findViewById(R.id.currentOrders);
        // Matches the client's name on each RequestsRow item; fail throws, so -1 is never
        // returned.
        for (int i = 0; i < list.getCount(); i++)
            if (((RequestsRow) list.getItemAtPosition(i)).clientName.equals(client))
                return i;
        fail("no request of " + client);
        return -1;
    }

    /** The list row as the list draws it now. */
    private View row(String client) {
        ListView list = (ListView) app.act.findViewById(R.id.currentOrders);
        // Builds a fresh view for the row, so it shows what the adapter draws now rather than a
        // cached view.
        return list.getAdapter().getView(rowOf(client), null, list);
    }

    private ViewPager pager(int id) {
        return (ViewPager) app.act.findViewById(id);
    }

    private void assertDialed(String number) {
        // Takes the next activity the app started, which must be a dial intent for the number,
        // e.g. "tel:" plus the client's phone.
        Intent i = shadowOf(app.act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals(number, String.valueOf(i.getData()));
    }

    /** The rotation of the truck's marker on the screen's map. */
    private float truckHeading(int mapId, int icon) {
        // Fetches the map through the async callback and idles the main looper so the callback has
        // run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen().getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the marker with this icon's resource id and captures its rotation.
        // "position=[^,]*,[^,]*" spans the one comma inside "lat/lng: (44.35,26.05)".
        Matcher m = Pattern.compile("icon=resource 0x" + Integer.toHexString(icon) + ", position=[^,]*,[^,]*, rotation=([-0-9.E]+)")
                .matcher(map[0].toString());
        assertTrue(map[0].toString(), m.find());
        return Float.parseFloat(m.group(1));
    }

    // Initial bearing in degrees east of north, from Location.bearingTo.
    private static float bearing(double fromLat, double fromLng, double toLat, double toLng) {
        Location from = new Location(""), to = new Location("");
        from.setLatitude(fromLat);
        from.setLongitude(fromLng);
        to.setLatitude(toLat);
        to.setLongitude(toLng);
        return from.bearingTo(to);
    }

    // Depth-first search in child order, returning the first TextView whose whole text equals
    // text, or null when none does.
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
