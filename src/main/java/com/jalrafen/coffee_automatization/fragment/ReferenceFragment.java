package com.jalrafen.coffee_automatization.fragment;

import android.support.v4.app.Fragment;

/**
 * Reference screen of another build: its drawer item is shown only for a brand this build is not,
 * so it is never opened here and shows nothing.
 */
public class ReferenceFragment extends Fragment {
}
