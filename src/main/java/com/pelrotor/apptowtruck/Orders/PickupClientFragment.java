package com.pelrotor.apptowtruck.Orders;

import a.Dim;
import a.L;
import a.O;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrotor.apptowtruck.CloseEventListener;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Data.Dto.RequestDto;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.SaveTowTruckLocation;
import com.pelrotor.apptowtruck.Data.WS.StartDrivingToDestination;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

/*
 * Waits for the client when the client has been located
 *
 */
public class PickupClientFragment extends Fragment implements FragmentBase {

    private MainActivity act = null;
    private View rv;
    private GoogleMap map;
    /**
     * Set when runUpdate first runs. onResume restarts sending 500 ms after a resume from then on,
     * and 700 ms after one before it.
     */
    private boolean isUpdateStarted = false;

    private Handler hdlUpdate = new Handler();
    /**
     * Sends the location and reschedules itself every 10000 ms until removed in onPause or on a
     * cancel code.
     */
    private Runnable runUpdate = new Runnable() {
        @Override
        public void run() {
            isUpdateStarted = true;
            sendTowTruckLocationToServer();
            hdlUpdate.postDelayed(runUpdate, 10000);
        }
    };


    /**
     * Static, so these are shared by all instances and outlive the fragment. initDataSources
     * reloads them each time.
     */
    private static OrderDto order = null;
    private static RequestDto req = null;

    /*
     *  Sets up the locale for this fragment
     *
     */
    @Override
    public void onCreate(Bundle inState) {
        U.setupLocale(getResources());
        super.onCreate(inState);
    }

