/*
 * Runs the app's single activity. It waits for a working network connection, then shows either the
 * login flow or the main listing with a side menu once cached data has been fetched. The listing
 * area holds one main fragment chosen by FragmentNames. Up to two detail levels can sit above it
 * in separate containers, tracked by boolean flags that onBackPressed and showFragment read to
 * close the topmost level first. Lifecycle callbacks come in pairs: onStart/onStop register the
 * connectivity receiver, while onResume/onPause handle the location client, a local broadcast
 * receiver and a repeating cache refresh loop. Each resume also queues a profile check, a
 * notification-registration check and handling of any pending push notification, so many steps run
 * a fixed number of milliseconds after the call that queues them.
 */
package com.pelrotor.apptowtruck;

import a.Anim;
import a.D;
import a.Dim;
import a.Fonts;
import a.GApiLoc;
import a.HttpReq;
import a.L;
import a.Loc;
import a.N;
import a.O;
import a.TextStyles;
import a.U;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.pelrotor.apptowtruck.Data.WS.Cache;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetProfile;
import com.pelrotor.apptowtruck.Data.WS.Logout;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.UpdateEventListener;
import com.pelrotor.apptowtruck.Orders.FragmentFactory;
import com.pelrotor.apptowtruck.OrdersHistory.OrdersFragment;
import com.pelrotor.apptowtruck.Others.FirstScreenFragment;
import com.pelrotor.apptowtruck.Others.ForgotPasswordFragment;
import com.pelrotor.apptowtruck.Others.LoginFragment;
import com.pelrotor.apptowtruck.Others.ProfileFragment;
import com.pelrotor.apptowtruck.Others.RegisterFragment;
import com.pelrotor.apptowtruck.Others.Settings;

import java.util.Date;

public class MainActivity extends FragmentActivity {

    /**
     * setupSettings runs before super.onCreate and setContentView, so what it prepares is in place
     * before the layout inflates. Vars.mainAct keeps a static reference to this instance for code
     * outside the activity. The foreground flag and start time set here are set again on every
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.t("\n\n\n\n\n");
        setupSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The screen stays on while this activity's window is visible and the flag stays set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        L.t("-------------------------------------------------------------------------");
        L.t("MainAct.onCreate");
        L.t("-------------------------------------------------------------------------");
        isForeground = true;
        foregroundStartTime = System.currentTimeMillis();
        Vars.mainAct = this;
    } //onCreate
    //================


    @Override
    protected void onStart() {
        super.onStart();
        L.t("MainAct.onStart");
        // Registering for CONNECTIVITY_ACTION delivers the current connectivity state to
        // NetworkReceiver, whose onReceive calls updateOnlineStatus, and that is what first runs
        // init. If registration throws, updateOnlineStatus is called directly so the online check
        // and init still happen.
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkReceiver();
            this.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
            updateOnlineStatus();
        }
        // loc must be assigned here because onResume calls loc.connect(); onStart always comes
        // before onResume, so loc is set by then.
        loc = GApiLoc.getInstance();
    }
    //Activity.onStart()
    //==================


    @Override
    protected void onRestart() {
        // Like setupSettings in onCreate, this call runs before the superclass call.
        U.setupLocale(getResources());
        super.onRestart();
        L.t("MainAct.onRestart");
    }
    //Activity.onRestart()
    //====================


    @Override
    protected void onResume() {
        super.onResume();
        L.t("MainAct.onResume");
        // Must come before handleNotificationOnResume, whose delayed task reads the lastLatLng
        // loaded here.
        prepareNotification();
        // Paired with the unregister in onPause; the isReceiverRegistered flag keeps a repeated
        // call from registering twice.
        registerReceiver();
        loc.connect();
        // Restarts the cache refresh loop that onPause stopped, but only if startCheckCache has
        // already run once.
        resumeCheckCache();
        // The check is queued 3000 ms later and does nothing while the login flow is showing.
        checkProfile();
        isForeground = true;
        foregroundStartTime = System.currentTimeMillis();
        handleNotificationOnResume();
        checkNotificationsState();
    } //Activity.onResume()
    //====================


    @Override
    protected void onPause() {
        // Cleared first, so any notification task that fires after this point returns without
        // consuming the notification.
        isForeground = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Reset so the next onResume registers the local receiver again.
        isReceiverRegistered = false;
        loc.disconnect();
        // Stops the repeating cache check; resumeCheckCache queues it again on the next resume.
        pauseCheckCache();
        super.onPause();
        L.t("MainAct.onPause");
    } //Activity.onPause()
    //====================


    @Override
    protected void onStop() {
        super.onStop();
        // A new receiver is created in each onStart, so each start/stop pair registers and
        // unregisters it once.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        L.t("MainAct.onStop");
    } //Activity.onStop()
    //===================


    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.t("MainAct.onDestroy");
        // Last use of loc for this instance; a new activity fetches it again in onStart.
        loc.destroy();
    } //onDestroy
    //===========


    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        // Only request code 530 is handled. The location client is told the permission was granted
        // only when exactly one permission came back, it is ACCESS_FINE_LOCATION, and it was
        // granted; any other result for this code counts as rejected.
        if (reqCode == 530) {
            if (
                permissions.length == 1 &&
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                loc.onPermissionGranted();
            } else {
                loc.onPermissionRejected();
            }
        }
    } //onRequestPermissionsResult
    //============================


    @Override
    public void onBackPressed() {
        // Back presses are ignored until init has run and while the device is offline. An open
        // side menu is closed first; otherwise the current listing fragment and, if present, the
        // forgot-password fragment get a chance to consume the press.
        if (isInited && isOnline) {
            if (isMenuVisible) {
                hideMenu();
            } else {
                boolean isProc = false;
                if (currentFragment != null) {
                    isProc = currentFragment.onBackPressed();
                }
                if (forgotPasswordFragment != null) {
                    isProc = forgotPasswordFragment.onBackPressed();
                }
                // If no fragment consumed the press, the topmost overlay is closed in this order:
                // second details level, second message level, first message level, first details
                // level.
                if (!isProc) {
                    if (isDetails2Showed) {
                        hideDetails2();
                    } else if (isMessageDetails2Showed) {
                        hideMessageDetails2();
                    } else if (isMessageDetailsShowed) {
                        hideMessageDetails();
                    } else if (isDetailsShowed) {
                        hideDetails();
                    } else {
                        // a second back press within 3 seconds exits the app
                        long nowTime = System.currentTimeMillis();
                        // Example: a press at t = 0 s stores the time and shows the toast. A press
                        // at t = 2.5 s falls inside the 3000 ms window and calls exit() 500 ms
                        // later. A press at t = 4 s instead stores a new time and shows the toast
                        // again.
                        if ((nowTime - lastBackTime) < 3000l) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exit();
                                }
                            }, 500l);
                        } else {
                            lastBackTime = nowTime;
                            Toast.makeText(this, R.string.app_exit_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    } //onBackPressed
    //===============



    public void exit(){
        // finish() closes the activity, then System.exit(0) ends the whole process, so static
        // state such as Vars does not carry into the next launch.
        finish();
        System.exit(0);
    } //exit
    //=====


    public void showMainUI() {
        // Public entry to init2, which branches on isFirstScreenShowed.
        init2();
    } //showMainUI
    //===============


    public boolean isOnline() {
        // Holds the result of the latest updateOnlineStatus call; it is false until one of those
        // calls finds an active connection.
        return isOnline;
    } //isOnline
    //===================


    public void showOfflineMessage() {
        // A dialog still open is closed first, so only the newest one is left.
        hideOfflineMessage();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.app_offline_title);
        builder.setMessage(R.string.app_offline_message);
        // Retry re-runs the connectivity check. That check shows this dialog again while still
        // offline, or dismisses it and runs init once online. Both Exit and cancelling the dialog
        // finish the activity.
        builder.setPositiveButton(R.string.app_offline_try_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateOnlineStatus();
            }
        });
        builder.setNegativeButton(R.string.app_offline_exit_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        alert = builder.create();
        alert.show();
        isAlertVisible = true;
    } //showOfflineMessage

    /**
     * isAlertVisible guards the dismiss, so calling this when no dialog is showing does nothing.
     */
    public void hideOfflineMessage() {
        if (isAlertVisible) {
            isAlertVisible = false;
            if (alert != null) {
                alert.dismiss();
            }
        }
    } //hideOfflineMessage
    //===================


