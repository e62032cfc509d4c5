/*
 * Shows the list of open tow requests, built once from the data GetRequests holds, and ticks their
 * countdowns every second. onActivityCreated runs renderUI, which styles the toolbar, builds the
 * rows into the list the adapter shares and wires the back button. Tapping a row opens its details
 * only while enough time is left. The one-second refresh chain starts once rows exist, and onPause
 * and onResume stop and restart it.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.Dim;
import a.L;
import a.O;
import a.S;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrotor.apptowtruck.Data.WS.GetRequests;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.R;
import com.pelrotor.apptowtruck.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsFragment extends Fragment implements FragmentBase {
	private View rv;
	private MainActivity act = null;
	private ArrayList<RequestsRow> requests;
	private RequestsAdapter adapter;
	private ListView list;
	private Handler hdl = new Handler();
	/**
	 * Set by the first updateExpiresTime call; until then onPause and onResume leave the handler
	 * alone, so an empty list never ticks.
	 */
	private boolean isUpdateExpiresTimeStarted = false;
	private JSONObject trans;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rv = inflater.inflate(R.layout.f_current_orders, container, false);		
		return rv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = (MainActivity)getActivity();		
		initDataSources();
		renderUI();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Restarts the ticker after a pause; the tick posted here runs updateExpiresTime, which
	 * refreshes at once and re-arms itself.
	 */
	@Override
	public void onResume() {		
		if (this.isUpdateExpiresTimeStarted) {
			hdl.postDelayed(updateExpiresTimeRun, 500);
		}		
		super.onResume();
	}

	/**
	 * Removing the pending tick ends the chain while the fragment is hidden, because each tick
	 * continues only by re-posting itself.
	 */
	@Override
	public void onPause() {
		if (this.isUpdateExpiresTimeStarted) {
			hdl.removeCallbacks(updateExpiresTimeRun);
		}		
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRedraw() {
		
	}

	/**
	 * Returning false lets the activity handle back while a details view is shown; otherwise this
	 * fragment consumes back here.
	 */
	@Override
	public boolean onBackPressed() {
		// back is handled by the visible details fragment
		if (this.act.isDetailsVisible()) {
			return false;
		}

		gotoHomeScreen();
		return true;		
	}

	private void initDataSources() {

	}

	/**
	 * A failure in any of the three steps is printed and the remaining steps are skipped, which
	 * leaves the view partly set up.
	 */
	private void renderUI() {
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
		O.setHeight(rv, R.id.currentOrdersToolbarLay, Dim.getScrPer(9));
		O.setTextStyle(rv, R.id.currentOrdersTitle, TextStyles.ScrTitleText);
	}
		
	/**
	 * The adapter holds this same list, so rows that buildData appends appear without passing a
	 * new list to the adapter.
	 */
	private void renderListing() {
		requests = new ArrayList<RequestsRow>();
		adapter = new RequestsAdapter(act, R.layout.f_current_orders_row, requests);
		list = (ListView)rv.findViewById(R.id.currentOrders);		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectOrder(position);
			}
		});
		list.setAdapter(adapter);
		updateListing();
	}

	/**
	 * Rows are built and the loader hidden before the count decides between the empty label and
	 * the list; the countdown ticker starts only when there are rows.
	 */
	private void updateListing() {
		int cars;

		try {			
			buildData();
			U.hideLoader();

			cars = this.requests.size();
			if (cars == 0) {
				O.visi(rv, R.id.currentOrdersNotFound);	// "no requests" label
				list.setVisibility(View.GONE);
			}
			else {
				O.gone(rv, R.id.currentOrdersNotFound);
				list.setVisibility(View.VISIBLE);
				updateExpiresTime();
			}
		}
		catch (Exception e) { 
			e.printStackTrace();			
		}
	}

	private void renderButtons() {
		LinearLayout lay;
		lay = (LinearLayout)rv.findViewById(R.id.currentOrdersBackBtnLay);			
		lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoHomeScreen();
			}
		});
	}
	
	/**
	 * Shared by the back key and the on-screen back button; each call creates a new
	 * HomeScreenFragment.
	 */
	private void gotoHomeScreen() {
		// fragment transition is posted with a short delay
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				act.showFragment(new HomeScreenFragment(), false);
			}
		}, 100);		
	}
	
	/**
	 * Missing fields fall back to empty strings or zero through optString and optInt. A null array
	 * leaves the list empty, and a failure part-way through keeps the rows added so far.
	 */
	private void buildData() {
		try {					
			JSONArray arr = GetRequests.getData();
			trans = GetRequests.getTrans();
			L.t("RequestsFragment.buildData");
			if (arr != null) {
				int cnt;
				JSONObject obj;
				RequestsRow row;
				// Every row in the batch shares one load time, since they all arrived in the same
				// response.
				long startTime = GetRequests.getDataLoadingTime();
				cnt = arr.length();
				for (int i=0; i < cnt; i++) {
					obj = arr.getJSONObject(i);					
					row = new RequestsRow();
					row.reqId = obj.optString("order_id", "");
					row.reqTime = D.parseIsoAsTime(obj.optString("created_at", ""));
					row.serverTime = D.parseIsoAsTime(obj.optString("timestamp", ""));
					row.clientName = obj.optString("client_name", "");
					row.carType = Util.getCarType(obj.optString("tip_auto", ""));
					row.carMaker = S.capitalizeNames(obj.optString("marca", ""));
					row.carModel = S.capitalizeNames(obj.optString("model", ""));
					row.carYear = obj.optString("an_fabricatie", "");
					row.problemType = getProblemTypeString(obj);
					row.kmToClient = obj.optInt("distance_to_client", 0);
					row.minutesToClient = obj.optInt("time_to_client", 0);							
					// How long the request had been open when the server answered; the countdown
					// adds the time elapsed on the device since loading.
					row.serverLeftTime = row.serverTime - row.reqTime;
					row.clientStartTime = startTime;
					this.requests.add(row);
				}				
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}		
	
	/**
	 * Returns "-" when the nested path is missing, because getJSONArray, getJSONObject and
	 * getString throw instead of returning defaults.
	 */
	private String getProblemTypeString(JSONObject obj) {
		String res = "-";
		String name;

		try {
			// only the first breakdown is used
			name = obj.getJSONArray("details").getJSONObject(0).getJSONArray("childs").getJSONObject(0).getString("name");
			res = getTransValue(name); 
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;
	}
	
	/**
	 * Out-of-range positions are ignored, and the remaining time is recomputed the same way as the
	 * adapter's countdown.
	 */
	private void selectOrder(int pos) {	
		int expiresSeconds;
		RequestsDetailsFragment rdf;
		RequestsRow r;
		
		if ((pos < 0) || (pos >= requests.size())) {
			return;
		}
		
		try {
			r = requests.get(pos);
			expiresSeconds = Cfg.orderSearchingHelpDurationInSecs - (int)((r.serverLeftTime + (System.currentTimeMillis() - r.clientStartTime)) / 1000);

			// The cut-off is ten seconds, stricter than the adapter's five, so a row can still
			// show a few seconds left and yet be refused with the expired alert.
			if (expiresSeconds > 10) {
				rdf = new RequestsDetailsFragment();
				rdf.setParams(pos);
				this.act.showDetails(rdf);					
			}
			else {
				U.showErrAlert(R.string.requests_expired_request_msg);
			}
		}
		catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	/**
	 * Kept in a field so that removeCallbacks can cancel this same instance.
	 */
	private Runnable updateExpiresTimeRun = new Runnable() {
		public void run() {
			updateExpiresTime();					
		}
	};

	/**
	 * Re-posts itself every second, so each pass redraws every countdown. It is first started from
	 * updateListing only when there are rows; from then on onPause stops it and onResume restarts
	 * it. A tick still pending, e.g. the one onResume posts, is replaced, so one chain runs.
	 */
	private void updateExpiresTime() {
		if (this.adapter != null) {		
			adapter.notifyDataSetChanged();
		}
		this.isUpdateExpiresTimeStarted = true;
		hdl.removeCallbacks(this.updateExpiresTimeRun);
		hdl.postDelayed(this.updateExpiresTimeRun, 1000);		
	}	
	
	/**
	 * Falls back to the key itself when there is no translation object or when its entry is
	 * missing or blank after trimming.
	 */
	private String getTransValue(String key) {
		String res = key;
		
		if (this.trans != null) {
			res = this.trans.optString(key, "").trim();
			if (res.isEmpty()) res = key;
		}		
		return res;
	}	
}
