package com.jalrafen.coffee_automatization.fragment;

import android.support.v4.app.Fragment;

/**
 * Single-page menu of another build: MainActivity uses it only for a brand this build is not, so
 * it is never opened here and shows nothing.
 */
public class SingletoneMenuFragment extends Fragment {
}