    public void showFirstChild() {
        // Animations are removed before switching, so the jump back to child 0 is instant. Nothing
        // happens while animator is null or when child 0 is already displayed.
        if (animator != null && animator.getDisplayedChild() > 0) {
            animator.setInAnimation(null);
            animator.setOutAnimation(null);
            animator.setDisplayedChild(0);
        }
    } //showFirstChild
    //====================


    public void callOnRedraw() {
        // Lets the listing fragment refresh itself after an overlay above it closes; does nothing
        // when no listing fragment is set.
        if (currentFragment != null) {
            currentFragment.onRedraw();
        }
    } //callOnRedraw
    //=================


    public boolean isDetailsVisible() {
        // Reports only the first details level; the second level and both message levels have
        // their own flags.
        return isDetailsShowed;
    } //isDetailsVisible
    //===================


    public void showDetails(FragmentBase fragment) {
        // A second call while details are showing is ignored, so the first fragment stays. The
        // fragment goes into the details container, the container is made visible, and the view
        // animator slides in child 1 from the right, using the animator that setupOthers looked
        // up.
        if (!isDetailsShowed) {
            isDetailsShowed = true;
            currentDetailsFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contentDetailsFragmentContainer, (Fragment)currentDetailsFragment);
            transaction.commit();
            findViewById(R.id.contentDetailsFragmentContainer).setVisibility(View.VISIBLE);
            animator.setInAnimation(Anim.getInFromRight());
            animator.setOutAnimation(Anim.getOutToLeft());
            animator.setDisplayedChild(1);
        }
    } //showDetails
    //=================


    public void hideDetails() {
        // Closes the first details level with the slide-back animation.
        hideDetails(true);
    } //hideDetails
    //=================


    public void hideDetails(boolean isBackAnimVisible) {
        // Passing false drops the animations so child 0 appears at once. The fragment is removed
        // 600 ms later by cleanUpDetails, not during the switch back, while callOnRedraw runs
        // right after that removal is queued.
        isDetailsShowed = false;
        if (isBackAnimVisible) {
            animator.setInAnimation(Anim.getInFromLeft());
            animator.setOutAnimation(Anim.getOutToRight());
        } else {
            animator.setInAnimation(null);
            animator.setOutAnimation(null);
        }
        animator.setDisplayedChild(0);
        findViewById(R.id.contentDetailsFragmentContainer).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanUpDetails();
            }
        }, 600);
        callOnRedraw();
    } //hideDetails
    //=================


    public void showDetails2(FragmentBase fragment) {
        // Uses the same currentDetailsFragment field as showDetails. After both levels are shown,
        // the field holds only the second fragment, and that is the one cleanUpDetails removes.
        // This level has no view animator step; only its container's visibility changes.
        if (!isDetails2Showed) {
            isDetails2Showed = true;
            currentDetailsFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contentDetails2FragmentContainer, (Fragment)currentDetailsFragment);
            transaction.commit();
            findViewById(R.id.contentDetails2FragmentContainer).setVisibility(View.VISIBLE);
        }
    } //showDetails2
    //==================


    public void hideDetails2() {
        L.t("hideDetails2");
        // The container is hidden at once and the fragment is removed 200 ms later, a shorter
        // delay than hideDetails, which also switches the view animator.
        isDetails2Showed = false;
        findViewById(R.id.contentDetails2FragmentContainer).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanUpDetails();
            }
        }, 200);
        callOnRedraw();
    } //hideDetails2
    //=================


    public void hideMessageDetails() {
        L.t("hideMessageDetails");
        // Hides the same first-level container that showDetails uses, then removes
        // currentMessageDetailsFragment 200 ms later.
        isMessageDetailsShowed = false;
        findViewById(R.id.contentDetailsFragmentContainer).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanUpMessageDetails();
            }
        }, 200);
        callOnRedraw();
    } //hideMessageDetails
    //=================


    public void hideMessageDetails2() {
        L.t("hideMessageDetails2");
        // Hides the second-level container; the delayed cleanUpMessageDetails2 clears the same
        // currentMessageDetailsFragment field that cleanUpMessageDetails uses.
        isMessageDetails2Showed = false;
        findViewById(R.id.contentDetails2FragmentContainer).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanUpMessageDetails2();
            }
        }, 200);
        callOnRedraw();
    } //hideMessageDetails2


    /**
     * Removes whichever fragment currentDetailsFragment last pointed to, then clears the field so
     * a repeated call does nothing. Exceptions are swallowed; if the transaction throws before the
     * field is cleared, the field keeps its value.
     */
    public void cleanUpDetails() {
        try {
            if (currentDetailsFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove((Fragment)currentDetailsFragment);
                transaction.commit();
                currentDetailsFragment = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    } //cleanUpDetails
    //================


    public void cleanUpMessageDetails() {
        try {
            // A null field makes this a no-op. The field is cleared after commit, so a second
            // delayed call does not remove the fragment again.
            if (currentMessageDetailsFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currentMessageDetailsFragment);
                transaction.commit();
                currentMessageDetailsFragment = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //cleanUpMessageDetails
    //=======================


    public void cleanUpMessageDetails2() {
        try {
            // Same steps as cleanUpMessageDetails, acting on the same field.
            if (currentMessageDetailsFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currentMessageDetailsFragment);
                transaction.commit();
                currentMessageDetailsFragment = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //cleanUpMessageDetails2
    //========================


    public void cleanUpContentListing() {
        // Queued by logout. It removes the listing fragment and resets every overlay flag and
        // currentFragmentName. With currentFragmentName null, the next showFragment call treats
        // any section as new and jumps to the first child.
        try {
            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove((Fragment)currentFragment);
                transaction.commit();
                currentFragment = null;
                System.gc();
            }
            isMessageDetailsShowed = false;
            isMessageDetails2Showed = false;
            isDetailsShowed = false;
            isDetails2Showed = false;
            currentFragmentName = null;
            currentFragment = null;
        } catch (Exception e) {
        }
    } //cleanUpContentListing
    //=======================


    public void showDefaultSection() {
        L.t("showDefaultSection");
        // Location setup runs before the order-create section opens; init2 takes this path when
        // the login flow was not shown.
        initLoc();
        showFragment(FragmentNames.OrderCreate);
    } //showDefaultSection
    //====================


    public boolean isMobileConnected() {
        return isMobileConnected;
    } //isMobileConnected
    //=======================



    private void setupSettings() {
        // Called from onCreate before super.onCreate, so Settings is ready for later reads such as
        // the language check in setupMenu.
        Settings.init(this);
        U.init(this);
        U.setupLocale(getResources());
    } //setupSettings
    //===================


    private void init() {
        L.t("init1");
        try {
            // isInited is set first, so updateOnlineStatus never calls init again, even if a later
            // step throws; the exception is only printed.
            this.isInited = true;
            isFirstScreenShowed = false;
            Vars.serverNoResponse = this.getString(R.string.server_no_response);
            Cache.init(this);
            Fonts.init(this);
            Dim.init(this);
            TextStyles.init(this);
            HttpReq.init(getApplicationContext());
            Util.init(this);
            GetDraftOrder.load();
            // A logged-in user goes straight to fetching cache data. setupOthers runs first
            // because the details and first-child code use animator. A logged-out user gets the
            // login fragment and isFirstScreenShowed is set, which later makes init2 take the
            // login path and keeps checkProfileDelayed idle.
            if (Settings.isUserLogged()) {
                Settings.getCountryPos();
                setupOthers();
                UpdateEventListener success = new UpdateEventListener() {
                    @Override
                    public void onUpdate() {
                        showListing();
                    }
                };
                // With cached data, the same listener is passed for both callbacks, so showListing
                // runs whichever one Cache.call fires. Without cached data, the second callback is
                // empty, so only the first one leads to showListing.
                if (Cache.hasData()) {
                    Cache.call(2000, success, success);
                } else {
                    UpdateEventListener timeout = new UpdateEventListener() {
                        @Override
                        public void onUpdate() {}
                    };
                    Cache.call(30000, success, timeout);
                }
            } else {
                hideSplashScreen();
                isFirstScreenShowed = true;
                showLogin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //init
    //=======


    private void init2() {
        try {
            // True means init took the login path. The cache is then fetched with the same
            // two-callback pattern as init and leads to showListingFromLogin; otherwise
            // showDefaultSection opens the order-create section.
            if (isFirstScreenShowed) {
                UpdateEventListener success = new UpdateEventListener() {
                    @Override
                    public void onUpdate() {
                        showListingFromLogin();
                    }
                };
                if (Cache.hasData()) {
                    Cache.call(2000, success, success);
                } else {
                    UpdateEventListener timeout = new UpdateEventListener() {
                        @Override
                        public void onUpdate() {}
                    };
                    Cache.call(30000, success, timeout);
                }
            } else {
                showDefaultSection();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //init2
    //========


    private void showListing() {
        L.t("showListing");
        hideSplashScreen();
        initLoc();
        // setupMenu opens the OrderCreate section through showFragment and wires the menu.
        // startCheckCache then starts the repeating refresh, which starts only once.
        setupMenu(FragmentNames.OrderCreate);
        startCheckCache();
    } //showListing
    //===================


    private void showListingFromLogin() {
        L.t("showListingFromLogin");
        // Cleared first so checkProfileDelayed stops skipping. The check time is then set to now,
        // so the first profile check after login waits a full interval. setupOthers is needed here
        // because the login path of init never looked up animator.
        isFirstScreenShowed = false;
        hideLogin();
        setupOthers();
        initLoc();
        setupMenu(FragmentNames.OrderCreate);
        startCheckCache();
        Settings.setCheckProfileTime(System.currentTimeMillis());
    } //showListingFromLogin()
    //=======================


    public void logout() {
        // The logout request's response is ignored and local state is cleared right away without
        // waiting for it. The listing is removed 250 ms later, after the login fragment has been
        // queued over it.
        Logout.call(new ResponseEventListener() {
            @Override
            public void onResponse() {

            }
        });
        Settings.setOnlineState(false);
        Settings.setUserLoggedState(false);
        Settings.setServerNotifState(false);
        // Makes a later showMainUI take the login path of init2 and keeps checkProfileDelayed
        // idle.
        isFirstScreenShowed = true;
        hideMenu();
        showLogin();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanUpContentListing();
            }
        }, 250);
    } //logout
    //===========


    public void showLogin() {
        L.t("showLogin");
        try {
            // The login, first-screen, register and forgot-password fragments all share
            // loginFragmentContainer. Each show method replaces whatever is there and stores the
            // new fragment in its own field, leaving the other fields unchanged.
            findViewById(R.id.loginFragmentContainer).setVisibility(View.VISIBLE);
            loginFragment = null;
            loginFragment = new LoginFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.loginFragmentContainer, (Fragment)loginFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //showLogin
    //=============


    public void hideLogin() {
        try {
            // Does nothing unless a login fragment is stored. Afterwards all three login-flow
            // references are null, so onBackPressed stops forwarding presses to the
            // forgot-password fragment.
            if (loginFragment != null) {
                findViewById(R.id.loginFragmentContainer).setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (loginFragment != null) {
                    transaction.remove((Fragment)loginFragment);
                } else if (registerFragment != null) {
                    transaction.remove((Fragment)registerFragment);
                } else if (forgotPasswordFragment != null) {
                    transaction.remove((Fragment)forgotPasswordFragment);
                }
                transaction.commit();
                loginFragment = null;
                registerFragment = null;
                forgotPasswordFragment = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //hideLogin
    //=============


    public void showFirstScreen() {
        L.t("showFirstScreen");
        try {
            findViewById(R.id.loginFragmentContainer).setVisibility(View.VISIBLE);
            firstScreenFragment = null;
            firstScreenFragment = new FirstScreenFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.loginFragmentContainer, (Fragment)firstScreenFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //showFirstScreen
    //=================


    public void showRegister() {
        L.t("showRegister");
        try {
            findViewById(R.id.loginFragmentContainer).setVisibility(View.VISIBLE);
            registerFragment = null;
            registerFragment = new RegisterFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.loginFragmentContainer, (Fragment) registerFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //showRegister
    //=================


    public void showForgotPassword() {
        L.t("showForgotPassword");
        try {
            findViewById(R.id.loginFragmentContainer).setVisibility(View.VISIBLE);
            forgotPasswordFragment = null;
            // A non-null forgotPasswordFragment is what makes onBackPressed forward presses to it.
            forgotPasswordFragment = new ForgotPasswordFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.loginFragmentContainer, (Fragment)forgotPasswordFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } //showForgotPassword
    //=====================


    private void setupOthers() {
        // Must run before any details or first-child switch, since those use animator; init and
        // showListingFromLogin each call it on their own path.
        animator = (ViewAnimator) findViewById(R.id.contentAnimator);
    }
    //setupOthers
    //===========



    private void setupMenu(FragmentNames fragmentName) {
        try {
            // The section opens first, then the menu rows are styled and wired. An exception
            // anywhere stops the rest of the wiring and is only printed.
            showFragment(fragmentName);
            TextView tv = (TextView) findViewById(R.id.menuUserFullName);
            if (tv != null) {
                tv.setText(Settings.getUserFullName());
            }
            O.setTextStyle(this, R.id.menuUserFullName, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuHomeLabel, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuProfileLabel, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuOrdersLabel, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuHelpLabel, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuAboutUsLabel, TextStyles.MenuText);
            O.setTextStyle(this, R.id.menuLogoutLabel, TextStyles.MenuText);
            LinearLayout homeLay = (LinearLayout) findViewById(R.id.menuHomeLay);
            homeLay.setClickable(true);
            homeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(FragmentNames.OrderCreate);
                }
            });
            LinearLayout profileLay = (LinearLayout) findViewById(R.id.menuProfileLay);
            profileLay.setClickable(true);
            profileLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(FragmentNames.Profile);
                }
            });
            LinearLayout ordersHistoryLay = (LinearLayout) findViewById(R.id.menuOrdersHistoryLay);
            ordersHistoryLay.setClickable(true);
            ordersHistoryLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(FragmentNames.OrdersHistory);
                }
            });
            LinearLayout helpLay = (LinearLayout) findViewById(R.id.menuHelpLay);
            helpLay.setClickable(true);
            helpLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    U.openUrl(Cfg.helpPageUrl);
                }
            });
            LinearLayout aboutUsLay = (LinearLayout) findViewById(R.id.menuAboutUsLay);
            aboutUsLay.setClickable(true);
            aboutUsLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    U.openUrl(Cfg.aboutUsPageUrl);
                }
            });
            LinearLayout logoutLay = (LinearLayout) findViewById(R.id.menuLogoutLay);
            logoutLay.setClickable(true);
            logoutLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
            LinearLayout emptySideLay = (LinearLayout) findViewById(R.id.menuEmptySide);
            emptySideLay.setClickable(true);
            emptySideLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu();
                }
            });
            // The stored code selects one radio button: "ro" or "en" in any letter case, or an
            // empty code for menuLangAuto. setChecked runs before each listener is attached, so
            // restoring the state here does not call setLang.
            String langCode = Settings.getLang();
            AppCompatRadioButton rbRo = (AppCompatRadioButton) findViewById(R.id.menuLangRo);
            O.setTextStyle(rbRo, TextStyles.MenuText);
            rbRo.setChecked(langCode.equalsIgnoreCase("ro"));
            rbRo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setLang("ro");
                    }
                }
            });
            AppCompatRadioButton rbEn = (AppCompatRadioButton) findViewById(R.id.menuLangEn);
            O.setTextStyle(rbEn, TextStyles.MenuText);
            rbEn.setChecked(langCode.equalsIgnoreCase("en"));
            rbEn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setLang("en");
                    }
                }
            });
            AppCompatRadioButton rbAuto = (AppCompatRadioButton) findViewById(R.id.menuLangAuto);
            O.setTextStyle(rbAuto, TextStyles.MenuText);
            rbAuto.setChecked(langCode.equalsIgnoreCase(""));
            rbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setLang("");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //setupMenu
    //==========


    private void setLang(String code) {
        try {
            // The code is saved before the alert, so the choice persists whatever happens next. An
            // empty code leads to exit() when the alert closes; any other code recreates the
            // activity, and onCreate then runs setupSettings again.
            Settings.setLang(code);
            if (code == "") {
                U.showErrAlert(R.string.menu_lang_exit_msg, new CloseEventListener() {
                    @Override
                    public void onClose() {
                        exit();
                    }
                });
            } else {
                U.showErrAlert(R.string.menu_lang_restart_msg, new CloseEventListener() {
                    @Override
                    public void onClose() {
                        restartMainAct();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //setLang
    //========


    private void restartMainAct() {
        try {
            // recreate() destroys this instance and builds a new one through the normal lifecycle,
            // which re-runs the setup in onCreate.
            recreate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //restartMainAct
    //===============


    private void showFragment(FragmentNames name) {
        L.t("showFragment " + name);
        // Every section change re-allows the new-request dialog that handleNotificationDelayed may
        // show.
        Vars.isNewRequestDialogAllowed = true;
        boolean isTimeToShowFirstChild = false;
        // Choosing the section already shown closes only its topmost overlay. Choosing another
        // section leaves overlays to the flag reset below and asks for an instant jump to the
        // first child. Example: with Profile and a details level open, choosing Profile again runs
        // hideDetails, while choosing OrdersHistory skips it and calls showFirstChild 100 ms
        // later.
        if (currentFragmentName == name) {
            if (isMessageDetails2Showed) {
                hideMessageDetails2();
            } else if (isMessageDetailsShowed) {
                hideMessageDetails();
            } else if (isDetails2Showed) {
                hideDetails2();
            } else if (isDetailsShowed) {
                hideDetails();
            }
        } else {
            isTimeToShowFirstChild = true;
        }
        try {
            // The overlay flags are cleared in both cases. currentFragment is cleared before the
            // switch, so a name with no case leaves it null and skips the transaction.
            isMessageDetailsShowed = false;
            isMessageDetails2Showed = false;
            isDetailsShowed = false;
            isDetails2Showed = false;
            currentFragmentName = name;
            currentFragment = null;
            switch (currentFragmentName) {
                case OrderCreate:
                    // OrderCreate takes its fragment from FragmentFactory, while the other two
                    // sections get a new instance on each call.
                    currentFragment = FragmentFactory.getCurrentFragment();
                    break;

                case Profile:
                    currentFragment = new ProfileFragment();
                    break;

                case OrdersHistory:
                    currentFragment = new OrdersFragment();
                    break;
            }
            // Removes any details fragment at once, unlike the delayed removal in the hide
            // methods.
            cleanUpDetails();
            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.contentListingFragmentContainer, (Fragment)currentFragment);
                transaction.commit();
                System.gc();
                // The menu fades out 300 ms after the new listing is committed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMenu();
                    }
                }, 300);
            }
            if (isTimeToShowFirstChild) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFirstChild();
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    } //showFragment
    //=========


    public void showFragment(FragmentBase newFrag, boolean isAnimShowAsNext) {
        // Swaps the listing fragment directly, without touching currentFragmentName or the overlay
        // flags. true slides the new fragment in from the right and the old one out to the left;
        // false mirrors both directions.
        try {
            currentFragment = null;
            currentFragment = newFrag;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isAnimShowAsNext) {
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            } else  {
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            }
            transaction.replace(R.id.contentListingFragmentContainer, (Fragment)newFrag);
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //showFragment
    //================


    private void hideSplashScreen() {
    } //hideSplashScreen
    //=================


    public void showMenu() {
        // Fades the menu layout from 0.1 to full opacity over 200 ms; the flag makes repeated
        // calls no-ops.
        if (!isMenuVisible) {
            isMenuVisible = true;
            try {
                final LinearLayout lay = (LinearLayout) findViewById(R.id.actMenuLay);
                lay.setVisibility(View.VISIBLE);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(lay, View.ALPHA, 0.1f, 1.0f);
                alpha.setDuration(200);
                alpha.setInterpolator(new AccelerateInterpolator());
                alpha.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } //showMenu
    //=========


    private void hideMenu() {
        // Fades out over 400 ms, twice the show duration, and sets INVISIBLE only when the
        // animation ends, so the menu stays on screen while it fades.
        if (isMenuVisible) {
            isMenuVisible = false;
            try {
                final LinearLayout lay = (LinearLayout) findViewById(R.id.actMenuLay);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(lay, View.ALPHA, 1.0f, 0.1f);
                alpha.setDuration(400);
                alpha.setInterpolator(new AccelerateInterpolator());
                alpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lay.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alpha.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } //hideMenu
    //==========






    //net stuff

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast re-runs the full online check, including the offline
            // dialog and the one-time init.
            updateOnlineStatus();
        }
    } //class NetworkReceiver
    //=======================



    private void updateOnlineStatus() {
        // Both flags start false, so a missing ConnectivityManager, no active network or an
        // exception all count as offline. isMobileConnected is true only when the active connected
        // network is of mobile type.
        isOnline = false;
        isMobileConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                isOnline = true;
                isMobileConnected = (ni.getType() == ConnectivityManager.TYPE_MOBILE);
            }
        } catch (Exception e) {
        }
        // Offline shows the dialog again, replacing any open one. Online dismisses it and runs
        // init only the first time.
        if (!isOnline) {
            showOfflineMessage();
        } else {
            hideOfflineMessage();
            if (!isInited) {
                init();
            }
        }
    } //updateOnlineStatus
    //====================


    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    } //registerReceiver
    //==================


    private void startCheckCache() {
        // Guarded so only the first call queues checkCacheRun. The delay is Cfg.cacheRecheckSecs
        // converted to milliseconds; for example, a value of 60 gives 60000.
        if (!isCheckCacheStarted) {
            isCheckCacheStarted = true;
            try {
                checkCacheHdl.postDelayed(checkCacheRun, Cfg.cacheRecheckSecs * 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } //startCheckCache
    //=================


    private void pauseCheckCache() {
        try {
            // Drops the queued run but leaves isCheckCacheStarted set, which is what lets
            // resumeCheckCache restart the loop.
            checkCacheHdl.removeCallbacks(checkCacheRun);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //pauseCheckCache
    //=================


    private void resumeCheckCache() {
        if (isCheckCacheStarted) {
            try {
                // Queues a fresh run after a full interval, not after the time that was left when
                // paused.
                checkCacheHdl.postDelayed(checkCacheRun, Cfg.cacheRecheckSecs * 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } //resumeCheckCache
    //==================


    private void checkCache() {
        try {
            // Starts a cache fetch with no callbacks, then queues checkCacheRun again, turning the
            // single postDelayed into a repeating loop.
            Cache.call(30000, null, null);
            checkCacheHdl.postDelayed(checkCacheRun, Cfg.cacheRecheckSecs * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //checkCache
    //============


    private void checkProfile() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkProfileDelayed();
            }
        }, 3000);
    } //checkProfile
    //==============


    private void checkProfileDelayed() {
        // Skipped while the login flow is showing. Example: with Cfg.checkProfileTimeInSecs at
        // 3600 and the last check 3000 s ago, 3000000 is below 3600000 and nothing is sent. The
        // time is stored before the request, so a failed request is not retried until the next
        // interval.
        if (!isFirstScreenShowed) {
            long nowTime = System.currentTimeMillis();
            long lastTime = Settings.getCheckProfileTime();
            // profile is checked at most once per hour
            if ((nowTime - lastTime) >= Cfg.checkProfileTimeInSecs * 1000) {
                Settings.setCheckProfileTime(nowTime);
                GetProfile.call(new ResponseEventListener() {
                    @Override
                    public void onResponse() {
                        handleCheckProfileRsp();
                    }
                });
            }
        }
    } //checkProfileDelayed
    //=====================


    private void handleCheckProfileRsp() {
        // A profile response that reports the user as not found logs out 200 ms later; any other
        // response changes nothing.
        boolean isFound = GetProfile.getUserIsFound();
        if (!isFound) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logout();
                }
            }, 200);
        }
    } //handleCheckProfileRsp
    //=======================


    private void initLoc() {
        loc.init(this);
    } //initLoc
    //=========


    private void prepareNotification() {
        L.t("prepareNotification");
        // Re-read on every resume, so the distance check in handleNotificationDelayed compares
        // against the latest stored position.
        lastLatLng = Settings.getLastLatLng();
        L.t("lastLatLng = " + lastLatLng);
    } //prepareNotification
    //=====================


    private void checkNotificationsState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 4000 ms after each resume, a logged-in user's device is added to OneSignal
                // through MyAppClass; nothing happens when logged out.
                if (Settings.isUserLogged()) {
                    MyAppClass.getInstance().addDeviceToOneSignal();
                }
            }
        }, 4000);
    } //checkNotificationsState
    //=========================


    public void handleNotification() {
        L.t("handleNotification");
        // Public entry that handles the notification 200 ms later as a non-resume event, which can
        // only lead to the new-request dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleNotificationDelayed(false);
            }
        }, 200);
    } //handleNotification
    //====================


    private void handleNotificationOnResume() {
        L.t("handleNotificationOnResume");
        // retries until the user's location is known
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A coordinate equal to exactly 0.0 counts as unknown; in that case the same task
                // is queued again for 2000 ms later.
                if (Vars.userLat != 0.0 && Vars.userLng != 0.0) {
                    handleNotificationDelayed(true);
                } else {
                    handleNotificationOnResume();
                }
            }
        }, 2000);
    } //handleNotificationOnResume
    //============================


    private void handleNotificationDelayed(boolean isFromResume) {
        L.t("handleNotificationDelayed");
        try {
            // When the activity is not in the foreground, this returns before setting
            // oneSigIsConsumed, so the notification stays pending for a later call.
            if (!isForeground) {
                L.t("App is not in foreground right now. Return.");
            } else {
                L.t(Vars.oneSigIsConsumed ? "true" : "false");
                L.t(Vars.oneSigTitle);
                L.t(Vars.oneSigMessage);
                L.t(Vars.oneSigAdditionalData);
                if (!Vars.oneSigIsConsumed) {
                    // Marked consumed before the title, message and age checks, so each
                    // notification is handled at most once, even when no dialog is shown for it.
                    Vars.oneSigIsConsumed = true;
                    if (Vars.oneSigTitle != null && Vars.oneSigMessage != null) {
                        if (isFromResume) {
                            // On the resume path, a created_at of 170 or more seconds ago gets the
                            // too-old dialog: 200 s counts as too old, while 120 s goes on to the
                            // distance check. Without additional data, the notification is never
                            // too old.
                            boolean isTooOldNotification = false;
                            if (Vars.oneSigAdditionalData != null) {
                                Date createdAt = D.parseIso(Vars.oneSigAdditionalData.optString("created_at", ""));
                                int elapsedSeconds = D.getElapsedSecondsFrom(createdAt);
                                L.t("elapsedSeconds = " + elapsedSeconds);
                                if (elapsedSeconds >= 170) {
                                    isTooOldNotification = true;
                                }
                            }
                            if (isTooOldNotification) {
                                showNotificationTooOld();
                            } else {
                                // last known position is stored as "lat\tlng"
                                L.t("lastLatLng = " + lastLatLng);
                                // At least two tab-separated parts are needed. Any of the four
                                // coordinates equal to 0.0 suppresses the warning. Otherwise it
                                // appears only when the distance is above
                                // Cfg.notificationTooFarMeters, so a distance exactly equal to it
                                // does not trigger it.
                                String[] v = lastLatLng.trim().split("\t");
                                if (v.length > 1) {
                                    double lat = N.parseToDouble(v[0], 0.0);
                                    double lng = N.parseToDouble(v[1], 0.0);
                                    double lat2 = Vars.userLat;
                                    double lng2 = Vars.userLng;
                                    int diffInMeters = Loc.calculateMetersDiff(lat, lng, lat2, lng2);
                                    L.t("v0 = " + v[0] + "  " + v[1] + "  " + lat + "   " + lng + "  " + diffInMeters);
                                    if (lat != 0.0 && lng != 0.0 && lat2 != 0.0 && lng2 != 0.0 && diffInMeters > Cfg.notificationTooFarMeters) {
                                        showNotificationTooFar();
                                    }
                                }
                            }
                        } else if (Vars.isNewRequestDialogAllowed) {
                            // The non-resume path shows the new-request dialog only while
                            // Vars.isNewRequestDialogAllowed is set.
                            showNotificationForNewRequest();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } //handleNotificationDelayed
    //===========================


    private void showNotificationTooOld() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the OK button is the only way out; its null listener just closes the
        // dialog.
        builder.setCancelable(false).setMessage(R.string.notification_too_old_request_msg)
                .setNeutralButton(R.string.notification_ok_btn_label, null);
        builder.show();
    } //showNotificationTooOld
    //========================


    private void showNotificationTooFar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same form as the too-old dialog, with the distance message.
        builder.setCancelable(false).setMessage(R.string.notification_too_far_from_request_msg)
                .setNeutralButton(R.string.notification_ok_btn_label, null);
        builder.show();
    } //showNotificationTooFar
    //========================


    private void showNotificationForNewRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes closes the dialog and opens the OrderCreate section through showRequests; No only
        // closes it.
        builder.setCancelable(false).setMessage(R.string.notification_new_request_msg)
                .setPositiveButton(R.string.notification_yes_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showRequests();
                    }
                }).setNegativeButton(R.string.notification_no_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    } //showNotificationForNewRequest
    //===============================


    private void showRequests() {
        // Goes through showFragment, so if OrderCreate is already shown, this only closes its
        // topmost overlay.
        showFragment(FragmentNames.OrderCreate);
    } //showRequests
    //==============



    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * Keys for the section switch in showFragment(FragmentNames), compared by identity with
     * currentFragmentName.
     */
    private static enum FragmentNames {
        OrderCreate,
        Profile,
        OrdersHistory
    }
    //static enum FragmentNames


    private FragmentNames currentFragmentName = null;
    /**
     * Set by setupOthers; child 1 is the one showDetails switches to, and child 0 is where every
     * hide and showFirstChild return.
     */
    private ViewAnimator animator;
    private GApiLoc loc;
    /**
     * Overlay flags read by onBackPressed and showFragment to find the topmost level; showFragment
     * and cleanUpContentListing reset all four.
     */
    private boolean isDetailsShowed = false;
    private boolean isDetails2Showed = false;
    private boolean isMessageDetailsShowed = false;
    private boolean isMessageDetails2Showed = false;
    private boolean isReceiverRegistered;
    private FragmentBase firstScreenFragment = null;
    private FragmentBase loginFragment = null;
    private FragmentBase registerFragment = null;
    private FragmentBase forgotPasswordFragment = null;
    private FragmentBase currentFragment = null;
    /**
     * Shared by both details levels, so it holds only the most recently shown one.
     */
    private FragmentBase currentDetailsFragment = null;
    private Fragment currentMessageDetailsFragment = null;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackTime = 0;
    private NetworkReceiver receiver = null;
    private boolean isOnline = false;
    private boolean isMobileConnected = false;
    /**
     * Set once by init and never cleared in this class; it gates back handling and keeps init from
     * running again.
     */
    private boolean isInited = false;
    /**
     * True while the login flow stands in for the listing: set when init or logout shows login,
     * cleared by showListingFromLogin.
     */
    private boolean isFirstScreenShowed = false;
    private AlertDialog alert = null;
    private boolean isAlertVisible = false;
    /**
     * Set by the first startCheckCache and kept across pauses, so resumeCheckCache knows to
     * restart the loop.
     */
    private boolean isCheckCacheStarted = false;
    /**
     * Created along with the activity, so it posts to the thread that constructed the activity.
     */
    private Handler checkCacheHdl = new Handler();
    private Runnable checkCacheRun = new Runnable() {
        @Override
        public void run() {
        checkCache();
        }
    };
    private boolean isMenuVisible = false;
    long foregroundStartTime;
    /**
     * Set in onCreate and onResume and cleared in onPause; handleNotificationDelayed skips
     * everything while it is false.
     */
    boolean isForeground;
    /**
     * Loaded from Settings on every resume by prepareNotification.
     */
    String lastLatLng;

}
//class MainActivity
