/*
 * Builds the entry screen shown before sign-in. onCreateView inflates the layout into rootView,
 * then onActivityCreated takes the hosting MainActivity and calls render, which styles four text
 * views and wires their taps. The help and login texts both go through showLogin to the activity's
 * login screen, the register text calls the activity's showRegister directly, and the emergency
 * text opens the phone dialer. render depends on rootView, which the fragment lifecycle fills in
 * onCreateView before onActivityCreated runs.
 */
package com.pelrotor.apptowtruck.Others;

import a.MT;
import a.O;
import a.TextStyles;
import a.U;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class FirstScreenFragment extends Fragment implements FragmentBase
{
    /**
     * Holds the inflated layout. render uses it to find every child view, and it stays null until
     * onCreateView has run.
     */
    private View rootView = null;
    /**
     * Set in onActivityCreated. The click handlers read it only when tapped, so it is already
     * assigned by the time any tap arrives.
     */
    private MainActivity act;

    // ----------------------------------------------------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------------------------------------------------
    public FirstScreenFragment() {
        super();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Create
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Locale setup runs before the base onCreate, so it has already happened when onCreateView
        // later inflates the layout.
        U.setupLocale(getResources());
        super.onCreate(savedInstanceState);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Create View
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still lets the layout root's parameters resolve against it.
        rootView = inflater.inflate(R.layout.f_first_screen, container, false);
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
        // The cast throws ClassCastException if the fragment is hosted by any other activity
        // class. The reference must exist before render wires handlers that call into it.
        act = (MainActivity) getActivity();
        render();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // on Back Pressed
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed(){
        // Does nothing and reports false for every back press.
        return false;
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
        // All wiring sits in one try block. If a lookup returns null, for example for an id absent
        // from f_first_screen, the exception is printed and every view after that point stays
        // unstyled and without a click handler.
        try{
            MT.b();

            TextView mainText = (TextView) rootView.findViewById(R.id.fsMainText);
            O.setTextStyle(mainText, TextStyles.FirstScrBigText);

            TextView helpText = (TextView) rootView.findViewById(R.id.fsGetHelp);
            helpText.setClickable(true);
            // Help and login share showLogin, so both taps lead to the same login screen.
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogin();
                }
            });
            O.setTextStyle(helpText, TextStyles.BtnBlackText);

            TextView registerText = (TextView) rootView.findViewById(R.id.fsRegister);
            registerText.setClickable(true);
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other taps, register calls the activity without a private helper
                    // in between.
                    act.showRegister();
                }
            });
            O.setTextStyle(registerText, TextStyles.BtnWhiteText);

            TextView loginText = (TextView) rootView.findViewById(R.id.fsLogin);
            loginText.setClickable(true);
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogin();
                }
            });
            O.setTextStyle(loginText, TextStyles.BtnWhiteText);

            TextView emergencyText = (TextView) rootView.findViewById(R.id.fsCallEmergencyNo);
            emergencyText.setClickable(true);
            emergencyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callEmergencyNo();
                }
            });
            O.setTextStyle(emergencyText, TextStyles.FirstScrLinkText);

            MT.e("render");
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // showLogin
    // ----------------------------------------------------------------------------------------------------------------
    private void showLogin(){
        act.showLogin();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // callEmergencyNo
    // ----------------------------------------------------------------------------------------------------------------
    private void callEmergencyNo(){
        try {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still has to
            // press call, so no call permission is required.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:112"));
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // dial intent. The catch prints it, and the tap then has no visible effect.
            startActivity(intent);
        }
        catch(Exception ex){ ex.printStackTrace(); }
    }
}
