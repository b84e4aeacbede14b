/*
 * Hosts whatever fragment a child screen asks for through the callback interfaces. Fragments call
 * beginFragmentManagerTransaction to swap the single container, updateFloatingButton after the
 * basket changes, and getRootView or showSnackbar to show messages. The basket count is read from
 * the shared StaticData order each time the button is redrawn. The OrderData order-enabled flag
 * decides whether the button appears at all. Back first unwinds the fragment back stack, restoring
 * titles, and closes the activity only when the stack is empty.
 */
package com.jalrafen.coffee_automatization.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.StaticData;

/**
 * A fragment host in the shape of MainActivity without the drawer: a toolbar whose home button
 * goes back, one fragment container and the basket button. ProductFragment accepts it as its host,
 * so the menu and product fragments can run outside MainActivity.
 */
public class BottomNavigationBarMainActivity extends BaseAppCompatActivity implements IOnNewIntent,
        MaterialFragmentActivityCallback,
        OnOrderBasketClickListener {

    protected Context context;
    protected Toolbar toolbar;
    protected FloatingActionButton floatingActionButton;
    private CoordinatorLayout coordinatorLayout;
    /**
     * One set is reused across calls. The isRunning check keeps a new request from restarting a
     * pulse that is still playing.
     */
    private AnimatorSet floatingActionButtonAnimationSet = new AnimatorSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        context = this;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);

        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(context, toolbar);
        coloringFloatingActionButton(context, floatingActionButton);
        // When ordering is disabled the button is gone from the start.
        floatingActionButton.setVisibility(OrderData.getOrderEnabled(context) ? View.VISIBLE : View.GONE);
        // Draws the initial count badge without the pulse.
        updateFloatingButton(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basket may have changed on the order or product screens.
        updateFloatingButton(false);
    }

    /**
     * Replaces the container's fragment. Only a screen put on the back stack can be left with
     * Back; the entry is named with the title current at commit time, which onBackPressed
     * restores.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment);
            if (addToBackStack) {
                // The entry takes the title shown before the replace. For example, committing from
                // a screen titled "Menu" names the entry "Menu", and Back later sets that title
                // again.
                transaction.addToBackStack(getTitle().toString());
            }
            // commit is asynchronous and must run before the activity saves its state, or the
            // fragment manager throws IllegalStateException.
            transaction.commit();
        }
    }

    /**
     * The home button always shows the back arrow here, so the arrow mode changes nothing.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack, boolean arrowMode) {
        beginFragmentManagerTransaction(fragment, addToBackStack);
    }

    @Override
    public void updateFloatingButton(Boolean withAnimation) {
        // withAnimation is unboxed here, so it must not be null.
        if (withAnimation && !floatingActionButtonAnimationSet.isRunning()) {
            // The pulse grows the button to 1.15 on both axes, then shrinks it back to 1. The Y
            // shrink follows the X grow, and the X shrink runs with it. setDuration gives each
            // step 100 ms, so the whole pulse takes about 200 ms with a decelerating curve.
            ObjectAnimator ofFloatX = ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 1.15f);
            ObjectAnimator ofFloatY = ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 1.15f);
            ObjectAnimator ofFloatX2 = ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 1f);
            ObjectAnimator ofFloatY2 = ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 1f);
            floatingActionButtonAnimationSet.play(ofFloatX).with(ofFloatY);
            floatingActionButtonAnimationSet.play(ofFloatY2).after(ofFloatX);
            floatingActionButtonAnimationSet.play(ofFloatY2).with(ofFloatX2);
            floatingActionButtonAnimationSet.setInterpolator(new DecelerateInterpolator(1.5f));
            floatingActionButtonAnimationSet.setDuration(100);
            floatingActionButtonAnimationSet.start();
        }

        // With no current order the badge shows 0.
        int numberOfItems = 0;
        CurrentOrder currentOrder = StaticData.getInstance().getOrder();
        if (currentOrder != null) {
            numberOfItems = currentOrder.getCount();
        }
        // The badge bitmap is 24 by 24 pixels and is rebuilt on every call.
        Drawable counterBadge = createMarkerIcon(getResources().getDrawable(R.drawable.ic_add_shopping_cart_24dp),
                String.valueOf(numberOfItems), 24, 24);
        floatingActionButton.setImageDrawable(counterBadge);
        // The listener is set again on each redraw; the tap action is always the same.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnOrderBasketClick();
            }
        });
        // This method only hides the button; it never makes it visible again.
        if (!OrderData.getOrderEnabled(context)) {
            floatingActionButton.hide();
        }
    }

    @Override
    public View getRootView() {
        return coordinatorLayout;
    }

    @Override
    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    /**
     * The id taken from a view link (its last path segment), or "" for any other intent.
     */
    @Override
    public String onNewIntentCallback(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The id is everything after the last slash: "x/y/42" gives "42", a trailing slash
            // gives "", and data with no slash is returned whole.
            return data.substring(data.lastIndexOf("/") + 1);
        } else {
            return "";
        }
    }

    /**
     * Opens the order screen.
     */
    @Override
    public void OnOrderBasketClick() {
        Intent intent = new Intent(context, OrderActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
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

    /**
     * Pops the last screen and restores the title it was committed under; with nothing to pop the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // The name is read before the pop, because the entry is gone once the pop runs.
            String title = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // popBackStack runs asynchronously, while the title is set at once.
            fragmentManager.popBackStack();
            setTitle(title);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    /**
     * Draws the count centred over the basket icon, as MainActivity does for its button.
     */
    private Drawable createMarkerIcon(Drawable drawable, String text, int itemSize, int itemHeight) {
        Bitmap mutableBitmap = Bitmap.createBitmap(itemSize, itemHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Text size depends on digit count, with the text centred at x = 12. One digit uses 12 px
        // on baseline (int)(24 / 5 * 2) = 9. Two digits use 9.5 px and three or more use 9 px,
        // both on baseline (int)(24 / 5.5 * 2) = 8.
        switch (text.length()) {
            case 1:
                paint.setTextSize(12);
                canvas.drawText(text, itemSize / 2, (int) (itemHeight / 5. * 2), paint);
                break;
            case 2:
                paint.setTextSize(9.5f);
                canvas.drawText(text, itemSize / 2, (int) (itemHeight / 5.5 * 2), paint);
                break;
            default:
                paint.setTextSize(9);
                canvas.drawText(text, itemSize / 2, (int) (itemHeight / 5.5 * 2), paint);
                break;
        }
        // The layers stack the icon below the text bitmap, and both are drawn into the same
        // bounds.
        return new LayerDrawable(new Drawable[]{drawable, new BitmapDrawable(getResources(), mutableBitmap)});
    }
}
