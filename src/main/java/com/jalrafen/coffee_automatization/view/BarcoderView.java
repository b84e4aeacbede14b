/*
 * A compound view that switches between a progress panel and a panel showing an EAN-8 barcode with
 * its digits. setBarCode renders the barcode from a PlatiusStatus payment code into a bitmap,
 * fills the text and switches to the barcode panel. The handler created in ini resets the view to
 * the progress panel and recycles the bitmap when any message reaches it. setBarCode and cancel
 * remove pending messages so that a stale one cannot hide a newer barcode. The view must be used
 * on the thread that constructed it.
 */
package com.jalrafen.coffee_automatization.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.util.Helper;

public class BarcoderView extends FrameLayout {

    /**
     * Marks that no payment code is held yet, so cancel skips removing messages.
     */
    private static final int NONE = -1;
    private int width;
    private int height;
    private ProgressBar mProgressBar;
    private ProgressBar mRealProgressBar;
    private View mBarcoderProgress;
    private View mBarcodeShower;
    private Context mContext;
    private int mBarCode;
    private Bitmap mBitmap;
    private AppCompatTextView textBarCode;
    private Handler mHandler;

    public BarcoderView(Context context) {
        super(context);
        ini();
    }

    public BarcoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini();
    }

    public BarcoderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ini();
    }

    @TargetApi(21)
    public BarcoderView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        ini();
    }


    private void ini(){
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.widget_barcoder, this, true);
        mBarcoderProgress = findViewById(R.id.barcoderProgress);
        mBarcodeShower = findViewById(R.id.barcoderShower);
        mProgressBar = (ProgressBar) findViewById(R.id.progresBar);
        mRealProgressBar = (ProgressBar) findViewById(R.id.realProgressBar);
        textBarCode = ((AppCompatTextView)mBarcodeShower.findViewById(R.id.textBardCode));

        // The requested barcode bitmap size, 220 by 100 dp converted to pixels.
        width = Helper.dpToPx(220);
        height = Helper.dpToPx(100);
        setOn(false);
        mBarCode = NONE;
        // Any message with any what value runs the reset. Returning false also lets the Handler's
        // own handleMessage run.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                setOn(false);
                clearBitmap();
                System.out.println(">>> to Time!");
                return false;
            }
        });
    }

    public View getmBarcoderProgress() {
        return mBarcoderProgress;
    }

    public View getProgressBar() {
        return mProgressBar;
    }

    public ProgressBar getRealProgressBar() {
        return mRealProgressBar;
    }

    /**
     * on shows only the barcode panel. off shows the progress panel and its spinner. In both
     * states the separate real progress bar stays gone.
     */
    public void setOn(boolean on) {
        if (on){
            mBarcodeShower.setVisibility(VISIBLE);
            mBarcoderProgress.setVisibility(INVISIBLE);
            mBarcoderProgress.setEnabled(true);
            mRealProgressBar.setVisibility(GONE);
        } else {
            mBarcoderProgress.setEnabled(true);
            mBarcodeShower.setVisibility(INVISIBLE);
            mBarcoderProgress.setVisibility(VISIBLE);
            mProgressBar.setVisibility(VISIBLE);
            mRealProgressBar.setVisibility(GONE);
        }
    }

    public void setBarCode(PlatiusStatus platiusStatus){
        Log.e("expiresIn", "" + platiusStatus.getBarCodeInfo().getExpiresIn());
        Log.e("currentTimeMillis", "" + System.currentTimeMillis());
        String barcode = platiusStatus.getPaymentCode();
        // A non-empty payment code is parsed as an int and passed to Helper.getEAN8. The result is
        // what gets encoded below.
        if(barcode != null && !barcode.isEmpty()) {
            barcode = Helper.getEAN8(Integer.parseInt(platiusStatus.getPaymentCode()));
        }
        // Removes the last character and then the first one, and shows the middle six in two
        // groups. For example, 12345670 becomes 1234567, then 234567, shown as 234 567.
        if(barcode != null && barcode.length()>7){
            StringBuilder stringBuilder=new StringBuilder(barcode);
            stringBuilder.delete(7,8);
            stringBuilder.delete(0,1);

            textBarCode.setText(
                    stringBuilder.toString().substring(0,3) +
                            " " +
                            stringBuilder.toString().substring(3,6));
        }
        // Runs before mBarCode is replaced, so the removal is keyed by the previous code and the
        // old bitmap is recycled.
        cancel();
        // A null or non-numeric payment code makes Integer.parseInt throw NumberFormatException
        // here, or at the earlier parse.
        mBarCode = Integer.parseInt(platiusStatus.getPaymentCode());

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        ImageView imngBarcode = ((ImageView)mBarcodeShower.findViewById(R.id.imngBardCode));
        try {
            Log.e("hello", imngBarcode.getHeight() + ";" + imngBarcode.getWidth());
            BitMatrix bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.EAN_8, width, height);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            // Fills a row-major ARGB array, index y*w+x, with black for set modules and white
            // otherwise.
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE;
                }
            }
            // The ImageView lets go of the old bitmap before clearBitmap recycles it, so a
            // recycled bitmap is never drawn.
            imngBarcode.setImageDrawable(null);
            clearBitmap();
            mBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            imngBarcode.setImageBitmap(mBitmap);

            Log.e("hello", "setted Bitmap");

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Removes every pending message so that no earlier timeout hides the barcode just shown.
        mHandler.removeCallbacksAndMessages(null);
        setOn(true);

    }

    private void clearBitmap() {
        // The reference is kept after recycling. The isRecycled check stops a second recycle of
        // the same bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void cancel() {
        // Also makes the progress spinner visible again through the setEnabled override.
        setEnabled(true);
        if(mBarCode != NONE) {
            mHandler.removeMessages(mBarCode);
        }
        clearBitmap();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mBarcoderProgress.setEnabled(enabled);
        // The spinner shows only while the view is enabled. Disabling hides it but keeps its
        // space.
        mProgressBar.setVisibility(enabled ? VISIBLE : INVISIBLE);
        super.setEnabled(enabled);
    }
}
