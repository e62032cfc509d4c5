/*
 * Shows the tow truck's drive to the drop-off point: a map with truck and destination markers, the
 * destination address, distance, car number, client name and a finish button. The draft request
 * and order are loaded into static fields before rendering, and every later step reads them. A
 * handler loop every 10 seconds may reveal the finish button and sends the truck location to the
 * server. Location updates from GApiLoc, registered once the map is ready, move the truck marker.
 * Finishing asks for confirmation, calls the server, then clears the drafts and returns to the
 * home screen.
 */
package com.pelrotor.apptowtruck.Orders;

import a.Dim;
import a.GApiLoc;
import a.GApiLocUpdateListener;
import a.L;
import a.Loc;
import a.O;
import a.TextStyles;
import a.U;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrotor.apptowtruck.Data.WS.FinishOperation;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.SaveTowTruckLocation;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Vars;

public class DrivingToDestinationFragment extends Fragment implements FragmentBase {

	private MainActivity act = null;
	private View rv;
	private boolean isUpdateStarted = false;
	private Handler hdlUpdate = new Handler();
	/**
	 * Static, so a new instance of this fragment replaces the values read by an earlier one; set
	 * in initDataSources and read by rendering, the loop and finishing.
	 */
	private static RequestDto req;
	private static OrderDto order;
	/**
	 * The loop reschedules itself, so one post keeps it going. isUpdateStarted tells resume
	 * whether the loop had already run once.
	 */
	private Runnable runUpdate = new Runnable() {

		@Override
		public void run() {
			isUpdateStarted = true;
			updateFinishBtnState();
			sendTowTruckLocationToServer();
			hdlUpdate.postDelayed(runUpdate, 10000);
		}
	};
	private GoogleMap map;

	/**
	 * Last accepted truck position, starting at the Vars defaults; a fix is accepted only if it
	 * lies more than 5 m from this point.
	 */
	private double userPrevLat = Vars.userDefLat;

	private double userPrevLng = Vars.userDefLng;

	private boolean wasFinishBtnStateChanged = false;

	/**
	 * True until the first accepted fix, which draws both markers and fits the camera; later fixes
	 * only move the truck marker.
	 */
	private boolean isUpdateMapBoundsActive = true;

