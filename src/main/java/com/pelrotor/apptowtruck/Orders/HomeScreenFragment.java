package com.pelrotor.apptowtruck.Orders;

import a.Dim;
import a.GApiLoc;
import a.GApiLocUpdateListener;
import a.L;
import a.Loc;
import a.O;
import a.TextStyles;
import a.U;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrotor.apptowtruck.Data.WS.GetRequests;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.SwitchToOfflineState;
import com.pelrotor.apptowtruck.Data.WS.SwitchToOnlineState;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Vars;

import org.json.JSONArray;

/*
 * Displays the home screen
 */
public class HomeScreenFragment extends Fragment implements FragmentBase {

    private MainActivity act = null;
    private View rv;
    private GoogleMap map;
    /**
     * Set only once checkRequests has run, so pause and resume stop or restart polling only after
     * it has begun.
     */
    private boolean isCheckReqStarted = false;
    private Handler checkReqHdl = new Handler();
    /**
     * Every postDelayed and removeCallbacks call uses this one instance, because removeCallbacks
     * only cancels posts of the same Runnable.
     */
    private Runnable checkReqRun = new Runnable() {
        @Override
        public void run() {
            checkRequests();
        }
    };

    /**
     * This is the reference point for the 5 m movement check in updateTowTruckOnMap. It is
     * replaced only when a fix is accepted.
     */
    private double userPrevLat = Vars.userDefLat;
    private double userPrevLng = Vars.userDefLng;
    /**
     * Created on the first accepted location fix, then moved and rotated in place on later fixes.
     */
    private Marker towCarMarker = null;

    /*
     *  Sets up the locale for this fragment
     *
     */
    @Override
    public void onCreate(Bundle inState) {
        L.t("Home.onCreate");
        U.setupLocale(getResources());
        super.onCreate(inState);
    }

