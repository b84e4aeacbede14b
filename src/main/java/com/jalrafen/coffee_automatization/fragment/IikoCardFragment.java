/*
 * Shows the loyalty-card screen: a masked entry field for an eight-character code, a welcome
 * header, a barcode of the user's phone number and a promo list, all coloured and filled from
 * cached app configuration. onCreateView finds the views and wires the OK button, onViewCreated
 * installs the input mask and loads the images, and onResume refreshes texts, may check in
 * automatically, redraws the views for the current login state and reloads promos. Pressing OK
 * either opens the login dialog, whose loggedIn callback re-runs onResume, or sends a check-in
 * request tagged with TAG. onDestroy cancels every request still queued under that tag.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.adapter.PromosAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.IikoCardLoginDialogFragment;
import com.jalrafen.coffee_automatization.model.Promo;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardCheckinRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.LetterValidator;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.decoro.FormattedTextChangeListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.slots.SlotValidatorSet;
import ru.tinkoff.decoro.slots.SlotValidators;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Implements the login dialog's callback so the dialog can tell this screen that login finished.
 * Every cast of context to MainActivity below means the host activity must be a MainActivity.
 */
public class IikoCardFragment extends Fragment implements IikoCardLoginDialogFragment.IikoCardLoginCallback {

    /**
     * Used both to tag each check-in request and to cancel those same requests in onDestroy, so
     * the two uses must stay the same value.
     */
    private final String TAG = "iikocardfragment";

    private View rootView;

    /**
     * Set in onAttach and used for preferences, toasts, the request queue and casts to
     * MainActivity, so it is valid only while the fragment is attached.
     */
    private Context context;

    private AppCompatEditText code;
    private AppCompatButton ok;

