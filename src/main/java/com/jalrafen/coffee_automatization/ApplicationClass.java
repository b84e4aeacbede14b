/*
 * An Application subclass whose only addition is a static helper that starts the default Firebase
 * app for a given context.
 */
package com.jalrafen.coffee_automatization;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

public class ApplicationClass extends Application {

    /**
     * Called only when the app config names a remote push service, so the Firebase app exists
     * before any topic is subscribed.
     */
    public static void initializeFirebase(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
