/*
 * A RelativeLayout that inflates widget_coder and hands its code input, hint text and activate
 * button to callers to fill and wire up. It has no behaviour of its own beyond finding these
 * views.
 */
package com.jalrafen.coffee_automatization.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalrafen.coffee_automatization.R;

public class CoderView extends RelativeLayout {

    private Context mContext;
    public AppCompatTextView tvBtnHint;
    private AppCompatEditText mInputeCode;
    public Button activateButton;

    public CoderView(Context context) {
        super(context);
        ini();
    }

    public CoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini();
    }

    public CoderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ini();
    }

    @TargetApi(21)
    public CoderView(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        ini();
    }


    private void ini(){
        mContext = getContext();
        // The layout is attached to this view as its parent, so the findViewById calls below find
        // its children.
        LayoutInflater.from(mContext).inflate(R.layout.widget_coder, this, true);
        mInputeCode = (AppCompatEditText) findViewById(R.id.tvInputCode);
        tvBtnHint = (AppCompatTextView) findViewById(R.id.tvBtnHint);
        activateButton = (Button) findViewById(R.id.activateButton);
    }

    public AppCompatEditText getmInputeCode() {
        return mInputeCode;
    }

    /**
     * Replaces only the stored reference. The EditText shown in the layout stays the same.
     */
    public void setmInputeCode(AppCompatEditText mInputeCode) {
        this.mInputeCode = mInputeCode;
    }
}
