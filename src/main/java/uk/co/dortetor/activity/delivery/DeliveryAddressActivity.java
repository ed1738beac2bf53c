/*
 * Lets the user enter a delivery address, geocodes it off the UI thread and accepts it only if it
 * lies within the order location's delivery radius. onCreate restores the basket context from the
 * launching intent and pre-fills the form from shared preferences, using either a saved delivery
 * address or the order location's own address. confirmDeliveryAddress validates the fields and
 * joins them into one string for AysncGeoCode to resolve. Its onPostExecute then either shows a
 * map dialog of the out-of-range address or saves the address to preferences and moves on to the
 * menu or the basket. A horizontal fling towards the right acts as the back button.
 */
package uk.co.dortetor.activity.delivery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;

/**
 * Implements OnGestureListener itself, so the detector built in onCreate reports flings back to
 * this activity's onFling.
 */
public class DeliveryAddressActivity extends AppCompatActivity implements GestureDetector.OnGestureListener  {

    private static final String TAG = "DeliveryAddressActivity";
    private GestureDetectorCompat gestureCompact;
    /**
     * Minimum horizontal travel in pixels, and below it the minimum velocity in pixels per second,
     * that onFling needs before it treats a gesture as a swipe. Both must be strictly exceeded.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private boolean bDeliveryOptionRoute = false;

    /**
     * Address parts are read from preferences in onCreate. confirmDeliveryAddress then overwrites
     * them with the form's text as it checks each one.
     */
    private String strAddressLine1 = "";
    private String strAddressLine2 ="";
    private String strAddressLine3 ="";
    private String strAddressPosttown ="";
    private String strAddressPostcode ="";
    /**
     * Comma-joined address built by confirmDeliveryAddress, then geocoded and logged by
     * AysncGeoCode.
     */
    private String strAddress = "";
    private Boolean deliveryAddressSet = false;
    /**
     * Delivery radius in whole miles. It defaults to 0 when the preference is missing, which puts
     * every address at a nonzero distance out of range.
     */
    private Integer maxDeliveryRadius;
    /**
     * Geocoded destination, filled in by onPostExecute from the first geocoder match.
     */
    private Location deliverToLocation = new Location("");
    /**
     * Order location built in onCreate from the stored latitude and longitude, both of which
     * default to 0 when not stored.
     */
    private Location deliverFromLocation = new Location("");
    private Float locationLat;
    private Float locationLong;
    private EditText editAddressLine1;
    private EditText editAddressLine2;
    private EditText editAddressLine3;
    private EditText editAddressPosttown;
    private EditText editAddressPostcode;
    /**
     * Name shown in the subtitle and as the title of the order location's map marker.
     */
    String strOrderLocationName;
    private ProgressBar waitIndicator;
    /**
     * Basket context passed in by the launching activity and handed back unchanged when the user
     * returns to the basket.
     */
    public ArrayList<Sale> basket = new ArrayList<Sale>();
    public ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
    public Integer currentCategoryID;
    public Integer currentCategoryIndex;
    private String giftMessage;
    /**
     * Set from the intent, these flags decide where a confirmed address leads. The menu flag is
     * checked before the basket flag.
     */
    private boolean bReturnToBasket = false;
    private boolean bReturnToMenu = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_address_view);
        this.setTitle(R.string.text_select_where_title);
        Toolbar toolbar = findViewById(R.id.delivery_address_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The activity is both the context and the listener, so flings seen in dispatchTouchEvent
        // end up in onFling.
        gestureCompact = new GestureDetectorCompat(this, this);

        Intent intent = getIntent();
        Bundle bundle = null;
        // Without a bundle extra, the basket and categories stay empty, the category fields stay
        // null and both return flags stay false. A confirmed address then leaves the user on this
        // screen.
        if (intent.hasExtra("bundle")) {
            bundle = intent.getBundleExtra("bundle");
            basket = (ArrayList<Sale>) bundle.getSerializable("basket");
            categories = (ArrayList<ProductCategory>) bundle.getSerializable("categories");
            currentCategoryID = bundle.getInt("categoryid");
            currentCategoryIndex = bundle.getInt("categoryindex");
            giftMessage = bundle.getString("gift_message","");
            bReturnToBasket = Boolean.valueOf(bundle.getBoolean("ReturnToBasket"));
            bReturnToMenu = Boolean.valueOf(bundle.getBoolean("ReturnToMenu"));
        }


        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // load the order location settings and the address
        maxDeliveryRadius = sharedPref.getInt(getString(R.string.preference_order_location_max_delivery_radius)
                ,0);
        deliveryAddressSet = sharedPref.getBoolean(getString(R.string.preference_delivery_address_set), false);
        // The order location name falls back to the close club name preference, then to an empty
        // string.
        strOrderLocationName = sharedPref.getString(getString(R.string.preference_order_club_name)
         ,sharedPref.getString(getString(R.string.preference_close_club_name),""));

        locationLat = sharedPref.getFloat(getString(R.string.preference_order_location_lat)
                ,0);
        locationLong = sharedPref.getFloat(getString(R.string.preference_order_location_long)
                ,0);

        deliverFromLocation.setLatitude(locationLat);
        deliverFromLocation.setLongitude(locationLong);


        // A delivery address previously confirmed and saved by onPostExecute takes priority over
        // the order location's address.
        if (deliveryAddressSet){
            strAddressLine1 = sharedPref.getString(getString(R.string.preference_delivery_address_line_1)
                    , "");
            strAddressLine2 = sharedPref.getString(getString(R.string.preference_delivery_address_line_2)
                    , "");
            strAddressLine3 = sharedPref.getString(getString(R.string.preference_delivery_address_line_3)
                    , "");
            strAddressPosttown = sharedPref.getString(getString(R.string.preference_delivery_address_posttown)
                    , "");
            strAddressPostcode = sharedPref.getString(getString(R.string.preference_delivery_address_postcode)
                    , "");
        }
        else {
            // If no default delivery address has been set,
            // then we can use the location address as our starting point
            strAddressLine1 = sharedPref.getString(getString(R.string.preference_address_line_1)
            , "");
            strAddressLine2 = sharedPref.getString(getString(R.string.preference_address_line_2)
                    , "");
            strAddressLine3 = sharedPref.getString(getString(R.string.preference_address_line_3)
                    , "");
            strAddressPosttown = sharedPref.getString(getString(R.string.preference_address_posttown)
                    , "");
            strAddressPostcode = sharedPref.getString(getString(R.string.preference_address_postcode)
                    , "");
        }


        // Each field is filled as editable text so the user can change the pre-filled value before
        // confirming.
        this.editAddressLine1 = (EditText) findViewById(R.id.da_edit_address_line_1);

        this.editAddressLine1.setText(strAddressLine1, TextView.BufferType.EDITABLE);

        this.editAddressLine2 = (EditText) findViewById(R.id.da_edit_address_line_2);

        this.editAddressLine2.setText(strAddressLine2, TextView.BufferType.EDITABLE);

        this.editAddressLine3 = (EditText) findViewById(R.id.da_edit_address_line_3);

        this.editAddressLine3.setText(strAddressLine3, TextView.BufferType.EDITABLE);

        this.editAddressPosttown = (EditText) findViewById(R.id.da_edit_address_posttown);

        this.editAddressPosttown.setText(strAddressPosttown, TextView.BufferType.EDITABLE);

        this.editAddressPostcode = (EditText) findViewById(R.id.da_edit_address_postcode);

        this.editAddressPostcode.setText(strAddressPostcode, TextView.BufferType.EDITABLE);

        TextView textAddressLabel = (TextView) findViewById(R.id.da_address_label);

        // Joins the fixed subtitle, the radius and the location name. With a radius of 3 and a
        // name of Club, the subtitle is followed by " 3 miles from Club.".
        textAddressLabel.setText( getString(R.string.text_select_where_subtitle)
                .concat(" ")
                .concat(maxDeliveryRadius.toString())
                .concat(" miles from ")
                .concat(strOrderLocationName)
                .concat("."));

        // Progress bar that is shown while geocoding runs and hidden on every outcome of
        // onPostExecute.
        this.waitIndicator = (ProgressBar) findViewById(R.id.da_progressBar);

    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    public void confirmDeliveryAddress(View view){

        strAddressLine1 = this.editAddressLine1.getText().toString();

        if (strAddressLine1.isEmpty()){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.delivery_address_view), getString(R.string.error_no_street_address), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            snackbar.show();
            return;
        }
        else {
            strAddress = strAddressLine1.trim();
        }

        strAddressLine2 = this.editAddressLine2.getText().toString();

        if (!strAddressLine2.isEmpty()){
            // Each optional line that is present adds a ", " separator, so empty lines leave no
            // doubled commas.
            strAddress = strAddress.concat(", ").concat(strAddressLine2);
        }

        strAddressLine3 = this.editAddressLine3.getText().toString();

        if (!strAddressLine3.isEmpty()) {
            strAddress = strAddress.concat(", ").concat(strAddressLine3);
        }

        strAddressPosttown = this.editAddressPosttown.getText().toString();

        // A missing post town gets the same snackbar treatment as a missing street line, and
        // nothing is geocoded.
        if (strAddressPosttown.isEmpty()){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.delivery_address_view), getString(R.string.error_no_posttown), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            snackbar.show();
            return;
        }
        else {
            strAddress = strAddress.concat(", ").concat(strAddressPosttown.trim());
        }


        strAddressPostcode = this.editAddressPostcode.getText().toString();

        if (strAddressPostcode.isEmpty()){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.delivery_address_view), getString(R.string.error_no_post_code), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            snackbar.show();
            return;
        }
        else {
            // For example, "1 High St", empty, empty, "Town" and "PC1 1AA" yield "1 High St, Town,
            // PC1 1AA".
            strAddress = strAddress.concat(", ").concat(strAddressPostcode.trim());
        }


        // go and do some address processing
        waitIndicator.setVisibility(View.VISIBLE); //To show ProgressBar
        // A new task instance is created for each confirmation because an AsyncTask can execute
        // only once. The result arrives in onPostExecute on the UI thread.
        new AysncGeoCode().execute(strAddress);

    }

    /**
     * Resolves the joined address to coordinates in the background, then checks it against the
     * delivery radius on the UI thread.
     */
    private class AysncGeoCode extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... addresses) {
            // Uses a geocoder with the device's default locale. It asks for at most 3 matches,
            // though onPostExecute uses only the first.
            Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());


            // Only the first string passed to execute is geocoded.
            Log.d(TAG, "address to geocode:" + addresses[0]);

            try {
                // May throw an IOException
                return geoCoder.getFromLocationName(addresses[0], 3);
            }
            catch (IOException ex) {
                // the error is reported on the UI thread in onPostExecute
                return null;
            }
        }
        @Override
        protected void onPostExecute(List<Address> addresses) {

            // A null result (the I/O failure case) and an empty list (no match) get the same
            // snackbar and leave the form open for another try.
            if ((addresses == null) || (addresses.size() == 0))
            {
                waitIndicator.setVisibility(View.GONE); //To Gone ProgressBar
                Snackbar snackbar = Snackbar.make(findViewById(R.id.delivery_address_view), getString(R.string.error_exception_geocode), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(DeliveryAddressActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
            else
            {
                // Only the first geocoder match becomes the destination.
                deliverToLocation.setLatitude(addresses.get(0).getLatitude());
                deliverToLocation.setLongitude(addresses.get(0).getLongitude());

                Log.d(TAG, "strAddress:" + strAddress);
                Log.d(TAG, "geoAddress:" + addresses.get(0).getAddressLine(0));
                Log.d(TAG, "toAddressLatitude:" + addresses.get(0).getLatitude());
                Log.d(TAG, "toAddressLatitude:" + addresses.get(0).getLongitude());
                Log.d(TAG, "fromAddressLatitude:" + deliverFromLocation.getLatitude());
                Log.d(TAG, "fromAddressLongitude:" + deliverFromLocation.getLongitude());
                Log.d(TAG, "distance:" + deliverFromLocation.distanceTo(deliverToLocation));
                // distanceTo returns metres, so the radius in miles is scaled by 1609 metres per
                // mile. With a radius of 3 the limit is 4827 m, so a distance of 5000 m opens the
                // out-of-range dialog. A distance equal to the limit counts as inside.
                if (deliverFromLocation.distanceTo(deliverToLocation) > (maxDeliveryRadius * 1609)){

                    waitIndicator.setVisibility(View.GONE); //To Gone ProgressBar
                    AlertDialog.Builder alert = new AlertDialog.Builder(DeliveryAddressActivity.this);
                    alert.setTitle(R.string.error_outside_delivery_radius_title);
                    // Inflates the dialog content with no parent, so it is attached only through
                    // setView on the builder.
                    View alertView = getLayoutInflater().inflate(R.layout.delivery_map_alert, null);
                    alert.setView(alertView);
                    TextView dialogMsg = alertView.findViewById(R.id.dm_error_text);
                    dialogMsg.setText(getString(R.string.error_outside_delivery_radius)
                    .concat(" ")
                    .concat(maxDeliveryRadius.toString())
                    .concat(" miles."));

                    alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Nothing to do; the dialog just closes.
                        }
                    });
                    AlertDialog dialog = alert.create();
                    // The MapView lives inside the dialog's layout and does not follow the
                    // activity lifecycle. Its lifecycle calls are therefore made by hand: onCreate
                    // and onResume here, and onPause and onDestroy when the dialog is dismissed.
                    final MapView mapView = (MapView) alertView.findViewById(R.id.mapView);
                    mapView.onCreate(dialog.onSaveInstanceState());
                    mapView.onResume(); // needed to get the map to display immediately
                    // Map setup waits for the asynchronous ready callback, which can run after the
                    // dialog is already shown.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            LatLng locationLatLng = new LatLng(deliverFromLocation.getLatitude()
                                    ,deliverFromLocation.getLongitude());
                            LatLng deliveryLatLng = new LatLng(deliverToLocation.getLatitude()
                                    ,deliverToLocation.getLongitude());

                            // The bounds include both points so the camera frames the order
                            // location and the rejected address together.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(locationLatLng);
                            builder.include(deliveryLatLng);
                            LatLngBounds bounds = builder.build();

                            googleMap.addMarker(new MarkerOptions().position(locationLatLng).title(strOrderLocationName)).showInfoWindow();
                            googleMap.addMarker(new MarkerOptions().position(deliveryLatLng).title(getString(R.string.error_outside_delivery_address))).showInfoWindow();

                            // Uses the same 1609 metres per mile as the range check, so the drawn
                            // circle matches the limit the address failed. A radius of 3 draws a
                            // circle of 4827 m.
                            double radiusInMeters = 1609.0 * maxDeliveryRadius;

                            CircleOptions circleOptions = new CircleOptions().center(locationLatLng).radius(radiusInMeters);

                            googleMap.addCircle(circleOptions);

                            // The padding of 50 pixels keeps both markers away from the edge of
                            // the map.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

                        }
                    });
                    // Releases the map whenever the dialog closes, whether through OK or by being
                    // cancelled.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mapView.onPause();
                            mapView.onDestroy();
                        }
                    });
                    waitIndicator.setVisibility(View.GONE); //To Gone ProgressBar
                    dialog.show();

                }
                else {
                    // Inside the radius: the address is accepted without any further prompt.
                    waitIndicator.setVisibility(View.GONE); //To Gone ProgressBar

                    Log.d(TAG, "ok distance to:" + strAddress);
                    // now save the address in the preferences

                    SharedPreferences sharedPref = DeliveryAddressActivity.this.getSharedPreferences(
                            getString(R.string.preference_file_key),  Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // Saves the field text as typed rather than the trimmed parts of strAddress,
                    // so the next onCreate refills the form exactly.
                    editor.putString(getString(R.string.preference_delivery_address_line_1)
                            , DeliveryAddressActivity.this.editAddressLine1.getText().toString());
                    editor.putString(getString(R.string.preference_delivery_address_line_2)
                            , DeliveryAddressActivity.this.editAddressLine2.getText().toString());
                    editor.putString(getString(R.string.preference_delivery_address_line_3)
                            , DeliveryAddressActivity.this.editAddressLine3.getText().toString());
                    editor.putString(getString(R.string.preference_delivery_address_posttown)
                            , DeliveryAddressActivity.this.editAddressPosttown.getText().toString());
                    editor.putString(getString(R.string.preference_delivery_address_postcode)
                            , DeliveryAddressActivity.this.editAddressPostcode.getText().toString());

                    // Setting this flag makes the next onCreate load these delivery fields instead
                    // of the order location's address.
                    editor.putBoolean(getString(R.string.preference_delivery_address_set)
                        , true);

                    // commit writes synchronously, so the saved values are in place before any
                    // next activity starts.
                    editor.commit();

                    // The menu flag wins when both flags are set. With neither set, the activity
                    // stays open after saving.
                    if (DeliveryAddressActivity.this.bReturnToMenu){
                        // The menu intent carries no extras.
                        Intent intent = new Intent(DeliveryAddressActivity.this, MenuCategoryActivity.class);
                        startActivity(intent);
                    }

                    else if (DeliveryAddressActivity.this.bReturnToBasket){

                        // Hands the basket context back under the same bundle keys this activity
                        // reads in onCreate.
                        Intent intent = new Intent(DeliveryAddressActivity.this, BasketActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("basket", basket);
                        bundle.putString("gift_message", giftMessage);
                        bundle.putSerializable("categories", categories);
                        bundle.putInt("categoryid", currentCategoryID );
                        bundle.putInt("categoryindex", currentCategoryIndex);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }

                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector already sees every event in dispatchTouchEvent, so only the
        // default handling runs here.
        return super.onTouchEvent(event);
    }

    /**
     * Lets the views handle the event first, then feeds every event to the gesture detector so a
     * fling over the form fields is still seen. The detector's result is returned rather than the
     * views' result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }

    /**
     * The other gesture callbacks return false or do nothing; only onFling acts.
     */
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

    /**
     * Reacts only to a mostly horizontal fling that travels more than 100 px at more than 100
     * px/s. diffX is start minus end, so it is negative when the finger moves right. A start x of
     * 50, an end x of 300 and a velocity of 500 give a diffX of -250, which calls onBackPressed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean result = false;

        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Flings that are mostly vertical are ignored, and the method returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // A positive diffX, meaning the finger moved left, is only logged.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }
                    // A fling in either horizontal direction counts as handled once it passes both
                    // thresholds.
                    result = true;
                }
            }
        }
        catch (Exception exception) {
            // Any exception raised while reading the events is printed, and the method returns
            // false.
            exception.printStackTrace();
        }
        return result;
    }
}
