/*
 * Creates an account. submit validates an email and two password fields, calls Register with the
 * email and new password, and polls Register on a Handler every 500 ms. When Register reports
 * success, the returned user id and key are saved with the logged-in flag and the main UI opens.
 * When it reports an error message, that message is shown after 500 ms. Both the back button and
 * the back layout return to the first screen, and onDestroyView cancels a pending poll.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotor.apptowtruck.Data.WS.Register;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class RegisterFragment extends Fragment implements FragmentBase
{
    private View rootView = null;
    private EditText userNameTxt = null;
    private EditText newPasswordTxt = null;
    private EditText confirmPasswordTxt = null;
    /**
     * Trimmed copies of the three inputs, refreshed on every submit before validation.
     */
    private String userName=null;
    private String newPassword=null;
    private String confirmPassword=null;

    private MainActivity act;
    /**
     * A no-argument Handler tied to the constructing thread's Looper, and every poll runs there.
     */
    private Handler hdl = new Handler();
    /**
     * A named runnable, so that removeCallbacks in onDestroyView can cancel the queued check.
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
    public RegisterFragment() {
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
        rootView = inflater.inflate(R.layout.f_register, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancels the queued poll so that checkSubmit stops rescheduling once the view is gone.
        hdl.removeCallbacks(runCheckSubmit);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // on Activity Created
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // goBack, submit and checkSubmit all dereference act, so it must be assigned before the
        // first tap.
        act = (MainActivity) getActivity();
        render();
    }


    // ----------------------------------------------------------------------------------------------------------------
    // on Back Pressed
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed(){
        goBack();
        // Reports true after navigating back to the first screen, not to login.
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
            LinearLayout lin = (LinearLayout) rootView.findViewById(R.id.registerBackBtnLay);
            lin.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           goBack();
                       }
                   }
            );

            TextView tv = (TextView)rootView.findViewById(R.id.registerTitle);
            O.setTextStyle(tv, TextStyles.ScrTitleText);

            TextView submitBtn = (TextView)rootView.findViewById(R.id.registerSubmitBtn);
            submitBtn.setClickable(true);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            O.setTextStyle(submitBtn, TextStyles.BtnBlackText);

            // Unlike the login and forgot-password screens, the email field is not prefilled.
            userNameTxt = (EditText)rootView.findViewById(R.id.registerEmailInput);
            O.setTextStyle(userNameTxt, TextStyles.InputText);

            newPasswordTxt = (EditText)rootView.findViewById(R.id.registerNewPasswordInput);
            O.setTextStyle(newPasswordTxt, TextStyles.InputText);

            confirmPasswordTxt = (EditText)rootView.findViewById(R.id.registerConfirmPasswordInput);
            O.setTextStyle(confirmPasswordTxt, TextStyles.InputText);
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // go Back
    // ----------------------------------------------------------------------------------------------------------------
    private void goBack(){
        act.showFirstScreen();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // submit
    // ----------------------------------------------------------------------------------------------------------------
    private void submit() {
        try {
            U.hideAlwaysKeyboard(act);
            // All three inputs are trimmed, so surrounding spaces never count toward the
            // 6-character minimums.
            userName = userNameTxt.getText().toString().trim();
            newPassword = newPasswordTxt.getText().toString().trim();
            confirmPassword = confirmPasswordTxt.getText().toString().trim();

            // Only the first failing check raises an alert, in this order: email format, new
            // password length, confirm password length, then equality.
            if (!U.isValidEmail(userName)) {
                U.showErrAlert(R.string.register_email_err_msg);
            } else if (newPassword.length() < 6) {
                U.showErrAlert(R.string.register_password_err_msg);
            } else if (confirmPassword.length() < 6){
                U.showErrAlert(R.string.register_confirm_password_err_msg);
            } else if (!confirmPassword.equals(newPassword)){
                U.showErrAlert(R.string.register_passwords_not_match_err_msg);
            } else {
                U.hideAlwaysKeyboard(act);
                U.showLoader();
                // Only the new password is sent, since the confirmation exists only for the local
                // check. Unlike login, the user name is not saved here.
                Register.call(userName, newPassword);
                // The first poll runs 500 ms after the call, and each later one 500 ms after the
                // last. A reply at 1.3 s is seen at the 1.5 s check.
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
        // Success is tested first, so if both success and an error are reported, success is taken.
        if (!Register.isLoggedIn()){
            errMsg = Register.getErrorMessage();
            if(errMsg == null){
                // No result yet, so the check runs again in 500 ms.
                hdl.postDelayed(runCheckSubmit, 500);
            }
            else{
                // The message is captured as final and shown 500 ms after it is found, together
                // with hiding the loader.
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
            // A successful registration signs the user in at once by saving the returned id, key
            // and logged-in flag before opening the main UI.
            Settings.setUserLoggedState(true);
            Settings.setUserId(Register.getUserId());
            Settings.setUserKey(Register.getUserKey());
            U.hideLoader();
            act.showMainUI();
        }
    }

}