    private ImageView restPhoto;
    private ImageView logo;
    private AppCompatTextView welcomeName;
    private AppCompatTextView welcomeRest;
    private AppCompatTextView promoTitle;
    private Snackbar snackbar;
    private RecyclerView promoRecyclerView;
    private PromosAdapter adapter;
    /**
     * Shared with PromosAdapter, which is built over this same list object; loadPromos refills it
     * in place rather than assigning a new list, or the adapter would keep showing the old one.
     */
    private List<Promo> promos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView codeTitle;
    private TextView orDividerTextView;
    private TextView promocodeTitleTextView;
    private ImageView barcode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_iiko_card, container, false);

        // Initialize view elements
        code = (AppCompatEditText) rootView.findViewById(R.id.iiko_card_code);
        ok = (AppCompatButton) rootView.findViewById(R.id.iiko_card_code_ok);

        welcomeName = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_welcome_name);
        welcomeRest = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_welcome_rest);

        promoTitle = (AppCompatTextView) rootView.findViewById(R.id.iiko_card_promos_title);
        promoRecyclerView = (RecyclerView) rootView.findViewById(R.id.iiko_card_promos);

        barcode = (ImageView) rootView.findViewById(R.id.iiko_card_barcode);

        codeTitle = (TextView) rootView.findViewById(R.id.iiko_card_code_title);
        orDividerTextView = (TextView) rootView.findViewById(R.id.iiko_card_or_divider);
        promocodeTitleTextView = (TextView) rootView.findViewById(R.id.iiko_card_promocode_title);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not check in an unauthenticated user; it opens the login dialog,
                // and a code typed meanwhile is submitted by onResume after loggedIn.
                if (!UserData.isIikoCardAuthenticated(context)) // Authenticate if not
                    authenticate();
                else
                    checkIn();
            }
        });
        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed, and that would abort view creation.
        ok.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));

        restPhoto = (ImageView) rootView.findViewById(R.id.iiko_card_restaurant_photo);
        logo = (ImageView) rootView.findViewById(R.id.iiko_card_logo);

        adapter = new PromosAdapter(context, promos);
        promoRecyclerView.setAdapter(adapter);
        // Vertical scrolling is switched off on this layout manager, so the promo list does not
        // scroll by itself.
        LinearLayoutManager llm = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        promoRecyclerView.setLayoutManager(llm);
        promoRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(8));
        promoRecyclerView.setHasFixedSize(true);

        rootView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nine slots: four input positions, a hardcoded '-' at index 4, then four more, giving
        // text such as "AB12-CD34". Each input slot accepts a character that either the
        // LetterValidator or the digit validator allows.
        Slot[] slots = new Slot[]{
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(Slot.RULES_HARDCODED, Character.valueOf('-'), null),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                new Slot(null, SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator()))
        };

        // A terminated mask, so the field holds only these nine positions and no characters beyond
        // them.
        MaskImpl mask = MaskImpl.createTerminated(slots);

        FormatWatcher formatWatcher = new MaskFormatWatcher(mask);
        formatWatcher.setCallback(new FormattedTextChangeListener() {
            // Returns false so that no edit is blocked before formatting.
            @Override public boolean beforeFormatting(String oldValue, String newValue) {
                return false;
            }
            @Override public void onTextFormatted(FormatWatcher formatWatcher, String newFormattedText) {
                // OK is enabled only when the text minus its dash has eight characters:
                // "AB12-CD34" becomes "AB12CD34" (8, enabled), while "AB12-C" becomes "AB12C" (5,
                // disabled).
                ok.setEnabled(newFormattedText.replace("-","").length()==8);
            }
        });
        formatWatcher.installOn(code);

        // Built here, so checkIn depends on onViewCreated having run; onResume and the button only
        // call it after that point.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be cancelled, so it stays up until one of the check-in listeners, or
        // onDestroy, dismisses it.
        progressDialog.setCancelable(false);

        // The image loads only when the configured URL is non-null, non-empty and not the text
        // "null" in any letter case. Glide.with(this) ties the load to this fragment's lifecycle.
        if(AppConfigData.IikoCardSettings.getImageUrl(getActivity()) != null && !TextUtils.isEmpty(AppConfigData.IikoCardSettings.getImageUrl(getActivity())) && !AppConfigData.IikoCardSettings.getImageUrl(getActivity()).equalsIgnoreCase("null"))
            Glide.with(this)
                    .load(AppConfigData.IikoCardSettings.getImageUrl(getActivity()))
                    .into(restPhoto);

        // Same three URL checks as the restaurant photo; the logo goes through the CropCircle
        // transformation before it is shown.
        if(AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity()) != null && !TextUtils.isEmpty(AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity())) && !AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity()).equalsIgnoreCase("null"))
            Glide.with(this)
                    .load(AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity()))
                    .bitmapTransform(new CropCircle(context))
                    .into(logo);
    }

    @Override
    public void onResume() {
        super.onResume();
        welcomeRest.setText(String.format(getString(R.string.iiko_card_rest), AppConfigData.IikoCardSettings.getOrganizationTitle(context)));
        // Checks in automatically when OK is enabled, which the mask callback ties to a complete
        // code, and the user is logged in. After the login dialog calls loggedIn, this is what
        // submits the code that was typed earlier.
        if (ok.isEnabled() && UserData.isIikoCardAuthenticated(context))
            checkIn();
        initViews();
        loadPromos();
        ((MainActivity)context).toggleArrowToHamburger();
    }

    /**
     * Encodes the stored phone number as a CODE_128 barcode as wide as the display and 130 dp
     * high. If encoding throws WriterException, the stack trace is printed and the image view
     * keeps whatever it showed before.
     */
    private void drawBarcode() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs getActivity() to be non-null; the only caller, initViews from onResume, runs while
        // the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Bitmap bitmap = null;
        try {
            bitmap = Helper.encodeAsBitmap(UserData.getUserPhone(context), BarcodeFormat.CODE_128,
                    displayMetrics.widthPixels, Helper.dpToPx(130.0F));
            barcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * When logged out, shows an indefinite snackbar whose action opens the login dialog and sets
     * the code-entry title. When logged in, it dismisses any such snackbar, fills the greeting,
     * reveals the divider, the promocode title and the barcode, and draws the barcode. The
     * logged-out branch changes only the title text, so views shown by an earlier logged-in pass
     * keep their visibility.
     */
    private void initViews() {
        if (!UserData.isIikoCardAuthenticated(context)) {   // Not authenticated in iiko card
            // A new snackbar is made on each logged-out resume and kept in the field, so a later
            // logged-in pass or onDestroy can dismiss the last one shown.
            snackbar = Snackbar.make(rootView, R.string.iiko_card_not_auth, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.iiko_card_auth, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authenticate();
                }
            });
            ((MainActivity)context).showSnackbar(snackbar);

            AppConfigData.IikoCardSettings.getServiceType(context);
            codeTitle.setText(getString(R.string.iiko_card_code_title));
        } else {
            if(snackbar!=null)
                snackbar.dismiss();
            welcomeName.setText(getGuestName());
            welcomeRest.setText(String.format(getString(R.string.iiko_card_rest),AppConfigData.IikoCardSettings.getOrganizationTitle(context)));
            AppConfigData.IikoCardSettings.getServiceType(context);
            orDividerTextView.setVisibility(View.VISIBLE);
            promocodeTitleTextView.setVisibility(View.VISIBLE);
            codeTitle.setText(getString(R.string.iiko_card_barcode_auth));
            barcode.setVisibility(View.VISIBLE);
            drawBarcode();
        }
    }

    /**
     * Service type 0 shows the code entry layout with the code title for either login state. Type
     * 1 hides it and either shows the barcode with the logged-in title or hides the barcode with
     * the logged-out title. Any other value leaves every view unchanged.
     */
    private void serviceTypeViewSetup(boolean auth, int servicetype) {
        if (auth) {
            switch (servicetype) {
                case 0:
                    rootView.findViewById(R.id.iiko_card_code_layout).setVisibility(View.VISIBLE);
                    codeTitle.setText(getString(R.string.iiko_card_code_title));
                    break;
                case 1:
                    rootView.findViewById(R.id.iiko_card_code_layout).setVisibility(View.GONE);
                    codeTitle.setText(getString(R.string.iiko_card_barcode_auth));
                    barcode.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            switch (servicetype) {
                case 0:
                    rootView.findViewById(R.id.iiko_card_code_layout).setVisibility(View.VISIBLE);
                    codeTitle.setText(getString(R.string.iiko_card_code_title));
                    break;
                case 1:
                    rootView.findViewById(R.id.iiko_card_code_layout).setVisibility(View.GONE);
                    codeTitle.setText(getString(R.string.iiko_card_barcode_not_auth));
                    barcode.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Uses the personalised greeting only when the cached guest exists and its name is non-null,
     * non-empty and not the text "null"; otherwise it uses the generic welcome string.
     */
    private String getGuestName() {
        Guest guest = UserData.getIikoCardGuest(context);
        if(guest!=null && guest.getName()!=null && !TextUtils.isEmpty(guest.getName()) && !guest.getName().equalsIgnoreCase("null"))
            return String.format(getString(R.string.iiko_card_welcome_guest), guest.getName());
        else
            return getString(R.string.iiko_card_welcome);
    }

    /**
     * Reads the promos from cached config on every resume, so the list reflects the latest stored
     * settings; an IOException from that read hides the title and the list.
     */
    private void loadPromos() {
        try {
            promos.clear();
            promos.addAll(AppConfigData.IikoCardSettings.getPromos(context));

            Helper.logDebug("PROMOS_IIKO", "Is promos empty: "+promos.isEmpty());

            // An empty promo list leaves the title and list visibility as it was. Only an
            // IOException hides them. The list is told of every change, an emptied one too.
            adapter.notifyDataSetChanged();
            if (!promos.isEmpty()) {
                promoTitle.setVisibility(View.VISIBLE);
                promoRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            promoTitle.setVisibility(View.GONE);
            promoRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any dialog already shown under the same tag in this transaction, so repeated taps
     * leave a single login dialog. Adding the transaction to the back stack lets Back close it.
     * The dialog reports success to this fragment through the callback set below.
     */
    private void authenticate() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("IikoCardLoginDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        IikoCardLoginDialogFragment loginDialogFragment = IikoCardLoginDialogFragment.newInstance();
        loginDialogFragment.setCallback(this);
        loginDialogFragment.show(ft, "IikoCardLoginDialogFragment");
    }

    /**
     * Shows the blocking progress dialog, sends the field's code upper-cased, and dismisses the
     * dialog in either listener, or in onDestroy if the request is cancelled first.
     */
    public void checkIn() {
        progressDialog.show();
        // The code is read into the request here, so clearing the field at the end does not change
        // what is sent.
        IikoCardCheckinRequest request = new IikoCardCheckinRequest(context, code.getText().toString().toUpperCase(), new Response.Listener<IikoCardCheckinResponse>() {
            @Override
            public void onResponse(IikoCardCheckinResponse response) {
                // On success, MainActivity opens a check-in screen built from the response; on
                // failure, the server's description is shown as a toast.
                if(response.getSuccess()) {
                    IikoCardCheckinFragment checkin = IikoCardCheckinFragment.newInstance(response);
                    ((MainActivity)context).beginFragmentManagerTransaction(checkin, true, true);
                    // The fragment's view can be gone while the fragment itself lives on, so the
                    // keyboard is hidden only when a view exists.
                    if(getView() != null) {
                        InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(context, response.getDescription(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures all get the same fixed message, whatever the cause.
                Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        // Queued under TAG so that cancelAll(TAG) in onDestroy reaches it.
        VolleyRequestQueue.getInstance(context).add(request, TAG);
        // Clearing the field means the next check-in needs the code to be entered again.
        code.setText("");
    }

     @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending check-ins, so their listeners do not run after the fragment is
        // destroyed; their progress dialog is dismissed here instead.
        VolleyRequestQueue.getInstance(context).cancelAll(TAG);
        // progressDialog is still null if onViewCreated never ran, hence the check.
        if (progressDialog != null)
            progressDialog.dismiss();
        // The snackbar is indefinite and shown through the activity, so it stays up unless
        // dismissed here.
        if(snackbar!=null)
            snackbar.dismiss();
    }

    @Override
    public void loggedIn() {
        onResume(); // Update view elements states
    }
}
