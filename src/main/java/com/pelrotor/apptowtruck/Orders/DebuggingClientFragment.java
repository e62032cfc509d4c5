/*
 * Shows the draft tow request in progress and lets the user finish the operation.
 * onActivityCreated loads the draft order and request into static fields, then renders the
 * toolbar, the request details, a map centred on the car and two buttons. Finish opens a
 * confirmation dialog. Yes calls FinishOperation with the request's order id, and the response
 * either shows a try-later alert or removes both drafts and returns to the home screen once the
 * alert closes.
 */
package com.pelrotor.apptowtruck.Orders;

import a.Dim;
import a.O;
import a.TextStyles;
import a.U;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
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
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

/**
 * Debugging Client Screen
 */
public class DebuggingClientFragment extends Fragment implements FragmentBase {

	private MainActivity act = null;
	private View rootView;
	private GoogleMap map;
	private static OrderDto order;
	private static RequestDto req;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_debugging_client, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored for the dialog builder and for navigating home after finishing.
		act = (MainActivity)getActivity();
		// Data must be loaded before renderUI, since the listing and the map read fields of req.
		initDataSources();
		renderUI();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRedraw() {
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true and does nothing else on back press.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initDataSources() {
		// These are static fields, so every instance shares them and they keep the last loaded
		// drafts.
		order = GetDraftOrder.getData();
		req = GetDraftRequest.getData();
	}

	private void renderUI() {
		// A failure in any step, such as a null req, is printed and skips the remaining steps, so
		// later views may stay unstyled or without listeners.
		try {
			renderToolbar();
			renderListing();
			renderButtons();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void renderToolbar() {
		O.setHeight(rootView, R.id.dbgClientToolbarLay, Dim.getScrPer(9));
		O.setTextStyle(rootView, R.id.dbgClientTitle, TextStyles.ScrTitleText);
	}

	private void renderListing() {
		TextView tv = (TextView)rootView.findViewById(R.id.dbgClientDepartureAddress);
		tv.setText(req.carAddress);
		O.setTextStyle(tv, TextStyles.InputSmallerText);
		tv = (TextView)rootView.findViewById(R.id.dbgClientArrivalTimeLabel);
		O.setTextStyle(tv, TextStyles.ListingLightUCText);
		tv = (TextView)rootView.findViewById(R.id.dbgClientCarNumber);
		tv.setText(req.carNo);
		O.setTextStyle(tv, TextStyles.WhiteSmallBoldText);
		tv = (TextView)rootView.findViewById(R.id.dbgClientName);
		tv.setText(req.clientName);
		O.setTextStyle(tv, TextStyles.ListingNormalText);
		// Map
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.dbgClientGMap);
		// The map arrives later on a callback, so initMap runs outside renderUI's try block and
		// catches its own exceptions.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				initMap();
			}
		});
	}

	private void renderButtons() {
		// CallUs Button
		TextView callUsBtn = (TextView)rootView.findViewById(R.id.dbgClientCallUsBtn);
		callUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				U.callUs();
			}
		});
		// Finish Button
		TextView finishBtn = (TextView)rootView.findViewById(R.id.dbgClientFinishBtn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmFinish();
			}
		});
		// TextStyle
		O.setTextStyle(callUsBtn, TextStyles.BtnBlackSmallText);
		O.setTextStyle(finishBtn, TextStyles.BtnWhiteText);
	}

	private void initMap() {
		try {
			// Set Map Type
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Set Map Padding
			map.setPadding(20, Dim.getScrPer(10), 20, Dim.getScrPer(23));
			// UI Settings
			map.getUiSettings().setMapToolbarEnabled(false);
			// With zoom and rotate gestures off, the user cannot change the zoom-16 view set below
			// by pinching or rotating.
			map.getUiSettings().setZoomGesturesEnabled(false);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.setTrafficEnabled(true);
			// Navigator Marker
			LatLng coord = new LatLng(req.carLat, req.carLng);
			// The anchor of .5, .5 centres the icon on the car's coordinate, and flat draws it
			// against the map surface.
			map.addMarker(new MarkerOptions()
			.flat(true)
			.position(coord)
			.anchor(.5f, .5f)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.towing_car_loaded)));
			// Camera
			CameraPosition cp = new CameraPosition.Builder().target(coord).zoom(16).build();
			// moveCamera jumps without animation to the car position at zoom level 16.
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void confirmFinish() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
			builder.setMessage(R.string.dbg_finish_confirmation_msg);
			// No
			builder.setNegativeButton(R.string.q_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Yes
			builder.setPositiveButton(R.string.q_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoFinish();
				}
			});
			// The dialog closes only through No or Yes; No just dismisses it.
			builder.setCancelable(false);
			builder.show();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void gotoFinish() {
		// The loader stays visible until handleRsp hides it, which happens for both outcomes.
		U.showLoader();
		FinishOperation.call(req.orderId, new ResponseEventListener() {
			@Override
			public void onResponse() {
				handleRsp();
			}
		});
	}

	private void handleRsp() {
		U.hideLoader();
		// Integer.MIN_VALUE is the only failure value checked; any other code is treated as a
		// finished operation.
		if (FinishOperation.getCode() == Integer.MIN_VALUE) {
			U.showErrAlert(R.string.dbg_finish_try_later_msg);
		}
		else {
			// Operation ended - Remove the Drafts
			SaveDraftOrder.remove();
			// Both drafts are removed before the alert appears, so they are gone even if the user
			// never closes it.
			SaveDraftRequest.remove();
			U.showErrAlert(R.string.dbg_finish_confirmed_msg, new CloseEventListener() {
				// Close msg => Go to Home Screen
				@Override
				public void onClose() {
					// Replaces this screen with a new HomeScreenFragment once the confirmation
					// alert closes.
					act.showFragment(new HomeScreenFragment(), false);
				}
			});
		}
	}

}
