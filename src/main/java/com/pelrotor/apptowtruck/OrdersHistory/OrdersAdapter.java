/*
 * Binds order-history rows to list items using a view holder. An item layout is inflated, styled
 * and tagged with a holder only when no recycled view is supplied. Each call then writes the row's
 * four strings into the holder's text views. The adapter reads the same ArrayList the caller
 * passed in, so changes to it appear after notifyDataSetChanged.
 */
package com.pelrotor.apptowtruck.OrdersHistory;

import a.O;
import a.TextStyles;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrotor.apptowtruck.R;

import java.util.ArrayList;

public class OrdersAdapter extends ArrayAdapter<OrdersRow> {

	private ArrayList<OrdersRow> rows;
	private LayoutInflater infla;
	private int res = 0;
	
	public OrdersAdapter(Activity act, int layoutResourceId,ArrayList<OrdersRow> rows) {
		super(act, layoutResourceId, rows);
		this.rows = rows;
		res = layoutResourceId;
		infla = LayoutInflater.from(act);
	}

	@Override
	public int getCount() {
		// Counts the shared list directly, so rows the owner adds are seen.
		return rows.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		OrdersRow row = rows.get(position);
		ViewHolder holder;
		// Styles are applied only here, at inflation, and recycled views keep them.
		if(v==null) {
			v = infla.inflate(res, null);
			holder = new ViewHolder();
			holder.serviceName = (TextView)v.findViewById(R.id.serviceName);
			holder.serviceStatusName = (TextView)v.findViewById(R.id.serviceStatusName);
			holder.date = (TextView)v.findViewById(R.id.date);
			holder.clientName = (TextView)v.findViewById(R.id.clientName);
			
			// styles
			O.setTextStyle(holder.serviceName, TextStyles.ListingBoldText);
			O.setTextStyle(holder.serviceStatusName, TextStyles.ListingLightUCText);
			O.setTextStyle(holder.date, TextStyles.ListingLightUCText);
			O.setTextStyle(holder.clientName, TextStyles.ListingLightText);
			
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder) v.getTag();
		}
		
		holder.serviceName.setText(row.serviceName);
		holder.serviceStatusName.setText(row.serviceStatusName);
		holder.date.setText(row.date);
		holder.clientName.setText(row.clientName);
		
		return v;
	}

	//
	// CLASA PRIVATA
	//
	private static class ViewHolder {
		TextView serviceName;
		TextView serviceStatusName;
		TextView date;
		TextView clientName;
	}
}
