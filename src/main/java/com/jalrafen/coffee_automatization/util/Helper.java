/*
 * Static helpers used across the app: logging wrappers, toasts, formatting of prices, balances and
 * request errors, barcode building and a web-page dialog. hasColors loads the configured colour
 * scheme into public static fields that screens then read. Those fields only hold the scheme after
 * hasColors has returned true.
 */
package com.jalrafen.coffee_automatization.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Logging, toasts, price and error texts, the configured colour scheme and small drawing helpers.
 */
public class Helper {
    /**
     * Default tag for the one-argument log calls and for colour parse errors.
     */
    private static final String TAG = "coffee_automatization";

    /**
     * The configured colour scheme, loaded by hasColors. Colours the config leaves out fall back
     * to the app's own.
     */
    public static int statusBarColor;
    public static int navigationBarColor;
    public static int toolbarColor;
    public static int toolbarTextColor;
    public static int baseColor;
    public static int baseTextColor;
    public static int errorColor;
    public static int additionalTextColor;

    public static void logError(String msg) {
        // String.valueOf turns a null message into "null", since Log does not accept a null
        // message.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void toast(Context context, String text) {
        // Shows a short toast; must be called on the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the app config gave a colour scheme; the colour fields then hold it.
     */
    public static boolean hasColors(Context context) {
        // Without a configured scheme nothing is loaded, and the fields keep whatever they held
        // before.
        if (!AppConfigData.Colors.hasColors(context)) {
            return false;
        }
        Resources resources = context.getResources();
        // Order matters: toolbarColor falls back to baseColor and statusBarColor falls back to
        // toolbarColor, so each fallback must already be set.
        baseColor = parseColor(AppConfigData.Colors.getBaseColor(context), resources.getColor(R.color.main));
        toolbarColor = parseColor(AppConfigData.Colors.getToolbarColor(context), baseColor);
        toolbarTextColor = parseColor(AppConfigData.Colors.getToolbarTextColor(context), resources.getColor(R.color.white));
        statusBarColor = parseColor(AppConfigData.Colors.getStatusBarColor(context), toolbarColor);
        navigationBarColor = parseColor(AppConfigData.Colors.getNavigationBarColor(context), Color.BLACK);
        baseTextColor = parseColor(AppConfigData.Colors.getBaseTextColor(context), resources.getColor(R.color.black));
        errorColor = parseColor(AppConfigData.Colors.getErrorColor(context), Color.RED);
        additionalTextColor = parseColor(AppConfigData.Colors.getAdditionalTextColor(context), Color.GRAY);
        return true;
    }

    private static int parseColor(String color, int fallback) {
        // A colour the config leaves out (null), or one Color.parseColor rejects, gives the
        // fallback.
        if (color == null) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            logError(TAG, "bad colour " + color);
            return fallback;
        }
    }

    /**
     * The price in the company's currency pattern: whole prices without decimals ("150 ₽"),
     * others with two ("150.50 ₽").
     */
    public static String getFormattedPrice(double price, Context context) {
        // rint equals the price only for whole numbers. Locale.US keeps a dot as the decimal
        // separator whatever the device locale.
        String amount = price == Math.rint(price)
                ? String.valueOf((long) price)
                : String.format(Locale.US, "%.2f", price);
        return String.format(CompanyData.getCurrency(context), amount);
    }

    /**
     * The text to show for a failed request, by kind of failure: a timeout, no connection, the
     * "description" the server put in its error body, or a general failure.
     */
    public static String getVolleyErrorMessage(Context context, VolleyError error) {
        if (error instanceof TimeoutError) {
            return context.getString(R.string.timeoutError);
        }
        if (error instanceof NetworkError) {
            return context.getString(R.string.internetFailed);
        }
        // Any other failure is checked for a JSON body with a non-empty "description". optString
        // gives "" when the key is missing, which falls through to the general text, as a non-JSON
        // body does.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String description = new JSONObject(new String(error.networkResponse.data)).optString("description");
                if (!description.isEmpty()) {
                    return description;
                }
            } catch (JSONException e) {
                logError(TAG, "error body is not JSON");
            }
        }
        return context.getString(R.string.error_occur_later);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density, so no context is needed. 8 dp at density 2.0 gives 16
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A balance: rubles with kopecks for cashback, whole points otherwise.
     */
    public static String rubConverter(Context context, double amount, boolean isCashback) {
        if (isCashback) {
            // Locale.US keeps the dot separator, so 12.5 gives "12.50 ₽".
            return String.format(Locale.US, "%.2f ₽", amount);
        }
        // Points are rounded, so 12.6 gives 13. The plural form is chosen by the absolute value,
        // so negative balances get the same word forms.
        int points = (int) Math.round(amount);
        return context.getResources().getQuantityString(R.plurals.points_count, Math.abs(points), points);
    }

    /**
     * The code as EAN-8: seven digits, zero-padded, followed by their check digit.
     */
    public static String getEAN8(int code) {
        // Zero-pads to seven digits: 1234567 stays as it is, and 42 becomes "0000042".
        String digits = String.format(Locale.US, "%07d", code);
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int digit = digits.charAt(i) - '0';
            // Digits at even indexes (positions 1, 3, 5 and 7) are weighted 3. For 1234567 the sum
            // is 3+2+9+4+15+6+21 = 60, so the check digit is (10 - 0) % 10 = 0 and the result is
            // "12345670".
            sum += i % 2 == 0 ? 3 * digit : digit;
        }
        return digits + (10 - sum % 10) % 10;
    }

    /**
     * The contents as a black-on-white barcode bitmap of the given size.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The bitmap takes the matrix's width and height, not the requested ones.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are laid out row by row to match setPixels below with stride w; set
                // modules become black.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Shows the page at url in a dialog. The WebView is built in code, so the inflater is not
     * needed for it.
     */
    public static void dialogWebView(Context context, String url, LayoutInflater inflater) {
        WebView webView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
