/*
 * Shows the signed-in user's profile in read-only form. onActivityCreated runs render, which sizes
 * the toolbar, wires the menu button and looks up the three input fields, and then runs load. load
 * shows the loader and calls GetProfile with a listener. When onResponse fires, the listener hides
 * the loader, records the email-confirmed flag and fills the name, email and phone fields from
 * GetProfile. The submit button is hidden, and back presses are consumed without navigating.
 */
package com.pelrotor.apptowtruck.Others;

import a.Dim;
import a.O;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Data.WS.GetProfile;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class ProfileFragment extends Fragment implements FragmentBase
{
    private View rootView = null;
    private MainActivity act;
    private String name, phone;
    /**
     * Looked up and styled in render, but set to GONE and given no click handler, so it has no
     * action on this screen.
     */
    private TextView submitBtn;
    /**
     * Assigned in render and written by load's response listener, so they must be set before that
     * listener fires.
     */
    private EditText nameTxt, emailTxt, phoneTxt;
    private TextView confirmAccountBtn;
    /**
     * Set from GetProfile when the response arrives, and false until then.
     */
    private boolean isEmailConfirmed = false;

    // ----------------------------------------------------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------------------------------------------------
    public ProfileFragment() {
        super();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Create
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState){
        U.setupLocale(getResources());
        super.onCreate(savedInstanceState);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Create View
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.f_profile, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Activity Created
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        act = (MainActivity) getActivity();
        // render must run before load because the response listener writes into nameTxt, emailTxt
        // and phoneTxt, which render assigns.
        render();
        load();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // on Back Pressed
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed(){
        // Reports true without navigating, so a back press on this screen leaves it in place.
        return true;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Redraw
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onRedraw(){

    }

    // ----------------------------------------------------------------------------------------------------------------
    // render
    // ----------------------------------------------------------------------------------------------------------------
    private void render(){
        try{
            //Toolbar
            O.setHeight(rootView, R.id.profileToolbarLay, Dim.getScrPer(9));
            LinearLayout menu = (LinearLayout)rootView.findViewById(R.id.profileMenuBtnLay);
            menu.setClickable(true);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu layout opens the activity's menu. The activity reference is read at
                    // tap time, after onActivityCreated has set it.
                    act.showMenu();
                }
            });

            TextView tv = (TextView)rootView.findViewById(R.id.profileTitle);
            O.setTextStyle(tv, TextStyles.ScrTitleText);

            submitBtn = (TextView)rootView.findViewById(R.id.profileSubmitBtn);
            // The button is hidden here, and nothing in this class makes it visible again.
            submitBtn.setVisibility(View.GONE);
            submitBtn.setClickable(true);
            O.setTextStyle(submitBtn, TextStyles.BtnBlackText);

            nameTxt = (EditText)rootView.findViewById(R.id.profileFullNameInput);
            O.setTextStyle(nameTxt, TextStyles.InputText);

            emailTxt = (EditText)rootView.findViewById(R.id.profileEmailInput);
            O.setTextStyle(emailTxt, TextStyles.InputText);

            phoneTxt = (EditText)rootView.findViewById(R.id.profilePhoneNumberInput);
            O.setTextStyle(phoneTxt, TextStyles.InputText);
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // load
    // ----------------------------------------------------------------------------------------------------------------
    private void load(){
        try {
            // The loader is shown before the request and hidden only inside onResponse.
            U.showLoader();
            GetProfile.call(new ResponseEventListener() {
                @Override
                public void onResponse() {
                    U.hideLoader();
                    // The listener reads all values from GetProfile's accessors instead of from
                    // arguments, since onResponse takes none.
                    isEmailConfirmed = GetProfile.getUserIsEmailConfirmed();
                    nameTxt.setText(GetProfile.getUserFullName());
                    emailTxt.setText(GetProfile.getUserEmail());
                    phoneTxt.setText(GetProfile.getUserPhone());
                }
            });
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
