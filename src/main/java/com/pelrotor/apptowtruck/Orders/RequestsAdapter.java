/*
 * Binds each RequestsRow to a list row view, reusing recycled views through a ViewHolder stored as
 * the view's tag, so lookup and styling happen once per inflated view. Each getView call
 * recomputes the remaining seconds from the row's timing fields and the current clock, so
 * redrawing the list moves the countdown forward.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.O;
import a.TextStyles;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.R;

import java.util.ArrayList;

/**
 * The list passed in is kept and read directly, so rows the caller adds to it show up after
 * notifyDataSetChanged.
 */
public class RequestsAdapter extends ArrayAdapter<RequestsRow> {
	private ArrayList<RequestsRow> rows;
	private int res = 0;
	private LayoutInflater infla;
	private static class ViewHolder {
		TextView clientName;
		TextView carType;
		TextView carMaker;
		TextView carModel;
		TextView carYear;
		TextView problemType;		
		TextView expiresSeconds;
		TextView minutesToClient;
	}

	public RequestsAdapter(Activity act, int res, ArrayList<RequestsRow> rows) {
		super(act, res, rows);
		this.rows = rows;
		this.res = res;
		this.infla = LayoutInflater.from(act);
	}

	@Override
	public int getCount() {
		return this.rows.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int expiresSeconds;
		RequestsRow r = rows.get(position);
		ViewHolder h = null;
		
		// A null view means no recycled view is available, so the eight text views are looked up
		// and styled once and the view is tagged with the holder; a recycled view reuses the
		// holder from that earlier pass.
		if (v == null) {
			v = infla.inflate(this.res, null);
			h = new ViewHolder();
			
			h.clientName = (TextView)v.findViewById(R.id.clientName);
			h.carType = (TextView)v.findViewById(R.id.carType);
			h.carMaker = (TextView)v.findViewById(R.id.carMaker);
			h.carModel = (TextView)v.findViewById(R.id.carModel);
			h.carYear = (TextView)v.findViewById(R.id.carYear);
			h.problemType = (TextView)v.findViewById(R.id.problemType);			
			h.expiresSeconds = (TextView)v.findViewById(R.id.expiresSeconds);
			h.minutesToClient = (TextView)v.findViewById(R.id.minutesToClient);

			O.setTextStyle(h.clientName, TextStyles.ListingNormalText);
			O.setTextStyle(h.carType, TextStyles.ListingLightText);
			O.setTextStyle(h.carMaker, TextStyles.ListingLightText);
			O.setTextStyle(h.carModel, TextStyles.ListingLightText);
			O.setTextStyle(h.carYear, TextStyles.ListingLightText);
			O.setTextStyle(h.problemType, TextStyles.ListingLightText);			
			O.setTextStyle(h.expiresSeconds, TextStyles.ListingBoldText);
			O.setTextStyle(h.minutesToClient, TextStyles.ListingLightText);
			
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}
		
		// Elapsed milliseconds are the request's server-side age plus the time since the data was
		// loaded on the device; e.g. 30000 + 20000 ms gives 50 s, so a 120 s duration leaves 70.
		expiresSeconds = Cfg.orderSearchingHelpDurationInSecs - (int)((r.serverLeftTime + (System.currentTimeMillis() - r.clientStartTime)) / 1000);
		// Anything under five seconds is shown as zero, including negative values once the window
		// has passed.
		if (expiresSeconds < 5) expiresSeconds = 0;
		
		h.clientName.setText(r.clientName);
		h.carType.setText(r.carType);
		// Maker, model and year sit in separate views, so the separators are appended here: a
		// space after the maker, then a comma and space after the model.
		h.carMaker.setText(r.carMaker + " ");
		h.carModel.setText(r.carModel + ", ");
		h.carYear.setText(r.carYear);
		h.problemType.setText(r.problemType);
		h.expiresSeconds.setText(D.formatAsCountdown(expiresSeconds));
		h.minutesToClient.setText(D.formatMinutes(r.minutesToClient) + " (" + r.kmToClient + "km)");

		return v;
	} 

}
