/*
 * Asks the ForgotPassword service about a user name and then polls it on a Handler until it
 * reports success or an error message. submit rejects blank input, saves the name as the last user
 * name, starts the call and schedules the first check. checkSubmit then does one of three things:
 * it reschedules itself, it shows the error after a further delay, or it stores the returned user
 * id and key, marks the user as logged in and opens the main UI. Both the back button and the back
 * layout lead to the login screen, and onDestroyView cancels a pending poll.
 */
package com.pelrotor.apptowtruck.Others;

import a.L;
import a.O;
import a.TextStyles;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Data.WS.ForgotPassword;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class ForgotPasswordFragment extends Fragment implements FragmentBase
{
    private View rootView = null;
    private EditText userNameTxt = null;
    private MainActivity mainAct;
    /**
     * The trimmed text from the last submit, written only by submit.
     */
    private String userName=null;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every check posted here runs on that thread.
     */
    private Handler hdl = new Handler();
    /**
     * A single reusable runnable, so that removeCallbacks in onDestroyView can find and cancel the
     * scheduled poll.
     */
    private Runnable runCheckSubmit = new Runnable() {
        @Override
        public void run() {
            checkSubmit();
        }
    };

    // ----------------------------------------------------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------------------------------------------------
    public ForgotPasswordFragment() {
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
        rootView = inflater.inflate(R.layout.f_forgot_password, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removes a poll that is still queued, so checkSubmit does not keep rescheduling itself
        // after the view is gone.
        hdl.removeCallbacks(runCheckSubmit);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Activity Created
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // goBack and submit both dereference this, so it must be set before any tap or back press.
        mainAct = (MainActivity) getActivity();
        render();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // on Back Pressed
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed(){
        L.t("onBackPressed");
        goBack();
        // Reports true after navigating to login itself.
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
            LinearLayout lin = (LinearLayout) rootView.findViewById(R.id.forgotPassBackBtnLay);
            lin.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           goBack();
                       }
                   }
            );

            TextView tv = (TextView)rootView.findViewById(R.id.forgotPassTitle);
            O.setTextStyle(tv, TextStyles.ScrTitleText);

            TextView submitBtn = (TextView)rootView.findViewById(R.id.forgotPassSubmitBtn);
            submitBtn.setClickable(true);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            O.setTextStyle(submitBtn, TextStyles.BtnBlackText);

            userNameTxt = (EditText)rootView.findViewById(R.id.forgotPassEmailInput);
            // Prefills the field with the last saved user name. Both this screen's submit and
            // LoginFragment's submit write that value.
            userNameTxt.setText(Settings.getLastUserName());
            O.setTextStyle(userNameTxt, TextStyles.InputText);
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // go Back
    // ----------------------------------------------------------------------------------------------------------------
    private void goBack(){
        mainAct.showLogin();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // submit
    // ----------------------------------------------------------------------------------------------------------------
    private void submit() {
        try {
            U.hideAlwaysKeyboard(mainAct);
            userName = userNameTxt.getText().toString().trim();
            // Only blankness is checked, after trimming. "   " is rejected, but any non-blank text
            // is sent whether or not it looks like an email address.
            if (userName.length() == 0) {
                U.showErrAlert(R.string.forgot_pass_email_err_msg);
            } else {
                U.hideAlwaysKeyboard(mainAct);
                U.showLoader();
                // The name is saved before the result is known, so even a request that fails
                // prefills this field next time.
                Settings.setLastUserName(userName);
                ForgotPassword.call(userName);
                // The first check runs 500 ms after the call, and each later check runs 500 ms
                // after the one before. A reply that arrives at 1.2 s is therefore seen at the 1.5
                // s check.
                hdl.postDelayed(runCheckSubmit, 500);
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // check Submit
    // ----------------------------------------------------------------------------------------------------------------
    private void checkSubmit() {
        final String errMsg;
        // Success is tested before the error message, so if the service reports both, the success
        // branch runs.
        if (!ForgotPassword.isLoggedIn()){
            errMsg = ForgotPassword.getErrorMessage();
            if(errMsg == null){
                // Neither success nor an error yet, so the same runnable is queued again for
                // another 500 ms.
                hdl.postDelayed(runCheckSubmit, 500);
            }
            else{
                // errMsg is final so that the anonymous runnable can capture it. The loader is
                // hidden and the alert shown 500 ms after the error is seen, so an error found at
                // the 1.0 s check appears at 1.5 s.
                hdl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        U.hideLoader();
                        U.showErrAlert(errMsg);
                    }
                }, 500);
            }
        }
        else{
            // On success the id and key from the response are saved along with the logged-in flag,
            // and only then does the main UI replace this screen.
            Settings.setUserLoggedState(true);
            Settings.setUserId(ForgotPassword.getUserId());
            Settings.setUserKey(ForgotPassword.getUserKey());
            U.hideLoader();
            mainAct.showMainUI();
        }
    }

}
