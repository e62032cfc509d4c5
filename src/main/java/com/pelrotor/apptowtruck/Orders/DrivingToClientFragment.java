/*
 * Runs the screen shown while the tow truck drives to the client's car: it loads the draft order
 * and request, fills in the client, car and ETA details, and shows a map with a car marker and a
 * rotating truck marker. A Handler loop refreshes the ETA every 10 s and reports the location for
 * the order, and the server's answer can stop the loop and move to another screen after an alert.
 * Location fixes from GApiLoc update shared Vars coordinates and the truck marker once the map is
 * ready. Pausing stops the loop and schedules an alarm 10 s later; resuming cancels it and
 * restarts the loop.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.Dim;
import a.GApiLoc;
import a.GApiLocUpdateListener;
import a.L;
import a.Loc;
import a.O;
import a.TextStyles;
import a.U;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrotor.apptowtruck.CloseEventListener;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Data.Dto.RequestDto;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.SaveTowTruckLocation;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Vars;

public class DrivingToClientFragment extends Fragment implements FragmentBase {
    private MainActivity act = null;
    private View rv;
    /**
     * Both are static, so they are shared by every instance of this fragment; initDataSources must
     * run before any code that reads req or order.
     */
    private static RequestDto req;
    private static OrderDto order;
    private GoogleMap map;
    private LinearLayout bottomHiddenLay;
    private ImageView expandCollapseIcn;
    /**
     * Tracks which state the bottom panel shows; the click handler flips it after switching the
     * icon and visibility.
     */
    private boolean isBottomExpanded = false;
    private boolean isUpdateStarted = false;

    private Handler hdlUpdate = new Handler();
    /**
     * Each run refreshes the ETA, reports the location and reposts itself 10 s later.
     * isUpdateStarted turns true on the first run; resume restarts the loop after 500 ms from then
     * on, and after 700 ms before it.
     */
    private Runnable runUpdate = new Runnable(){
        @Override
        public void run(){
            isUpdateStarted = true;
            updateArrivalTime();
            sendTowTruckLocationToServer();
            hdlUpdate.postDelayed(runUpdate, 10000);
        }
    };

    private boolean isNotificationDisabled = false;
    /**
     * Kept as fields so cancelLocalNotification can cancel the same PendingIntent through the same
     * AlarmManager that addLocalNotification used.
     */
    private PendingIntent sender = null;
    private AlarmManager am = null;

    /**
     * The previous accepted point starts at the Vars default, so the first fix is measured against
     * that default point and not against a real earlier fix.
     */
    private double userPrevLat = Vars.userDefLat;
    private double userPrevLng = Vars.userDefLng;
    /**
     * Starts true so the first accepted fix fits the camera; updateMapBounds sets it back to true
     * when fitting fails.
     */
    private boolean isUpdateMapBoundsActive = true;
    /**
     * Stays null until updateMapBounds has added the truck marker; updateMapOnlyTruck reads it.
     */
    private Marker towTruckMarker = null;

    @Override
    public void onCreate(Bundle savedState) {
        U.setupLocale(getResources());
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rv = inflater.inflate(R.layout.f_driving_to_client, container, false);
        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        act = (MainActivity)getActivity();
        initDataSources();
        renderUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the location listener that initMap registered, so no fix reaches this fragment
        // or its map after it is destroyed.
        GApiLoc.getInstance().unsetUpdateListener();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onRedraw() {
    }

    private void pause() {
        // The loop is stopped first, so no ETA refresh or location report runs while the screen is
        // paused; the alarm then stands in for the screen.
        hdlUpdate.removeCallbacks(runUpdate);
        addLocalNotification();
    }

    private void resume() {
        // Restarts polling 500 ms after resume, or 700 ms before the first run. The post still
        // pending from initDataSources is replaced, so one loop runs.
        hdlUpdate.removeCallbacks(runUpdate);
        hdlUpdate.postDelayed(runUpdate, isUpdateStarted ? 500 : 700);
        cancelLocalNotification();
    }

    private void initDataSources() {
        // Loaded before renderUI, which reads req fields such as carAddress and clientName right
        // away.
        order = GetDraftOrder.getData();
        req = GetDraftRequest.getData();

        hdlUpdate.postDelayed(runUpdate, 700);
    }

    private void renderUI() {
        // One try block covers all three steps, so an exception in one step skips the steps after
        // it but keeps the fragment alive.
        try {
            renderToolbar();
            renderListing();
            renderButtons();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void renderToolbar() {
        O.setHeight(rv, R.id.drivingToClientToolbarLay, Dim.getScrPer(9));
        O.setTextStyle(rv, R.id.drivingToClientTitle, TextStyles.ScrTitleText);
    }

    private void renderListing(){
        TextView departureAddress = (TextView)rv.findViewById(R.id.drivingToClientDepartureAddress);
        departureAddress.setText(req.carAddress);
        O.setTextStyle(departureAddress, TextStyles.InputSmallerText);

        TextView arrivalTimeLabel = (TextView)rv.findViewById(R.id.drivingToClientArrivalTimeLabel);
        O.setTextStyle(arrivalTimeLabel, TextStyles.ListingLightUCText);

        TextView arrivalTimeValue = (TextView)rv.findViewById(R.id.drivingToClientArrivalTimeValue);
        // Shows the full estimate from the request; the first runUpdate run replaces it with the
        // remaining minutes from getRemainingMinutes.
        arrivalTimeValue.setText(D.formatMinutes(req.minutesToClient));
        O.setTextStyle(arrivalTimeValue, TextStyles.ListingBiggerBoldText);

        TextView carNumber = (TextView)rv.findViewById(R.id.drivingToClientCarNumber);
        carNumber.setText(req.carNo);
        O.setTextStyle(carNumber, TextStyles.WhiteSmallBoldText);

        TextView clientName = (TextView)rv.findViewById(R.id.drivingToClientName);
        clientName.setText(req.clientName);
        O.setTextStyle(clientName, TextStyles.ListingNormalText);

        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.drivingToClientGMap);
        // The map arrives later; map stays null until this callback runs, and initMap is only
        // called from here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                map = gMap;
                initMap();
            }
        });
    }

    private void renderButtons() {
        LinearLayout bottomVisibleLay = (LinearLayout)rv.findViewById(R.id.drivingToClientBottomVisibleLay);
        bottomHiddenLay = (LinearLayout)rv.findViewById(R.id.drivingToClientBottomHiddenLay);
        expandCollapseIcn = (ImageView)rv.findViewById(R.id.drivingToClientExpandCollapseIcn);
        bottomVisibleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is set to the action the next tap will perform: the expand icon after
                // collapsing, the collapse icon after expanding.
                if(isBottomExpanded) {
                    expandCollapseIcn.setImageResource(R.drawable.frm_bottom_lay_expand);
                    collapse();
                } else {
                    expandCollapseIcn.setImageResource(R.drawable.frm_bottom_lay_collapse);
                    expand();
                }
                isBottomExpanded = !isBottomExpanded;
            }
        });

        TextView callUs = (TextView)rv.findViewById(R.id.drivingToClientCallUsBtn);
        callUs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                U.callUs();
            }
        });

        TextView callClient = (TextView)rv.findViewById(R.id.drivingToClientCallClientBtn);
        callClient.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // req is read at click time, so the number comes from whatever request is loaded
                // then.
                U.callNo(req.clientPhoneNo);
            }
        });

        O.setTextStyle(callUs, TextStyles.BtnBlackSmallText);
        O.setTextStyle(callClient, TextStyles.BtnWhiteText);
    }

    private void expand() {
        bottomHiddenLay.setVisibility(View.VISIBLE);
    }

    private void collapse() {
        bottomHiddenLay.setVisibility(View.GONE);
    }

    private void initMap(){
        try {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setPadding(20, Dim.getScrPer(10), 20, Dim.getScrPer(14));
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setTrafficEnabled(true);
            // The listener is registered only after the map exists, so updateTowTruckOnMap never
            // draws on a null map.
            GApiLoc.getInstance().setUpdateListener(new GApiLocUpdateListener() {
                @Override
                public void onUpdate(Location location) {
                    updateTowTruckOnMap(location);
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void updateTowTruckOnMap(Location location){
        if(location != null) {
            try {
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                // Fixes within 5 m of the previous accepted point are ignored, which keeps jitter
                // from moving or turning the marker. For example, a fix 3 m away changes nothing,
                // while one 12 m away updates Vars and the map.
                if(Loc.calculateMetersDiff(lat, lng, userPrevLat, userPrevLng) > 5){
                    Location startLocation = new Location("starting");
                    startLocation.setLatitude(userPrevLat);
                    startLocation.setLongitude(userPrevLng);

                    Vars.userLat = location.getLatitude();
                    Vars.userLng = location.getLongitude();
                    // The bearing runs from the previous accepted point to the new fix, so the
                    // truck icon points along the last movement of more than 5 m.
                    Vars.userBearing = startLocation.bearingTo(location);
                    updateMap();

                    // The previous point advances only when a fix is accepted, so several small
                    // steps add up until they pass 5 m.
                    userPrevLat = Vars.userLat;
                    userPrevLng = Vars.userLng;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void updateMap() {
        // The first accepted fix fits the camera to both the car and the truck. Later fixes only
        // move the truck marker, so the user's own pan and zoom stay in place. towTruckMarker
        // exists only after updateMapBounds has run, which tries again on the next fix if it fails.
        if(isUpdateMapBoundsActive) {
            isUpdateMapBoundsActive = false;
            updateMapBounds();
        } else {
            updateMapOnlyTruck();
        }
    }

    private void updateMapOnlyTruck(){
        try {
            LatLng towCar = new LatLng(Vars.userLat, Vars.userLng);
            towTruckMarker.setPosition(towCar);
            towTruckMarker.setRotation(Vars.userBearing);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateMapBounds() {
        try{
            // Clearing first removes markers from an earlier failed attempt, so a retry does not
            // leave duplicate car or truck markers.
            map.clear();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            LatLng car = new LatLng(req.carLat, req.carLng);
            map.addMarker(new MarkerOptions()
                            .flat(true)
                            .position(car)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.car))
            );
            bounds.include(car);

            LatLng towCar = new LatLng(Vars.userLat, Vars.userLng);
            towTruckMarker = map.addMarker(new MarkerOptions()
                            .flat(true)
                            .position(towCar)
                            .anchor(0.5f, 0.5f)
                            .rotation(Vars.userBearing)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_empty))
            );
            bounds.include(towCar);

            // The 200 px padding keeps both markers away from the map edges. newLatLngBounds
            // throws before the map has been laid out, and the catch below leaves the fit for the
            // next fix.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
        } catch (Exception ex){
            ex.printStackTrace();
            // Re-arms the fit so the next accepted fix calls updateMapBounds again.
            isUpdateMapBoundsActive = true;
        }
    }

    private void updateArrivalTime(){
        try {
            // The view is looked up on every run; if rv is not yet set the exception is caught and
            // the label waits for the next run.
            TextView arrivalTimeView = (TextView)rv.findViewById(R.id.drivingToClientArrivalTimeValue);
            arrivalTimeView.setText(D.formatMinutes(getRemainingMinutes()));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void sendTowTruckLocationToServer() {
        L.t("sendTowTruckLocationToServer " + req.orderId);
        // The response is handled in handleRsp, which reads the result code from
        // SaveTowTruckLocation.
        SaveTowTruckLocation.call(req.orderId, new ResponseEventListener() {
            @Override
            public void onResponse() {
                handleRsp();
            }
        });
    }

    private void handleRsp() {
        // Only -1 and 5 are acted on; any other code leaves the loop running, so the next report
        // follows 10 s later.
        int code = SaveTowTruckLocation.getCode();
        switch(code) {
            case -1:
                // The loop is stopped before the alert is shown, so no further reports or ETA
                // refreshes run while the user reads it.
                hdlUpdate.removeCallbacks(runUpdate);
                U.showErrAlert(R.string.driving_to_client_status_canceled_by_the_client_msg, new CloseEventListener() {
                    @Override
                    public void onClose() {
                        gotoHomeScreen();
                    }
                });
                break;
            case 5:
                hdlUpdate.removeCallbacks(runUpdate);
                U.showErrAlert(R.string.driving_to_client_status_arrive_to_client_msg, new CloseEventListener() {
                    @Override
                    public void onClose() {
                        gotoPickupOrDebugging();
                    }
                });
                break;
        }
    }

    private void gotoHomeScreen(){
        // Set before leaving this screen so that a later pause of this fragment schedules no
        // alarm.
        isNotificationDisabled = true;
        order.step = 0;
        SaveDraftOrder.call(order);
        act.showFragment(new HomeScreenFragment(), false);
    }

    private void gotoPickupOrDebugging() {
        isNotificationDisabled = true;
        // With a destination the order moves to step 4 and the pickup screen; without one it moves
        // to step 5 and the debugging screen. The step is saved before the new screen is shown.
        if(req.hasDest) {
            order.step = 4;
            SaveDraftOrder.call(order);
            act.showFragment(new PickupClientFragment(), true);
        } else {
            order.step = 5;
            SaveDraftOrder.call(order);
            act.showFragment(new DebuggingClientFragment(), true);
        }
    }

    private int getRemainingMinutes() {
        // Elapsed whole minutes since the offer was accepted are subtracted from the estimate. For
        // example, with minutesToClient 20 and 420000 ms elapsed, elapsedMin is 7 and the result
        // is 13.
        long now = System.currentTimeMillis();
        int elapsedMin = (int)(now - order.acceptOfferTime) / 60000;
        int remainingMin = req.minutesToClient - elapsedMin;
        // Clamped at zero, so once the estimate has passed the label shows 0 minutes rather than a
        // negative value.
        if(remainingMin < 0) remainingMin = 0;
        return remainingMin;
    }

    private void addLocalNotification() {
        // Any earlier alarm and its notification are removed first, so at most one alarm from this
        // fragment is pending.
        cancelLocalNotification();
        if(!isNotificationDisabled) {
            try {
                // Uses elapsed realtime to match the ELAPSED_REALTIME_WAKEUP type; the alarm fires
                // 10 s after the pause and wakes the device if needed.
                long whenTime = SystemClock.elapsedRealtime() + 10000;
                Context ctx = act.getApplicationContext();
                Intent intent = new Intent(ctx, AlarmReceiver.class);
                // Request code 0 with no flags returns the same PendingIntent for the same
                // AlarmReceiver intent, which lets am.cancel(sender) match it later.
                sender = PendingIntent.getBroadcast(act, 0, intent, 0);
                am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                // From KitKat on, set() may be delivered late in a batch, so setExact is used
                // there to keep the 10 s delay.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, whenTime, sender);
                } else {
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, whenTime, sender);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void cancelLocalNotification() {
        // am is null until an alarm has been scheduled, so resuming before the first pause does
        // nothing. After that am stays set, and every later call also removes the current
        // notification.
        if(am != null){
            try{
                am.cancel(sender);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            AlarmReceiver.removeCurrentNotif();
        }
    }
}
