/*
 * Serves as the ordering hub screen. It shows the chosen club and the current service mode, both
 * read from shared preferences, and routes to the location, delivery-option, menu and order
 * screens. Each onStart re-checks the shop tab, fires an asynchronous open-times request whose
 * reply is copied back into the same preferences, and relabels the buttons from the stored
 * delivery option. On its first start only, the screen forwards straight to the location chooser
 * or to the menu, depending on whether an option is saved. Every touch also passes through the
 * dispatch override into a gesture detector, whose fling callback turns a rightward swipe into a
 * back press.
 */
package uk.co.dortetor.activity.selection;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.choose.ChooseDeliveryOptionActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.OpenTimesResponse;
import uk.co.dortetor.service.RetrofitClient;

public class SelectActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private static final String TAG = "SelectActivity";
    /**
     * Both thresholds are compared against raw fling data: travel in pixels here, and velocity in
     * pixels per second in the next constant.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetectorCompat gestureCompact;

    private boolean bDeliveryOptionRoute = false;
    /**
     * Guards the one-time forward in onStart. It is seeded from the saved state in onCreate, so a
     * recreated screen does not forward again.
     */
    private boolean bAutoRouted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated after a configuration
        // change or process restore, so the forward has already happened.
        bAutoRouted = savedInstanceState != null;
        setContentView(R.layout.select_view);
        setTitle(R.string.title_activity_select);
        final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_select);
        // The action bar, status bar and navigation bar are excluded from the fade, so only the
        // content animates when the screen is entered.
        Transition fade = new Fade();
        fade.excludeTarget(getWindow().getDecorView().findViewById(R.id.action_bar_container), true);
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setEnterTransition(fade);

        // This activity is its own gesture listener. The detector only sees events that
        // dispatchTouchEvent feeds it.
        gestureCompact = new GestureDetectorCompat(this, this);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent intent;
                ActivityOptions options;
                // Shop and profile share one branch, and both open the profile preview. Every
                // branch passes the bottom bar under its transition name as the shared scene
                // element.
                switch (item.getItemId()) {

                    case R.id.action_shop:
                    case R.id.action_profile:
                        intent = new Intent(SelectActivity.this,  ProfilePreviewActivity.class);
                        options = ActivityOptions
                                .makeSceneTransitionAnimation(SelectActivity.this, bottomNavigationView, ViewCompat.getTransitionName(bottomNavigationView));
                        startActivity(intent, options.toBundle());
                        return true;
                    case R.id.action_home:
                        intent = new Intent(SelectActivity.this,  HomeActivity.class);
                        options = ActivityOptions
                                .makeSceneTransitionAnimation(SelectActivity.this, bottomNavigationView, ViewCompat.getTransitionName(bottomNavigationView));
                        startActivity(intent, options.toBundle());
                        return true;

                    case R.id.action_points:
                        intent = new Intent(SelectActivity.this,  PointsActivity.class);
                        options = ActivityOptions
                                .makeSceneTransitionAnimation(SelectActivity.this, bottomNavigationView, ViewCompat.getTransitionName(bottomNavigationView));
                        startActivity(intent, options.toBundle());
                        return true;
                }
                // Ids with no case also return true, which lets the bar show the tapped item as
                // selected.
                return true;
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_select);
        // The shop item is checked on every start, so it is highlighted again when the user
        // returns from a screen opened by another tab.
        MenuItem homeItem = bottomNavigationView.getMenu().findItem(R.id.action_shop);
        homeItem.setChecked(true);

        // The request is asynchronous, so any values it writes are not yet in preferences when the
        // lines below read them.
        checkOpenTimes();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        // The label falls back from the order club name to the close club name, and then to an
        // empty string.
        String strClubName = prefs.getString(getString(R.string.preference_order_club_name),prefs.getString(getString(R.string.preference_close_club_name),""));
        // Without a stored table, table 1 is assumed, so option 1 reads "Table service to table
        // 1".
        Integer nOrderTable = prefs.getInt(getString(R.string.preference_order_table), 1);
        Boolean bOrderDeliveryOptionSet = prefs.getBoolean(getString(R.string.preference_order_delivery_option_set), false);

        Button chooseClubButton = (Button) findViewById(R.id.choose_club_button);
        chooseClubButton.setText(strClubName);
        Button menuButton = (Button) findViewById(R.id.menu_button);
        Button chooseTableButton = (Button) findViewById(R.id.choose_table_button);

        if (bOrderDeliveryOptionSet) {
            bDeliveryOptionRoute= false;
            Integer nOrderDeliveryOption = prefs.getInt(getString(R.string.preference_order_delivery_option_id), 1);
            Integer nOrderLocationAcceptPreorders = prefs.getInt(getString(R.string.preference_order_location_accept_preorders),0);
            Integer nOrderLocationAdvanceOrderTime = prefs.getInt(getString(R.string.preference_order_location_advance_order_time),90);
            String strDeliveryCollectionTime = prefs.getString(getString(R.string.preference_delivery_collection_time), "");
            DateTimeFormatter pre_formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
            DateTimeFormatter post_formatter = DateTimeFormatter.ofPattern("HH:mm");
            // Requires the stored time to match "yyyy-MM-dd'T'HH:mm"; an empty value leaves the
            // time blank, and a differently shaped value makes parse throw and stops onStart here.
            // Only the time of day is kept, so a value ending "T18:30" is shown as "18:30".
            String strNewdate = "";
            if (!strDeliveryCollectionTime.isEmpty()) {
                LocalTime localTime = LocalTime.parse(strDeliveryCollectionTime, pre_formatter);
                strNewdate = localTime.format(post_formatter);
            }
            Log.d(TAG,"deliveryOptionId: "+nOrderDeliveryOption);
            // Ids 2 and 3 match the values that SelectDeliveryActivity and SelectCollectActivity
            // store. For example, option 3 with a stored time ending T12:05 labels the button
            // "Collection (at 12:05)". Any id other than 1 to 3 falls back to the same labels as
            // the unset state.
            switch(nOrderDeliveryOption) {
                case 1:
                    chooseTableButton.setText("Table service to table " + nOrderTable.toString());
                    menuButton.setText("Table Service Menu");
                    break;
                case 2:
                    chooseTableButton.setText("Delivery (at " + strNewdate + ")");
                    menuButton.setText("Delivery Menu");
                    break;
                case 3:
                    chooseTableButton.setText("Collection (at " + strNewdate + ")");
                    menuButton.setText("Collection Menu");
                    break;
                default:
                    chooseTableButton.setText("Choose Delivery Option");
                    menuButton.setText("Menu");
                }
        } else {
            chooseTableButton.setText("Choose Delivery Option");
            menuButton.setText("Menu");
        }
        // Runs only on the first start of this screen, which opens another activity straight
        // away: the location chooser when no option is set, otherwise the menu.
        if (bAutoRouted) {
            return;
        }
        // The flag is set before the next activity starts, so coming back here (which runs onStart
        // again) leaves the user on this screen.
        bAutoRouted = true;
        if (!bOrderDeliveryOptionSet) {
            Intent intent = new Intent(this,ChooseLocationActivity.class);
            Bundle bChooseLocationRouteBundle = new Bundle();
            // This flag tells the chooser it was opened to pick a delivery option. It travels in a
            // nested bundle under the key "bundle".
            bChooseLocationRouteBundle.putBoolean("deliveryoptionroute", true);
            intent.putExtra("bundle",bChooseLocationRouteBundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this,MenuCategoryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes through normal dispatch first, so views and buttons still receive it. The
        // method then returns the gesture detector's result, not the dispatch result.
        super.dispatchTouchEvent(ev);
        return gestureCompact.onTouchEvent(ev);
    }

    /**
     * This and the following listener callbacks do nothing. Only onFling acts on a gesture.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }
    public void onShowPress(MotionEvent e) {
    }
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Unlike selectMenu and the first-start forward, this opens the chooser without the
     * deliveryoptionroute flag. The View parameter lets this and the next handlers serve as click
     * callbacks.
     */
    public void chooseLocation(View view) {
        Intent intent = new Intent(this, ChooseLocationActivity.class);
        startActivity(intent);
    }
    public void chooseTable(View view) {
        Intent intent = new Intent(this, ChooseDeliveryOptionActivity.class);
        startActivity(intent);
    }
    public void selectMenu(View view) {

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        // The flag is read fresh on each click, so an option saved by another screen takes effect
        // without restarting this one. The routing matches the first-start forward in onStart.
        Boolean bOrderDeliveryOptionSet = prefs.getBoolean(getString(R.string.preference_order_delivery_option_set), false);
        if (!bOrderDeliveryOptionSet) {
            Intent intent = new Intent(this, ChooseLocationActivity.class);
            Bundle bChooseLocationRouteBundle = new Bundle();
            bChooseLocationRouteBundle.putBoolean("deliveryoptionroute", true);
            intent.putExtra("bundle", bChooseLocationRouteBundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent (this,MenuCategoryActivity.class);
            startActivity(intent);
        }
    }

    public void selectOrders(View view) {
        Intent intent = new Intent (this, OrderListActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the customer key, user guid and location id as JSON to the open-times endpoint. On an
     * "ok" reply, it stores the location's price level, delivery radius, coordinates, advance
     * order time and service flags in shared preferences. Any failure is shown to the user as a
     * snackbar, and the stored values are left untouched.
     */
    public void checkOpenTimes() {

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        String strGuid = prefs.getString(getString(R.string.preference_guid_def),"");
        // The location id falls back from the order club id to the close club id, then to a fixed
        // default. It is sent as a string, not a number.
        Integer  nLocationId = prefs.getInt(getString(R.string.preference_order_club_id),prefs.getInt(getString(R.string.preference_close_club),13));
        String strLocationId = String.valueOf(nLocationId);

        String strUrlRequest = getString(R.string.url_release);
        String strCustomerKey = getString(R.string.app_key);

        Log.d(TAG, "strUrlRequest: " + strUrlRequest+"ts");

        JSONObject jsonData = new JSONObject();
        Log.d(TAG,"userid:" +strGuid);
        Log.d(TAG,"locationid:" + strLocationId);
        // JSONObject.put declares a checked JSONException. The catch shows it in a snackbar and
        // returns without sending any request.
        try {
            jsonData.put("customerkey",strCustomerKey);
            jsonData.put("userid",strGuid);
            jsonData.put("locationid", strLocationId);
        }
        catch (Exception err) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.select_view),
                    String.valueOf(err), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(jsonData.toString(),
                MediaType.parse("application/json; charset=utf-8"));
        // enqueue returns at once. Exactly one of the two callbacks below runs when the call
        // completes or fails.
        Call<OpenTimesResponse> call = RetrofitClient.getInstance().getApi().checkOpenTime(body);
        call.enqueue(new Callback<OpenTimesResponse>() {
            @Override
            public void onResponse(Call<OpenTimesResponse> call, Response<OpenTimesResponse> response) {
                Log.d(TAG,"POST response received for loadevents:"+response);
                // Only a non-null body whose status is "ok" is stored. Any other reply, including
                // an HTTP error with no body, shows the generic server-error snackbar instead.
                if (response.body() != null && response.body().getStatus().equals("ok")) {
                    Integer nPriceLevel = response.body().getPricelevel();
                    Integer nMaxDeliveryRadius = response.body().getMaxdeliveryradius();
                    Integer nAdvanceOrderTime = response.body().getAdvanceordertime();
                    Boolean bOfferCollection = response.body().getOffercollection();
                    Boolean bOfferDelivery = response.body().getOfferdelivery();
                    Boolean bOfferTableService = response.body().getOffertableservice();
                    Boolean bTableService = response.body().getTableservice();
                    Boolean bDelivery = response.body().getDelivery();
                    Double lLocationLat = response.body().getLat();
                    Double lLocationLong = response.body().getLong();
                    // The boxed values from the getters are unboxed by putInt, putFloat and
                    // putBoolean, so each field must be present in the reply. Latitude and
                    // longitude are narrowed from double to float because SharedPreferences has no
                    // double type.
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE).edit();
                    editor.putInt(getString(R.string.preference_order_club_price_level), nPriceLevel);
                    editor.putInt(getString(R.string.preference_order_location_max_delivery_radius), nMaxDeliveryRadius);
                    editor.putFloat(getString(R.string.preference_order_location_lat), lLocationLat.floatValue());
                    editor.putFloat(getString(R.string.preference_order_location_long), lLocationLong.floatValue());
                    editor.putInt(getString(R.string.preference_order_location_advance_order_time), nAdvanceOrderTime);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), bOfferCollection);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), bOfferDelivery);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service),bOfferTableService);
                    editor.putBoolean(getString(R.string.preference_table_service), bTableService);
                    editor.putBoolean(getString(R.string.preference_delivery), bDelivery);
                    // commit writes synchronously and blocks until the values are stored.
                    editor.commit();
                    Log.d(TAG,"lLocationLat:"+lLocationLat);
                    Log.d(TAG,"lLocationLong:"+lLocationLong);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.select_view),
                            getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SelectActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(Call<OpenTimesResponse> call, Throwable t) {
                Log.d(TAG,t.toString());
                // Network and parsing failures show the throwable's text directly to the user.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.select_view),
                        t.toString(), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SelectActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }
    /**
     * Returns true only for a fling that is both long and fast along the horizontal axis. That
     * result becomes the return value of dispatchTouchEvent.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Only mostly-horizontal flings count. A diagonal with more vertical than horizontal
            // travel returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // diffX is the start x minus the end x. A finger moving from x=400 to x=250
                    // gives 150, which is logged as a right swipe. Moving from x=100 to x=300
                    // gives -200, which triggers a back press, provided the velocity also exceeds
                    // 100.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // Any exception raised while reading the events is printed, and the fling is reported
            // as unhandled.
            exception.printStackTrace();
        }
        return  result;
    }

}
