/*
 * Shows the products of one category fetched from the server, lets ProductPicker turn a tapped
 * product into basket rows, and passes the grown basket onward. onCreate restores the basket,
 * category list, discount and price-level settings from the "bundle" extra. It recovers the title
 * and measure text from the category list, then starts two independent requests: the products of
 * this category and the upsell products. Every screen change rebuilds the extras through
 * prepareBundleData, so the keys that came in go out again. The products list is one instance
 * shared by the adapter and the picker, so the response refills it in place.
 */
package uk.co.dortetor.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.upsell_pdts.UpsellPdtsActivity;
import uk.co.dortetor.adapter.ProductsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.ProductResponse;
import uk.co.dortetor.model.ProductSubCategory;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.CountDrawable;

/**
 * Lists the products of one category, with prices at the price level less the percentage
 * discount. Tapping a product asks its measure, options and quantity, adds the rows to the basket
 * and goes on to it (through the upsell offer when there is one). The basket travels between the
 * menu screens and the basket in bundle extras. Back, Up or a right swipe return to the category
 * list with the basket.
 */
public class MenuActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    private final static String TAG = "MenuActivity";
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Public, and replaced as a whole when the bundle carries one; rows are only appended here, by
     * addToBasket.
     */
    public ArrayList<Sale> basket = new ArrayList<>();
    public ArrayList<ProductCategory> categories = new ArrayList<>();
    /**
     * Final because the adapter and ProductPicker hold this same list; it is cleared and refilled,
     * never swapped.
     */
    private final ArrayList<Product> products = new ArrayList<>();
    /**
     * Empty until the upsell request answers; while it is empty, selectBasket goes straight to the
     * basket.
     */
    private List<Product> upsellProductsList = new ArrayList<>();
    /**
     * Kept only to be passed to the upsell screen with its products.
     */
    private String upsellPdtName, upsellPdtAltmode;
    /**
     * A percentage, e.g. 10 for ten per cent, used in the list prices; the amount, offer flag and
     * name are only passed along.
     */
    private Double discountPercentage = 0.0;
    private Double discountAmount = 0.0;
    private Boolean discountOrOffer = false;
    private String discountName = "";
    private String giftMessage = "";
    /**
     * The club price level used by the picker and by the list prices; 1 when the bundle gives
     * none.
     */
    private Integer intPriceLevel = 1;
    /**
     * Matched against categories and sub-categories and sent as categoryid; 0 when no bundle came.
     */
    private Integer categoryId = 0;
    /**
     * Not read here except to be passed back in the extras.
     */
    private Integer categoryIndex = 0;
    /**
     * Text of the first measure; empty until it is found in the categories or in the products
     * response.
     */
    private String altModText = "";
    private String productName = "";

    /**
     * Set in onCreateOptionsMenu; setCount reads it, so the badge can only be drawn once the menu
     * exists.
     */
    private Menu menu;
    private ListView lvProducts;
    private ProductsAdapter adapterProducts;
    private ProductPicker productPicker;
    private GestureDetectorCompat gestureCompact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_view);
        Toolbar toolbar = findViewById(R.id.menu_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        gestureCompact = new GestureDetectorCompat(this, this);

        // Without the bundle every field keeps its default, and the products request asks for
        // category 0.
        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle.getSerializable("basket") != null) {
                // An unchecked cast: whatever list was serialised under "basket" is taken as Sale
                // rows.
                basket = (ArrayList<Sale>) bundle.getSerializable("basket");
            }
            if (bundle.getSerializable("categories") != null) {
                categories = (ArrayList<ProductCategory>) bundle.getSerializable("categories");
            }
            categoryId = bundle.getInt("categoryid", 0);
            categoryIndex = bundle.getInt("categoryindex", 0);
            discountPercentage = bundle.getDouble("discountPercentage", 0.0);
            discountAmount = bundle.getDouble("discountAmount", 0.0);
            discountOrOffer = bundle.getBoolean("discountOrOffer", false);
            intPriceLevel = bundle.getInt("pricelevel", 1);
            discountName = bundle.getString("discountName", "");
            giftMessage = bundle.getString("gift_message", "");
            altModText = bundle.getString("altModText", "");
            productName = bundle.getString("productName", "");
        }
        // The basket screen sends neither the measure text nor always the name: both are found
        // again from the category (or sub-category) with this id.
        findCategoryTexts();
        setTitle(productName.isEmpty() ? getString(R.string.text_menu_products_title) : productName);

        lvProducts = findViewById(R.id.menu_products_list);
        setupList();
        // The picker gets the product at the tapped position of the shared list and calls
        // addToBasket once the quantity is confirmed; a cancelled dialog adds nothing.
        lvProducts.setOnItemClickListener((parent, view, position, id) ->
                productPicker.pick(products.get(position), this::addToBasket));

        // Both requests run at once and may answer in either order.
        loadProducts();
        loadUpsellItemsList();
    }

    /** The list's adapter and the picker, which both show the measure text. */
    private void setupList() {
        // ProductsAdapter and ProductPicker both take altModText when they are built, so a later
        // change to it means building both again, as the products response does.
        adapterProducts = new ProductsAdapter(this, this, null, products, altModText);
        lvProducts.setAdapter(adapterProducts);
        productPicker = new ProductPicker(this, intPriceLevel, altModText, products);
    }

    private void findCategoryTexts() {
        // Every category and sub-category is scanned. A text is only filled while it is empty, so
        // the first match in list order wins, and a top-level category comes ahead of its own
        // sub-categories.
        for (ProductCategory category : categories) {
            if (Objects.equals(category.getId(), categoryId)) {
                if (productName.isEmpty() && category.getName() != null) productName = category.getName();
                if (altModText.isEmpty() && category.getAltModText0() != null) altModText = category.getAltModText0();
            }
            if (category.getSubmenu() != null) {
                for (ProductSubCategory sub : category.getSubmenu()) {
                    if (Objects.equals(sub.getId(), categoryId)) {
                        if (productName.isEmpty() && sub.getName() != null) productName = sub.getName();
                        if (altModText.isEmpty() && sub.getAltModText0() != null) altModText = sub.getAltModText0();
                    }
                }
            }
        }
    }

    /**
     * The price of the product at this list position, at the price level less the percentage
     * discount, in pounds with two decimals (e.g. "3.15"), or "" when it has no price.
     */
    public String getDiscountedPriceForList(int position) {
        // Positions outside the list give "" instead of throwing, since the list may have been
        // refilled with fewer products.
        if (position < 0 || position >= products.size()) {
            return "";
        }
        Integer price = ProductPicker.productPrice(products.get(position), intPriceLevel);
        if (price == null) {
            return "";
        }
        // Pence times the remaining fraction, then divided into pounds: 350 pence at a 10 discount
        // gives 350 × 0.9 / 100 = "3.15"; Locale.UK keeps the decimal point.
        return String.format(Locale.UK, "%.2f", price * (1D - discountPercentage / 100D) / 100D);
    }

    /** The picked rows go into the basket, and on to it (through the upsell offer when there is one). */
    private void addToBasket(ArrayList<Sale> rows, String name) {
        // The name from the picker is not used here, and the badge is not updated because adding
        // leaves this screen.
        basket.addAll(rows);
        // selectBasket finishes this activity when it moves on, so a pick ends the visit to this
        // list unless the basket is empty and no upsell has arrived.
        selectBasket(findViewById(R.id.menu_view));
    }

    private void loadProducts() {
        final ProgressBar waitIndicator = findViewById(R.id.menu_progressbar);
        waitIndicator.setVisibility(View.VISIBLE);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("customerkey", getString(R.string.app_key));
            jsonRequest.put("userid", sharedPref.getString(getString(R.string.preference_guid_def), ""));
            // Same location fallback as the category list: the order club, the close club, then 2.
            jsonRequest.put("locationid", sharedPref.getInt(getString(R.string.preference_order_club_touch_id), sharedPref.getInt(getString(R.string.preference_close_club_touch_id), 2)));
            jsonRequest.put("categoryid", categoryId);
        } catch (Exception e) {
            waitIndicator.setVisibility(View.GONE);
            showMessage(String.valueOf(e));
            return;
        }
        Log.d(TAG, "loadProducts -- request: " + jsonRequest);
        // The JSON text is sent as the raw request body with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(jsonRequest.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance().getApi().loadProducts(body).enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                waitIndicator.setVisibility(View.GONE);
                // A missing body or product list leaves the previous products in place and shows
                // the no-products message.
                if (response.body() == null || response.body().getProducts() == null) {
                    showMessage(getString(R.string.text_no_products));
                    return;
                }
                // Filled in place so that the adapter and picker, which hold this list, see the
                // new products.
                products.clear();
                products.addAll(response.body().getProducts());
                // The answer names the category, for when no category list came with the bundle.
                if (productName.isEmpty() && response.body().name != null) {
                    productName = response.body().name;
                    setTitle(productName);
                }
                if (altModText.isEmpty() && response.body().altmodtext0 != null) {
                    altModText = response.body().altmodtext0;
                    // Rebuilding the adapter and picker is the only way they learn the measure
                    // text; otherwise a refresh of the current adapter is enough.
                    setupList();
                } else {
                    adapterProducts.notifyDataSetChanged();
                }
                // An empty but present list is still applied, which clears the display, before the
                // message is shown.
                if (products.isEmpty()) {
                    showMessage(getString(R.string.text_no_products));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                Log.d(TAG, t.toString());
                waitIndicator.setVisibility(View.GONE);
                // The raw error text is what the user sees.
                showMessage(t.toString());
            }
        });
    }

    /** The upsell products, offered on the way to the basket as the category screens do. */
    private void loadUpsellItemsList() {
        try {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            JSONObject json = new JSONObject();
            json.put("customerkey", getString(R.string.app_key));
            json.put("userid", sharedPref.getString(getString(R.string.preference_guid_def), ""));
            // Same user and location fallback as the products request, but with no category.
            json.put("locationid", sharedPref.getInt(getString(R.string.preference_order_club_touch_id), sharedPref.getInt(getString(R.string.preference_close_club_touch_id), 2)));
            RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
            RetrofitClient.getInstance().getApi().loadUpsellItems(body).enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                    ProductResponse pdtResp = response.body();
                    if (pdtResp != null && pdtResp.getProducts() != null) {
                        upsellPdtName = pdtResp.name;
                        upsellPdtAltmode = pdtResp.altmodtext0;
                        // Copied into a new list; a body without products leaves any earlier list
                        // as it was.
                        upsellProductsList = new ArrayList<>(pdtResp.getProducts());
                    }
                }

                // A failed upsell request is silent; the basket button then goes straight to the
                // basket.
                @Override
                public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "loadUpsellItemsList -- Exc: " + e);
        }
    }

    private void showMessage(String message) {
        // Needs the menu_view root in the current layout; every message on this screen is anchored
        // to it.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.menu_view), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_bar, menu);
        // Only the first menu item's icon is tinted; mutate gives this drawable its own state, so
        // the tint does not reach other uses of the same resource.
        Drawable icon = menu.getItem(0).getIcon();
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.menuIcon), PorterDuff.Mode.SRC_IN);
        this.menu = menu;
        // The badge counts basket rows, condiment rows included, not products.
        setCount(this, String.valueOf(basket.size()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_view_basket) {
            selectBasket(findViewById(R.id.menu_view));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The basket count badge on the basket icon, as on the category screens. */
    public void setCount(Context context, String count) {
        MenuItem menuItem = menu.findItem(R.id.menu_view_basket);
        // Requires the basket icon to be a LayerDrawable with an ic_group_count layer.
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        // A CountDrawable already in that layer is reused; otherwise a new one is made and set
        // into the layer.
        CountDrawable badge = (reuse instanceof CountDrawable) ? (CountDrawable) reuse : new CountDrawable(context);
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    /**
     * On to the upsell screen when there are upsell products, else to the basket. Both get this
     * category's id, so the basket's Back returns here.
     */
    public void selectBasket(View v) {
        // The upsell check comes first, so the upsell screen opens even with an empty basket; the
        // empty-basket message only shows when no upsell products have arrived.
        if (upsellProductsList.size() > 0) {
            Intent intent = new Intent(this, UpsellPdtsActivity.class);
            Bundle extras = prepareBundleData();
            extras.putString("from_where", "MenuActivity");
            extras.putString("upsellPdtName", upsellPdtName);
            extras.putString("upsellPdtAltmode", upsellPdtAltmode);
            extras.putSerializable("upsellPdts", (ArrayList<Product>) upsellProductsList);
            intent.putExtra("bundle", extras);
            startActivity(intent);
            // finish removes this screen, so coming back to it depends on "categoryid" and the
            // other extras to rebuild it.
            finish();
        } else if (basket.size() == 0) {
            showMessage(getString(R.string.text_basket_empty));
        } else {
            Intent intent = new Intent(this, BasketActivity.class);
            Bundle extras = prepareBundleData();
            extras.putString("move_back_screen", "MenuActivity");
            intent.putExtra("bundle", extras);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A new Bundle on each call; callers add their own screen marker afterwards.
     */
    private Bundle prepareBundleData() {
        Bundle extras = new Bundle();
        // The lists go in as Serializable, and onCreate reads them back the same way with
        // getSerializable.
        extras.putSerializable("basket", basket);
        extras.putSerializable("categories", categories);
        extras.putString("gift_message", giftMessage);
        extras.putDouble("discountPercentage", discountPercentage);
        extras.putDouble("discountAmount", discountAmount);
        extras.putBoolean("discountOrOffer", discountOrOffer);
        extras.putInt("pricelevel", intPriceLevel);
        extras.putString("discountName", discountName);
        extras.putInt("categoryid", categoryId);
        extras.putInt("categoryindex", categoryIndex);
        // The basket hands this back as productName when it returns here.
        extras.putString("subCategory", productName);
        return extras;
    }

    /** Back to the category list, carrying the basket. */
    private void navigateToCategoryScreen() {
        Intent intent = new Intent(this, MenuCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = prepareBundleData();
        // Tells the category screen which screen it came from.
        bundle.putString("move_back_screen", "MenuActivity");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up and Back both end here with the same extras, so the basket is kept.
        navigateToCategoryScreen();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; navigateToCategoryScreen finishes this screen
        // instead.
        navigateToCategoryScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector also sees touches over the list, so a fling across it still goes back.
        super.dispatchTouchEvent(event);
        // Returns the detector's result in place of the views' own.
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Only flings that move further sideways than up or down are considered, e.g. dx 300
            // against dy 40.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // diffX is start minus end, so a positive value means movement to the left,
                    // which only logs.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        // A fling to the right, e.g. from x 100 to x 450, returns to the category
                        // list as Back does.
                        navigateToCategoryScreen();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // If reading the events throws, the exception is printed and the fling is reported as
            // unhandled.
            exception.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