    /*
     *  Inflates the fragment
     *
     */
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle inState) {
        rv = inf.inflate(R.layout.f_pickup_client, container, false);
        return rv;

    }

    /*
     * Initializes data sources and renders the UI
     *
     */
    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);
        act = (MainActivity)getActivity();
        initDataSources();
        renderUI();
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
     * On fragment start
     *
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
     * Called when this fragment is paused
     */
    @Override
    public void onPause() {
        // Stops the periodic location sends while paused, the first one included.
        hdlUpdate.removeCallbacks(runUpdate);
        super.onPause();
    }

    /*
     * Called when this fragment is about to be active
     *
     */
    @Override
    public void onResume() {
        // Sending resumes 500 ms after resume, or 700 ms if it had not started yet. The send still
        // pending from initDataSources is replaced, so one loop runs.
        hdlUpdate.removeCallbacks(runUpdate);
        hdlUpdate.postDelayed(runUpdate, isUpdateStarted ? 500 : 700);
        super.onResume();
    }

    /*
     * On fragment stop
     *
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Called upon fragment destroy
     *
     */
    @Override
    public void onDestroy() {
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
     * Called when the screen should be redrawn; nothing to do here
     *
     */
    @Override
    public void onRedraw() {

    }

    /*
     * Initialize data sources and schedule the location updates
     *
     */
    private void initDataSources() {
        // Both drafts must exist when this screen opens. req and order are used below without null
        // checks.
        order = GetDraftOrder.getData();
        req = GetDraftRequest.getData();

        // The first location send happens 700 ms after setup, then every 10000 ms.
        hdlUpdate.postDelayed(runUpdate, 700);
    }

    /*
     * Render user interface
     *
     * @see renderToolbar, renderListing, renderButtons.
     */
    private void renderUI() {
        // An exception is only printed, and the remaining render steps are skipped.
        try {
            renderToolbar();
            renderListing();
            renderButtons();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Render screen toolbar
     *
     */
    private void renderToolbar() {
        O.setHeight(rv, R.id.pickupClientToolbarLay, Dim.getScrPer(9));
        O.setTextStyle(rv, R.id.pickupClientTitle, TextStyles.ScrTitleText);
    }

    /*
     * Displays the table with the order information and the map
     */
    private void renderListing() {
        final TextView lblDepAddress = (TextView)rv.findViewById(R.id.pickupClientDepartureAddress);
        lblDepAddress.setText(req.carAddress);
        O.setTextStyle(lblDepAddress, TextStyles.InputSmallerText);

        final TextView lblArrivalTime = (TextView)rv.findViewById(R.id.pickupClientArrivalTimeLabel);
        O.setTextStyle(lblArrivalTime, TextStyles.ListingLightUCText);

        final TextView lblCarNo = (TextView)rv.findViewById(R.id.pickupClientCarNumber);
        lblCarNo.setText(req.carNo);
        O.setTextStyle(lblCarNo, TextStyles.WhiteSmallBoldText);

        final TextView lblClientName = (TextView)rv.findViewById(R.id.pickupClientName);
        lblClientName.setText(req.clientName);
        O.setTextStyle(lblClientName, TextStyles.ListingNormalText);

        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.pickupClientGMap);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                map = gmap;
                initMap();
            }
        });
    }

    /*
     * Displays buttons to call the company or to start driving to the destination
     *
     */
    private void renderButtons() {
        final TextView callOfficeBtn = (TextView)rv.findViewById(R.id.pickupClientCallUsBtn);
        callOfficeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.callUs();
            }
        });

        final TextView startToDestBtn = (TextView)rv.findViewById(R.id.pickupClientStartToDestBtn);
        startToDestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDrivingToDestination();
            }
        });

        O.setTextStyle(callOfficeBtn, TextStyles.BtnBlackSmallText);
        O.setTextStyle(startToDestBtn, TextStyles.BtnWhiteText);
    }

    /*
     * Initializes the map
     *
     */
    private void initMap() {
        try {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Padding moves the centre the camera targets to the middle of the padded area. The
            // sides use 20 px, and the top and bottom scale with the screen.
            map.setPadding(20, Dim.getScrPer(10), 20, Dim.getScrPer(23));
            map.getUiSettings().setMapToolbarEnabled(false);
            // Zoom and rotation are locked, but scrolling is still allowed.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.setTrafficEnabled(true);

            // display the tow truck marker
            LatLng lastPos = new LatLng(req.carLat, req.carLng);
            // The marker is added once at the request's car position and never moved.
            map.addMarker(new MarkerOptions()
                    .flat(true)
                    .position(lastPos)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_loaded))
            );

            // center the camera to the current location
            CameraPosition cpos = new CameraPosition.Builder().target(lastPos).zoom(16).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cpos));

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Tells the server that the truck starts driving to the destination
     *
     */
    private void gotoDrivingToDestination() {
        // handleRsp hides the loader on every response before checking the result.
        U.showLoader();
        StartDrivingToDestination.call(req.orderId, new ResponseEventListener() {
            @Override
            public void onResponse() {
                handleRsp();
            }
        });
    }

    /*
     * Handles server response
     *
     */
    private void handleRsp() {
        U.hideLoader();

        // Only Integer.MIN_VALUE counts as failure here. Any other code advances the order.
        if(StartDrivingToDestination.getCode() == Integer.MIN_VALUE) {
            U.showErrAlert(R.string.pickup_start_to_destination_try_later_msg);
            return;
        }

        // The draft keeps the step and the start time, in ms since the epoch, before the next
        // screen is shown.
        order.step = 6;
        order.startDrivingToDestTime = System.currentTimeMillis();
        SaveDraftOrder.call(order);

        act.showFragment(new DrivingToDestinationFragment(), true);
    }

    /*
     * Sends the tow truck current location to the server
     *
     */
    private void sendTowTruckLocationToServer() {
        L.t("sendTowTruckLocationToServer " + req.orderId);

        SaveTowTruckLocation.call(req.orderId, new ResponseEventListener() {
            @Override
            public void onResponse() {
                handleSendTowTruckLocationToServerResponse();
            }
        });

    }

    /*
     * Handles server callback after sending the truck current location
     *
     *  See if the client has canceled the order or not
     *
     */
    private void handleSendTowTruckLocationToServerResponse() {
        // Only code -1 is acted on. Any other code leaves the sends running.
        int code = SaveTowTruckLocation.getCode();
        switch(code) {
            // Sends stop before the alert, and the home screen is shown only after the user closes
            // it.
            case -1: {
                // order has been canceled
                hdlUpdate.removeCallbacks(runUpdate);
                U.showErrAlert(R.string.driving_to_client_status_canceled_by_the_client_msg, new CloseEventListener() {
                    @Override
                    public void onClose() {
                        gotoHomeScreen();
                    }
                });
            }
            break;
        }
    }

    /*
     * Reset the draft order and go to the home screen
     *
     */
    private void gotoHomeScreen() {
        // The draft step is reset to 0 and saved before leaving for the home screen.
        order.step = 0;
        SaveDraftOrder.call(order);

        act.showFragment(new HomeScreenFragment(), false);
    }
}
