/*
 * An AppCompatImageView that tints its drawable on every draw. After the normal draw it sets a
 * SRC_IN colour filter and hands the drawable to BaseAppCompatActivity.coloringFilterToDrawable.
 * The filter is set after super.onDraw, so it affects the next frame rather than the one just
 * drawn.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;

public class FilteredImageView extends AppCompatImageView {


    public FilteredImageView(Context context) {
        super(context);
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Build flavor compared with the one flavor that uses a fixed red tint
        if("brandone".equalsIgnoreCase("brandtwo")) {
            getDrawable().setColorFilter(Color.parseColor("#FFC30505"), PorterDuff.Mode.SRC_IN);
        } else {
            // SRC_IN keeps the drawable's alpha shape and replaces its colours with the app's main
            // colour.
            getDrawable().setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        }
        // Runs after the tint above, so any filter this helper applies is the one used on later
        // draws.
        BaseAppCompatActivity.coloringFilterToDrawable(getContext(), getDrawable());
    }
}
