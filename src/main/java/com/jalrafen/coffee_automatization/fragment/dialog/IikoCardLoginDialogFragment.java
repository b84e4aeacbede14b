/*
 * Runs a two-step phone login inside a dialog the user cannot cancel. setUpView builds the input
 * for the current state, using a phone mask in STATE_LOGIN or a four-digit code mask in
 * STATE_CODE, and next sends the digits-only input onward. In the login step, a 30-second throttle
 * on the persisted SMS request time gates the verification request. A successful request moves the
 * dialog to the code step and starts the resend countdown. If SMS verification is off, the user is
 * logged in at once. A confirmed code stores the guest, marks the user authenticated and notifies
 * the callback.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneConfirmationResponse;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneVerificationResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardPhoneConfirmationRequest;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardPhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;

import java.util.Locale;

import ru.tinkoff.decoro.FormattedTextChangeListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class IikoCardLoginDialogFragment extends DialogFragment {
    public static final String TAG = "IikoCardLoginDialogFragment";
    /**
     * The dialog's two steps: state picks which input setUpView builds and which request next
     * sends.
     */
    private final int STATE_LOGIN = 0, STATE_CODE = 1;
    private TextView retryTextView;
    private Button button, retrySMSButton;
    private MaskFormatWatcher watcher;
    /**
     * Time in ms of the last successful SMS request, read from stored user data so the 30-second
     * throttle also spans recreated dialogs; 0 means no request has been made yet.
     */
    private long timestamp;
    /**
     * The phone as typed with mask formatting, shown in the code-step title; set once through
     * setFormattedPhone.
     */
    private String formattedPhone;
    private int state = STATE_LOGIN;
    private ProgressBar bar;
    private IikoCardLoginCallback callback;
    private VolleyRequestQueue queue;
    private SMSCountDownTimer smsCountDownTimer;

    public static IikoCardLoginDialogFragment newInstance() {
        return new IikoCardLoginDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(R.layout.dialog_iiko_card_login);
        builder.setCancelable(false);

        // Restores the SMS request time saved by sendPhoneVerificationRequest.
        timestamp = Long.valueOf(UserData.getSmsRequestTime(getActivity()));
        // The constructor calls getString, so the timer needs the fragment attached, as it is
        // here; it runs 30 seconds with one-second ticks, matching the throttle in next.
        smsCountDownTimer = new SMSCountDownTimer(30 * 1000, 1000);

        queue = VolleyRequestQueue.getInstance(getContext());

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is rebuilt on every resume, and again by sendPhoneVerificationRequest on a
        // state change, so the dialog always matches state after a pause.
        setUpView(getDialog());
    }

    /**
     * Looks up the dialog's views, colors them from the app config, and sets the title, input mask
     * and Next button for the current state; the click handler reads the field at click time.
     */
    private void setUpView(final Dialog dialog) {
        // Set view bg color
        dialog.findViewById(R.id.iiko_card_login_view).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(getActivity())));
        TextView tv1 = (TextView) dialog.findViewById(R.id.iiko_card_login_title);
        TextView tv2 = (TextView) dialog.findViewById(R.id.iiko_card_login_subtitle);
        final EditText editText = (EditText) dialog.findViewById(R.id.iiko_card_login_input);
        retrySMSButton = (Button) dialog.findViewById(R.id.iiko_card_retry_sms_button);
        retrySMSButton.setOnClickListener(retrySMSBtnListener);
        retryTextView = (TextView) dialog.findViewById(R.id.iiko_card_retry_sms_textview);
        button = (Button) dialog.findViewById(R.id.iiko_card_login_next);
        bar = (ProgressBar) dialog.findViewById(R.id.iiko_card_login_pb);

        // Stays disabled until the mask callback sees enough digits.
        button.setEnabled(false);
        button.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(getActivity())));
        retrySMSButton.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(getActivity())));

        // Detaches the current mask before the field is reconfigured for this step.
        if (watcher != null) watcher.removeFromTextView();
        MaskImpl mask;
        switch (state) {
            case STATE_LOGIN:
                tv1.setText(R.string.iiko_card_login_title1);
                tv2.setText(R.string.iiko_card_login_subtitle1);

                // Eleven digit slots; Next enables once the unmasked text has at least 11 digits,
                // e.g. "+7 912 345 67 89" yields 79123456789.
                mask = MaskImpl.createNonTerminated(new PhoneNumberUnderscoreSlotsParser().parseSlots("+_ ___ ___ __ __"));
                watcher = new MaskFormatWatcher(mask);
                watcher.setCallback(new FormattedTextChangeListener() {
                    @Override
                    public void onTextFormatted(FormatWatcher formatWatcher, String s) {
                        button.setEnabled(s.replaceAll("\\D+", "").length() >= 11);
                    }

                    @Override
                    public boolean beforeFormatting(String s, String s1) {
                        return false;
                    }
                });
                watcher.installOn(editText);
                editText.setHint("+7 --- --- -- --");
                break;
            case STATE_CODE:
                // Runs before the field is cleared below, so the field still holds the formatted
                // phone from the login step; on later resumes it holds code text, but
                // setFormattedPhone keeps the first value.
                setFormattedPhone(editText.getText().toString());
                tv1.setText(String.format(getString(R.string.iiko_card_login_title2), formattedPhone));
                tv2.setText(R.string.iiko_card_login_subtitle2);

                // Four digit slots for the SMS code; Next enables at 4 digits.
                mask = MaskImpl.createNonTerminated(new UnderscoreDigitSlotsParser().parseSlots("____"));
                watcher = new MaskFormatWatcher(mask);
                watcher.setCallback(new FormattedTextChangeListener() {
                    @Override
                    public void onTextFormatted(FormatWatcher formatWatcher, String s) {
                        button.setEnabled(s.replaceAll("\\D+", "").length() >= 4);
                    }

                    @Override
                    public boolean beforeFormatting(String s, String s1) {
                        return false;
                    }
                });
                watcher.installOn(editText);
                editText.setHint("----");
                button.setEnabled(true);
                break;
        }

        // Clears the previous step's input after the new mask is installed.
        editText.setText("");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends digits only, with mask spaces and the plus sign stripped.
                next(editText.getText().toString().replaceAll("\\D+", ""));
            }
        });
    }

    /**
     * Disables Next and shows progress; the throttled branch and both listeners of each request
     * restore them when they finish.
     */
    private void next(String input) {
        button.setEnabled(false);
        bar.setVisibility(View.VISIBLE);

        switch (state) {
            case STATE_LOGIN:
                // A new SMS may be requested only when none was sent before or at least 30 s have
                // passed since the last one.
                if (timestamp == 0 || System.currentTimeMillis() - timestamp >= 1000 * 30) {
                    // The phone is stored before either branch, so it is saved whether or not SMS
                    // verification runs.
                    UserData.setUserPhone(getActivity(), input);

                    if (AppConfigData.IikoCardSettings.getSmsVerificationEnabled(getContext())) {
                        sendPhoneVerificationRequest();
                    } else {
                        // Without SMS verification the user is authenticated at once with an empty
                        // Guest, the client request is queued, and the dialog closes before the
                        // callback fires.
                        UserData.setIikoCardAuthenticated(getActivity(), true);
                        UserData.setIikoCardGuest(getActivity(), new Guest());
                        queue.add(new ClientRequest(getContext()));
                        getDialog().dismiss();
                        callback.loggedIn();
                    }
                } else {
                    // Remaining wait in whole seconds; elapsed time is truncated, e.g. 12 400 ms
                    // elapsed gives 12, so the toast shows 18.
                    Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.iiko_card_login_retry), 30 - ((System.currentTimeMillis() - timestamp) / 1000)), Toast.LENGTH_SHORT).show();
                    bar.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(true);
                }
                break;
            case STATE_CODE:
                // Sends the entered code; the response description is shown as a toast whether or
                // not it succeeded.
                IikoCardPhoneConfirmationRequest request = new IikoCardPhoneConfirmationRequest(getActivity(), input, new Response.Listener<IikoCardPhoneConfirmationResponse>() {
                    @Override
                    public void onResponse(IikoCardPhoneConfirmationResponse response) {
                        Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_SHORT).show();
                        if (response.getSuccess()) {
                            UserData.setIikoCardGuest(getActivity(), response.getGuest());
                            UserData.setIikoCardAuthenticated(getActivity(), true);
                            getDialog().dismiss();
                        }
                        bar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);

                        // Called last, after the button is restored; setCallback must have been
                        // called before a successful confirmation.
                        if (response.getSuccess()) callback.loggedIn();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), R.string.error_occur_later, Toast.LENGTH_SHORT).show();
                        bar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                    }
                });
                // Tagged with TAG so onDestroy can cancel it.
                VolleyRequestQueue.getInstance(getActivity()).add(request, TAG);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged TAG and stops the countdown, so no response or tick
        // reaches views of a destroyed dialog.
        VolleyRequestQueue.getInstance(getActivity()).cancelAll(TAG);
        smsCountDownTimer.cancel();
    }

    public void setCallback(IikoCardLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests an SMS code for the stored phone; used both by the login step and by the resend
     * button.
     */
    private void sendPhoneVerificationRequest() {
        IikoCardPhoneVerificationRequest request = new IikoCardPhoneVerificationRequest(getActivity(), new Response.Listener<IikoCardPhoneVerificationResponse>() {
            @Override
            public void onResponse(IikoCardPhoneVerificationResponse response) {
                Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_SHORT).show();
                if (response.getSuccess()) {
                    // The state changes before setUpView so that the dialog is rebuilt for code
                    // entry.
                    state = STATE_CODE;
                    setUpView(getDialog());
                    retrySMSButton.setVisibility(View.GONE);
                    retryTextView.setVisibility(View.VISIBLE);
                    smsCountDownTimer.start();

                    // The throttle clock starts only on a successful request and is persisted for
                    // later dialogs.
                    timestamp = System.currentTimeMillis();
                    UserData.setSmsRequestTime(getActivity(), String.valueOf(timestamp));
                }
                bar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), R.string.error_occur_later, Toast.LENGTH_SHORT).show();
                bar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
            }
        });
        VolleyRequestQueue.getInstance(getActivity()).add(request, TAG);
    }

    /**
     * The resend button is hidden while the countdown runs and shown again by the timer's
     * onFinish.
     */
    private View.OnClickListener retrySMSBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendPhoneVerificationRequest();
        }
    };

    /**
     * Keeps the first value assigned; once it is non-null, later calls are ignored.
     */
    private void setFormattedPhone(String formattedPhone) {
        if (this.formattedPhone == null) {
            this.formattedPhone = formattedPhone;
        }
    }

    /**
     * Shows the resend countdown and, when it ends, swaps the text for the resend button; it is an
     * inner class so it reaches the fragment's views and getString.
     */
    public class SMSCountDownTimer extends CountDownTimer {
        private String template;

        public SMSCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            template = getString(R.string.iiko_card_retry_sms);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, e.g. 29 950 ms shows 29.
            long secondsUntilFinished = millisUntilFinished / 1000;
            retryTextView.setText(String.format(template, secondsUntilFinished));
        }

        @Override
        public void onFinish() {
            retrySMSButton.setVisibility(View.VISIBLE);
            retryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host and passed in through setCallback; loggedIn runs after the dialog is
     * dismissed on a successful login.
     */
    public interface IikoCardLoginCallback {
        void loggedIn();
    }
}