    /*
     *  Inflates the fragment
     *
     */
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle inState) {
        rv = inf.inflate(R.layout.f_homescreen, container, false);
        return rv;
    }

    /*
     * Initializes data sources and renders the UI
     *
     */
    @Override
    public void onActivityCreated(Bundle inState) {
        L.t("Home.onActivityCreated begin");
        super.onActivityCreated(inState);
        act = (MainActivity)getActivity();
        initDataSources();
        renderUI();
        L.t("Home.onActivityCreated end");
    }

    /*
     * Prepare to destroy the fragment
     *
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
     * Called when this fragment is paused.
     *
     */
    @Override
    public void onPause() {
        L.t("Home.onPause");
        pause();
        super.onPause();
    }

    /*
     * Called when this fragment is about to be active
     *
     */
    @Override
    public void onResume() {
        L.t("Home.onResume");
        resume();
        super.onResume();
    }

    /*
     * Called upon fragment destroy
     *
     */
    @Override
    public void onDestroy() {
        L.t("Home.onDestroy");
        // Clears the listener set in initMap so location updates stop calling into this fragment
        // once it is destroyed.
        GApiLoc.getInstance().unsetUpdateListener();
        super.onDestroy();
    }

    /*
     * Called upon back button is clicked
     *
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /*
     * Called when the fragment should be redrawn; nothing to do here
     *
     */
    @Override
    public void onRedraw() {
    }

    /*
     * Stop checking for requests while paused
     *
     */
    private void pause() {
        // Drops the pending post. A GetRequests call already sent still answers, but its handler
        // posts no next poll while this screen is paused.
        if (isCheckReqStarted) checkReqHdl.removeCallbacks(checkReqRun);
    }

    /*
     * Resume checking for requests
     *
     */
    private void resume() {
        // Polling restarts 300 ms after resume, but only if it had started before the pause.
        if (isCheckReqStarted) checkReqHdl.postDelayed(checkReqRun, 300);
    }

    /*
     * Initialize data sources
     *
     */
    private void initDataSources() {
        // Any saved draft order and request are discarded each time the home screen is set up.
        SaveDraftOrder.remove();
        SaveDraftRequest.remove();
    }

    /*
     * Render the UI
     *
     * @see renderToolbar
     */
    private void renderUI() {
        // An exception is only printed, and the remaining steps are skipped. For example, a
        // failure in renderToolbar leaves the listing and buttons unrendered.
        try {
            renderToolbar();
            renderListing();
            renderButtons();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Render the toolbar
     *
     *  Set the toolbar height
     *  Set toolbar title style
     *  Make the menu button open the menu
     */
    private void renderToolbar() {
        int h = Dim.getScrPer(9);

        O.setHeight(rv, R.id.homeToolbarLay, h);
        O.setTextStyle(rv, R.id.homeTitle, TextStyles.ScrTitleText);

        LinearLayout menu = (LinearLayout)rv.findViewById(R.id.homeMenuBtnLay);
        menu.setClickable(true);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.t("act.showMenu();");
                act.showMenu();
            }
        });
    }

    /*
     * Displays the main map
     *
     */
    private void renderListing() {
        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.homeGMap);
        // The map arrives asynchronously and map stays null until then, so marker and camera work
        // must wait for initMap.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                map = gmap;
                initMap();
            }
        });

        O.setTextStyle(rv, R.id.homeOfflineMsg, TextStyles.InputSmallerText);
        if(Settings.isOnline()) {
            O.gone(rv, R.id.homeOfflineMsg);
        } else {
            O.visi(rv, R.id.homeOfflineMsg);
        }
    }

    /*
     * Render listing buttons
     *
     */
    private void renderButtons() {
        String seeOrdersLabel = act.getString(R.string.home_see_orders_btn_label);
        final TextView lblNoOrders = (TextView)rv.findViewById(R.id.homeNoOrdersLabel);
        final TextView seeOrdersBtn = (TextView)rv.findViewById(R.id.homeSeeOrdersBtn);
        // The orders button is hidden below in both states. handleCheckRequests sets the real
        // count before showing it.
        seeOrdersBtn.setText(seeOrdersLabel + "  (5)");
        seeOrdersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seeOrders();
            }
        });

        final TextView callUsBtn = (TextView)rv.findViewById(R.id.homeCallUsBtn);
        callUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.callUs();
            }
        });

        final TextView onlineBtn = (TextView)rv.findViewById(R.id.homeSwitchToOnlineBtn);
        onlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToOnline();
            }
        });

        final TextView offlineBtn = (TextView)rv.findViewById(R.id.homeSwitchToOfflineBtn);
        offlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToOffline();
            }
        });


        O.setTextStyle(lblNoOrders, TextStyles.ListingNormalText);
        O.setTextStyle(seeOrdersBtn, TextStyles.BtnWhiteText);
        O.setTextStyle(callUsBtn, TextStyles.BtnBlackSmallText);
        O.setTextStyle(onlineBtn, TextStyles.BtnWhiteText);
        O.setTextStyle(offlineBtn, TextStyles.BtnWhiteText);

        // Online: polling starts 500 ms after rendering. Offline: nothing is posted, so
        // isCheckReqStarted stays false.
        if(Settings.isOnline()) {
            O.gone(rv, R.id.homeOfflineMsg);
            lblNoOrders.setVisibility(View.VISIBLE);
            seeOrdersBtn.setVisibility(View.GONE);
            onlineBtn.setVisibility(View.GONE);
            offlineBtn.setVisibility(View.VISIBLE);
            // check for requests
            checkReqHdl.postDelayed(checkReqRun, 500);
        } else {
            O.visi(rv, R.id.homeOfflineMsg);
            lblNoOrders.setVisibility(View.GONE);
            seeOrdersBtn.setVisibility(View.GONE);
            onlineBtn.setVisibility(View.VISIBLE);
            offlineBtn.setVisibility(View.GONE);
        }
    }

    /*
     * Displays the tow truck requests
     *
     */
    private void seeOrders() {
        // goto listing with the tow truck requests
        act.showFragment(new RequestsFragment(), true);
    }

    /*
     * Switch to the online mode
     *
     */
    private void switchToOnline() {

        // Ignored when already online. The local state and the views change only after the server
        // answers without an error message.
        if(!Settings.isOnline()) {

            SwitchToOnlineState.call(new ResponseEventListener() {
                @Override
                public void onResponse() {
                    String err = SwitchToOnlineState.getErrorMessage();
                    if (err != null) {
                        U.showErrAlert(err);
                    } else {
                        Settings.setOnlineState(true);

                        O.gone(rv, R.id.homeOfflineMsg);
                        O.visi(rv, R.id.homeNoOrdersLabel);
                        O.gone(rv, R.id.homeSeeOrdersBtn);
                        O.gone(rv, R.id.homeSwitchToOnlineBtn);
                        O.visi(rv, R.id.homeSwitchToOfflineBtn);

                        // check for requests
                        checkReqHdl.postDelayed(checkReqRun, 500);
                    }
                }
            });
        }
    }

    /*
     * Switch to the offline mode
     *
     */
    private void switchToOffline() {

        // Ignored when already offline. Nothing changes locally unless the error check finds no
        // message.
        if(Settings.isOnline()) {

            SwitchToOfflineState.call(new ResponseEventListener() {
                @Override
                public void onResponse() {
                    String err = SwitchToOfflineState.getErrorMessage();
                    if (err != null) {
                        U.showErrAlert(err);
                    } else {
                        Settings.setOnlineState(false);

                        O.visi(rv, R.id.homeOfflineMsg);
                        O.gone(rv, R.id.homeNoOrdersLabel);
                        O.gone(rv, R.id.homeSeeOrdersBtn);
                        O.visi(rv, R.id.homeSwitchToOnlineBtn);
                        O.gone(rv, R.id.homeSwitchToOfflineBtn);

                        // Clearing the flag keeps resume from restarting polling, and
                        // removeCallbacks drops the poll already posted.
                        isCheckReqStarted = false;
                        checkReqHdl.removeCallbacks(checkReqRun);
                    }
                }
            });
        }
    }

    /*
     * Initializes the map
     *
     */
    private void initMap() {
        try {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // With gestures off, the camera moves only through updateMap.
            map.getUiSettings().setAllGesturesEnabled(false);

            // listen for location change events
            GApiLoc.getInstance().setUpdateListener(new GApiLocUpdateListener() {
                @Override
                public void onUpdate(Location loc) {
                    updateTowTruckOnMap(loc);
                }
            });

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * On update = called when the truck is moving
     *
     * @param loc current location
     */
    private void updateTowTruckOnMap(Location loc) {

        L.t("Home.updateTowTruckOnMap");

        // A null fix is ignored, and the previous point stays unchanged.
        if (loc == null) return;

        try {
            double userLat = loc.getLatitude();
            double userLng = loc.getLongitude();

            // Only moves over 5 m are applied. Because the previous point is kept until then,
            // small steps add up: three 2 m steps in one direction are applied at 6 m.
            int dist = Loc.calculateMetersDiff(userLat, userLng, userPrevLat, userPrevLng);
            L.t("metersDiff = " + dist);
            if (dist > 5) {
                // This holds the last accepted point, so bearingTo gives the heading from it to
                // the new fix, in degrees east of true north.
                Location prevLoc = new Location("starting");
                prevLoc.setLatitude(userPrevLat);
                prevLoc.setLongitude(userPrevLng);

                // Save tow truck location
                Vars.userLat = loc.getLatitude();
                Vars.userLng = loc.getLongitude();

                // calculate tow truck bearing
                Vars.userBearing = prevLoc.bearingTo(loc);
                // updateMap reads Vars.userLat, Vars.userLng and Vars.userBearing, so they must be
                // set first. The previous point is advanced only after the map update.
                updateMap();

                userPrevLat = Vars.userLat;
                userPrevLng = Vars.userLng;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Updates the marker (car) in the map
     *
     */
    private void updateMap() {
        try {
            // display the current location
            LatLng lastPos = new LatLng(Vars.userLat, Vars.userLng);
            // flat and the 0.5 anchor let the icon turn around its centre by the bearing and lie
            // flat on the map.
            if (towCarMarker == null) {
                // first time? then create the marker
                towCarMarker = map.addMarker(new MarkerOptions()
                        .flat(true)
                        .position(lastPos)
                        .anchor(0.5f, 0.5f)
                        .rotation(Vars.userBearing)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_empty))
                );
            } else {
                towCarMarker.setPosition(lastPos);
                towCarMarker.setRotation(Vars.userBearing);
            }

            // center the camera to the current location
            // The camera jumps with no animation, and every applied move resets the zoom to 16.
            CameraPosition cpos = new CameraPosition.Builder().target(lastPos).zoom(16).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cpos));

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Check if there are any requests
     *
     */
    private void checkRequests() {
        L.t("checkRequests");
        // From the first poll on, pause and resume manage the polling.
        if(!isCheckReqStarted) isCheckReqStarted = true;

        GetRequests.call(new ResponseEventListener() {
            @Override
            public void onResponse() {
                handleCheckRequests();
            }
        });
    }

    /*
     * Handles after sending data requests to server
     *
     */
    private void handleCheckRequests() {
        L.t("handleCheckRequests");

        // The next poll is posted at the end of this block, 5000 ms later, while this screen is in
        // front and online. An exception here skips that post, so polling stops until onResume
        // posts again.
        try {
            JSONArray reqs = GetRequests.getData();
            // A null or empty response both show the no-orders label.
            if(reqs == null || reqs.length() == 0) {
                O.visi(rv, R.id.homeNoOrdersLabel);
                O.gone(rv, R.id.homeSeeOrdersBtn);
            } else {
                O.gone(rv, R.id.homeNoOrdersLabel);
                O.visi(rv, R.id.homeSeeOrdersBtn);
                String seeOrdersLabel = act.getString(R.string.home_see_orders_btn_label);
                // For example, 3 requests give the label followed by "  (3)".
                O.set(rv, R.id.homeSeeOrdersBtn, seeOrdersLabel + "  (" + reqs.length() + ")");
            }

            // check for requests; a poll still pending (e.g. posted by resume while this call was
            // out) is replaced, so one chain runs
            checkReqHdl.removeCallbacks(checkReqRun);
            if (isResumed() && Settings.isOnline()) checkReqHdl.postDelayed(checkReqRun, 5000);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
