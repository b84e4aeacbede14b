/*
 * Takes a company code typed by the user, stores it as the selected company, and marks the session
 * as logged in. It then restarts SplashActivity, which loads data for that company. The code is
 * not checked here; an empty entry simply does nothing.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;

/**
 * Company login of the demo build: the entered company code becomes the selected namespace and
 * SplashActivity starts again to load that company.
 */
public class LoginActivity extends BaseAppCompatActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        setTitle(R.string.input_code);

        final EditText codeEditText = (EditText) findViewById(R.id.login_code);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalised before use. For example, "  MyCafe " becomes "mycafe".
                String code = codeEditText.getText().toString().trim().toLowerCase();
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                ProxyData.setSelectedCompany(mContext, code);
                // The login flag is stored alongside the selected company before the restart, so
                // both are in place when SplashActivity runs.
                ProxyData.setLogin(mContext, true);
                Intent splash = new Intent(mContext, SplashActivity.class);
                // CLEAR_TOP removes any activities above an existing SplashActivity in the task.
                // This screen finishes itself as well, so Back cannot return to it.
                splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splash);
                finish();
            }
        });
    }
}
