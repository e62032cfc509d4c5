/*
 * Shows one past order in detail. It reads the shared order-history array held by
 * GetOrdersHistory, picks the element at the index given through setParams, copies its fields into
 * string members, and writes them into the inflated layout. onActivityCreated runs renderToolbar,
 * then renderListing, which calls buildData before touching any view, then renderButtons. The
 * nested details.info array becomes a list of categories with their children. renderExtendedInfo
 * turns that list into text rows and separator lines added at runtime to one container, using
 * display text from the translation object where it has an entry.
 */
package com.pelrotor.apptowtruck.OrdersHistory;

import a.D;
import a.Dim;
import a.HttpReq;
import a.O;
import a.S;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.apptowtruck.Data.WS.GetOrdersHistory;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.Orders.OffersRow;
import com.pelrotor.apptowtruck.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements FragmentBase {

	private MainActivity act = null;
	private View rv;
	private boolean hasData = false;
	/**
	 * Index into GetOrdersHistory's data array. It stays -1 unless setParams is called, and
	 * buildData then finds it out of range and shows nothing.
	 */
	private int pos = -1;
	/**
	 * Filled by buildData from the selected order and null until then, which is why renderListing
	 * reads them only when hasData is true.
	 */
	private String towCarNumber, towCarMaker, towCarModel, date, km, clientName, clientPicture, carNumber, carAddress, destAddress, carMaker, carModel, carYear;
	/**
	 * Set to false by buildData when the destination address is blank, so renderListing shows a
	 * dash instead.
	 */
	private boolean hasDest = true;
	/**
	 * Maps keys to display text for getTransValue. When it is null, keys are shown as they are.
	 */
	private JSONObject trans;
	/**
	 * Holds only categories with at least one child, in array order. buildExtendedInfoData fills
	 * it and renderExtendedInfo reads it.
	 */
	private ArrayList<ExtendedInfoCateg> extendedInfo = new ArrayList<ExtendedInfoCateg>();
	/**
	 * Assigned at the start of renderExtendedInfo, so renderSepLine and the two text-view builders
	 * that append to it must not run before that.
	 */
	private LinearLayout extendedInfoCont;
	private final int LMP = LinearLayout.LayoutParams.MATCH_PARENT;
	private final int LWC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Must be called before the fragment reaches onActivityCreated, because buildData reads pos
	 * there.
	 */
	public void setParams(int position) {
		pos = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rv = inflater.inflate(R.layout.f_orders_history_order,container, false);
		return rv;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// act must be set before rendering, since renderButtons and the views built at runtime use
		// it.
		act = (MainActivity) getActivity();
		initDataSources();
		renderUI();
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
		return false;
	}
	

	//////////////////////////////////////////////////////
	//                                                  //
	//                  PRIVATE/PROTECTED               //
	//                                                  //
	//////////////////////////////////////////////////////
	private void initDataSources() {
	}

	//
	// RENDER-UPDATE UI
	//
	private void renderUI() {
		// An exception in any step is printed and skips the later steps. A failure in
		// renderListing therefore also leaves the back button without a listener.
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
		O.setHeight(rv, R.id.ordersHistoryOrderToolbarLay,Dim.getScrPer(9));
	}

	private void renderListing() {
		
		// Every view below is filled only when buildData found an order at pos.
		buildData();
		if(hasData) {
			TextView date = (TextView) rv.findViewById(R.id.ordersHistoryOrderDate);
			date.setText(this.date);
			O.setTextStyle(date, TextStyles.ListingLightUCText);
			
			TextView km = (TextView) rv.findViewById(R.id.ordersHistoryOrderKm);
			km.setText(this.km);
			O.setTextStyle(km, TextStyles.ListingBiggerBoldText);
			
			TextView carNumber = (TextView) rv.findViewById(R.id.ordersHistoryOrderClientCarNumber);
			carNumber.setText(this.carNumber);
			O.setTextStyle(carNumber, TextStyles.WhiteSmallBoldText);
			
			TextView clientName = (TextView) rv.findViewById(R.id.ordersHistoryOrderClientName);
			clientName.setText(this.clientName);
			O.setTextStyle(clientName, TextStyles.ListingBoldText);
			
			TextView carInfo = (TextView) rv.findViewById(R.id.ordersHistoryOrderClientCarInfo);
			// Produces maker, a space, model, a comma and a space, then the year. A missing year
			// leaves the text ending in ", ".
			carInfo.setText(S.capitalizeNames(this.carMaker)+" "+S.capitalizeNames(this.carModel)+", "+this.carYear);
			O.setTextStyle(carInfo, TextStyles.ListingLightUCText);
			
			O.setTextStyle(this.rv,R.id.ordersHistoryOrderTowCarInfoLabel, TextStyles.ListingLightUCText);
			
			TextView towCarNumber = (TextView) rv.findViewById(R.id.ordersHistoryOrderTowCarNumber);
			towCarNumber.setText(this.towCarNumber);
			O.setTextStyle(towCarNumber, TextStyles.WhiteSmallBoldText);
			
			TextView towCarInfo = (TextView) rv.findViewById(R.id.ordersHistoryOrderTowCarInfo);
			towCarInfo.setText(S.capitalizeNames(this.towCarMaker)+" "+S.capitalizeNames(this.towCarModel));
			O.setTextStyle(towCarInfo, TextStyles.ListingNormalText);
			
			O.setTextStyle(this.rv,R.id.ordersHistoryOrderRouteLabel, TextStyles.ListingLightUCText);
			
			TextView departureAddress = (TextView) rv.findViewById(R.id.ordersHistoryOrderDepartureAddress);
			departureAddress.setText(this.carAddress);
			O.setTextStyle(departureAddress, TextStyles.ListingLightUCText);
			
			TextView destinationAddress = (TextView) rv.findViewById(R.id.ordersHistoryOrderDestinationAddress);
			if(this.hasDest) {
				destinationAddress.setText(this.destAddress);
			}
			else {
				destinationAddress.setText("-");
			}
			O.setTextStyle(destinationAddress, TextStyles.ListingLightUCText);
			
			renderClientPicture();
			renderExtendedInfo();
		}
	}
	private void renderButtons() {
		
		// Looked up through the activity rather than rv, so the button may sit anywhere in the
		// activity's view tree.
		LinearLayout btnBack = (LinearLayout) act.findViewById(R.id.ordersHistoryOrderBackBtnLay);
		btnBack.setClickable(true);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
	//
	// RANDARE
	//
	private void renderClientPicture() {
		
		try {
			// Only a picture string longer than 10 characters is loaded. Shorter values, including
			// a null that buildData mapped to empty, leave the image view as it is.
			if(clientPicture.length()>10) {
				NetworkImageView niv = (NetworkImageView) rv.findViewById(R.id.ordersHistoryOrderClientPicture);
				niv.setMaxImageSize(500, 500);
				niv.setImageUrl(clientPicture, HttpReq.getImageLoader());
				niv.setErrorImageResId(R.drawable.error_loading);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void renderExtendedInfo() {

		try {
			extendedInfoCont = (LinearLayout) rv.findViewById(R.id.ordersHistoryOrderExtendedInfo);
			// A separator opens the section and each child row gets one before it, while a
			// category row follows the previous row directly.
			renderSepLine();
			String categName, categValue, childName, childValue;
			ExtendedInfoCateg categ;
			ExtendedInfoChild child;
			int categsSize = extendedInfo.size();
			for(int i=0; i<categsSize; i++) {
				categ = extendedInfo.get(i);
				categName = categ.name;
				// A blank value drops the colon part; otherwise the value is wrapped in bold
				// markup for Html.fromHtml. For example, name "Wheels" with value "4" gives
				// "Wheels: <b>4</b>", and with value " " gives just "Wheels".
				categValue = categ.value.trim().isEmpty() ? "" : ": <b>"+categ.value+"</b>";
				renderCategTextView(categName+categValue);
				
				int childsSize = categ.childs.size();
				for(int j=0; j<childsSize; j++) {
					renderSepLine();
					child = categ.childs.get(j);
					childName = child.name;
					childValue = child.value.trim().isEmpty() ? "" : ": <b>"+child.value+"</b>";
					renderChildTextView(childName+childValue);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void renderSepLine() {

		// A full-width view one pixel high, coloured by its background, acts as the divider.
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LMP, 1);
    	LinearLayout t = new LinearLayout(act);
        t.setLayoutParams(tp);
        t.setBackgroundResource(R.color.sep_line);
        extendedInfoCont.addView(t);
	}
	private void renderCategTextView(String text) {

		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LMP, LWC);
    	TextView t = new TextView(act);
    	t.setGravity(Gravity.LEFT);
        t.setLayoutParams(tp);
        t.setText(Html.fromHtml(text));
        t.setLineSpacing(0, 1.1f);
        t.setBackgroundResource(R.color.frm_very_light_gray_bg);
        // Categories get a 2% left inset and a background. Children (renderChildTextView) get a 5%
        // inset and no background, which sets them apart.
        t.setPadding(Dim.getScrPer(2), Dim.getFontSize(18), Dim.getScrPer(2), Dim.getFontSize(18));
        O.setTextStyle(t, TextStyles.ListingNormalText);
        extendedInfoCont.addView(t);
	}
	private void renderChildTextView(String text) {

		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LMP, LWC);
    	TextView t = new TextView(act);
    	t.setGravity(Gravity.LEFT);
        t.setLayoutParams(tp);
        t.setText(Html.fromHtml(text));
        t.setLineSpacing(0, 1.1f);
        t.setPadding(Dim.getScrPer(5), Dim.getFontSize(18), Dim.getScrPer(2), Dim.getFontSize(18));
        O.setTextStyle(t, TextStyles.ListingNormalText);
        extendedInfoCont.addView(t);
	}
	
	//
	// ACTIUNI
	//
	private void goBack() {

		// The back action runs after 100 ms through a Handler on the thread that handles the
		// click, not inside the click callback itself.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				act.onBackPressed();
			}
		} , 100);
	}
	
	//
	// PRELUCRARI DATE
	//
	private void buildData() {

		try {
			// Reset first, so a failure anywhere below leaves hasData false and renderListing
			// draws nothing.
			hasData = false;
			JSONArray arr = GetOrdersHistory.getData();
			trans = GetOrdersHistory.getTrans();
			if(arr!=null) {
				int size = arr.length();
				// OrdersFragment built one row per element of this same array, in order, so a list
				// position matches this index while the shared data is unchanged.
				if(pos>=0 && pos<size) {
					JSONObject o = arr.getJSONObject(pos);
					OffersRow r = new OffersRow();
					towCarNumber = o.optString("towtruck_registration_number", "");
					towCarMaker =  o.optString("towtruck_maker", "");
					towCarModel =  o.optString("towtruck_model", "");
					date = D.format(D.parseIso(o.optString("created_at", "")));
					km =  getKm(o);
					clientName =  o.optString("client_name", "").trim();
					clientPicture =  o.optString("client_picture", "").trim();
					carNumber =  o.optString("numar_inmatriculare", "").trim();
					carAddress =  o.optString("masina_adresa", "").trim();
					destAddress =  getDest(o).trim();
					carMaker =  o.optString("marca", "");
					carModel =  o.optString("model", "");
					carYear =  o.optString("an_fabricatie", "");
					
					if(destAddress.length()==0) {
						hasDest = false;
					}
					// A JSON null can come back from optString as the text "null", so it is turned
					// into an empty string.
					if(clientPicture.equalsIgnoreCase("null")) {
						clientPicture = "";
					}
					
					// An exception inside this call is caught there, so hasData still becomes true
					// with whatever categories were added.
					buildExtendedInfoData(o);
					
					hasData = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns an empty string rather than null when there is no details object; getDest does the
	 * same, so buildData can trim its result.
	 */
	private String getKm(JSONObject o) {

		JSONObject details = o.optJSONObject("details");
		if(details==null) {
			return "";
		}
		return details.optString("distance_full_text", ""); 
	}
	private String getDest(JSONObject o) {

		JSONObject details = o.optJSONObject("details");
		if(details==null) {
			return "";
		}
		return details.optString("destination_address", "");
	}
	private void buildExtendedInfoData(JSONObject o) {

		try {
			JSONObject details = o.optJSONObject("details");
			// If details or its info array is missing, a dereference throws and is caught below,
			// and no categories are added.
			JSONArray categs = details.optJSONArray("info");
			int size = categs.length();
			JSONObject categ, child;
			ExtendedInfoCateg categInfo;
			ExtendedInfoChild childInfo;
			JSONArray childs;
			int childsCount;
			for(int i=0; i<size; i++) {
				categ = categs.getJSONObject(i);
				categInfo = new ExtendedInfoCateg();
				categInfo.name = getTransValue(categ.optString("category", ""));
				categInfo.value = categ.optString("value", "");
				childs = categ.optJSONArray("childs");
				childsCount = childs==null ? 0 : childs.length();
				// A category is kept only if it has at least one child. One with a value but no
				// children is dropped.
				if(childsCount>0) {
					for(int j=0; j<childsCount; j++) {
						child = childs.getJSONObject(j);
						childInfo = new ExtendedInfoChild();
						childInfo.name = getTransValue(child.optString("name", ""));
						childInfo.value = child.optString("value", "");
						categInfo.childs.add(childInfo);
					}
					extendedInfo.add(categInfo);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the non-blank translation of v, or v itself. For example, with trans {"k":"Text"},
	 * "k" gives "Text" and an unknown "z" gives "z".
	 */
	private String getTransValue(String v) {

		String rez = v;
		if(trans!=null) {
			String t = trans.optString(v, "").trim();
			if(!t.isEmpty()) {
				rez = t;
			}
		}
		return rez;
	}

	
	//////////////////////////////////////////////////////
	//                                                  //
	//                     CLASE PRIVATE                //
	//                                                  //
	//////////////////////////////////////////////////////
	private class ExtendedInfoCateg {
		/**
		 * name has already been passed through getTransValue, while value is the raw JSON text.
		 */
		public String name, value;
		public ArrayList<ExtendedInfoChild> childs = new ArrayList<ExtendedInfoChild>();
	}
	private class ExtendedInfoChild {
		public String name, value;
	}
}
