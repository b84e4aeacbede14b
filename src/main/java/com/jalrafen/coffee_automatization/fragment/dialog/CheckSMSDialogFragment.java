/*
 * onCreateDialog builds the view, installs a four-digit mask on the input and starts a 30-second
 * countdown. Confirm sends a PhoneConfirmRequest through the Volley queue under TAG. Both reply
 * handlers hide the progress bar, re-enable the button and report to the callbacks. onDestroy
 * cancels the timer and every request under TAG, so neither can touch the views or the callbacks
 * after the dialog is gone. The callbacks must be set through sendOnCodeEnteredCallback before the
 * dialog is shown.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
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

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ru.tinkoff.decoro.FormattedTextChangeListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Takes the SMS code sent to the stored phone and checks it on the server. The outcome goes to
 * the callbacks: a correct code (its token is kept for later requests), a wrong code, or a failed
 * request. A new SMS may be asked for once 30 s have passed.
 */
public class CheckSMSDialogFragment extends DialogFragment {
    /**
     * Tag for this dialog's Volley requests, so that onDestroy cancels only these.
     */
    public static final String TAG = "CheckSMSDialogFragment";

    /**
     * Every outcome and the retry button call this without a null check, so it must be set before
     * the dialog is shown.
     */
    private CheckSMSDialogCallbacks callbacks;
    private Button confirmButton, retryButton;
    private TextView retryTextView;
    private ProgressBar progressBar;
    /**
     * Started in onCreateDialog and cancelled in onDestroy.
     */
    private SMSCountDownTimer smsCountDownTimer;

    public static CheckSMSDialogFragment newInstance() {
        return new CheckSMSDialogFragment();
    }

    public void sendOnCodeEnteredCallback(CheckSMSDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_check_sms, null);
        TextView title = (TextView) rootView.findViewById(R.id.check_sms_title);
        final EditText input = (EditText) rootView.findViewById(R.id.check_sms_input);
        confirmButton = (Button) rootView.findViewById(R.id.check_sms_confirm);
        retryButton = (Button) rootView.findViewById(R.id.check_sms_retry_button);
        retryTextView = (TextView) rootView.findViewById(R.id.check_sms_retry_textview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.check_sms_pb);

        // The title shows the stored phone digits with a "+" in front.
        title.setText(getString(R.string.check_sms_title, "+" + UserData.getUserPhone(getActivity())));
        BaseAppCompatActivity.coloringButtonText(getActivity(), confirmButton, false);
        BaseAppCompatActivity.coloringButtonText(getActivity(), retryButton, false);

        // Four digit slots; the button is enabled once all four are typed.
        MaskImpl mask = MaskImpl.createNonTerminated(new UnderscoreDigitSlotsParser().parseSlots("____"));
        MaskFormatWatcher watcher = new MaskFormatWatcher(mask);
        watcher.setCallback(new FormattedTextChangeListener() {
            @Override
            public void onTextFormatted(FormatWatcher formatWatcher, String s) {
                // Only digits are counted. For example, "123" keeps the button disabled and "1234"
                // enables it.
                confirmButton.setEnabled(s.replaceAll("\\D+", "").length() >= 4);
            }

            @Override
            public boolean beforeFormatting(String s, String s1) {
                return false;
            }
        });
        watcher.installOn(input);
        // The hint shows four dashes while the field is empty.
        input.setHint("----");
        // Starts disabled until the watcher sees four digits.
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the digits are sent, for example "1234".
                checkCode(input.getText().toString().replaceAll("\\D+", ""));
            }
        });
        // The caller sends a new SMS and opens a new code dialog, so this one closes first.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callbacks.onTryAgainPressed();
            }
        });

        // The SMS was sent just before this dialog opened, so the wait starts now.
        smsCountDownTimer = new SMSCountDownTimer(30 * 1000, 1000);
        smsCountDownTimer.start();

        // No dialog buttons are added, because the buttons in the layout handle confirm and retry.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(rootView);
        return dialog;
    }

    private void checkCode(String code) {
        // Disabled while the request runs so a second tap cannot send it again. Both reply
        // handlers enable it again.
        confirmButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        PhoneConfirmRequest request = new PhoneConfirmRequest(getActivity(),
                UserData.getUserPhone(getActivity()), code,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        confirmButton.setEnabled(true);
                        // A missing "success" reads as false and is handled as a wrong code.
                        if (response.optBoolean("success")) {
                            // The server's token goes into every later request.
                            String token = response.optString("token");
                            // A missing "token" reads as an empty string and is stored all the
                            // same.
                            UserData.setToken(getActivity(), token);
                            PrettyBaseRequest.TOKEN_VALUE = token;
                            // A missing "description" is passed on as an empty string.
                            callbacks.onCodeCorrect(response.optString("description"));
                        } else {
                            callbacks.onCodeError(response.optString("description"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        confirmButton.setEnabled(true);
                        // Network failures and unreadable replies both arrive here as a
                        // VolleyError.
                        callbacks.onRequestError(error);
                    }
                });
        VolleyRequestQueue.getInstance(getActivity()).add(request, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops onTick and onFinish from touching the views after the dialog is destroyed.
        smsCountDownTimer.cancel();
        // Drops a pending code check, so its listeners never run against a destroyed dialog.
        VolleyRequestQueue.getInstance(getActivity()).cancelAll(TAG);
    }

    /**
     * Shows the seconds left until a new SMS may be asked for, then swaps the label for the retry
     * button.
     */
    public class SMSCountDownTimer extends CountDownTimer {
        /**
         * A format string that receives the whole seconds left.
         */
        private String template;

        public SMSCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            template = getString(R.string.iiko_card_retry_sms);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 12 800 ms left shows 12.
            retryTextView.setText(String.format(template, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the wait ends, the retry button replaces the countdown label.
            retryButton.setVisibility(View.VISIBLE);
            retryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the SMS code for a phone: POST with the phone, the code and the client id. The reply
     * says whether the code is right and, when it is, carries the client's token.
     */
    private static class PhoneConfirmRequest extends PrettyBaseRequest<JSONObject> {
        private String phone;
        private String code;

        PhoneConfirmRequest(Context context, String phone, String code,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(context, Method.POST, Constants.PHONE_CONFIRM_URL, listener, errorListener);
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // The client id from UserData is sent as a form parameter along with the phone and the
            // code.
            params.put("client_id", UserData.getClientID(context));
            params.put("phone", phone);
            params.put("code", code);
            return params;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the platform default charset. The null cache entry
                // means the reply is not cached.
                return Response.success(new JSONObject(new String(response.data)), null);
            } catch (JSONException e) {
                // A body that is not valid JSON becomes a ParseError, which reaches
                // onRequestError.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * A confirm tap ends in exactly one of the first three methods. onTryAgainPressed is called
     * after this dialog has already been dismissed.
     */
    public interface CheckSMSDialogCallbacks {
        void onCodeCorrect(String message);

        void onCodeError(String message);

        void onRequestError(VolleyError error);

        void onTryAgainPressed();
    }
}
