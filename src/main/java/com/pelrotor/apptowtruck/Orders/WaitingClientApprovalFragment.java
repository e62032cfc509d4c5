/*
 * Shows a pending order's travel and client details while counting down from the saved waiting
 * start time, and polls for the client's answer. initDataSources loads the draft order and
 * request, and renderUI fills the views from them. A one-second tick then redraws the countdown
 * title and a two-part bar. While the fragment is resumed, GetClientResponse is polled every five
 * seconds, and each final status code shows a message and reveals the back or go-to-client button.
 * Pausing stops both loops and sets an alarm for when the countdown ends; resuming restarts the
 * loops and cancels that alarm. Both buttons save the draft order with a new step and switch
 * fragments.
 */
package com.pelrotor.apptowtruck.Orders;

import a.D;
import a.Dim;
import a.HttpReq;
import a.L;
import a.N;
import a.O;
import a.TextStyles;
import a.U;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.apptowtruck.Cfg;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Data.Dto.RequestDto;
import com.pelrotor.apptowtruck.Data.WS.GetClientResponse;
import com.pelrotor.apptowtruck.Data.WS.GetDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.GetDraftRequest;
import com.pelrotor.apptowtruck.Data.WS.ResponseEventListener;
import com.pelrotor.apptowtruck.Data.WS.SaveDraftOrder;
import com.pelrotor.apptowtruck.Data.WS.StartDrivingToClient;
import com.pelrotor.apptowtruck.FragmentBase;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class WaitingClientApprovalFragment extends Fragment implements FragmentBase {

    //region Private Fields

    private MainActivity activity = null;
    /**
     * Inflated once in onCreateView; all view lookups and the O helper calls go through it.
     */
    private View rootView;
    /**
     * Loaded from the draft in initDataSources. Its step, and sometimes acceptOfferTime, are
     * changed and saved again when this screen is left.
     */
    private OrderDto order;
    /**
     * Source of every displayed value, the countdown start and the ids sent with each poll.
     */
    private RequestDto request;

    /**
     * Cached measured width of the bar container. It stays 0 until layout has run, so each tick
     * retries the measurement until it gets a positive width.
     */
    private int contWidth = 0;
    private LinearLayout progressBarCont;
    /**
     * Given a width in proportion to the seconds left, while progressBarRemain takes the rest of
     * contWidth.
     */
    private LinearLayout progressBar;
    private LinearLayout progressBarRemain;
    private TextView title;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; the ticks touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable updateProgressBarRun = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    /**
     * Set by startProgressBar and cleared when the countdown reaches zero or a final client answer
     * arrives. Once it is false, no more ticks are posted and no alarm is set.
     */
    private boolean isCounterActive = false;
    /**
     * Marks that pause removed a pending tick, so resume reposts the tick only in that case.
     */
    private boolean isCounterPaused = false;
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis in both the tick and the
     * alarm calculation.
     */
    private long startTime = 0;

    /**
     * Set once a final answer is handled. From then on checkClientRsp makes no call, even if a
     * queued poll still runs.
     */
    private boolean isCheckClientRspFinished = false;
    /**
     * Polling has its own handler and runnable, so removing its callbacks never cancels a
     * countdown tick.
     */
    private Handler checkClientRspHandler = new Handler();
    private Runnable checkClientRspRun = new Runnable() {
        @Override
        public void run() {
            checkClientRsp();
        }
    };

    /**
     * Set before leaving through either button, so a later pause schedules no alarm.
     */
    private boolean isNotificationDisabled = false;
    /**
     * Kept so cancelLocalNotification can cancel the same broadcast. alarmManager stays null until
     * addLocalNotification has run at least once.
     */
    private PendingIntent pendingIntent = null;
    private AlarmManager alarmManager = null;

    /**
     * Number of the last alert shown. Repeated polls with the same result update the message text
     * but do not pop the alert again.
     */
    private int showedMsgNo = 0;

    //endregion

    //region F Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        U.setupLocale(getResources());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_current_order_waiting_client_approval, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: activity is needed by renderButtons, request must be loaded before
        // rendering reads it, and ticks use views that renderUI finds.
        activity = (MainActivity) getActivity();
        initDataSources();
        renderUI();
        startProgressBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops polling and ticking and sets the alarm before the framework pause.
        pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // onResume also follows onActivityCreated on first display, so the first poll is scheduled
        // here, five seconds later.
        resume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //endregion

    //region FragmentBase Impl

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRedraw() {
    }

    //endregion

    //region Activity Life Cycle

    private void pause() {
        // Polling runs only while this screen is in front.
        checkClientRspHandler.removeCallbacks(checkClientRspRun);
        if (isCounterActive) {
            L.t("isCounterPaused = true;");
            isCounterPaused = true;
            handler.removeCallbacks(updateProgressBarRun);
        }
        // Called on every pause. It does nothing if the counter is no longer active or leaving has
        // disabled notifications.
        addLocalNotification();
    }

    private void resume() {
        L.t("resume");
        // This can leave two polls queued if a call is still out. handleCheckClientRsp clears the
        // queue before rescheduling.
        checkClientRspHandler.postDelayed(checkClientRspRun, 5000);
        if (isCounterActive && isCounterPaused) {
            L.t("isCounterPaused = false;");
            isCounterPaused = false;
            // Each tick recomputes from startTime, so time spent paused is counted when the tick
            // resumes.
            handler.postDelayed(updateProgressBarRun, 200);
        }
        cancelLocalNotification();
    }

    //endregion

    //region Init

    private void initDataSources() {
        order = GetDraftOrder.getData();
        request = GetDraftRequest.getData();
        // The countdown measures from when the offer was sent, saved with the draft request, so a
        // recreated fragment goes on where it was.
        startTime = request.clientStartWaitingTime;
    }

    //endregion

    //region Render UI

    private void renderUI() {
        // Any exception is printed and swallowed, so the rest of the screen stays unrendered but
        // startProgressBar still runs afterwards.
        try {
            renderToolbar();
            renderListing();
            renderButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderToolbar() {
        O.setHeight(rootView, R.id.currentOrderWaitingToolbarLay, Dim.getScrPer(9));
        title = (TextView) rootView.findViewById(R.id.currentOrderWaitingTitle);
        // The toolbar text is later replaced by the countdown on every tick.
        O.setTextStyle(title, TextStyles.FirstScrBigText);
    }

    private void renderListing() {
        progressBarCont = (LinearLayout) rootView.findViewById(R.id.currentOrderWaitingProgressBarContainer);
        progressBar = (LinearLayout) rootView.findViewById(R.id.currentOrderWaitingProgressBar);
        progressBarRemain = (LinearLayout) rootView.findViewById(R.id.currentOrderWaitingProgressBarRemain);

        TextView toClientLabel = (TextView) rootView.findViewById(R.id.currentOrderWaitingToClientLabel);
        O.setTextStyle(toClientLabel, TextStyles.ListingLightUCText);
        TextView toClientValue = (TextView) rootView.findViewById(R.id.currentOrderWaitingToClientValue);
        toClientValue.setText(D.formatMinutes(request.minutesToClient) + " (" + N.format(request.kmToClient) + "km)");
        O.setTextStyle(toClientValue, TextStyles.ListingBoldText);

        TextView totalLabel = (TextView) rootView.findViewById(R.id.currentOrderWaitingTotalLabel);
        O.setTextStyle(totalLabel, TextStyles.ListingLightUCText);
        TextView totalValue = (TextView) rootView.findViewById(R.id.currentOrderWaitingTotalValue);
        // Total time and distance are shown only when the request has a destination; otherwise a
        // dash is shown.
        if (request.hasDest) {
            totalValue.setText(D.formatMinutes(request.totalMinutes) + " (" + N.format(request.totalKm) + "km)");
        } else {
            totalValue.setText("-");
        }
        O.setTextStyle(totalValue, TextStyles.ListingBoldText);

        TextView clientCarNumber = (TextView) rootView.findViewById(R.id.currentOrderWaitingClientCarNumber);
        clientCarNumber.setText(request.carNo);
        O.setTextStyle(clientCarNumber, TextStyles.WhiteSmallBoldText);

        TextView clientName = (TextView) rootView.findViewById(R.id.currentOrderWaitingClientName);
        clientName.setText(request.clientName);
        O.setTextStyle(clientName, TextStyles.ListingBoldText);

        TextView message = (TextView) rootView.findViewById(R.id.currentOrderWaitingMessage);
        message.setText(getString(R.string.waiting_client_approval_message1));
        O.setTextStyle(message, TextStyles.ListingNormalText);

        renderClientPicture();
    }

    private void renderButtons() {
        // Found through the activity's view hierarchy, which contains this fragment's view by the
        // time onActivityCreated runs.
        TextView back = (TextView) activity.findViewById(R.id.currentOrderWaitingBackBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView accept = (TextView) activity.findViewById(R.id.currentOrderWaitingGoToClientBtn);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDrivingToClient();
            }
        });
        O.setTextStyle(back, TextStyles.BtnWhiteText);
        O.setTextStyle(accept, TextStyles.BtnWhiteText);
    }

    private void renderClientPicture() {
        try {
            // Only picture values longer than 10 characters are loaded; null or shorter values
            // leave the layout's default image.
            if (request.clientPicture != null && request.clientPicture.length() > 10) {
                NetworkImageView pictureView = (NetworkImageView) rootView.findViewById(R.id.currentOrderWaitingClientPicture);
                // Caps the decoded bitmap at 500 by 500 pixels to bound memory use.
                pictureView.setMaxImageSize(500, 500);
                pictureView.setImageUrl(request.clientPicture, HttpReq.getImageLoader());
                pictureView.setErrorImageResId(R.drawable.error_loading);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region Core

    private void startDrivingToClient() {
        // The result is read in handleStartRsp from the static state of StartDrivingToClient, not
        // passed to the listener.
        StartDrivingToClient.call(request.orderId, new ResponseEventListener() {
            @Override
            public void onResponse() {
                handleStartRsp();
            }
        });
    }

    private void handleStartRsp() {

        // There are three cases. Integer.MIN_VALUE shows a try-later alert and stays on this
        // screen. 0 resets the order to step 0 and goes home. Any other code moves the order to
        // step 3 with acceptOfferTime set to now and opens the driving screen.
        int code = StartDrivingToClient.getCode();
        if (code == Integer.MIN_VALUE) {
            U.showErrAlert(R.string.waiting_client_approval_try_later_msg);
        } else if (code == 0) {
            // Set before the fragment is replaced, so the pause that follows sets no alarm.
            isNotificationDisabled = true;
            order.step = 0;
            SaveDraftOrder.call(order);
            activity.showFragment(new HomeScreenFragment(), false);
        } else {
            isNotificationDisabled = true;
            order.step = 3;
            order.acceptOfferTime = System.currentTimeMillis();
            SaveDraftOrder.call(order);
            activity.showFragment(new DrivingToClientFragment(), true);
        }
    }

    /**
     * Same exit as the code-0 start response: notifications off, step 0 saved, home screen shown
     * without a back-stack entry.
     */
    private void goBack() {
        isNotificationDisabled = true;
        order.step = 0;
        SaveDraftOrder.call(order);
        activity.showFragment(new HomeScreenFragment(), false);
    }

    private void startProgressBar() {
        isCounterActive = true;
        // The first tick comes 100 ms later, giving layout a chance to measure the bar container.
        handler.postDelayed(updateProgressBarRun, 100);
    }

    private void updateProgressBar() {
        try {

            if (isCounterActive) {

                // Example: with a 120-second duration and 30 seconds elapsed, secondsLeft is 90
                // and remainPer is (90 / 120) × 100 = 75. Once time is past, secondsLeft is
                // clamped to 0.
                int elapsedSec = (int) ((System.currentTimeMillis() - startTime) / 1000);
                int secondsLeft = Cfg.orderSearchingHelpDurationInSecs - elapsedSec;
                if (secondsLeft < 0) {
                    secondsLeft = 0;
                }

                // Cast to int truncates toward zero, so 89 of 120 seconds gives 74, not 74.17.
                int remainPer = (int) (((double) secondsLeft / Cfg.orderSearchingHelpDurationInSecs) * 100);
                String timeLeft = D.formatAsCountdown(secondsLeft);

                title.setText(timeLeft);

                // progress bar
                if (contWidth == 0) {
                    contWidth = progressBarCont.getMeasuredWidth();
                }
                if (contWidth > 0) {
                    // Example: contWidth 800 and remainPer 75 give 600 pixels for progressBar and
                    // 200 for progressBarRemain. The two always add up to contWidth.
                    int remainPerW = (int) (((double) contWidth / 100) * remainPer);

                    // elapsed
                    ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                    params.width = remainPerW;
                    progressBar.setLayoutParams(params);
                    // remaining
                    ViewGroup.LayoutParams paramsLeft = progressBarRemain.getLayoutParams();
                    paramsLeft.width = contWidth - remainPerW;
                    progressBarRemain.setLayoutParams(paramsLeft);
                }

                // Rescheduling stops at zero. Clearing isCounterActive also keeps pause from
                // setting an alarm afterwards.
                if (secondsLeft > 0) {
                    handler.postDelayed(updateProgressBarRun, 1000);
                } else {
                    // finished
                    isCounterActive = false;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void checkClientRsp() {
        if (!isCheckClientRspFinished) {
            // The response listener runs handleCheckClientRsp, which decides whether to poll
            // again.
            GetClientResponse.call(request.orderId, request.reqId, new ResponseEventListener() {
                @Override
                public void onResponse() {
                    handleCheckClientRsp();
                }
            });
        }
    }

    // Polling stops once a final state is reached; otherwise the check is scheduled again while
    // this screen is in front, in place of any poll that resume posted while this call was out.
    private void handleCheckClientRsp() {
        L.t("handleCheckClientRsp");
        // Clears any poll queued by resume while this call was out, so at most one poll stays
        // scheduled.
        checkClientRspHandler.removeCallbacks(checkClientRspRun);
        try {
            int orderStatusCode = GetClientResponse.getOrderStatusCode();

            // An order status of -10 is final and is checked before the offer status is read.
            if (orderStatusCode == -10) {
                isCheckClientRspFinished = true;
                O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message2));
                O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                if (showedMsgNo != 2) {
                    showedMsgNo = 2;
                    U.showInfoAlert(R.string.waiting_client_approval_message2);
                }
            } else {
                int code = GetClientResponse.getOfferStatusCode();
                // Offer codes -4, -3 and -2 are final and reveal the back button. Code 1 branches
                // on the order status. Any other code keeps polling.
                switch (code) {
                    case -4:
                        isCheckClientRspFinished = true;
                        O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message5));
                        O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                        if (showedMsgNo != 5) {
                            showedMsgNo = 5;
                            U.showInfoAlert(R.string.waiting_client_approval_message5);
                        }
                        break;
                    case -3:
                        isCheckClientRspFinished = true;
                        O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message2));
                        O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                        if (showedMsgNo != 2) {
                            showedMsgNo = 2;
                            U.showInfoAlert(R.string.waiting_client_approval_message2);
                        }
                        break;
                    case -2:
                        isCheckClientRspFinished = true;
                        O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message3));
                        O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                        if (showedMsgNo != 3) {
                            showedMsgNo = 3;
                            U.showInfoAlert(R.string.waiting_client_approval_message3);
                        }
                        break;
                    // Order status 0 or 3 ends polling and reveals the go-to-client button.
                    // Statuses -1 and -5 end polling with the back button. Status 2 shows its
                    // message but keeps polling, as does any other status.
                    case 1:
                        switch (orderStatusCode) {
                            case 0:
                            case 3:
                                isCheckClientRspFinished = true;
                                O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message4));
                                O.visi(rootView, R.id.currentOrderWaitingGoToClientBtn);
                                if (showedMsgNo != 4) {
                                    showedMsgNo = 4;
                                    U.showInfoAlert(R.string.waiting_client_approval_message4);
                                }
                                break;
                            case -1:
                                isCheckClientRspFinished = true;
                                O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message5));
                                O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                                if (showedMsgNo != 5) {
                                    showedMsgNo = 5;
                                    U.showInfoAlert(R.string.waiting_client_approval_message5);
                                }
                                break;
                            case -5:
                                isCheckClientRspFinished = true;
                                O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message7));
                                O.visi(rootView, R.id.currentOrderWaitingBackBtn);
                                if (showedMsgNo != 7) {
                                    showedMsgNo = 7;
                                    U.showInfoAlert(R.string.waiting_client_approval_message7);
                                }
                                break;
                            case 2:
                                O.set(rootView, R.id.currentOrderWaitingMessage, getString(R.string.waiting_client_approval_message6));
                                if (showedMsgNo != 6) {
                                    showedMsgNo = 6;
                                    U.showInfoAlert(R.string.waiting_client_approval_message6);
                                }
                                // A poll is reposted only while resumed; otherwise resume will
                                // post the next one.
                                if (isResumed()) checkClientRspHandler.postDelayed(checkClientRspRun, 5000);
                                break;
                            default:
                                if (isResumed()) checkClientRspHandler.postDelayed(checkClientRspRun, 5000);
                                break;
                        }
                        break;
                    default:
                        if (isResumed()) checkClientRspHandler.postDelayed(checkClientRspRun, 5000);
                        break;
                }
            }
            // A final answer freezes the countdown, so later pauses set no alarm.
            if (isCheckClientRspFinished) {
                isCounterActive = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region Local Notification

    private void addLocalNotification() {
        // Any earlier alarm is cancelled first, so repeated pauses leave at most one pending. None
        // is set once the countdown has ended or the client's final answer has come.
        cancelLocalNotification();
        // Any earlier alarm has just been cancelled, so repeated pauses leave at most one pending.
        if (!isNotificationDisabled && isCounterActive) {
            try {
                long currentTime = System.currentTimeMillis();
                int elapsedSec = (int) ((currentTime - startTime) / 1000);
                int secondsLeft = Cfg.orderSearchingHelpDurationInSecs - elapsedSec;

                L.t("addLocalNotification secs =  " + secondsLeft);

                // The delay comes from wall-clock time, but the alarm uses the elapsed-realtime
                // clock, which keeps counting during sleep. Example: 90 seconds left sets the
                // alarm 90000 ms from now. A negative secondsLeft gives a time already past.
                long when = SystemClock.elapsedRealtime() + secondsLeft * 1000;
                Context ctx = activity.getApplicationContext();
                Intent intent = new Intent(ctx, AlarmReceiver.class);
                // The same intent and request code 0 are used each time, so each call matches the
                // same broadcast, which cancel can then remove.
                pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
                alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                // From KitKat on, set may be delayed or batched by the system, so setExact is used
                // there to fire at the computed time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pendingIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void cancelLocalNotification() {
        // Skipped until an alarm has been set once. After that, each call cancels the pending
        // broadcast and calls AlarmReceiver.removeCurrentNotif, even if the alarm has already
        // fired.
        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AlarmReceiver.removeCurrentNotif();
        }
    }

    //endregion

}
