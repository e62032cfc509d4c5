/*
 * Lists the user's past orders and opens one in detail. onActivityCreated runs initDataSources,
 * then renderUI, which binds an adapter to an empty orders list, then loadData, which shows a
 * loader and calls GetOrdersHistory. When the response arrives, buildData turns each element of
 * the shared data array into a row with looked-up problem type and status. updateListing then
 * shows either the list or a not-found view. Tapping a row passes its position to a new
 * OrderFragment, which reads the same array at that index.
 */
package com.pelrotor.apptowtruck.OrdersHistory;

import a.D;
import a.Dim;
import a.L;
import a.O;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Data.WS.GetOrdersHistory;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment implements FragmentBase {

	private MainActivity act = null;
	private View rv;
	private ArrayList<OrdersRow> orders;
	private OrdersAdapter adapter;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rv = inflater.inflate(R.layout.f_orders_history_orders,container, false);
		return rv;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = (MainActivity) getActivity();
		initDataSources();
		renderUI();
		loadData();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onRedraw() {
		
	}
	@Override
	public boolean onBackPressed() {
		// Returns true only when the activity reports that no details view is shown.
		return !act.isDetailsVisible();
	}
	
	//////////////////////////////////////////////////////
	//                                                  //
	//                  PRIVATE/PROTECTED               //
	//                                                  //
	//////////////////////////////////////////////////////
	private void initDataSources() {
		
		// Util is set up before any row is built, since buildData uses its lookups.
		Util.init(act.getApplicationContext());
	}

	//
	// RENDER-UPDATE UI
	//
	private void renderUI() {
		try {
			renderToolbar();
			renderListing();
			renderButtons();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void renderToolbar() {
		// setez inaltimea
		O.setHeight(rv, R.id.ordersHistoryOrdersToolbarLay,Dim.getScrPer(9));
		
		// click pe buton meniu
		LinearLayout menu = (LinearLayout) rv.findViewById(R.id.ordersHistoryOrdersMenuBtnLay);
		menu.setClickable(true);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.showMenu();
			}
		});
		
		// titlu
		TextView title = (TextView) rv.findViewById(R.id.ordersHistoryOrdersTitle);
		O.setTextStyle(title, TextStyles.ScrTitleText);
	}
	private void renderListing() {
		// The adapter keeps a reference to this list, so buildData must refill this same instance
		// rather than replace it.
		orders = new ArrayList<OrdersRow>();
		adapter = new OrdersAdapter(act, R.layout.f_orders_history_orders_row, orders);
		list = (ListView) rv.findViewById(R.id.ordersHistoryOrders);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				openOrder(position);
			}
			
		});
		list.setAdapter(adapter);
	}
	private void updateListing() {
		try {
			U.hideLoader();
			int size = orders.size();
			// An empty history hides the list and shows the not-found view. Otherwise it does the
			// reverse and tells the adapter the data changed.
			if(size==0) {
				O.visi(rv, R.id.ordersHistoryOrdersNotFound);
				list.setVisibility(View.GONE);
			}
			else {
				O.gone(rv, R.id.ordersHistoryOrdersNotFound);
				list.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void renderButtons() {}
	
	//
	// INCARCARE DATE
	//
	private void loadData() {

		U.showLoader();
		GetOrdersHistory.call(new ResponseEventListener() {
			@Override
			public void onResponse() {
				U.hideLoader();
				// buildData clears orders first, so a later response replaces the rows listed.
				buildData();
				updateListing();
			}
		});
	}
	private void buildData() {

		L.t("OrdersFragment.buildData");
		try {
			JSONArray arr = GetOrdersHistory.getData();
			orders.clear();
			if(arr!=null) {
				int size = arr.length();
				for(int i=0; i<size; i++) {
					// getJSONObject throws on an element that is not an object, and the catch then
					// ends the loop with the rows added so far.
					JSONObject o = arr.getJSONObject(i);
					OrdersRow r = new OrdersRow();
					
					// Missing type or status fields fall back to the key "0" before the lookup.
					r.serviceName = Util.getProblemType(o.optString("tip_problema", "0"));
					r.serviceStatusName = Util.getOrderStatus(o.optString("status", "0"));
					r.date = D.format(D.parseIso(o.optString("created_at", "")));
					r.clientName = o.optString("client_name", "");
					
					orders.add(r);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//
	// ACTIUNI
	//
	private void openOrder(int position) {
		// Positions outside the current rows are ignored. A valid position equals the array index,
		// because rows are added in array order.
		if(position>=0 && position<orders.size()) {
			try {
				OrdersRow row = orders.get(position);
				OrderFragment f = new OrderFragment();
				f.setParams(position);
				act.showDetails(f);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
