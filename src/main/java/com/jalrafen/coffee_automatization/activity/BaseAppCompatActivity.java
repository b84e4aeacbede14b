/*
 * Shared base activity and static helpers that paint Android views in the app's configured colors.
 * Most coloring methods run only when Helper.hasColors(context) is true, then read the static
 * color fields on Helper or the action color string from CompanyData and apply it as a background,
 * text color, tint list or color filter. Subclasses get status and navigation bar coloring in
 * onCreate, skip transition animations on some devices, and re-request permissions when
 * PermissionDialogFragment calls back through IAskPermission. The static methods need no activity
 * instance, so fragments and adapters can call them with any Context.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Activities extending this class color the system bars on creation and can be handed to
 * PermissionDialogFragment as its IAskPermission callback.
 */
public class BaseAppCompatActivity extends AppCompatActivity implements PermissionDialogFragment.IAskPermission {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //coloring status bar
        if (Helper.hasColors(BaseAppCompatActivity.this)) {
            Window window = getWindow();
            // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
            // devices keep the theme's default bar colors even when custom colors are configured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Helper.statusBarColor);
                window.setNavigationBarColor(Helper.navigationBarColor);
            }
        }
    }

    //transition animations are skipped on ASUS devices
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Matching on the lowercased manufacturer name drops the call to super, so every pending
        // enter/exit animation requested by subclasses is ignored on matching devices and screens
        // switch without animating.
        if(!Build.MANUFACTURER.toLowerCase().contains("asus")){
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    //static coloring functions
    public static void coloringToolbar(Context context, Toolbar toolbar) {
        // When custom colors exist, both the title text and the background are set, so the title
        // stays readable on the new background.
        if ("taxopizza".equalsIgnoreCase("demo")) {
            toolbar.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            if (Helper.hasColors(context)) {
                toolbar.setTitleTextColor(Helper.toolbarTextColor);
                toolbar.setBackgroundColor(Helper.toolbarColor);
            }
        }
    }

    /**
     * A null view is accepted and ignored, so callers can pass the result of findViewById for a
     * view absent from the current layout.
     */
    public static void coloringViewBackground(Context context, View view) {
        if (view == null) {
            return;
        }
        if ("taxopizza".equalsIgnoreCase("demo")) {
            view.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            if (Helper.hasColors(context)) {
                view.setBackgroundColor(Helper.baseColor);
            }
        }
    }

    /**
     * Tabs use toolbarColor rather than baseColor, so a tab strip under the toolbar matches it.
     */
    public static void coloringTabLayout(Context context, View view) {
        if (view == null) {
            return;
        }
        if ("taxopizza".equalsIgnoreCase("demo")) {
            view.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            if (Helper.hasColors(context)) {
                view.setBackgroundColor(Helper.toolbarColor);
            }
        }
    }

    /**
     * Unlike coloringViewBackground, there is no null check here, so a null view throws.
     */
    public static void coloringViewBackgroundWithShadow(Context context, View view) {
        if ("taxopizza".contains("noonoodles")) {
            view.setBackgroundColor(Color.parseColor("#CCfaa21b"));
        } else {
            if (Helper.hasColors(context)) {
                // The "CC" alpha is prefixed to the action color's hex digits: an action color of
                // "#FF8800" becomes "#CCFF8800", about 80% opaque (0xCC = 204 of 255). The action
                // color must be six hex digits for the result to parse as ARGB.
                view.setBackgroundColor(Color.parseColor("#CC" + CompanyData.getActionColor(context).replace("#", "")));
            }
        }
    }

    public static void coloringTextToBase(Context context, TextView textView) {
        if ("taxopizza".equalsIgnoreCase("demo")) {
            textView.setTextColor(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            if (Helper.hasColors(context)) {
                textView.setTextColor(Helper.baseColor);
            }
        }
    }

    public static void coloringText(Context context, TextView textView) {
        if (Helper.hasColors(context)) {
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringTextError(Context context, TextView textView) {
        if (Helper.hasColors(context)) {
            textView.setTextColor(Helper.errorColor);
        }
    }

    public static void coloringTextHint(Context context, TextView textView) {
        if (Helper.hasColors(context)) {
            textView.setHintTextColor(Helper.errorColor);
        }
    }

    public static void coloringTextRadioButton(Context context, RadioButton radioButton) {
        if (Helper.hasColors(context)) {
            radioButton.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringRadioButton(Context context, AppCompatRadioButton radioButton) {
        if (Helper.hasColors(context)) {
            // A ColorStateList uses the first entry whose states match; here unchecked buttons
            // tint dark gray and checked ones tint with the company action color.
            CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{Color.DKGRAY, Color.parseColor(CompanyData.getActionColor(context))}
            ));
        }
    }

    public static void coloringTextCheckbox(Context context, CheckBox checkBox) {
        if (Helper.hasColors(context)) {
            checkBox.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringTextSwitch(Context context, Switch switchButton) {
        if (Helper.hasColors(context)) {
            switchButton.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringAdditionalText(Context context, TextView textView) {
        if (Helper.hasColors(context)) {
            textView.setTextColor(Helper.additionalTextColor);
        }
    }

    public static void coloringButtonBackground(Context context, AppCompatButton button) {
        if (Helper.hasColors(context)) {
            // Disabled buttons (first entry, -state_enabled) get the gray_distance color and
            // enabled ones get the action color, so disabling a button visibly greys it out.
            ViewCompat.setBackgroundTintList(button, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{Color.parseColor(context.getString(R.color.gray_distance)), Color.parseColor(CompanyData.getActionColor(context))}
            ));
        }
    }

    public static void coloringImageButtonBackround(Context context, ImageButton ib) {
        if (Helper.hasColors(context)) {
            // With no custom colors, the icon still gets a filter, falling back to the app's main
            // color resource, so it is never left untinted.
            ib.setColorFilter(Helper.baseColor);
        } else {
            ib.setColorFilter(context.getResources().getColor(R.color.main));
        }
    }

    public static void coloringImageViewBackground(Context context, ImageView view) {
        if (Helper.hasColors(context)) {
            // This uses the CompanyData action color string rather than Helper.baseColor, and
            // falls back to the main color resource otherwise.
            view.setColorFilter(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            view.setColorFilter(context.getResources().getColor(R.color.main));
        }
    }

    public static void coloringPointsLayoutBackground(Context context, View view) {
        if ("taxopizza".equalsIgnoreCase("lfr") || "taxopizza".equalsIgnoreCase("elephantboutique")) {
            Helper.logDebug("COLORS", "This is" + context.toString());
            view.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(context)));
        }
    }

    /**
     * Later assignments override earlier ones: the base or main color is set first, then
     * company-specific colors, and finally main=true forces R.color.main regardless of the earlier
     * choices.
     */
    public static void coloringButtonText(Context context, Button button, boolean main) {
        if ("taxopizza".equalsIgnoreCase("demo")) {
            button.setTextColor(Color.parseColor(CompanyData.getActionColor(context)));
        } else {
            if (Helper.hasColors(context)) {
                button.setTextColor(Helper.baseColor);
            } else {
                button.setTextColor(context.getResources().getColor(R.color.main));
            }
            if ("taxopizza".equalsIgnoreCase("elephantboutique")) {
                button.setTextColor(Color.parseColor("#696969"));
            }
            if ("taxopizza".equalsIgnoreCase("freshcafe")) {
                button.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Passing main=true marks a primary button whose text always ends up in R.color.main
            // in this branch.
            if (main) {
                button.setTextColor(context.getResources().getColor(R.color.main));
            }
        }
    }

    public static void coloringFilterToDrawable(Context context, Drawable progressDrawable) {
        if ("taxopizza".equalsIgnoreCase("demo")) {
            // SRC_IN keeps the drawable's alpha and replaces its color, so the shape stays the
            // same but is drawn solidly in the chosen color.
            progressDrawable.setColorFilter(Color.parseColor(CompanyData.getActionColor(context)), PorterDuff.Mode.SRC_IN);
        } else {
            if (Helper.hasColors(context)) {
                progressDrawable.setColorFilter(Helper.baseColor, PorterDuff.Mode.SRC_IN);
            }
            if ("taxopizza".equalsIgnoreCase("elephantboutique")) {
                progressDrawable.setColorFilter(Color.parseColor("#696969"), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void coloringFloatingActionButton(Context context, FloatingActionButton button) {
        if ("taxopizza".equalsIgnoreCase("demo")) {
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(CompanyData.getActionColor(context))));
        } else {
            if (Helper.hasColors(context)) {
                // The button is tinted with toolbarColor; the check that follows can still replace
                // this tint, because the last setBackgroundTintList call wins.
                button.setBackgroundTintList(ColorStateList.valueOf(Helper.toolbarColor));
            }
            if ("taxopizza".contains("ajj")) {
                button.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            }
        }
    }

    public static void coloringNavigationViewItems(Context context, NavigationView navigationView) {
        if (Helper.hasColors(context) && "taxopizza".equalsIgnoreCase("demo")) {
            // The empty state array matches any state, so checked items use the first color and
            // every other item falls through to inactive_icon; the checked entry must stay first.
            ColorStateList list = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor(CompanyData.getActionColor(context)),
                            context.getResources().getColor(R.color.inactive_icon)
                    }
            );
            navigationView.setItemIconTintList(list);
            navigationView.setItemTextColor(list);
        } else if ("taxopizza".contains("soliaris")) {
            ColorStateList list = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#505050"),
                            context.getResources().getColor(R.color.inactive_icon)
                    }
            );
            navigationView.setItemIconTintList(list);
            navigationView.setItemTextColor(list);
        } else {
            if (Helper.hasColors(context)) {
                ColorStateList list = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                Helper.toolbarColor,
                                context.getResources().getColor(R.color.inactive_icon)
                        }
                );
                // The same list drives both icon tint and text color, so a selected menu item's
                // icon and label always share the toolbar color.
                navigationView.setItemIconTintList(list);
                navigationView.setItemTextColor(list);
            }
        }
    }

    public static void coloringProgressBar(Context context, ProgressBar progressBar) {
        if (Helper.hasColors(context) && "taxopizza".equalsIgnoreCase("demo")) {
            // MULTIPLY combines the tint with the drawable's own pixels instead of replacing them,
            // so the result depends on the spinner's original colors, unlike the SRC_IN filter
            // used in coloringFilterToDrawable.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(CompanyData.getActionColor(context)), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else if (Helper.hasColors(context)) {
            progressBar.getIndeterminateDrawable().setColorFilter(Helper.baseColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    //работа с разрешениями
    @Override
    public void retryAskPermission(String[] permissions, int code) {
        // The result comes back asynchronously to this activity's onRequestPermissionsResult with
        // the same code, so subclasses that need the outcome must handle that callback and match
        // on the code.
        ActivityCompat.requestPermissions(this, permissions, code);
    }
}
