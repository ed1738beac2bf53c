/*
 * Shows the top-level product categories for the current order location and sends the user on to
 * subcategory, product, upsell or basket screens. onCreate reads order settings from shared
 * preferences and from an optional "bundle" extra (basket, discount fields, price level). It then
 * starts two asynchronous Retrofit requests: one fills the category list, the other fills
 * upsellProductsList. It also hides navigation drawer items according to stored feature flags.
 * onStart sets the heading from the stored delivery option. The basket, category list and discount
 * fields are what this screen forwards in every outgoing bundle, so they act as the order state
 * carried between screens.
 */
package uk.co.dortetor.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.upsell_pdts.UpsellPdtsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.ProductCategoryAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.MenuResponse;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.ProductResponse;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.CountDrawable;

/**
 * Holds the in-progress order between screens: the basket and discount state arrive in the
 * "bundle" extra and are sent back out in the same keys to whichever screen the user opens next.
 */
public class MenuCategoryActivity extends AppCompatActivity {
    private final static String TAG = "MenuCategoryActivity";
    // basket order data to be kept in Array for passing to other classes
    public ArrayList<Sale> basket = new ArrayList<>();
    // menuitem basket menu
    private Menu menu;
    private ListView lvCategories;
    private ProductCategoryAdapter adapterProductCategory;
    /**
     * Refilled by each successful loadProductCategories response and serialized into every
     * outgoing bundle, so later screens receive the same category list this screen shows.
     */
    public ArrayList<ProductCategory> categories= new ArrayList<>();
    private TextView tvTitle;
    /**
     * Read from the incoming bundle, falling back to an empty string when the bundle has no
     * "gift_message" key.
     */
    private String giftMessage;
    /**
     * upsellPdtName and upsellPdtAltmode come from the upsell response and are forwarded to the
     * upsell screen by selectBasket.
     */
    private String menuCategoryTitle,upsellPdtName,upsellPdtAltmode;
    /**
     * Stays empty until the upsell request returns products, and selectBasket decides where to go
     * from its size; a tap on the basket before that response arrives leads to the basket screen,
     * not the upsell screen.
     */
    private List<Product> upsellProductsList = new ArrayList<>();
    /**
     * The four discount fields start as "no discount" and are only replaced by values from the
     * incoming bundle; this screen never computes them, it passes them on unchanged.
     */
    private Double discountPercentage = 0.0;
    private Double discountAmount = 0.0;
    private Boolean discountOrOffer = false;
    private String discountName = "";
    /**
     * Resolved in priority order: the bundle's "pricelevel", then the stored club price level,
     * then 1.
     */
    private Integer intPriceLevel = 1;
    @Override
    public void onBackPressed() {
        // Logs the press and then keeps the default back behaviour.
        Log.d(TAG, "onBackPressed");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reading sharedPreferences to get current dortetor order related details
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.menu_category_view_drawer);
        setTitle(R.string.text_menu_category_title);

        // Set up the window with an initial fade animation
        Transition slide = new Fade();
        // Excluding the action bar container and the status bar background keeps those views out
        // of the fade, so only the rest of the window animates in.
        slide.excludeTarget(getWindow().getDecorView().findViewById(com.karumi.dexter.R.id.action_bar_container), true);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(slide);

