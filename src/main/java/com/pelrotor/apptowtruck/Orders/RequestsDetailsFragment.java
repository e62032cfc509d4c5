/*
 * Shows one incoming tow request, chosen by position from the list that GetRequests holds, and
 * lets the driver add extra services, pick one of their trucks and accept the request before a
 * countdown runs out. In onActivityCreated, initDataSources loads the draft order and request, and
 * buildData copies the chosen JSON entry into that RequestDto and fills the services, car info,
 * picture and truck lists. renderUI then builds the views from those lists, and startProgressBar
 * starts a once-per-second countdown on a Handler. setParams must run before onActivityCreated;
 * otherwise pos stays -1 and the listing is left unfilled. Accepting checks the same elapsed-time
 * formula as the countdown, calls ConfirmRequest and, on success, saves step 2 and opens
 * WaitingClientApprovalFragment.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.Dim;
import a.HttpReq;
import a.L;
import a.N;
import a.O;
import a.S;
import a.TextStyles;
import a.U;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Data.Dto.RequestDto;
import com.pelrotor.apptowtruck.Data.WS.ConfirmRequest;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.GetRequests;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftRequest;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.Vars;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsDetailsFragment extends Fragment implements FragmentBase {
    /**
     * Set in onActivityCreated and null before that; used as the Context for every view built in
     * code, for dialogs, and for the button lookups and navigation.
     */
    private MainActivity act = null;
    /**
     * Root view inflated in onCreateView; every lookup except the two buttons goes through it.
     */
    private View rv;
    /**
     * Cached measured width of the progress bar container; 0 means not measured yet, so
     * updateProgressBar retries the measurement on each tick.
     */
    private int contWidth = 0;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs it; it
     * carries the countdown ticks and the delayed navigation after acceptance.
     */
    private Handler hdl = new Handler();
    private LinearLayout progressBarCont;
    private LinearLayout progressBar;
    private LinearLayout progressBarRemain;
    private TextView title;
    /**
     * Kept as one instance so that pause can cancel the pending tick with removeCallbacks.
     */
    private Runnable updateProgressBarRun = new Runnable() { public void run() { updateProgressBar(); } };
    /**
     * Active runs from startProgressBar until the remaining time reaches zero; paused is set only
     * while active, so resume restarts only a countdown that was really running.
     */
    private boolean isCounterActive = false;
    private boolean isCounterPaused = false;
    /**
     * Seconds left before the request expires, clamped at 0.
     */
    private int remainSeconds = 0;
    /**
     * True only once buildData has parsed the selected entry without an exception; renderListing
     * fills the details only when this is true.
     */
    private boolean hasData = false;
    /**
     * Translation map returned by GetRequests; getTransValue falls back to the raw key when this
     * is null.
     */
    private JSONObject trans;
    /**
     * Index into the GetRequests array; -1 until setParams is called, which makes buildData return
     * early.
     */
    private int pos = -1;
    private RequestDto req;
    private OrderDto order;
    /**
     * Client-requested services from details[0] come first, followed by the optional extras from
     * details[2].
     */
    private ArrayList<Serv> services = new ArrayList<>();
    /**
     * Each entry is an HTML snippet shown through Html.fromHtml.
     */
    private ArrayList<String> carInfo = new ArrayList<>();
    /**
     * Picture URLs, one pager page each, in array order.
     */
    private ArrayList<String> carPictures = new ArrayList<>();
    /**
     * Trucks in the same order as the truck pager pages, so a page index maps directly to a list
     * index in acceptRequest.
     */
    private ArrayList<Truck> trucks = new ArrayList<>();
    /**
     * Holds only the client-route map; the destination map is configured inside its callback and
     * is not stored.
     */
    private GoogleMap map;
    private LinearLayout servicesCont;
    private final int LMP = LinearLayout.LayoutParams.MATCH_PARENT;
    private final int LWC = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Calls U.setupLocale with the fragment's Resources before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        U.setupLocale(getResources());
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated layout is kept in rv and not attached here, because the container adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rv = inflater.inflate(R.layout.f_reguests_details, container, false);
        return rv;
    }

    /**
     * The order of steps matters: act must be set before the render helpers use it as a Context
     * and look up the buttons. Data must be built before renderUI reads hasData and the lists.
     * startProgressBar comes last because updateProgressBar writes into title, which renderToolbar
     * sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = (MainActivity) getActivity();
        initDataSources();
        renderUI();
        startProgressBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels the pending countdown tick while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    /**
     * On the first onResume after onActivityCreated, isCounterPaused is still false, so no second
     * tick chain is posted beside the one from startProgressBar.
     */
    @Override
    public void onResume() {
        resume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRedraw() {
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because buildData reads pos
     * only once, at that point.
     */
    public void setParams(int orderDetailsPos) {
        pos = orderDetailsPos;
    }

    /**
     * Only an active countdown is marked paused; once it has finished, pause and resume do
     * nothing.
     */
    private void pause() {
        if (isCounterActive) {
            L.t("isCounterPaused = true;");
            isCounterPaused = true;
            hdl.removeCallbacks(updateProgressBarRun);
        }
    }

    /**
     * Restarts ticking after 200 ms. The remaining time is recomputed from the clock, so the time
     * spent paused still counts against the request.
     */
    private void resume() {
        if (isCounterActive && isCounterPaused) {
            L.t("isCounterPaused = false;");
            isCounterPaused = false;
            hdl.postDelayed(updateProgressBarRun, 200);
        }
    }

    /**
     * buildData writes straight into the req object returned by GetDraftRequest, so the draft
     * request ends up holding the selected entry's fields.
     */
    private void initDataSources() {
        order = GetDraftOrder.getData();
        req = GetDraftRequest.getData();
        buildData();
    }

    /**
     * All three steps share one try, so an exception in renderToolbar also skips the listing and
     * the buttons.
     */
    private void renderUI() {
        try {
            renderToolbar(); renderListing(); renderButtons();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void renderToolbar() {
        O.setHeight(rv, R.id.requestsDetailsToolbarLay, Dim.getScrPer(9));
        // Kept in a field because updateProgressBar writes the countdown text into this title
        // every second.
        title = (TextView)rv.findViewById(R.id.requestsDetailsTitle);
        O.setTextStyle(title, TextStyles.FirstScrBigText);
    }

    /**
     * The three progress bar views are looked up even without data, because the countdown resizes
     * them in every case.
     */
    private void renderListing() {
        progressBarCont = (LinearLayout)rv.findViewById(R.id.requestsDetailsProgressBarContainer);
        progressBar = (LinearLayout)rv.findViewById(R.id.requestsDetailsProgressBar);
        progressBarRemain = (LinearLayout)rv.findViewById(R.id.requestsDetailsProgressBarRemain);
        if (hasData) {
            TextView tv;
            tv = (TextView)rv.findViewById(R.id.requestsDetailsToClientLabel);
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsToClientValue);
            // Gives the formatted minutes followed by the distance in brackets, for example
            // "<minutes> (12km)" when kmToClient is 12.
            tv.setText(D.formatMinutes(req.minutesToClient) + " (" +
                    N.format(req.kmToClient) + "km)");
            O.setTextStyle(tv, TextStyles.ListingBoldText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsTotalLabel);
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsTotalValue);
            // The total route only exists when a destination was parsed; otherwise a dash is
            // shown, and the destination address below does the same.
            if (req.hasDest)
                tv.setText(D.formatMinutes(req.totalMinutes) + " (" +
                        N.format(req.totalKm) + "km)"); else
                tv.setText("-");
            O.setTextStyle(tv, TextStyles.ListingBoldText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsCarNumber);
            tv.setText(req.carNo);
            O.setTextStyle(tv, TextStyles.WhiteSmallBoldText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsClientName);
            tv.setText(req.clientName);
            O.setTextStyle(tv, TextStyles.ListingBoldText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsServicesLabel);
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsCarInfoLabel);
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            O.setTextStyle(rv, R.id.requestsDetailsRouteLabel, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsDepartureAddress);
            tv.setText(req.carAddress);
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsDestinationAddress);
            if (req.hasDest)
                tv.setText(req.destAddress); else
                tv.setText("-");
            O.setTextStyle(tv, TextStyles.ListingLightUCText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsClientCarMMY);
            // The maker and model are capitalised and joined with the year, for example maker
            // "dacia", model "logan" and year "2010" give the capitalised names followed by ",
            // 2010".
            tv.setText(S.capitalizeNames(req.carMaker) + " " + S.capitalizeNames(req.carModel) + ", " + req.carYear);
            O.setTextStyle(tv, TextStyles.ListingNormalText);
            tv = (TextView)rv.findViewById(R.id.requestsDetailsClientMessage);
            tv.setText(req.clientMessage);
            O.setTextStyle(tv, TextStyles.ListingNormalText);
            O.setTextStyle(rv, R.id.requestsDetailsClientCarLabel, TextStyles.ListingLightUCText);
            O.setTextStyle(rv, R.id.requestsDetailsClientMessageLabel, TextStyles.ListingLightUCText);
            O.setTextStyle(rv, R.id.requestsDetailsTowTrucksLabel, TextStyles.ListingLightUCText);
            // The sub-renders read the lists and req fields that buildData filled, so they run
            // only inside this hasData branch.
            renderClientPicture();
            renderServices();
            renderCarInfo();
            renderGMap();
            renderClientCarPictures();
            renderTrucks();
        }
    }

    /**
     * These views are searched from the activity's view tree, not from rv. They are wired even
     * when hasData is false.
     */
    private void renderButtons() {
        LinearLayout back = (LinearLayout)act.findViewById(R.id.requestsDetailsBackBtnLay);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        TextView accept = (TextView)act.findViewById(R.id.requestsDetailsAcceptBtn);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAcceptOrder();
            }
        });
        O.setTextStyle(accept, TextStyles.BtnWhiteText);
    }

    /**
     * Loads the client photo only when the URL is longer than 10 characters; a shorter or empty
     * value leaves the layout's default image. The image is capped at 500 by 500, and a failed
     * load shows the error_loading drawable.
     */
    private void renderClientPicture() {
        try {
            if (req.clientPicture != null && req.clientPicture.length() > 10) {
                NetworkImageView niv = (NetworkImageView)rv.findViewById(R.id.requestsDetailsTowPicture);
                niv.setMaxImageSize(500, 500);
                niv.setImageUrl(req.clientPicture, HttpReq.getImageLoader());
                niv.setErrorImageResId(R.drawable.error_loading);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rows are separated by lines, with one line above the first row and one after each row.
     * Services the client selected show a fixed check icon and take no clicks; the others can be
     * toggled, and the toggled state is read later by acceptRequest.
     */
    private void renderServices() {
        try {
            servicesCont = (LinearLayout)rv.findViewById(R.id.requestsDetailsServices);
            final int servicesSize = services.size();
            renderSepLine(servicesCont);
            for (int i = 0; i < servicesSize; i++) {
                final Serv serv = services.get(i);
                if (serv.isSelected) {
                    LinearLayout lin = renderLinearLayout();
                    ImageView ivSel = renderImageView(R.drawable.service_sel_icn, true);
                    TextView tv = renderTextView(serv.name);
                    lin.addView(ivSel);
                    lin.addView(tv);
                    servicesCont.addView(lin);
                } else {
                    // Both icons are added and only one is visible at a time, so a tap only swaps
                    // visibility and does not rebuild the row.
                    LinearLayout lin = renderLinearLayout();
                    final ImageView ivSel = renderImageView(R.drawable.service_sel_icn, false);
                    final ImageView ivUnSel = renderImageView(R.drawable.service_unsel_icn, true);
                    TextView tv = renderTextView(serv.name);
                    lin.addView(ivSel);
                    lin.addView(ivUnSel);
                    lin.addView(tv);
                    lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Example: the first tap sets isAppSelected to true, which shows the
                            // selected icon and hides the unselected one; a second tap reverts
                            // both.
                            serv.isAppSelected = !serv.isAppSelected;
                            ivSel.setVisibility(serv.isAppSelected ? View.VISIBLE : View.GONE);
                            ivUnSel.setVisibility(!serv.isAppSelected ? View.VISIBLE : View.GONE);
                        }
                    });
                    servicesCont.addView(lin);
                }
                renderSepLine(servicesCont);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no car info lines, both the label and the container are hidden; otherwise each line
     * sits between separator lines, like the services list.
     */
    private void renderCarInfo() {
        try {
            LinearLayout carInfoCont = (LinearLayout)rv.findViewById(R.id.requestsDetailsCarInfo);
            int carInfoSize = carInfo.size();
            if (carInfoSize == 0) {
                O.gone(rv, R.id.requestsDetailsCarInfoLabel);
                carInfoCont.setVisibility(View.GONE);
            } else {
                renderSepLine(carInfoCont);
                for (int i = 0; i < carInfoSize; i++) {
                    String s = carInfo.get(i);
                    LinearLayout lin = renderLinearLayout();
                    TextView tv = renderHtmlTextView(s);
                    lin.addView(tv);
                    carInfoCont.addView(lin);
                    renderSepLine(carInfoCont);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a 1-pixel-high separator across the width, with equal left and right margins from
     * Dim.getScrPer(2).
     */
    private void renderSepLine(LinearLayout cont) {
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tp.setMargins(Dim.getScrPer(2), 0, Dim.getScrPer(2), 0);
        LinearLayout t = new LinearLayout(act);
        t.setLayoutParams(tp);
        t.setBackgroundResource(R.color.sep_line);
        cont.addView(t);
    }

    private LinearLayout renderLinearLayout() {
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout t = new LinearLayout(act);
        t.setLayoutParams(tp);
        t.setOrientation(LinearLayout.HORIZONTAL);
        return t;
    }

    private ImageView renderImageView(int resId, boolean isVisible) {
        // The icon is a square of Dim.getScrPer(4) on each side. Its top margin of
        // Dim.getFontSize(14) lines it up with the top padding of the text view beside it.
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(Dim.getScrPer(4), Dim.getScrPer(4));
        tp.setMargins(Dim.getScrPer(2), Dim.getFontSize(14), Dim.getScrPer(1), 0);
        ImageView i = new ImageView(act);
        i.setLayoutParams(tp);
        i.setAdjustViewBounds(true);
        i.setImageResource(resId);
        i.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return i;
    }

    /**
     * Plain-text row used for services; it differs from renderHtmlTextView only in its smaller
     * left padding and in not parsing markup.
     */
    private TextView renderTextView(String text) {
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView t = new TextView(act);
        t.setGravity(Gravity.LEFT);
        t.setLayoutParams(tp);
        t.setText(text);
        t.setLineSpacing(0, 1.1f);
        t.setPadding(Dim.getScrPer(1), Dim.getFontSize(18), Dim.getScrPer(2), Dim.getFontSize(18));
        O.setTextStyle(t, TextStyles.ListingNormalText);
        return t;
    }

    private TextView renderHtmlTextView(String text) {
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView t = new TextView(act);
        t.setGravity(Gravity.LEFT);
        t.setLayoutParams(tp);
        // Parses the "<b>" markup that buildCarInfoData puts around values.
        t.setText(Html.fromHtml(text));
        t.setLineSpacing(0, 1.1f);
        t.setPadding(Dim.getScrPer(2), Dim.getFontSize(18), Dim.getScrPer(2), Dim.getFontSize(18));
        O.setTextStyle(t, TextStyles.ListingNormalText);
        return t;
    }

    /**
     * Both map containers share one set of layout params, with a height of Dim.getScrPer(40). The
     * maps are SupportMapFragments found in the child fragment manager, and each one is set up
     * later in its getMapAsync callback. The destination map is shown and set up only when the
     * request has a destination.
     */
    private void renderGMap() {
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dim.getScrPer(40));
        tp.setMargins(0, Dim.getScrPer(2), 0, 0);
        LinearLayout mapLay = (LinearLayout)rv.findViewById(R.id.requestsDetailsToClientMapCont);
        mapLay.setLayoutParams(tp);
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment f = (SupportMapFragment)(fm.findFragmentById(R.id.requestsDetailsToClientGMap));
        f.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map = m;
                initGMap();
            }
        });
        if (req.hasDest) {
            LinearLayout map2Lay = (LinearLayout)rv.findViewById(R.id.requestsDetailsToDestMapCont);
            map2Lay.setLayoutParams(tp);
            map2Lay.setVisibility(View.VISIBLE);
            SupportMapFragment f2 = (SupportMapFragment)(fm.findFragmentById(R.id.requestsDetailsToDestGMap));
            f2.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap m) {
                    initGMap2(m);
                }
            });
        }
    }

    /**
     * Builds a static map: gestures and the map toolbar are off, and the marker click listener
     * returns true, which consumes the click so the default marker behaviour does not run. It
     * places the driver's truck at Vars.userLat and Vars.userLng, and the client's car at the
     * request position with a higher z-index so it draws on top.
     */
    private void initGMap() {
        try {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setTrafficEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            // tow truck
            LatLng towTruck = new LatLng(Vars.userLat, Vars.userLng);
            map.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .position(towTruck)
                    .zIndex(10)
                    .rotation(90)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_empty)));
            bounds.include(towTruck);

            // car
            final LatLng car = new LatLng(req.carLat, req.carLng);
            map.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .position(car)
                    .zIndex(30)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
            bounds.include(car);

            // Fits the camera to the bounds built from both markers, with 200 pixels of padding.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same static setup as initGMap, but for the second leg: the car is shown with the
     * loaded-truck icon and the destination with the service icon, and the camera fits both.
     */
    private void initGMap2(GoogleMap m) {
        try {
            m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            m.setTrafficEnabled(true);
            m.getUiSettings().setAllGesturesEnabled(false);
            m.getUiSettings().setMapToolbarEnabled(false);
            m.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            // car
            final LatLng car = new LatLng(req.carLat, req.carLng);
            m.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .position(car)
                    .zIndex(30)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_loaded)));
            bounds.include(car);

            // destination
            final LatLng dest = new LatLng(req.destLat, req.destLng);
            m.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .position(dest)
                    .zIndex(20)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.autoservice)));
            bounds.include(dest);

            m.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no pictures, the whole client car section is hidden; otherwise a pager with a circle
     * indicator shows one PictureFragment per URL.
     */
    private void renderClientCarPictures() {
        if (carPictures.size() == 0) {
            rv.findViewById(R.id.requestsDetailsClientCar).setVisibility(View.GONE);
        } else {
            ViewPager pag = (ViewPager)rv.findViewById(R.id.requestsDetailsClientCarPictures);
            CirclePageIndicator ind = (CirclePageIndicator)rv.findViewById(R.id.requestsDetailsClientCarPicturesIndicator);
            // Child fragment manager, because the pages are fragments nested inside this fragment.
            PicturesPagerAdapter a = new PicturesPagerAdapter(getChildFragmentManager());
            pag.setAdapter(a);
            ind.setViewPager(pag);
        }
    }

    /**
     * The truck pager is always set up, even with an empty list; its current page decides which
     * truck acceptRequest sends.
     */
    private void renderTrucks() {
        ViewPager pag = (ViewPager)rv.findViewById(R.id.requestsDetailsTowTrucksData);
        CirclePageIndicator ind = (CirclePageIndicator)rv.findViewById(R.id.requestsDetailsTowTrucksDataIndicator);
        TruckPagerAdapter a = new TruckPagerAdapter(getChildFragmentManager());
        pag.setAdapter(a);
        ind.setViewPager(pag);
    }

    /**
     * The elapsed time is the request's age on the server when the list was fetched, plus the time
     * since then on the device clock. For example, a serverLeftTime of 30000 ms plus 20000 ms
     * since loading gives 50 s.
     */
    private void confirmAcceptOrder() {
        // a request expires 180 seconds after it was created
        int elapsedSecs = (int)((req.serverLeftTime + (System.currentTimeMillis() - req.clientStartTime)) / 1000);
        // Rejects the request once fewer than 1 second remains of
        // Cfg.orderSearchingHelpDurationInSecs.
        if (Cfg.orderSearchingHelpDurationInSecs - elapsedSecs < 1) {
            U.showErrAlert(R.string.requests_expired_request_msg);
        } else {
            try {
                AlertDialog.Builder b = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
                b.setMessage(R.string.requests_details_confirm_accept_order_msg);
                b.setNegativeButton(R.string.q_no, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) { }
                });
                b.setPositiveButton(R.string.q_yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        acceptRequest();
                    }
                });
                // The dialog cannot be cancelled, so only the yes or no buttons close it; only yes
                // goes on to acceptRequest.
                b.setCancelable(false);
                b.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Repeats the expiry check, because the confirmation dialog may have stayed open until the
     * time ran out.
     */
    private void acceptRequest() {
        int elapsedSecs = (int)((req.serverLeftTime + (System.currentTimeMillis() - req.clientStartTime)) / 1000);
        if (Cfg.orderSearchingHelpDurationInSecs - elapsedSecs < 1) {
            U.showErrAlert(R.string.requests_expired_request_msg);
        } else {
            U.showLoader();
            boolean isCraneSelected = false;
            boolean isWinchSelected = false;
            // Only extra services carry an id, because buildServicesData never sets one for the
            // client's services, so the id check skips those. The two ids checked become "1" or
            // "0" flags for ConfirmRequest.
            for (int i = 0; i < services.size(); i++) {
                Serv s = services.get(i);
                if (s.isAppSelected && s.id != null) {
                    if (s.id.equalsIgnoreCase("extra_crane"))
                        isCraneSelected = true;
                    if (s.id.equalsIgnoreCase("extra_winch"))
                        isWinchSelected = true;
                }
            }
            int towTruckId;
            int truckSize = trucks.size();
            if (truckSize == 0) {
                U.hideLoader();
                U.showErrAlert(R.string.requests_details_no_trucks_err_msg);
            } else {
                ViewPager pag = (ViewPager) rv.findViewById(R.id.requestsDetailsTowTrucksData);
                // If the pager index is out of range for the list, the first truck is used
                // instead.
                int selTruckPos = pag.getCurrentItem();
                if (selTruckPos >= 0 && selTruckPos < truckSize)
                    towTruckId = trucks.get(selTruckPos).id; else
                    towTruckId = trucks.get(0).id;
                // The loader shown above stays up until handleAcceptRequestRsp, or the delayed
                // navigation after it, hides it.
                ConfirmRequest.call(req.orderId, req.reqId, isCraneSelected ? "1" : "0", isWinchSelected ? "1" : "0", String.valueOf(towTruckId), new ResponseEventListener() {
                    @Override
                    public void onResponse() {
                        handleAcceptRequestRsp();
                    }
                });
            }
        }
    }

    /**
     * A null error message from ConfirmRequest counts as success; any other value is shown to the
     * driver and the fragment stays put.
     */
    private void handleAcceptRequestRsp() {
        String msg = ConfirmRequest.getErrorMessage();
        if (msg == null)
            navigateAfterAcceptRequest();
        else {
            U.hideLoader();
            U.showErrAlert(msg);
        }
    }

    /**
     * Moves the draft order to step 2 and records when waiting for the client started, saving both
     * drafts before switching screens.
     */
    private void navigateAfterAcceptRequest() {
        order.step = 2;
        SaveDraftOrder.call(order);
        req.clientStartWaitingTime = System.currentTimeMillis();
        SaveDraftRequest.call(req);
        // Waits 300 ms before hiding the loader, closing the details view and showing
        // WaitingClientApprovalFragment.
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                U.hideLoader();
                act.hideDetails(false);
                act.showFragment(new WaitingClientApprovalFragment(), true);
            }
        }, 300);
    }

    /**
     * Hides the keyboard, then triggers the activity's back press 100 ms later. A new Handler is
     * used, so pause does not cancel this.
     */
    private void goBack() {
        U.hideAlwaysKeyboard(act);
        new Handler().postDelayed(new Runnable() { @Override public void run() {
            act.onBackPressed();
        }}, 100);
    }

    /**
     * Reads the array and the translation map from GetRequests and parses the entry at pos. A null
     * array or an out-of-range pos leaves hasData false, and any exception is caught, which also
     * leaves hasData false.
     */
    private void buildData() {
        try {
            hasData = false;
            JSONArray arr = GetRequests.getData();
            trans = GetRequests.getTrans();
            if (arr != null) {
                int size = arr.length();
                if (pos < 0 || pos >= size) return;
                JSONObject o = arr.getJSONObject(pos);

                L.t(o.toString(2));

                req.reqId = o.optString("offer_id", "");
                req.reqTime = D.parseIsoAsTime(o.optString("created_at", ""));
                req.serverTime = D.parseIsoAsTime(o.optString("timestamp", ""));
                req.orderId = o.optString("order_id", "");
                req.clientName = o.optString("client_name", "");
                req.clientPhoneNo = o.optString("client_phone", "");
                req.clientPicture = o.optString("client_picture", "").trim();
                req.clientMessage = o.optString("mesaj_sofer", "").trim();
                req.carNo = o.optString("numar_inmatriculare", "");
                req.carType = o.optString("tip_auto", "");
                req.carMaker = o.optString("marca", "");
                req.carModel = o.optString("model", "");
                req.carYear = o.optString("an_fabricatie", "");
                req.problemType = o.optString("tip_problema", "");
                req.totalKm = o.optInt("distance", 0);
                req.kmToClient = o.optInt("distance_to_client", 0);
                req.kmToDest = o.optInt("distance_to_destination", 0);
                req.totalMinutes = o.optInt("duration", 0);
                req.minutesToClient = o.optInt("time_to_client", 0);
                req.minutesToDest = o.optInt("time_to_destination", 5);
                req.carLat = o.optDouble("masina_lat", 0);
                req.carLng = o.optDouble("masina_long", 0);
                req.carAddress = o.optString("masina_adresa", "");
                req.destLat = o.optDouble("destination_latitude", 0);
                req.destLng = o.optDouble("destination_longitude", 0);
                req.destAddress = o.optString("destination_address", "");
                // A destination counts as present unless both coordinates are 0, the default used
                // when the keys are missing.
                req.hasDest = req.destLat != 0 || req.destLng != 0;
                // A literal "null" string from the server is treated as no message.
                if (req.clientMessage.equalsIgnoreCase("null")) req.clientMessage = "";
                // The server's age of the request when the list was returned. It is in the same
                // unit as System.currentTimeMillis, since the expiry formulas add the two and
                // divide by 1000. For example, timestamps 40000 ms apart give 40000.
                req.serverLeftTime = req.serverTime - req.reqTime;
                // The device time when the list was loaded; measuring later time against this
                // keeps the countdown independent of any offset between the device and server
                // clocks.
                req.clientStartTime = GetRequests.getDataLoadingTime();

                // Each builder appends to its list and catches its own exceptions, so a malformed
                // section leaves only that list short.
                buildServicesData(o);
                buildCarInfoData(o);
                buildClientCarPicturesData(o);
                buildTowTruckData(o);

                hasData = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * details[0].childs gives the services the client chose, each with a selected flag.
     * details[2].childs gives the extras, keyed by input_name. If the first section is missing,
     * the exception is caught and the extras are skipped too.
     */
    private void buildServicesData(JSONObject o) {
        try {
            JSONArray detailsArr = o.optJSONArray("details");
            JSONArray servicesArr = detailsArr.optJSONObject(0).optJSONArray("childs");
            int i, size = servicesArr.length();
            for (i = 0; i < size; i++) {
                JSONObject serv   = servicesArr.getJSONObject(i);
                Serv r = new Serv();
                r.name         = getTransValue(serv.optString("name", ""));
                r.isSelected   = serv.optInt("selected", 0) == 1;
                r.isAppSelected = false;
                services.add(r);
            }
            servicesArr = detailsArr.optJSONObject(2).optJSONArray("childs");
            // A missing childs array in details[2] just means no extras.
            size = servicesArr == null ? 0 : servicesArr.length();
            for (i = 0; i < size; i++) {
                JSONObject serv = servicesArr.getJSONObject(i);
                Serv r = new Serv();
                r.id = serv.optString("input_name", "");
                r.name = getTransValue(serv.optString("name", ""));
                r.isSelected = false;
                r.isAppSelected = false;
                services.add(r);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * details[1].childs holds name and value pairs. The names are translated through
     * getTransValue, and entries that are not objects are skipped.
     */
    private void buildCarInfoData(JSONObject o) {
        try {
            JSONArray infoArr = o.getJSONArray("details").getJSONObject(1).
                    optJSONArray("childs");
            if (infoArr != null) {
                int size = infoArr.length();
                JSONObject j;
                String  name, value;
                for (int i = 0; i < size; i++) {
                    j = infoArr.optJSONObject(i);
                    if (j != null) {
                        name  = getTransValue(j.getString("name"));
                        value = j.optString("value", "").trim();
                        // An empty value shows only the translated name. Otherwise the line
                        // becomes "name: <b>value</b>", and renderHtmlTextView renders that markup as
                        // HTML.
                        if (value.length() == 0)
                            carInfo.add(name); else
                            carInfo.add(name + ": <b>" + value + "</b>");
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Each entry of "files" is added as a URL string; optString gives an empty string for an entry
     * that cannot be read.
     */
    private void buildClientCarPicturesData(JSONObject o) {
        try {
            JSONArray filesArr = o.optJSONArray("files");
            if (filesArr != null) {
                String  src;
                int i, size = filesArr.length();
                for (i = 0; i < size; i++) {
                    src = filesArr.optString(i);
                    carPictures.add(src);
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * A missing "tow_trucks" array throws and is caught, leaving trucks empty, so acceptRequest
     * then reports that there are no trucks.
     */
    private void buildTowTruckData(JSONObject o) {
        try {
            JSONArray trucksArr = o.optJSONArray("tow_trucks");
            int i, size = trucksArr.length();
            for (i = 0; i < size; i++) {
                JSONObject t = trucksArr.getJSONObject(i);
                Truck r = new Truck();
                r.id       = t.optInt("id", 0);
                r.no       = t.optString("registration_number", "");
                r.brand    = t.optString("brand", "");
                r.details  = t.optString("description", "").trim();
                r.picture  = t.optString("picture", "").trim();
                // A literal "null" picture string becomes empty, so TruckFragment gets no URL text
                // to load.
                if (r.picture.equalsIgnoreCase("null")) r.picture = "";
                trucks.add(r);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * The first tick comes after 100 ms; later ticks reschedule themselves every second.
     */
    private void startProgressBar() {
        isCounterActive = true;
        hdl.postDelayed(updateProgressBarRun, 100);
    }

    /**
     * Each tick recomputes the remaining time from the clock rather than counting down, so delays
     * between ticks do not add up. It writes the countdown into the title, splits the bar width
     * between the remaining and elapsed parts, and stops scheduling at zero.
     */
    private void updateProgressBar() {
        try {
            if (isCounterActive) {
                int timeElapsed = (int)((req.serverLeftTime + (System.currentTimeMillis() - req.clientStartTime)) / 1000);
                remainSeconds = Cfg.orderSearchingHelpDurationInSecs - timeElapsed;
                if (remainSeconds < 0) remainSeconds = 0;
                // This is the share of time remaining, truncated. For example, 45 s left gives 25%.
                int remainPercent    = (int)(100.0 * (remainSeconds / (double) Cfg.orderSearchingHelpDurationInSecs));
                String timeLeft       = D.formatAsCountdown(remainSeconds);
                title.setText(timeLeft);
                // The container measures 0 before layout, so the width is retried on each tick
                // until it is known.
                if (contWidth == 0) contWidth = progressBarCont.getMeasuredWidth();
                if (contWidth > 0) {
                    // Example: a contWidth of 600 and 25% remaining give 150 pixels for the bar
                    // and 450 for the remainder.
                    int remainPercentWidth = (int) (((double) contWidth / 100) * remainPercent);
                    ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
                    lp.width = remainPercentWidth;
                    progressBar.setLayoutParams(lp);
                    lp = progressBarRemain.getLayoutParams();
                    lp.width = contWidth - remainPercentWidth;
                    progressBarRemain.setLayoutParams(lp);
                }
                // At zero the chain ends and isCounterActive turns false, which makes pause and
                // resume no-ops from then on.
                if (remainSeconds > 0)
                    hdl.postDelayed(updateProgressBarRun, 1000); else
                    isCounterActive = false;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Returns the trimmed translation for key when one exists and is not blank; otherwise it
     * returns the key itself.
     */
    private String getTransValue(String key) {
        String s;
        if (trans != null) {
            s = trans.optString(key, "").trim();
            if (!s.isEmpty()) return s;
        }
        return key;
    }

    /**
     * isSelected marks a service the client asked for, and isAppSelected one the driver toggled on
     * this screen; id is set only for extras and is the value acceptRequest compares.
     */
    private class Serv {
        public String name;
        public String id;
        public boolean isSelected;
        public boolean isAppSelected;
    }

    private class Truck {
        /**
         * Server id of the truck, sent to ConfirmRequest as a string.
         */
        public int id;
        public String no;
        public String brand;
        public String details;
        public String picture;
        public boolean isSelected;
    }

    /**
     * One pager page showing a single car picture; setPictureUrl must be called before the view is
     * created, because onCreateView reads url then.
     */
    public static class PictureFragment extends Fragment {
        private String url = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rv = (ViewGroup)inflater.inflate(R.layout.f_requests_details_client_car_picture, container, false);
            try {
                NetworkImageView niv = (NetworkImageView)rv.findViewById(R.id.requestsDetailsClientCarPictureNIV);
                niv.setMaxImageSize(500, 500);
                niv.setImageUrl(url, HttpReq.getImageLoader());
                niv.setErrorImageResId(R.drawable.error_loading);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return rv;
        }

        public void setPictureUrl(String u) {
            url = u;
        }
    }

    /**
     * Creates a fresh PictureFragment for each position, reading the outer carPictures list, so
     * the page count always matches that list.
     */
    private class PicturesPagerAdapter extends FragmentStatePagerAdapter {
        public PicturesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String url = carPictures.get(position);
            PictureFragment f = new PictureFragment();
            f.setPictureUrl(url);
            return f;
        }

        @Override
        public int getCount() {
            return carPictures.size();
        }
    }

    /**
     * One pager page showing a truck's picture, number, brand and description; setData must be
     * called before the view is created.
     */
    public static class TruckFragment extends Fragment {
        private Truck t = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rv = (ViewGroup)inflater.inflate(R.layout.f_requests_details_truck, container, false);
            try {
                NetworkImageView niv = (NetworkImageView)rv.findViewById(R.id.requestsDetailsTruckPictureNIV);
                niv.setMaxImageSize(500, 500);
                niv.setImageUrl(t.picture, HttpReq.getImageLoader());
                niv.setErrorImageResId(R.drawable.error_loading);
                TextView tv;
                tv = (TextView)rv.findViewById(R.id.requestsDetailsTruckNo);
                tv.setText(t.no);
                O.setTextStyle(tv, TextStyles.WhiteSmallBoldText);
                tv = (TextView)rv.findViewById(R.id.requestsDetailsTruckBrand);
                tv.setText(t.brand);
                O.setTextStyle(tv, TextStyles.ListingLightText);
                tv = (TextView)rv.findViewById(R.id.requestsDetailsTruckDetails);
                // The description is prefixed with a localised label and a space.
                tv.setText(getString(R.string.requests_details_tow_truck_details) + " " + t.details);
                O.setTextStyle(tv, TextStyles.ListingLightText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return rv;
        }

        public void setData(Truck t) {
            this.t = t;
        }
    }

    /**
     * Creates a TruckFragment for each position from the outer trucks list, so page indexes line
     * up with list indexes for acceptRequest.
     */
    private class TruckPagerAdapter extends FragmentStatePagerAdapter {
        public TruckPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Truck t = trucks.get(position);
            t.isSelected = true;
            TruckFragment f = new TruckFragment();
            f.setData(t);
            return f;
        }

        @Override
        public int getCount() {
            return trucks.size();
        }
    }
}
