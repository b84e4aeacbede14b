/*
 * Binds one flat RecyclerView list that shows either categories or products, never both: when the
 * category list is non-empty every row is a category, otherwise every row is a product. All rows
 * reuse the product_row layout, and onBindViewHolder shows or hides its views per type. Product
 * rows merge in any saved modifier choice from ModifiersChoiceDataBase, then read the shop price,
 * the stop list and the current order quantity, and send price, plus and minus taps to the
 * OnItemButtonCLickListener given at construction. Row taps go to an OnItemClickListener that only
 * logs until setOnItemClickListener replaces it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; both codes still inflate the same layout.
     */
    private static final int PRODUCT_TYPE_ID = 0;
    private static final int CATEGORY_TYPE_ID = 1;
    private List<Product> products;
    private List<Category> categories;
    private Context context;
    /**
     * Receives the basket actions of product rows: onClick from the price and plus buttons,
     * onMinusClick from the minus button.
     */
    private OnItemButtonCLickListener callbackBucket;
    private OnItemClickListener onItemClickListener;
    /**
     * Product ids currently unavailable; a product row whose id is listed shows notAvailable
     * instead of the price block. Starts empty and is never set to null, since setStopList ignores
     * null.
     */
    private ArrayList<String> stopList;

    /**
     * Product-only constructor: the empty category list makes getItemViewType return
     * PRODUCT_TYPE_ID for every row.
     */
    public MenuRecyclerViewAdapter(List<Product> products, OnItemButtonCLickListener callbackBucket, Context context) {
        this(products, new ArrayList<Category>(), callbackBucket, context);
    }

    public MenuRecyclerViewAdapter(List<Product> products, List<Category> categories, OnItemButtonCLickListener callbackBucket, Context context) {
        this.products = products;
        this.categories = categories;
        this.context = context;
        this.callbackBucket = callbackBucket;
        stopList = new ArrayList<>();


        // Placeholder that only logs, so row taps have no further effect until
        // setOnItemClickListener installs a real listener.
        onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(Product product, int position) {

                Helper.logError("wow click", "product empty");

            }

            @Override
            public void onItemClick(List<Category> categories, int position) {

                Helper.logError("wow click", "category empty");

            }
        };

    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether categories exist, not on the position: with 3
        // categories and 10 products all 3 rows are categories and no product is shown.
        return (categories.size() == 0) ? PRODUCT_TYPE_ID : CATEGORY_TYPE_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both view types; the bind step hides the parts a type doesn't use.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The shop id selects the per-shop price read by getPriceWithModifiers further down.
        String shopId = UserData.getShopId(context);

        // Reset before the switch so a recycled holder doesn't keep the previous row's icon while
        // the branch decides whether to show one.
        holder.icon.setVisibility(View.INVISIBLE);

        switch (getItemViewType(position)) {
            case MenuRecyclerViewAdapter.PRODUCT_TYPE_ID:

                final Product product = products.get(position);
                if (!"taxopizza".contains("academia")){
                    // A saved modifier choice for this product id, if any, is merged into this
                    // Product instance before its price is read below.
                    Product modifiersProduct = ModifiersChoiceDataBase.readProduct(product.getId(), context);
                    if(modifiersProduct != null){
                        checkModifiersAndChangeIfNeeded(modifiersProduct, product);
                    }
                }
                // pic_resize 0 fills the view and crops the image; any other value fits the whole
                // image inside the view.
                if (product.getPic_resize() == 0){
                    holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else {
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                Helper.logError("pic_back", "pic: " + product.getPic_background());

                // pic_background holds hex digits without '#'; a malformed value makes parseColor
                // throw, which is caught so binding continues with the background left unchanged.
                try{
                    holder.icon.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Uses the product's own picture, else the first entry of its picture list; an
                // empty result hides the icon with GONE.
                String picToLoad = getPicFromProduct(product);
                if (!TextUtils.isEmpty(picToLoad) && !"taxopizza".contains("shato")) {
                    Glide.with(holder.icon.getContext()).load(picToLoad).into(holder.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }

                holder.title.setText(product.getTitle());
                // getDescription must not return null here; an empty description hides the view so
                // it takes no space.
                if (!product.getDescription().isEmpty()) {
                    holder.description.setText(product.getDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
                double prices = product.getPriceWithModifiers(shopId);
                // Items priced in points show the point count as plain text (150 points shows
                // "150"); otherwise the formatted money price including modifiers for this shop is
                // shown.
                if (product.getPoints() == 0) {
                    holder.order.setText(Helper.getFormattedPrice(prices, context));
                } else {
                    holder.order.setText(String.valueOf(product.getPoints()));
                }

                // Weight and volume are truncated to whole numbers and weight wins: weight 250.7
                // shows "250" in the weight_gr format even when a volume is set, while weight 0.4
                // truncates to 0 and falls through to the volume check.
                int weight = (int) product.getWeight();
                int volume = (int) product.getVolume();
                if (weight != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.weight_gr), String.valueOf(weight)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else if (volume != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.volume_ml), String.valueOf(volume)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else {
                    holder.weight.setVisibility(View.GONE);
                }

                holder.order.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_shaked", holder.order.getText() + ", " + position);
                        Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        holder.order.startAnimation(animShake);
                        // Returning false leaves the long press unconsumed, so releasing the
                        // finger can still fire the price button's click listener and add the
                        // product.
                        return false;
                    }
                });

                // A price tap logs two analytics events and asks the basket callback to add the
                // product, passing the row view and position along.
                holder.order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", holder.order.getText() + ", " + position);
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " + position);
                        callbackBucket.onClick(product, holder.rootView, position);
                    }
                });

                // Plus does the same as the price button; it is the add control while the
                // plus/minus group is visible.
                holder.plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", holder.order.getText() + ", " + position);
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " + position);
                        callbackBucket.onClick(product, holder.rootView, position);
                    }
                });

                holder.minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackBucket.onMinusClick(product, holder.rootView, position);
                    }
                });
                // Listed products hide the whole price block, so neither the price button nor
                // plus/minus can be tapped on that row.
                if (stopList != null && stopList.contains(product.getId())) {
                    holder.notAvailable.setVisibility(View.VISIBLE);
                    holder.layoutPrice.setVisibility(View.GONE);
                } else {
                    holder.notAvailable.setVisibility(View.GONE);
                    holder.layoutPrice.setVisibility(View.VISIBLE);
                }

                // Basket icon placed left of the price text; it is tinted by the branch below and
                // then passed to coloringFilterToDrawable.
                final Drawable drawable = context.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
                if(!"freshcafe".equalsIgnoreCase("taxopizza") && !"soliaris".equalsIgnoreCase("taxopizza")){
                    drawable.setColorFilter(context.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                }else {
                    drawable.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                }
                holder.order.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                if ("demo".equalsIgnoreCase("taxopizza")){
                    holder.order.setTextColor(Color.parseColor(CompanyData.getActionColor(context)));
                }

                BaseAppCompatActivity.coloringFilterToDrawable(context, drawable);
                BaseAppCompatActivity.coloringButtonText(context, holder.order, false);

                // A row tap either goes straight to the basket callback, like the price button,
                // when the condition holds (among others when the base URL contains "neft"), or to
                // onItemClickListener otherwise.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Helper.logError("wow click", "product");

                        if ("taxopizza".contains("neft") || Finals.BASE_URL.contains("neft")) {
                            callbackBucket.onClick(product, holder.rootView, position);
                        } else {
                            onItemClickListener.onItemClick(product, position);
                        }
                    }
                });

                // The resource flag turns on the in-row quantity controls; when it is off these
                // views keep the visibility they already have.
                if (context.getResources().getBoolean(R.bool.plus_minus_in_menu)) {
                    // Quantity of this product id in the order held by StaticData: count 2 shows
                    // "2" with plus and minus and hides the price button, count 0 shows only the
                    // price button.
                    int count = StaticData.getInstance().getOrder().getItemQuantity(product.id);
                    holder.count.setText(String.valueOf(count));
                    if (count > 0) {
                        holder.order.setVisibility(View.GONE);
                        holder.count.setVisibility(View.VISIBLE);
                        holder.plus.setVisibility(View.VISIBLE);
                        holder.minus.setVisibility(View.VISIBLE);

                    } else {
                        holder.count.setVisibility(View.GONE);
                        holder.plus.setVisibility(View.GONE);
                        holder.minus.setVisibility(View.GONE);
                        holder.order.setVisibility(View.VISIBLE);
                    }
                }
                // Products never show the category arrow; reset here because holders are reused.
                holder.categoryArrow.setVisibility(View.GONE);

                if ("taxopizza".contains("ajj")) {
                    holder.order.setTextColor(Color.RED);
                    drawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }

                break;

            case MenuRecyclerViewAdapter.CATEGORY_TYPE_ID:
                // position indexes the category list here, because getItemCount returns the
                // category count whenever categories exist.
                Category category = categories.get(position);
                Info categoryInfo = category.getInfo();
                // The icon is shown only when the category has a picture; its scale type and
                // background come from the category's Info.
                if (!TextUtils.isEmpty(category.getPic()) && !"taxopizza".contains("shato")) {
                    if (category.getInfo().getPic_resize() == 0){
                        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }else {
                        holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    // pic_background is a hex colour without '#'. A bad value makes parseColor
                    // throw; the error is caught as on the product path.
                    try {
                        holder.icon.setBackgroundColor(Color.parseColor("#" + category.getInfo().getPic_background()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Glide.with(holder.icon.getContext()).load(category.getPic()).fitCenter().into(holder.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(categoryInfo.getTitle());
                // Category rows hide the product-only views and show the arrow below instead.
                holder.description.setVisibility(View.GONE);
                holder.order.setVisibility(View.GONE);
                holder.weight.setVisibility(View.GONE);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Helper.logError("wow click", "category");

                        // The whole list and the position are passed, so the listener looks the
                        // tapped category up itself.
                        onItemClickListener.onItemClick(categories, position);
                    }
                });

                holder.categoryArrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces the placeholder; bound rows read the field when tapped, so rows already on screen
     * use the new listener too.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Matches getItemViewType: categories, when present, replace the products entirely.
        return (categories.size() != 0) ? categories.size() : products.size();
    }

    /**
     * Looks up every child view once per inflated row; the same fields serve both row types, with
     * unused ones hidden during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView title;
        TextView description;
        TextView weight;
        TextView count;
        Button order;
        Button plus;
        Button minus;
        TextView notAvailable;
        View layoutPrice;
        ImageView categoryArrow;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            this.icon = (ImageView) view.findViewById(R.id.product_icon);
            this.title = (TextView) view.findViewById(R.id.product_title);
            this.description = (TextView) view.findViewById(R.id.product_description);
            this.weight = (TextView) view.findViewById(R.id.product_weight);
            this.count = (TextView) view.findViewById(R.id.product_quantity);
            this.order = (Button) view.findViewById(R.id.price_button);
            this.plus = (Button) view.findViewById(R.id.product_plus);
            this.minus = (Button) view.findViewById(R.id.product_minus);
            this.notAvailable = (TextView) view.findViewById(R.id.not_available_textview);
            this.layoutPrice = view.findViewById(R.id.layout_price);
            this.categoryArrow = (ImageView) view.findViewById(R.id.category_arrow);

        }
    }

    /**
     * Basket actions of product rows, each given the product, its row view and its adapter
     * position.
     */
    public interface OnItemButtonCLickListener {
        void onClick(Product product, View itemView, int position);
        void onMinusClick(Product product, View itemView, int position);
    }

    /**
     * Row-tap callbacks, one overload per row type.
     */
    public interface OnItemClickListener{
        void onItemClick(Product product, int position);
        void onItemClick(List<Category> categories, int position);
    }

    // Restores saved single modifier counts and flags the product when a required group modifier is missing from the saved choice
    private void checkModifiersAndChangeIfNeeded(Product spProduct, Product product){
        // spProduct is the copy read from ModifiersChoiceDataBase; product is the one being shown
        // and is changed in place.
        List<GroupModifier> spGroup = spProduct.getGroupModifiers();
        List<SingleModifier> spSingle = spProduct.getSingleModifiers();

        List<GroupModifier> productGroup = product.getGroupModifiers();
        List<SingleModifier> productSingle = product.getSingleModifiers();

        // Each group modifier of the shown product is searched by id in the saved choice; a
        // required group with no saved entry marks the product so that it opens the product page.
        // The flag is only set here, never cleared.
        if (productGroup != null && spGroup != null){
            for (int i = 0; i < productGroup.size(); i++){
                boolean contain = false;
                for (int j = 0; j < spGroup.size(); j++){
                    if (spGroup.get(j).getId().equals(productGroup.get(i).getId())){
                        contain = true;
                        break;
                    }
                }
                if(!contain && productGroup.get(i).isRequired()){
                    product.setNeedToOpenProductPage(true);
                }
            }
        }
        // For each saved single modifier, the first shown modifier with the same modifier_id takes
        // the saved count only if it doesn't exceed that modifier's max: saved 3 with max 2 leaves
        // the shown count as it was. Null entries on either side are skipped, and the break ends
        // the search at the first id match whether or not the count was copied.
        if(productSingle != null && spSingle != null){
            for (int i = 0; i < spSingle.size(); i++){
                for(int j = 0; j < productSingle.size(); j++){
                    if(spSingle.get(i) != null && productSingle.get(j) != null && spSingle.get(i).getModifier_id().equals(productSingle.get(j).getModifier_id())){
                        if(spSingle.get(i).getCount() <= productSingle.get(j).getMax()){
                            productSingle.get(j).setCount(spSingle.get(i).getCount());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null argument is ignored and the previous list kept. Rows already bound change only when
     * rebound, since this method doesn't notify the adapter.
     */
    public void setStopList(ArrayList<String> stopList) {
        if (stopList != null) {
            this.stopList = stopList;
        }
    }

    /**
     * getPics must not return null; an empty list or an empty first entry yields the empty string,
     * which hides the icon.
     */
    private String getPicFromProduct(Product product) {
        String res = "";
        if (!TextUtils.isEmpty(product.getPic())) {
            res = product.getPic();
        } else {
            if (product.getPics().size() > 0 && !TextUtils.isEmpty(product.getPics().get(0))) {
                res = product.getPics().get(0);
            }
        }
        return res;
    }
}
