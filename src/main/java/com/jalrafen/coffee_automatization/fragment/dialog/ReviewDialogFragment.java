/*
 * Asks the user to rate an order's food and service and to leave a comment, then hands these
 * values to MainActivity. Send logs an analytics event and calls the host's onActivityResult
 * directly with REVIEW_REQUEST_CODE and the three values under the REVIEW_ keys. The Cancel
 * button, back, or a tap outside each log the same values as a cancel event. The host must be a
 * MainActivity, because Send casts to it.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;

//Диалоговое окно для отзыва о заказе
public class ReviewDialogFragment extends DialogFragment {

    public static final String TAG = "REVIEW_DIALOG_FRAGMENT";

    //keys for extras
    public static final String REVIEW_RATING_FOOD = "REVIEW_RATING_FOOD";
    public static final String REVIEW_RATING_SERVICE = "REVIEW_RATING_SERVICE";
    public static final String REVIEW_COMMENT_KEY = "REVIEW_COMMENT";
    public static final int REVIEW_REQUEST_CODE = 754;

    //for context
    private Context context;

    private View rootView;
    private RatingBar foodRatingBar;
    private RatingBar serviceRatingBar;
    private EditText commentEditText;

    //standard fragment methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //create view for dialog
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_review, null);
        rootView.requestFocus();
        //find views
        foodRatingBar = (RatingBar) rootView.findViewById(R.id.dialog_fragment_review_rating_food);
        serviceRatingBar = (RatingBar) rootView.findViewById(R.id.dialog_fragment_review_rating_service);
        commentEditText = (EditText) rootView.findViewById(R.id.dialog_fragment_review_edit_text);
        //build dialog with given view
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.how_was_your_order))
                .setView(rootView)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Records the state at cancel time; food 4 and service 5 with the comment
                        // "ok" give the label "food: 4.0, service: 5.0, comment: ok".
                        AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen,
                                "cancel_click", "food: " + foodRatingBar.getRating() +
                                        ", service: " + serviceRatingBar.getRating() +
                                        ", comment: " + commentEditText.getText().toString());
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen,
                                "send_click", "food: " + foodRatingBar.getRating() +
                                        ", service: " + serviceRatingBar.getRating() +
                                        ", comment: " + commentEditText.getText().toString());

                        // This intent starts nothing; it only carries the review into
                        // onActivityResult, which is called directly with result code 1.
                        Intent intent = new Intent();
                        intent.putExtra(REVIEW_RATING_FOOD, foodRatingBar.getRating());
                        intent.putExtra(REVIEW_RATING_SERVICE, serviceRatingBar.getRating());
                        intent.putExtra(REVIEW_COMMENT_KEY, commentEditText.getText().toString());
                        ((MainActivity) getActivity()).onActivityResult(
                                REVIEW_REQUEST_CODE, 1, intent);

                        dialogInterface.dismiss();
                    }
                });
        return builder.create();
    }

    // Back or a tap outside. DialogFragment sets the dialog's own cancel and dismiss listeners, so
    // a listener given to the builder would never run.
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // The Cancel button dismisses rather than cancels, so it does not reach this point and
        // each way out logs the event once.
        AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen,
                "cancel_click", "food: " + foodRatingBar.getRating() +
                        ", service: " + serviceRatingBar.getRating() +
                        ", comment: " + commentEditText.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        //set button color
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // The positive button gets the app's button colouring, and the negative one is set to
            // gray.
            BaseAppCompatActivity.coloringButtonText(
                    getContext(), dialog.getButton(DialogInterface.BUTTON_POSITIVE), false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.button_gray));
        }
    }
}