	/**
	 * Created only by updateMapBounds; updateMapOnlyTruck relies on it having run first.
	 */
	private Marker towTruckMarker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rv = inflater.inflate(R.layout.f_driving_to_destination, container,
				false);
		return rv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = (MainActivity) getActivity();
		// Must run before renderUI, because renderListing and updateMapBounds read req.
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
		// Removes the listener that initMap registered, so location fixes stop reaching this
		// fragment once it is destroyed.
		GApiLoc.getInstance().unsetUpdateListener();
		super.onDestroy();
	}

	// FragmentBase implementation
	// ***************************************************************
	@Override
	public boolean onBackPressed() {
		// Returns true for every back press.
		return true;
	}

	@Override
	public void onRedraw() {
	}

	// ***************************************************************
	private void pause() {
		// Only the pending tick, the first one included, is removed. The location listener keeps
		// running.
		hdlUpdate.removeCallbacks(runUpdate);
	}

	private void resume() {
		// Restarts the loop after 500 ms, or 700 ms if it had not run yet. The tick still pending
		// from initDataSources is replaced, so one loop runs.
		hdlUpdate.removeCallbacks(runUpdate);
		hdlUpdate.postDelayed(runUpdate, isUpdateStarted ? 500 : 700);
	}

	private void initDataSources() {
		req = GetDraftRequest.getData();

		order = GetDraftOrder.getData();

		hdlUpdate.postDelayed(runUpdate, 700);
	}

	private void renderUI() {
		// One try covers all three steps, so an exception in the toolbar or listing skips the
		// remaining rendering, buttons included.
		try {

			renderToolbar();
			renderListing();
			renderButtons();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void renderToolbar() {

		// toolbar height
		O.setHeight(rv, R.id.drivingToDestinationToolbarLay,
				Dim.getScrPer(9));

		// style
		O.setTextStyle(rv, R.id.drivingToDestinationTitle,
				TextStyles.ScrTitleText);
	}

	private void renderListing() {

		// destination address
		TextView destinationAddressView = (TextView) rv
				.findViewById(R.id.drivingToDestinationDestinationAddress);
		destinationAddressView.setText(req.destAddress);

		// style
		O.setTextStyle(destinationAddressView,
				TextStyles.InputSmallerText);

		// arrival time label
		TextView arrivalTimeLabelView = (TextView) rv
				.findViewById(R.id.drivingToDestinationArrivalTimeLabel);

		// style
		O.setTextStyle(arrivalTimeLabelView,
				TextStyles.ListingLightUCText);

		// arrival time val
		TextView arrivalTimeView = (TextView) rv
				.findViewById(R.id.drivingToDestinationArrivalTimeVal);

		// distance to destination
		arrivalTimeView.setText(req.kmToDest + "km");

		// style
		O.setTextStyle(arrivalTimeView, TextStyles.ListingBiggerBoldText);

		// car number
		TextView carNumberView = (TextView) rv
				.findViewById(R.id.drivingToDestinationCarNumber);
		carNumberView.setText(req.carNo);
		// style
		O.setTextStyle(carNumberView, TextStyles.WhiteSmallBoldText);

		// name
		TextView nameView = (TextView) rv
				.findViewById(R.id.drivingToDestinationName);
		nameView.setText(req.clientName);
		// style
		O.setTextStyle(nameView, TextStyles.ListingNormalText);

		// google map
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.drivingToDestinationGMap);

		// The map loads asynchronously, so initMap and the location listener start only after
		// onMapReady, not when this method returns.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				initMap();
			}
		});
	}

	private void renderButtons() {
		TextView callUs = (TextView) rv
				.findViewById(R.id.drivingToDestinationCallUsBtn);
		callUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				U.callUs();

			}
		});

		TextView finishBtn = (TextView) rv
				.findViewById(R.id.drivingToDestinationFinishBtn);
		// Hidden until updateFinishBtnState decides enough time has passed.
		finishBtn.setVisibility(View.INVISIBLE);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmFinish();

			}
		});

		// style
		O.setTextStyle(callUs, TextStyles.BtnBlackSmallText);
		O.setTextStyle(finishBtn, TextStyles.BtnWhiteText);

	}

	private void initMap() {
		try {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Insets Dim.getScrPer(10) at the top and Dim.getScrPer(23) at the bottom, so fitted
			// bounds avoid those bands of the screen.
			map.setPadding(20, Dim.getScrPer(10), 20,
					Dim.getScrPer(23));
			map.getUiSettings().setMapToolbarEnabled(false);
			map.getUiSettings().setZoomGesturesEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setTrafficEnabled(true);

			GApiLoc.getInstance().setUpdateListener(new GApiLocUpdateListener() {

				@Override
				public void onUpdate(Location curLoc) {
					updateTowTruckOnMap(curLoc);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateTowTruckOnMap(Location curLoc) {
		if (curLoc != null) {
			try {
				double curUserLat = curLoc.getLatitude();
				double curUserLng = curLoc.getLongitude();

				// Ignores movements of 5 m or less, so the marker and bearing do not react to
				// small jitter between fixes.
				if (Loc.calculateMetersDiff(curUserLat, curUserLng,
						userPrevLat, userPrevLng) > 5) {

					Location prevUserLoc = new Location("starting");
					prevUserLoc.setLatitude(userPrevLat);
					prevUserLoc.setLongitude(userPrevLng);

					Vars.userLat = curLoc.getLatitude();
					Vars.userLng = curLoc.getLongitude();
					// Bearing from the previous accepted point to the new fix; it rotates the
					// truck icon.
					Vars.userBearing = prevUserLoc.bearingTo(curLoc);

					// Uses the Vars values set just above, so these must be assigned before this
					// call.
					updateMap();

					// Updated only after the map has been drawn, so the next fix is measured
					// against this accepted point.
					userPrevLat = Vars.userLat;
					userPrevLng = Vars.userLng;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateMap() {
		if (isUpdateMapBoundsActive) {
			updateMapBounds();
			// Cleared after the first use, so the camera is fitted only once and does not jump
			// back on later fixes.
			isUpdateMapBoundsActive = false;
		} else {
			updateMapOnlyTruck();
		}
	}

	private void updateMapOnlyTruck() {
		try {
			LatLng towCar = new LatLng(Vars.userLat, Vars.userLng);

			towTruckMarker.setPosition(towCar);
			towTruckMarker.setRotation(Vars.userBearing);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateMapBounds() {
		try {

			// Removes every marker, so both markers are re-added and towTruckMarker is replaced.
			map.clear();

			LatLngBounds.Builder bounds = new LatLngBounds.Builder();

			// --- tow truck
			LatLng towCar = new LatLng(Vars.userLat, Vars.userLng);

			towTruckMarker = map.addMarker(new MarkerOptions().flat(true)
					.position(towCar).anchor(0.5f, 0.5f)
					.rotation(Vars.userBearing)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_loaded)));
			bounds.include(towCar);

			// --- destination
			LatLng dest = new LatLng(req.destLat, req.destLng);

			map.addMarker(new MarkerOptions().flat(true).position(dest)
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.autoservice)));
			bounds.include(dest);

			// --- fit bounds
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void sendTowTruckLocationToServer() {
		// The empty listener discards the server reply, so a failed send is not retried until the
		// next tick.
		SaveTowTruckLocation.call(req.orderId, new ResponseEventListener() {

			@Override
			public void onResponse() {
			}
		});
	}

	private void confirmFinish() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(act,
					R.style.MyAlertDialogStyle);

			// set msg
			builder.setMessage(R.string.driving_to_destination_finish_confirmation_msg);

			// set cancel
			builder.setNegativeButton(R.string.q_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// set finish
			builder.setPositiveButton(R.string.q_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoFinish();
				}
			});

			// Not cancelable, so the dialog closes only through Yes or No.
			builder.setCancelable(false);

			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void gotoFinish() {
		FinishOperation.call(req.orderId, new ResponseEventListener() {

			@Override
			public void onResponse() {
				handleRsp();
			}
		});
	}

	private void handleRsp() {
		// Integer.MIN_VALUE is read as failure and shows a try-later alert; any other code counts
		// as success.
		if (FinishOperation.getCode() == Integer.MIN_VALUE) {
			U.showErrAlert(R.string.driving_to_destination_try_later_msg);
		} else {
			// Drafts are removed before the home screen opens, so FragmentFactory no longer finds
			// this step afterwards.
			SaveDraftOrder.remove();
			SaveDraftRequest.remove();

			U.showErrAlert(R.string.driving_to_destination_finish_confirmed_msg, new CloseEventListener() {

				@Override
				public void onClose() {
					// Runs only after the user closes the confirmation alert.
					act.showFragment(new HomeScreenFragment(), false);
				}
			});
		}
	}

	private void updateFinishBtnState() {
		// show the finish button once enough driving time has passed
		try {
			L.t("req.minutesToDest = " + req.minutesToDest);
			L.t("order.startDrivingToDestTime = " + order.startDrivingToDestTime);

			long curTimeMillis = System.currentTimeMillis();
			// Elapsed minutes since order.startDrivingToDestTime, counted in whole minutes.
			int passedMinutes = (int) (curTimeMillis - order.startDrivingToDestTime) / 60000;
			int remainedMinutes = req.minutesToDest - passedMinutes;

			// Shows the button once elapsed time reaches the remaining estimate, that is, at half
			// of minutesToDest. Example: 30 minutes estimated and 15 passed leaves 15 remaining,
			// so 15 >= 15 shows it. With 14 passed, 16 remain and the button stays hidden.
			if (passedMinutes >= remainedMinutes) {
				O.visi(rv, R.id.drivingToDestinationFinishBtn);
				wasFinishBtnStateChanged = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
