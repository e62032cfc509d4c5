/*
 * Turns each OffersRow into one list row showing tow name, company, arrival time and estimated
 * price. The constructor keeps the shared row list and layout id and reads the arrival-time prefix
 * string once. getView inflates the layout only when no recycled view is passed in, finding and
 * styling the four TextViews once and caching them in a ViewHolder. It then fills in the texts on
 * every call, because a recycled view still holds an earlier row's values.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.N;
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

public class OffersAdapter extends ArrayAdapter<OffersRow> {

    private ArrayList<OffersRow> rows;
    private LayoutInflater infla;
    private int res = 0;
    private String arrivalTimePrefix = "";

    public OffersAdapter(Activity activity, int _res, ArrayList<OffersRow> _rows) {
        super(activity, _res, _rows);
        rows = _rows;
        res = _res;
        infla = LayoutInflater.from(activity);
        arrivalTimePrefix = activity.getString(R.string.order_offer_arrival_time_prefix);
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, read on each call.
        return rows.size();
    }

    @Override
    public View getView(int pos, View cv, ViewGroup p) {

        OffersRow r = rows.get(pos);
        ViewHolder h;

        if (cv == null) {

            cv = infla.inflate(res, null);
            h = new OffersAdapter.ViewHolder();

            h.towName = (TextView) cv.findViewById(R.id.towName);
            h.companyName = (TextView) cv.findViewById(R.id.companyName);
            h.arrivalTime = (TextView) cv.findViewById(R.id.arrivalTime);
            h.estimatedPrice = (TextView) cv.findViewById(R.id.estimatedPrice);

            O.setTextStyle(h.towName, TextStyles.ListingBoldText);
            O.setTextStyle(h.companyName, TextStyles.ListingLightUCText);
            O.setTextStyle(h.arrivalTime, TextStyles.ListingLightUCText);
            O.setTextStyle(h.estimatedPrice, TextStyles.ListingBiggerBoldText);

            // The tag holder lets recycled views skip the findViewById lookups and styling.
            cv.setTag(h);
        } else {
            h = (ViewHolder) cv.getTag();
        }

        h.towName.setText(r.towName);
        h.companyName.setText(r.companyName);
        // The text is the prefix, one space, then the minutes formatted by D.
        h.arrivalTime.setText(arrivalTimePrefix + " " + D.formatMinutes(r.arrivalTimeInMin));
        h.estimatedPrice.setText(N.formatAsCurrency(r.estimatedPrice));

        return cv;
    }

    private static class ViewHolder {
        TextView towName, companyName, arrivalTime, estimatedPrice;
    }
}
