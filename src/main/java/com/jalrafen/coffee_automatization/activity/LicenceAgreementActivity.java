/*
 * Shows the licence text with Accept and Decline buttons. Every exit goes through close, so the
 * caller always gets a result code and the same slide-out animation.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalrafen.coffee_automatization.R;

/**
 * The privacy policy, opened by OrderFragment for a result: Accept finishes RESULT_OK, Decline and
 * Back finish RESULT_CANCELED.
 */
public class LicenceAgreementActivity extends BaseAppCompatActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_agreement);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.licence_agreement_title);

        // Accept is filled with the base colour and Decline is only text-coloured, giving the two
        // actions different visual weight.
        AppCompatButton acceptButton = (AppCompatButton) findViewById(R.id.licence_accept);
        Button declineButton = (Button) findViewById(R.id.licence_decline);
        coloringButtonBackground(mContext, acceptButton);
        coloringButtonText(mContext, declineButton, false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_OK);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_CANCELED);
            }
        });
    }

    /**
     * setResult must come before finish for the caller to receive the code. The transition is set
     * after finish so it animates this screen's exit.
     */
    private void close(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        close(RESULT_CANCELED);
    }
}
