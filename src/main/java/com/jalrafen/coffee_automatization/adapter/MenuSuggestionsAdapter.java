/*
 * Fills a dropdown list from a Cursor, one row per cursor position, using the
 * product_row_suggestion layout. Each row shows the title, a picture loaded by Glide and cropped
 * to a circle, and a formatted price. A tap on the price reports the row's cursor position and
 * title to an OnItemPriceClickListener.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

public class MenuSuggestionsAdapter extends CursorAdapter {
    private OnItemPriceClickListener onItemPriceClickListener;

    /**
     * Column names the Cursor must provide; getColumnIndex returns -1 for an absent column.
     */
    public static final String TITLE = "TITLE";
    public static final String PRICE = "PRICE";
    public static final String PIC = "PIC";
    private LayoutInflater mInflater;

    public MenuSuggestionsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemPriceClickListener(OnItemPriceClickListener onItemPriceClickListener) {
        this.onItemPriceClickListener = onItemPriceClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflating with a null parent drops the layout_* attributes of the row's root element.
        return mInflater.inflate(R.layout.product_row_suggestion, null);

    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final TextView productTitle = (TextView) view.findViewById(R.id.product_title);
        ImageView productIcon = (ImageView) view.findViewById(R.id.product_icon);
        final TextView price = (TextView) view.findViewById(R.id.price_button);

        String title = cursor.getString(cursor.getColumnIndex(TITLE));
        productTitle.setText(title);

        String picString = cursor.getString(cursor.getColumnIndex(PIC));
        // Without a picture the icon is INVISIBLE rather than GONE, so it keeps its space and
        // titles stay aligned across rows.
        if (!TextUtils.isEmpty(picString)) {
            Glide.with(context).load(picString).fitCenter().bitmapTransform(new CropCircle(context)).into(productIcon);
            productIcon.setVisibility(View.VISIBLE);
        } else {
            productIcon.setVisibility(View.INVISIBLE);
        }

        // PRICE is read as a double and formatted with the adapter's own context.
        price.setText(Helper.getFormattedPrice(cursor.getDouble(cursor.getColumnIndex(PRICE)), mContext));

        // setOnItemPriceClickListener must be called before any price tap. The tap reports the
        // row's cursor position and the shown title.
        final int position = cursor.getPosition();
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemPriceClickListener.onItemPriceClick(position, productTitle.getText().toString());
            }
        });

        // Colours are applied after the text on every bind, so recycled rows get them again.
        BaseAppCompatActivity.coloringAdditionalText(mContext, productTitle);
        BaseAppCompatActivity.coloringTextToBase(mContext, price);
    }

}
