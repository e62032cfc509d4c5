/*
 * Signs a user in. It checks the email and password locally, starts Login.call, then polls Login
 * on a Handler every 500 ms until it reports success or an error. On success it saves the session
 * and profile values from the response, resets the server notification flag, registers the device
 * through MyAppClass, and opens the main UI. On error it shows the message after 600 ms. Two link
 * texts open web pages through U.openUrl, the user name is prefilled from the last saved value,
 * and onDestroyView cancels a pending poll.
 */
package com.pelrotor.apptowtruck.Others;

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
import android.widget.TextView;

import com.pelrotor.apptowtruck.Data.WS.Login;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.MyAppClass;
import com.pelrotor.apptowtruck.R;

public class LoginFragment extends Fragment implements FragmentBase
{
    private View rootView = null;
    /**
     * Assigned in render. submit reads both input fields, so render must have reached them first.
     */
    private EditText userNameTxt = null;
    private EditText passwordTxt = null;
    private MainActivity act;

    private Handler hdl = new Handler();
    /**
     * A named runnable, so that onDestroyView can remove the queued check with removeCallbacks.
     */
    private Runnable runCheckLogin = new Runnable() {
        @Override
        public void run() {
            checkLogin();
        }
    };

    // ----------------------------------------------------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------------------------------------------------
    public LoginFragment() {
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
        rootView = inflater.inflate(R.layout.f_login, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the polling chain once the view is torn down.
        hdl.removeCallbacks(runCheckLogin);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Activity Created
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // submit and checkLogin use this reference for the keyboard and for showMainUI.
        act = (MainActivity) getActivity();
        render();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // on Back Pressed
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed(){
        // Does nothing and reports false for back presses.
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
        try{
            TextView mainText = (TextView) rootView.findViewById(R.id.loginMainText);
            O.setTextStyle(mainText, TextStyles.FirstScrBigText);

            TextView submitBtn = (TextView) rootView.findViewById(R.id.loginSubmitBtn);
            submitBtn.setClickable(true);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            O.setTextStyle(submitBtn, TextStyles.BtnBlackText);

            TextView forgotText = (TextView) rootView.findViewById(R.id.loginForgotPassword);
            forgotText.setClickable(true);
            forgotText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoForgotPassword();
                }
            });
            O.setTextStyle(forgotText, TextStyles.WhiteLinkText);

            TextView partnerText = (TextView) rootView.findViewById(R.id.loginBecomePartner);
            partnerText.setClickable(true);
            partnerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoBecomePartner();
                }
            });
            O.setTextStyle(partnerText, TextStyles.WhiteLinkText);

            userNameTxt = (EditText)rootView.findViewById(R.id.loginEmailInput);
            // Prefills the field from the value that submit saves, which is also written by
            // ForgotPasswordFragment.
            userNameTxt.setText(Settings.getLastUserName());
            O.setTextStyle(userNameTxt, TextStyles.InputText);

            passwordTxt = (EditText)rootView.findViewById(R.id.loginPasswordInput);
            O.setTextStyle(passwordTxt, TextStyles.InputText);
        }
        catch(Exception e){ e.printStackTrace(); }
    }


    // ----------------------------------------------------------------------------------------------------------------
    // gotoForgotPassword
    // ----------------------------------------------------------------------------------------------------------------
    private void gotoForgotPassword(){
        // The reset link opens a web page instead of an in-app screen.
        U.openUrl("https://api.towapp.example/password/reset");
    }

    // ----------------------------------------------------------------------------------------------------------------
    // gotoBecomePartner
    // ----------------------------------------------------------------------------------------------------------------
    private void gotoBecomePartner(){
        try {
            U.openUrl("http://www.towapp.example/#become-a-partner");
        }
        catch(Exception ex){ ex.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // submit
    // ----------------------------------------------------------------------------------------------------------------
    private void submit(){
        try {
            U.hideAlwaysKeyboard(act);
            // Both inputs are trimmed, so leading and trailing spaces do not count toward the
            // password minimum. "  abc12 " becomes "abc12", which has 5 characters and is rejected
            // at the length check.
            String userName = userNameTxt.getText().toString().trim();
            String password = passwordTxt.getText().toString().trim();
            // The checks run in order and only the first failure is shown. An invalid email hides
            // any password problem until the email passes isValidEmail.
            if (!U.isValidEmail(userName)) {
                U.showErrAlert(R.string.login_email_err_msg);
            } else if (password.length() < 6) {
                U.showErrAlert(R.string.login_password_err_msg);
            } else {
                U.hideAlwaysKeyboard(act);
                U.showLoader();
                // The user name is saved before the server answers, so a failed login still
                // prefills it next time.
                Settings.setLastUserName(userName);
                Login.call(userName, password);
                // The first check runs 500 ms after the call and each repeat 500 ms later. A reply
                // at 0.8 s is picked up at the 1.0 s check.
                hdl.postDelayed(runCheckLogin, 500);
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // check Login
    // ----------------------------------------------------------------------------------------------------------------
    private void checkLogin() {
        final String errMsg;
        // Success is checked before the error text, so a success flag wins even if an error
        // message is also set.
        if (!Login.isLoggedIn()){
            errMsg = Login.getErrorMessage();
            if(errMsg == null){
                // No result and no error yet, so the same runnable is queued again.
                hdl.postDelayed(runCheckLogin, 500);
            }
            else{
                // The error path waits 600 ms here, not 500 ms as in the other screens. An error
                // first seen at the 1.5 s check is shown at 2.1 s.
                hdl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        U.hideLoader();
                        U.showErrAlert(errMsg);
                    }
                }, 600);
            }
        }
        else{
            // The response values are written to Settings before addDeviceToOneSignal and
            // showMainUI run, so both are called after the new user id and key are stored.
            Settings.setUserLoggedState(true);
            Settings.setUserId(Login.getUserId());
            Settings.setUserKey(Login.getUserKey());
            Settings.setUserFullName(Login.getUserFullName());
            Settings.setUserPhone(Login.getUserPhone());
            Settings.setUserEmailConfirmedState(Login.getUserIsEmailConfirmed());
            // The server notification state is set to false on every successful login.
            Settings.setServerNotifState(false);
            MyAppClass.getInstance().addDeviceToOneSignal();

            U.hideLoader();
            // The loader is hidden before the main UI replaces this screen.
            act.showMainUI();
        }
    }

}