        // To get club, deliveryOptions related info
        Integer deliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);

        Intent myIntent = getIntent(); // gets the previously created intent
        // Read before the bundle check so that it can serve as the default for the bundle's
        // "pricelevel" value.
        intPriceLevel = sharedPref.getInt(getString(R.string.preference_order_club_price_level), 1);
        // Without a "bundle" extra, the basket stays empty and the discount fields keep their
        // defaults: no discount, no offer, the order club's stored price level.
        if (myIntent.hasExtra("bundle")) {
            Bundle bundle = myIntent.getBundleExtra("bundle");
            basket = (ArrayList<Sale>) bundle.getSerializable("basket");
            giftMessage = bundle.getString("gift_message", "");
            discountPercentage = bundle.getDouble("discountPercentage", 0.00);
            discountAmount = bundle.getDouble("discountAmount", 0.00);
            discountOrOffer = bundle.getBoolean("discountOrOffer", false);
            // Passing the stored level as the default means a bundle without "pricelevel" keeps
            // the club's stored level, not 1.
            intPriceLevel = bundle.getInt("pricelevel", intPriceLevel);
            discountName = bundle.getString("discountName", "");
        }
        // The list view has to be found before loadProductCategories runs, because that method
        // attaches the adapter and click listener to it.
        lvCategories = findViewById(R.id.category_menu);
        // Returns at once; the list stays empty behind the progress bar until the network callback
        // fills it.
        loadProductCategories();

        // Loading UpsellItems list
        loadUpsellItemsList();

        // sets toolbar
        Toolbar mToolbar = findViewById(com.stripe.android.ui.core.R.id.toolbar);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu inflate the basket
        // item into it.
        setSupportActionBar(mToolbar);

        // drawerLayout Part Started
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.menu_category_drawer_layout);
        // Ties the drawer to the toolbar so the toolbar's navigation icon opens and closes it; the
        // string ids are the accessibility descriptions for the two states.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.menu_category_nav_view);
        Menu m = navigationView.getMenu();

        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false); //Table service
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false); // Vouchers
        Boolean enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false); // Delivery
        Boolean enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false); // Click & Collect
        Boolean enableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false); // Access Control
        String accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control"); // Access Control Name
        // Because this is fixed to false, the community group below is hidden on every launch,
        // whatever the stored settings say.
        Boolean enableCommunity = false; // Community is always disabled
        Boolean enableTicketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false); // Ticketing
        boolean enableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false); //Influence

        // Prepared to handle delivery option and settings
        if (!enableDelivery && !enableTableService && !enableClickCollect){
            m.findItem(R.id.action_table_service).setVisible(false);
            m.findItem(R.id.action_orders).setVisible(false);
        } else {
            m.findItem(R.id.action_click_collect).setVisible(false);
            m.findItem(R.id.action_home_delivery).setVisible(false);
        }

        if (!enableVouchers) {
            m.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!enableCommunity) {
            m.setGroupVisible(R.id.main_drawer_community, false);
        }
        if (!enableAccessControl){
            m.findItem(R.id.action_accesscontrol).setVisible(false);
        }else{
            // When access control is enabled, the item takes the stored display name, which
            // defaults to "Access Control" if none was saved.
            m.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }
        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing +" enableInfluence "+ enableInfluence);
        // One ticketing flag controls both the ticket purchase item and the user's own tickets
        // item.
        if (!enableTicketing) {
            m.findItem(R.id.action_ticket).setVisible(false);
            m.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence) {
            m.findItem(R.id.action_instagram).setVisible(false);
        }
        // Handling Menu Selection
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Every handled item closes the drawer first and returns true to mark the
                        // selection as consumed. Settings and profile both open
                        // ProfilePreviewActivity. Table service only closes the drawer, and
                        // unknown ids also return true without doing anything.
                        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.menu_category_drawer_layout);
                        switch (menuItem.getItemId()) {
                            case R.id.action_settings:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentSettings = new Intent(MenuCategoryActivity.this, ProfilePreviewActivity.class);
                                startActivity(myIntentSettings);
                                return true;
                            case R.id.action_home:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentHome = new Intent(MenuCategoryActivity.this, HomeActivity.class);
                                startActivity(myIntentHome);
                                return true;
                            case R.id.action_profile:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentProfile = new Intent(MenuCategoryActivity.this, ProfilePreviewActivity.class);
                                startActivity(myIntentProfile);
                                return true;
                            case R.id.action_table_service:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                return true;
                            case R.id.action_location:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentLocation = new Intent(MenuCategoryActivity.this, ChooseLocationActivity.class);
                                startActivity(myIntentLocation);
                                return true;
                            case R.id.action_orders:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentOrders = new Intent(MenuCategoryActivity.this, OrderListActivity.class);
                                startActivity(myIntentOrders);
                                return true;
                            case R.id.action_voucher:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentVoucher = new Intent(MenuCategoryActivity.this, VoucherListActivity.class);
                                startActivity(myIntentVoucher);
                                return true;
                            case R.id.action_ticket:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentTicket = new Intent(MenuCategoryActivity.this, TicketsActivity.class);
                                startActivity(myIntentTicket);
                                return true;
                            case R.id.action_my_tickets:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentMyTicket = new Intent(MenuCategoryActivity.this, MyTicketsActivity.class);
                                startActivity(myIntentMyTicket);
                                return true;
                            case R.id.action_accesscontrol:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentAccessCtrl = new Intent(MenuCategoryActivity.this, AccessControlActivity.class);
                                startActivity(myIntentAccessCtrl);
                                return true;
                            case R.id.action_instagram:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                // Create an intent for the destination activity
                                Intent intent;
                                // The stored screen number picks the Instagram destination: 2
                                // opens the profile, 3 opens the follower count, and any other
                                // value, including the default 0, opens the login screen.
                                if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0)==2) {
                                    intent = new Intent(MenuCategoryActivity.this, InfluenceProfileActivity.class);
                                } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0)==3) {
                                    intent = new Intent(MenuCategoryActivity.this, InfluenceFollowersCountActivity.class);
                                } else {
                                    intent = new Intent(MenuCategoryActivity.this, InfluenceLoginActivity.class);
                                }
                                // Start the activity
                                startActivity(intent);
                                return true;
                            case R.id.action_points:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentPoint = new Intent(MenuCategoryActivity.this, PointsActivity.class);
                                startActivity(myIntentPoint);
                                return true;
                            case R.id.action_meet:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentMeet = new Intent(MenuCategoryActivity.this, MeetActivity.class);
                                startActivity(myIntentMeet);
                                return true;
                            case R.id.action_notifications:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentNotify = new Intent(MenuCategoryActivity.this, NotificationActivity.class);
                                startActivity(myIntentNotify);
                                return true;
                            case R.id.action_messages:
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                                Intent myIntentThread = new Intent(MenuCategoryActivity.this, ThreadActivity.class);
                                startActivity(myIntentThread);
                                return true;
                            default:
                                return true;
                        }
                    }
                });

        // Registering the toggle as a drawer listener and calling syncState keeps the toolbar icon
        // in step with the drawer's open or closed state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Menu part code ended
    }

    // Loading UpsellItems list
    private void loadUpsellItemsList() {
        // Builds the upsell request, enqueues it and returns at once; any exception from building
        // the JSON or the call is only logged, which leaves the upsell list empty.
        try {
            JSONObject jsonRequest = new JSONObject();
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            jsonRequest.put("customerkey", getString(R.string.app_key));
            jsonRequest.put("userid", sharedPreferences.getString(getString(R.string.preference_guid_def), ""));
            // The location id falls back in order: the order club touch id, then the close club
            // touch id, then 2. For example, if only a close club id of 7 is stored, 7 is sent.
            jsonRequest.put("locationid", sharedPreferences.getInt(getString(R.string.preference_order_club_touch_id),sharedPreferences.getInt(getString(R.string.preference_close_club_touch_id), 2)));
            // The JSON text is sent as the raw request body with a UTF-8 JSON media type, not as
            // form fields.
            RequestBody body = RequestBody.create(jsonRequest.toString(), MediaType.parse("application/json; charset=utf-8"));
            Call<ProductResponse> responseProductCall = RetrofitClient.getInstance().getApi().loadUpsellItems(body);
            Log.d("loadUpsellItemsList " + " -- request", jsonRequest.toString());
            // Retrofit runs the call off the main thread and, on Android, delivers the callback
            // back on the main thread, so the fields below are written from the UI thread.
            responseProductCall.enqueue(new Callback<ProductResponse>() {
                @Override
                public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                    Log.d(TAG, "POST response received for loadUpsellItems:" + response);
                    ProductResponse menuResponseM = response.body();
                    // A missing body, such as on an unsuccessful HTTP status, returns early and
                    // leaves the name, alt mode and list as they were.
                    if (menuResponseM == null) return;
                    Log.d(TAG, "callBackLoadUpsellItems --" + " resp: " + String.valueOf(response.body()) + "menulist: " + (menuResponseM.getProducts() != null ? menuResponseM.getProducts().size() : 0));
                    // The name and alt mode are copied even when the product list is null, so they
                    // can change while the list stays empty.
                    upsellPdtName = menuResponseM.name;
                    upsellPdtAltmode = menuResponseM.altmodtext0;
                    if (menuResponseM.getProducts() != null) {
                        upsellProductsList.clear();
                        // The list is replaced with a new copy of the response's products, so
                        // selectBasket sees exactly what this response returned.
                        upsellProductsList = new ArrayList<>(menuResponseM.getProducts());
                        Log.d(TAG, "callBackLoadUpsellItems --" + " upsellProductsList.size: " + upsellProductsList.size());
                    }
                }

                @Override
                public void onFailure(Call<ProductResponse> call, Throwable t) {
                }
            });
        } catch (Exception e){
            Log.d("loadUpsellItemsList " + " -- Exc", e.toString());
        }
    }

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so the heading picks up club or delivery
        // option changes stored while this screen was in the background.
        super.onStart();

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The club name falls back from the order club name to the close club name, and then to an
        // empty string, which leaves only the suffix in the heading.
        String clubName = sharedPref.getString(getString(R.string.preference_order_club_name), sharedPref.getString(getString(R.string.preference_close_club_name), ""));
        Integer tableNo = sharedPref.getInt(getString(R.string.preference_order_table), 1);
        TextView tvTitle = (TextView) findViewById(R.id.menu_category_title);
        Integer deliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        Integer acceptPreOrders = sharedPref.getInt(getString(R.string.preference_order_location_accept_preorders), 0);
        Integer advanceOrderTime = sharedPref.getInt(getString(R.string.preference_order_location_advance_order_time), 90);
        String preOrderDateTime = sharedPref.getString(getString(R.string.preference_delivery_collection_time), "");
        DateTimeFormatter dtfIn = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
        DateTimeFormatter dtfOut = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        // An empty stored value gives an empty string. Otherwise the text must match
        // yyyy-MM-dd'T'HH:mm, and only the time is kept; a value ending in T19:45 becomes "19:45".
        // Text in any other shape makes the parse throw.
        String formattedPreOrderTime = preOrderDateTime.isEmpty() ? "" : java.time.LocalTime.parse(preOrderDateTime, dtfIn).format(dtfOut);
        Log.d(TAG, "deliveryOptionId: " + deliveryOptionId);
        // Delivery option 1, which is also the default when none is stored, gives the table
        // service heading; 2 gives delivery, 3 gives collection, and any other id gives a plain
        // "Menu" suffix.
        switch(deliveryOptionId){
            case 1 : tvTitle.setText(clubName + " Table Service Menu");
                break;
            case 2 : tvTitle.setText(clubName + " Delivery Menu");
                break;
            case 3 : tvTitle.setText(clubName + " Collection Menu");
                break;
            default :
                tvTitle.setText(clubName + " Menu");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_bar, menu);
        // Takes the first inflated item's icon; mutate gives this icon its own drawable state, so
        // the colour filter does not tint other users of the same resource.
        Drawable icon = menu.getItem(0).getIcon();
        icon.mutate();
        icon.setColorFilter(getResources().getColor(R.color.menuIcon), PorterDuff.Mode.SRC_IN);
        // setCount reads this field, so the badge can only be updated after this method has run.
        this.menu = menu;

        // Update basket icon with basket item count
        setCount(this,String.valueOf(basket.size()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the basket item is handled here; every other action bar item goes to the default
        // handling.
        int id = item.getItemId();
        if (id == R.id.menu_view_basket) {
            selectBasket(findViewById(R.id.menu_view));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects the basket item's icon to be a LayerDrawable with an ic_group_count layer. An
     * existing CountDrawable in that layer is reused and only its text changes; any other content
     * is replaced with a new one. Mutating before swapping the layer keeps the change from
     * reaching other drawables built from the same resource.
     */
    public void setCount(Context context, String count) {
        MenuItem menuItem = menu.findItem(R.id.menu_view_basket);
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();

        CountDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        // The instanceof test is also false for null, so a missing layer falls through to creating
        // a new badge.
        if (reuse != null && reuse instanceof CountDrawable) {
            badge = (CountDrawable) reuse;
        } else {
            badge = new CountDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    /**
     * Upsell products take priority: when any are loaded, the upsell screen opens even if the
     * basket is empty. Without upsells, an empty basket only shows a message, and a non-empty
     * basket opens the basket screen. Both navigations call finish, so going back from the next
     * screen does not come back here.
     */
    public void selectBasket(View v) {
        // Go to the upsell screen if there are upsell products, otherwise to the basket
        Log.d(TAG, "upsellProductsList.size: "+upsellProductsList.size());
        if (upsellProductsList.size()>0){
            Intent intent = new Intent(MenuCategoryActivity.this, UpsellPdtsActivity.class);
            Bundle extras = prepareBundleData();
            extras.putString("from_where", "MenuCategoryActivity");
            extras.putString("upsellPdtName", upsellPdtName);
            extras.putString("upsellPdtAltmode", upsellPdtAltmode);
            extras.putSerializable("upsellPdts", (ArrayList<Product>) upsellProductsList);
            // A fixed -2 is passed in the category id slot for the upsell route, while the basket
            // route below passes -1.
            extras.putInt("categoryid", -2);
            intent.putExtra("bundle", extras);
            startActivity(intent);
            finish();
        } else {
            // The message is the only response to an empty basket with no upsells; the screen
            // stays as it is.
            if ( basket.size() == 0 ) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.menu_category_view), R.string.text_basket_empty, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)); // change snackbar background
                snackbar.show();
            } else {
                Intent intent = new Intent(MenuCategoryActivity.this, BasketActivity.class);
                Bundle extras = prepareBundleData();
                extras.putInt("categoryid", -1);
                extras.putString("move_back_screen", "MenuCategoryActivity");
                intent.putExtra("bundle", extras);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Packs the shared order state under the same keys onCreate reads back, so a screen that
     * returns these extras restores this screen's basket, discount and price level.
     */
    private Bundle prepareBundleData(){

        Bundle extras = new Bundle();
        extras.putSerializable("basket", basket);
        extras.putSerializable("categories", categories);
        extras.putDouble("discountPercentage", discountPercentage);
        extras.putDouble("discountAmount", discountAmount);
        extras.putBoolean("discountOrOffer", discountOrOffer);
        extras.putInt("pricelevel", intPriceLevel);
        extras.putString("discountName", discountName);
        return extras;
    }

    /**
     * Each tap reads the tapped category from the adapter. A category with subcategories opens
     * MenuSubCategoryActivity with its name; any other opens MenuActivity with its list position.
     * Neither route calls finish, so back returns here.
     */
    public void setupProductCategorySelectedListener() {
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
                // The adapter is filled from categories in the same order, so position also
                // indexes categories; this is what makes "categoryindex" below valid for the
                // receiving screen.
                final Integer categoryid = ((ProductCategory)adapterProductCategory.getItem(position)).getId();
                final String catAltModText0 = ((ProductCategory)adapterProductCategory.getItem(position)).getAltModText0();

                if (((ProductCategory)adapterProductCategory.getItem(position)).isHasSubcategory()){
                    //launch menu subcategory activity sending user's CategoryID
                    Intent intent = new Intent(MenuCategoryActivity.this, MenuSubCategoryActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("basket", basket);
                    extras.putSerializable("categories", categories);
                    extras.putInt("categoryid", categoryid);
                    extras.putDouble("discountPercentage", discountPercentage);
                    extras.putDouble("discountAmount", discountAmount);
                    extras.putBoolean("discountOrOffer", discountOrOffer);
                    extras.putInt("pricelevel", intPriceLevel);
                    extras.putString("discountName", discountName);
                    extras.putString("altModText", catAltModText0);
                    extras.putString("productName", ((ProductCategory)adapterProductCategory.getItem(position)).getName());
                    intent.putExtra("bundle", extras);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MenuCategoryActivity.this, MenuActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("basket", basket);
                    extras.putSerializable("categories", categories);
                    extras.putInt("categoryid", categoryid);
                    // Only the product route sends the position, which lets MenuActivity find the
                    // tapped category within the forwarded categories list.
                    extras.putInt("categoryindex", position);
                    extras.putDouble("discountPercentage", discountPercentage);
                    extras.putDouble("discountAmount", discountAmount);
                    extras.putBoolean("discountOrOffer", discountOrOffer);
                    extras.putInt("pricelevel", intPriceLevel);
                    extras.putString("discountName", discountName);
                    extras.putString("altModText", catAltModText0);
                    intent.putExtra("bundle", extras);
                    startActivity(intent);
                }
            } // onItemClick
        });
    }

    /**
     * Shows the progress bar, attaches a new empty adapter and the click listener, then requests
     * the categories. Every exit path below hides the progress bar again: the JSON error, an empty
     * body, success and network failure.
     */
    public void loadProductCategories(){
        final ProgressBar waitIndicator = findViewById(R.id.menu_category_progressbar);
        waitIndicator.setVisibility(View.VISIBLE);

        // Each call starts from a fresh empty adapter, so a new load never appends to rows left
        // from an earlier one.
        adapterProductCategory = new ProductCategoryAdapter(MenuCategoryActivity.this, new ArrayList<ProductCategory>());

        lvCategories.setAdapter(adapterProductCategory);
        setupProductCategorySelectedListener();

        // reading shared preferences to get current dortetor order related details
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The same location fallback as the upsell request: order club touch id, then close club
        // touch id, then 2.
        Integer intClubId = sharedPref.getInt(getString(R.string.preference_order_club_touch_id), sharedPref.getInt(getString(R.string.preference_close_club_touch_id), 2));
        String strGUID = sharedPref.getString(getString(R.string.preference_guid_def), "");
        String strUrlRequest = getString(R.string.url_release);
        String strCustomerKey = getString(R.string.app_key);

        Log.d(TAG, "strUrlRequest: " + strUrlRequest+"lc");

        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("customerkey", strCustomerKey);
            jsonRequest.put("userid", strGUID);
            jsonRequest.put("locationid", intClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.menu_category_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)); // change Snackbar's background color;
            snackbar.show();
            waitIndicator.setVisibility(View.GONE);
            return;
        }

        RequestBody body = RequestBody.create(jsonRequest.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<MenuResponse> productCategoriesCall = RetrofitClient.getInstance().getApi().loadProductCategories(body);
        productCategoriesCall.enqueue(new Callback<MenuResponse>() {
            @Override
            public void onResponse(Call<MenuResponse> call, Response<MenuResponse> response) {

                // A missing body, such as on an error status, shows the response's own description
                // and leaves categories as they were.
                if (response.body() == null) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.category_menu), response.toString(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MenuCategoryActivity.this, R.color.colorPrimary)); // change Snackbar's background color;
                    snackbar.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }
                // Clearing before adding keeps categories equal to the latest response, because
                // this same list is also serialized into outgoing bundles.
                categories.clear();
                categories.addAll(response.body().getMenu());

                // Emptying the adapter first keeps the rows in step with categories, so rows are
                // not shown twice.
                if ( adapterProductCategory.getCount() > 0 ) adapterProductCategory.clear();
                adapterProductCategory.addAll(categories);
                adapterProductCategory.notifyDataSetChanged();
                Log.d(TAG,"Categories Loaded");
                waitIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MenuResponse> call, Throwable t) {
                // Network or conversion failures are logged and shown to the user, and the list
                // stays empty.
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.category_menu), t.toString(), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MenuCategoryActivity.this, R.color.colorPrimary)); // change Snackbar's background color;
                snackbar.show();
                waitIndicator.setVisibility(View.GONE);

            }
        });

    }
}
