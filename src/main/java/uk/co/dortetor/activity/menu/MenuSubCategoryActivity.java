/*
 * Shows the subcategories that sit beside a chosen menu category and routes the user onward with
 * the order state it was given. onCreate reads the incoming bundle, starts two asynchronous POSTs
 * (the category tree and the upsell products), and fills the RecyclerView only when the category
 * tree arrives. The basket, categories, discount and price-level fields are passed on unchanged to
 * every screen this one opens: through prepareBundleData, or through a bundle built the same way
 * by hand in onItemClicked. Horizontal flings, the Up button and Back all return to
 * MenuCategoryActivity. The basket icon goes to the upsell screen or the basket screen, depending
 * on whether upsell products have loaded.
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
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.upsell_pdts.UpsellPdtsActivity;
import uk.co.dortetor.adapter.CategoryItemListener;
import uk.co.dortetor.adapter.SubCategoryAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.MenuResponse;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.ProductResponse;
import uk.co.dortetor.model.ProductSubCategory;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.CountDrawable;

public class MenuSubCategoryActivity extends AppCompatActivity implements GestureDetector.OnGestureListener,
        CategoryItemListener {
    private final static String TAG = "MenuSubCategoryActivity";
    /**
     * Minimum fling distance in pixels, tested against the horizontal or vertical travel in
     * onFling.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum horizontal fling speed in pixels per second, as GestureDetector reports it.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    // instance variable
    public ArrayList<Sale> basket = new ArrayList<>(); // items purchase
    /**
     * Filled by the loadUpsellItemsList callback; while it is empty, selectBasket skips the upsell
     * screen.
     */
    private List<Product> upsellProductsList = new ArrayList<>();
    /**
     * Upsell title and text taken from the upsell response and passed to UpsellPdtsActivity; both
     * stay null until that response arrives.
     */
    private String upsellPdtName;
    private String upsellPdtAltmode;
    public ArrayList<ProductCategory> categories = new ArrayList<>();
    public ArrayList<ProductSubCategory> subCategories = new ArrayList<>();
    /**
     * The four discount fields and intPriceLevel are not used here; they are only carried between
     * screens, with defaults matching those read in setUpIntent.
     */
    private Double discountPercentage = 0.;
    private Double discountAmount = 0.;
    private Boolean discountOrOffer = false;
    private String discountName = "";
    private Integer intPriceLevel = 1;
    /**
     * Id sent by the previous screen; loadProduct uses it to choose which submenu to show.
     */
    private Integer categoriesId = 0;
    private String productName = "";
    private RecyclerView rvSubCategories;
    private SubCategoryAdapter subCategoryAdapter;

    private Menu menu;

    private SharedPreferences sharedPref;
    private GestureDetectorCompat gestureCompact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_sub_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Objects.requireNonNull(getSupportActionBar()) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // The detector reports back to this activity's OnGestureListener methods;
        // dispatchTouchEvent feeds it every touch event.
        gestureCompact = new GestureDetectorCompat(this, this);
        rvSubCategories = findViewById(R.id.menu_sub_category_rv);
        // Must run before loadProduct, because loadProduct matches against categoriesId, which
        // only setUpIntent sets.
        setUpIntent();

        // Both requests are asynchronous, so the list and the upsell data can arrive in either
        // order; until the upsell response lands, the basket icon acts as if there are no upsell
        // products.
        loadProduct();

        loadUpsellItemsList();

        if (!productName.isEmpty()) {
            setTitle(productName);
        }
    }

    private void loadUpsellItemsList() {
        try {
            JSONObject json = new JSONObject();
            // Club choice: the order club id, else the close club id, else 2. loadProduct uses the
            // same fallback chain.
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);

            json.put("customerkey", getString(R.string.app_key));
            json.put("userid", sharedPref.getString(getString(R.string.preference_guid_def), ""));
            int cLocationId = sharedPref.getInt(getString(R.string.preference_order_club_touch_id),
                    sharedPref.getInt(getString(R.string.preference_close_club_touch_id), 2));
            json.put("locationid", cLocationId);  // club id

            final RequestBody requestBody = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
            Call<ProductResponse> request = RetrofitClient.getInstance().getApi().loadUpsellItems(requestBody);
            Log.d("loadUpsellItemsList  -- request", json.toString());

            request.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(@NonNull Call<ProductResponse> call, @NonNull Response<ProductResponse> response) {
                    Log.d(TAG, "POST response received for loadUpsellItems:" + response);
                    ProductResponse pdtResp = response.body();
                    // An empty body leaves any earlier upsell data in place. Failures are ignored
                    // in onFailure, so selectBasket simply falls back to the basket path.
                    if (pdtResp == null) {
                        return;
                    }
                    Log.d(TAG, "callBackLoadUpsellItems -- resp: " + response.body() + "menulist: "
                            + (pdtResp.getProducts() != null ? pdtResp.getProducts().size() : 0));
                    upsellPdtName = pdtResp.name;
                    upsellPdtAltmode = pdtResp.altmodtext0;

                    if (pdtResp.getProducts() != null) {
                        upsellProductsList.clear();
                        upsellProductsList = new ArrayList<>(pdtResp.getProducts());
                        Log.d(TAG, "callBackLoadUpsellItems -- upsellProductsList.size: " + upsellProductsList.size());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProductResponse> call, @NonNull Throwable t) {
                }
            });
        } catch (Exception e) {
            // Catches JSON building errors only; after the request is enqueued, errors arrive
            // through the callbacks.
            Log.d("loadUpsellItemsList  -- Exc", e.toString());
        }
    }

    private void loadProduct() {
        ProgressBar progressBar = findViewById(R.id.progressbar);
        // Shown here and hidden on every exit path: the JSON error path, an empty body, success
        // and failure.
        progressBar.setVisibility(View.VISIBLE);

        Log.d(TAG, "loadProductID: " + categoriesId);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        Integer cLocationId = sharedPref.getInt(getString(R.string.preference_order_club_touch_id),
                sharedPref.getInt(getString(R.string.preference_close_club_touch_id), 2));//CLUB ID
        String cGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");//GUID
        String strUrlRequest = getString(R.string.url_release);
        String strCust = getString(R.string.app_key);

        Log.d(TAG, "strUrlRequest: " + strUrlRequest + "lc");

        JSONObject jsonParamObject = new JSONObject();
        try {
            jsonParamObject.put("customerkey", strCust);
            jsonParamObject.put("userid", cGuid);
            jsonParamObject.put("locationid", cLocationId);
        } catch (Exception e) {
            Snackbar snackbar;

            snackbar = Snackbar.make(findViewById(R.id.menu_sub_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();

            progressBar.setVisibility(View.GONE);
            return;
        }

        final RequestBody requestBody = RequestBody.create(jsonParamObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<MenuResponse> menuRequest = RetrofitClient.getInstance().getApi().loadProductCategories(requestBody);

        menuRequest.enqueue(new Callback<MenuResponse>() {
            @Override
            public void onResponse(@NonNull Call<MenuResponse> call, @NonNull Response<MenuResponse> response) {
                if (response.body() == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // The request returns the whole menu tree; only the part around categoriesId is
                // kept.
                categories.clear();
                categories.addAll(response.body().getMenu());
                // A category with subcategories matches in one of two ways: its own id equals
                // categoriesId, or one of its submenu entries has that id. Either way its whole
                // submenu is shown. Example: categoriesId 5, and category 3 has submenu ids 5 and
                // 6; subCategories becomes [5, 6]. A later match replaces an earlier one. If
                // nothing matches, subCategories keeps its earlier contents, which is an empty
                // list on first load.
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).isHasSubcategory()) {
                        if (Objects.equals(categories.get(i).getId(), categoriesId)) {
                            subCategories.clear();
                            subCategories.addAll(categories.get(i).getSubmenu());
                        } else {
                            for (int j = 0; j < categories.get(i).getSubmenu().size(); j++) {
                                if (Objects.equals(((ProductSubCategory) categories.get(i).getSubmenu().get(j)).getId(), categoriesId)) {
                                    subCategories.clear();
                                    subCategories.addAll(categories.get(i).getSubmenu());
                                }
                            }
                        }
                    }
                }

                progressBar.setVisibility(View.GONE);
                // A new adapter is built on each successful response rather than refreshing an old
                // one.
                setupRecyclerView();
            }

            @Override
            public void onFailure(@NonNull Call<MenuResponse> call, @NonNull Throwable t) {
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.menu_sub_view), t.toString(), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MenuSubCategoryActivity.this, R.color.colorPrimary));
                snackbar.show();

                progressBar.setVisibility(View.GONE);
            }

        });
    }

    private void setUpIntent() {
        // Get the intent and check for serialised basket data
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("bundle")) {
                Bundle bundle = intent.getBundleExtra("bundle");
                // Keys mirror those written by prepareBundleData, plus categoryid and productName.
                // Without a "bundle" extra, every field keeps its declared default.
                basket = (ArrayList<Sale>) bundle.getSerializable("basket");
                categories = (ArrayList<ProductCategory>) bundle.getSerializable("categories");
                categoriesId = bundle.getInt("categoryid", 0);
                discountPercentage = bundle.getDouble("discountPercentage", 0.);
                discountAmount = bundle.getDouble("discountAmount", 0.);
                discountOrOffer = bundle.getBoolean("discountOrOffer", false);
                intPriceLevel = bundle.getInt("pricelevel", 1);
                discountName = bundle.getString("discountName", "");
                productName = bundle.getString("productName", "");
            }
        }
    }

    /**
     * Called only from the menu response callback, so the list stays empty until that data
     * arrives.
     */
    private void setupRecyclerView() {
        Log.d(TAG, "setupRecyclerView: Size " + subCategories.size());
        rvSubCategories.setLayoutManager(new LinearLayoutManager(this));
        subCategoryAdapter = new SubCategoryAdapter(MenuSubCategoryActivity.this, subCategories, MenuSubCategoryActivity.this);
        rvSubCategories.setAdapter(subCategoryAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        String strClubName = sharedPref.getString(getString(R.string.preference_order_club_name),
                sharedPref.getString(getString(R.string.preference_close_club_name), ""));
        Integer sel_delivery_id = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_bar, menu);

        // Set the Menu highlights
        final Drawable overflowDrawable = menu.getItem(0).getIcon();
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource drawable.
        overflowDrawable.mutate();
        overflowDrawable.setColorFilter(getResources().getColor(R.color.menuIcon), PorterDuff.Mode.SRC_IN);

        // Stored for setCount, which cannot run before this assignment.
        this.menu = menu;

        // Gives the basket badge its starting count from the basket this screen received.
        setCount(this, String.valueOf(basket.size()));

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_view_basket:
                selectBasket(findViewById(R.id.menu_sub_view));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true after starting the category screen itself, so the default Up handling is
        // not used.
        navigateToCategoryScreen();
        return true;
    }

    private void navigateToCategoryScreen() {
        Intent intent = new Intent(this, MenuCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = prepareBundleData();
        // The only difference from the shared bundle is this marker; categoryid is not sent, so
        // the category screen gets no selection from here.
        bundle.putString("move_back_screen", "MenuActivity");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Precondition: onCreateOptionsMenu must have run, or menu is null. The basket icon must be a
     * LayerDrawable with an ic_group_count layer. An existing CountDrawable in that layer is
     * reused; otherwise a new one replaces the layer.
     */
    public void setCount(Context context, String basketItems) {
        MenuItem menuItem = menu.findItem(R.id.menu_view_basket);
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();

        Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;

        if (badgeDrawable != null && badgeDrawable instanceof CountDrawable) {
            badge = (CountDrawable) badgeDrawable;
        } else {
            badge = new CountDrawable(context);
        }

        badge.setCount(basketItems);
        // Mutated before the layer swap so the badge change stays on this icon instance.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }


    public void selectBasket(View v) {
        Log.d(TAG, "upsellProductsList.size: " + upsellProductsList.size());
        // Loaded upsell products take precedence: the upsell screen always opens first when any
        // exist, even with an empty basket. The empty-basket message only appears when there are
        // none.
        if (upsellProductsList.size() > 0) {
            Intent intent = new Intent(this, UpsellPdtsActivity.class);
            Bundle bundle = prepareBundleData();
            bundle.putString("from_where", "MenuCategoryActivity");
            bundle.putString("upsellPdtName", upsellPdtName);
            bundle.putString("upsellPdtAltmode", upsellPdtAltmode);
            bundle.putSerializable("upsellPdts", (ArrayList<Product>) upsellProductsList);
            // The upsell and basket paths send different fixed categoryid values (-2 and -1); the
            // receiving screens act on them.
            bundle.putInt("categoryid", -2);
            bundle.putString("subCategory", "");
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            // Both navigation paths finish this screen, so Back from the next screen does not
            // return here.
            finish();
        } else {
            if (basket.size() == 0) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.menu_sub_view), R.string.text_basket_empty, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MenuSubCategoryActivity.this, R.color.colorPrimary));
                snackbar.show();
            } else {
                Intent intent = new Intent(this, BasketActivity.class);
                Bundle bundle = prepareBundleData();
                bundle.putInt("categoryid", -1);
                bundle.putString("move_back_screen", "MenuCategoryActivity");
                bundle.putString("subCategory", "");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Holds the state every outgoing screen needs. Callers add their own routing keys on top;
     * onItemClicked builds the same keys by hand.
     */
    private Bundle prepareBundleData() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("basket", basket);
        bundle.putSerializable("categories", categories);
        bundle.putDouble("discountPercentage", discountPercentage);
        bundle.putDouble("discountAmount", discountAmount);
        bundle.putBoolean("discountOrOffer", discountOrOffer);
        bundle.putInt("pricelevel", intPriceLevel);
        bundle.putString("discountName", discountName);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    /**
     * The view hierarchy, including the RecyclerView, gets the event first and its result is
     * discarded. The returned value is only whether the gesture detector used the event, so flings
     * are still detected over the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pass the event on to the gesture detector as well
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }

    /**
     * The differences are start minus end. Horizontal travel must beat vertical travel, and both
     * distance and speed must exceed 100. Example: a drag from x=300 to x=500 at 800 px/s gives
     * diffX = -200, which passes both tests and navigates back. A drag from 500 to 300 gives diffX
     * = 200 and is only logged.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        navigateToCategoryScreen();
                    }
                    result = true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && diffY > 0) {
                Log.i("TAG", "onFling: onDownDetected. ");
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The remaining listener callbacks do nothing and report that they did not handle the
        // event, so flings are the only gesture acted on.
        return false;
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

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onItemClicked(ProductSubCategory item, int categoryindex) {
        Intent intent = new Intent(this, MenuActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("basket", basket);
        bundle.putSerializable("categories", categories);
        int iSelCategoryID = item.getId();
        bundle.putInt("categoryid", iSelCategoryID);
        bundle.putInt("categoryindex", categoryindex);
        bundle.putDouble("discountPercentage", discountPercentage);
        bundle.putDouble("discountAmount", discountAmount);
        bundle.putBoolean("discountOrOffer", discountOrOffer);
        bundle.putInt("pricelevel", intPriceLevel);
        bundle.putString("discountName", discountName);
        bundle.putString("altModText", item.getAltModText0());
        bundle.putString("productName", item.getName());

        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as Up and does not simply pop this activity.
        navigateToCategoryScreen();
    }
}
