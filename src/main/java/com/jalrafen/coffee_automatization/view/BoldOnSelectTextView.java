/*
 * A TextView that is bold while it is selected or pressed and normal otherwise. The two states are
 * not combined: the last setSelected or setPressed call decides. For example, releasing a press on
 * a selected view makes it normal.
 */
package com.jalrafen.coffee_automatization.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldOnSelectTextView extends TextView {

    public BoldOnSelectTextView(Context context) {
        super(context);
    }

    public BoldOnSelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoldOnSelectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BoldOnSelectTextView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            // Passing a null typeface with a style uses the default family in that style, which
            // replaces any custom font set on the view.
            setTypeface(null, Typeface.BOLD);
        } else {
            setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed) {
            setTypeface(null, Typeface.BOLD);
        } else{
            setTypeface(null, Typeface.NORMAL);
        }
    }
}
