/*
 * Lets the user pick a preferred club from a list and a map. On creation it POSTs a customer key
 * and user id through Retrofit; the clubs in the reply are sorted by distance from a stored last
 * location, added to the list adapter and drawn as labelled markers on the map view. Tapping a
 * club opens a yes/no dialog; on yes the club's details go into shared preferences and, depending
 * on return flags from the launching intent, table service, delivery or collection screens are
 * started before the activity finishes. If the reply holds exactly one club and a return flag is
 * set, that club is stored and the screen is opened without asking.
 */
package uk.co.dortetor.activity.choose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.adapter.ClubsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.LocationResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.SwipeableAlertDialog;
import uk.co.dortetor.utils.SwipeableAlertDialogInterface;

/**
 * Acts as the map-ready callback, the gesture listener for its own detector and the swipeable
 * dialog's listener.
 */
public class ChooseFavouriteLocationActivity extends AppCompatActivity
        implements OnMapReadyCallback, GestureDetector.OnGestureListener, SwipeableAlertDialogInterface {

    /**
     * Minimum horizontal travel in pixels and minimum horizontal fling speed in pixels per second;
     * onFling needs both to be exceeded before it treats a gesture as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Read from preferences on each tap, defaulting to 1; currentClubId decides whether the stored
     * table must be reset when a different club is confirmed.
     */
    private Integer currentTable, currentClubId;
    /**
     * Key under which the map view's own state bundle is nested inside the activity's saved state.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private ClubsAdapter adapterClubs;
    private MapView deliveryMap;
    /**
     * Copies of stored preference flags, refreshed only when a network reply arrives.
     */
    private boolean locationFound, booClubsLoaded, firstLocation;
    private SharedPreferences sharedPref;
    private ListView lvClubs;
    /**
     * Replaced as a whole by each server reply, then sorted in place by sortLocations; after a
     * confirmed tap the adapter is refilled from it.
     */
    public List<uk.co.dortetor.model.Location> locations = new ArrayList<>();
    private GestureDetectorCompat gestureCompact;
    /**
     * One builder for the activity's whole life, so each marker callback widens the same bounding
     * box rather than starting a new one.
     */
    private LatLngBounds.Builder builder;
    private IconGenerator iconFactory;
    /**
     * The three return flags come from the intent bundle and stay false when it is absent.
     */
    private boolean bReturnToTable = false;
    private boolean bReturnToDelivery = false;
    private boolean bReturnToCollect = false;
    private static final String TAG = "ChooseFavouriteLocationActivity";

    /**
     * Locations with an empty provider name, used only to hold coordinates.
     */
    public Location lastLocation = new Location("");
    public Location locationLocation = new Location("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_view);

        // Bundle.getBoolean gives false for a missing key; the collect flag is read under the key
        // "bReturnToCollect", unlike the other two, so callers must use that exact spelling.
        Intent intent = getIntent();
        if (intent.hasExtra("bundle")) {
            Bundle b = intent.getBundleExtra("bundle");
            bReturnToTable = (b.getBoolean("ReturnToTable"));
            bReturnToDelivery = (b.getBoolean("ReturnToDelivery"));
            bReturnToCollect = (b.getBoolean("bReturnToCollect"));

            Log.d(TAG, "bReturnToTable: " + bReturnToTable);
            Log.d(TAG, "bReturnToDelivery: " + bReturnToDelivery);
            Log.d(TAG, "bReturnToCollect: " + bReturnToCollect);
        }

        // The activity is both the context and the listener, so flings reach onFling below.
        gestureCompact = new GestureDetectorCompat(this, this);

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        lvClubs = (ListView) findViewById(R.id.which_club);
        // The adapter starts empty and is filled only when the club reply arrives.
        ArrayList<uk.co.dortetor.model.Location> listClubs = new ArrayList<uk.co.dortetor.model.Location>();
        adapterClubs = new ClubsAdapter(this, listClubs);
        lvClubs.setAdapter(adapterClubs);

        // The click listener is attached before loading so taps work as soon as items appear.
        setupClubSelectedListener();

        builder = new LatLngBounds.Builder();
        iconFactory = new IconGenerator( this );

        // Returns at once; the reply is handled later in the Retrofit callback, which also uses
        // builder and iconFactory, so both must exist before this call.
        loadClubs();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        deliveryMap = findViewById(R.id.location_map_view);
        Bundle mapViewBundle = null;
        // savedInstanceState is non-null only when the activity is re-created, and then holds the
        // map bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        deliveryMap.onCreate(mapViewBundle);
        // This callback is the empty onMapReady below; markers are added by the per-club callbacks
        // in loadClubs.
        deliveryMap.getMapAsync(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Views and the dialog get every touch first; the value returned is the gesture
        // detector's, not the one from super.
        super.dispatchTouchEvent(event);
        return this.gestureCompact.onTouchEvent(event);
    }

    public void setupClubSelectedListener() {

        // A single dialog is built here and reused; each tap replaces its title, message and both
        // buttons.
        final SwipeableAlertDialog alertDialog = new SwipeableAlertDialog(this);
        alertDialog.setSwipeableAlertDialogInterface(this);
        lvClubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // Preferences are read fresh on each tap so the comparison below sees the club
                // stored at that moment.
                SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);

                currentTable = prefs.getInt(getString(R.string.preference_order_table), 1);
                currentClubId = prefs.getInt(getString(R.string.preference_order_club_id), 1);

                // The editor is taken now, but nothing is put on it unless the user presses yes.
                SharedPreferences.Editor editor = prefs.edit();

                Log.d(TAG, "preference_order_club_set: " + true);
                alertDialog.setTitle(R.string.text_location_choice_set_title);
                // The item at the tapped position names the club in the question; the same
                // position indexes the adapter again when the answer is yes.
                alertDialog.setMessage(getString(R.string.text_location_choice_set_message) + " " + adapterClubs.getItem(position).getName() + "?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        editor.putString(getString(R.string.preference_order_club_name), adapterClubs.getItem(position).getName());
                        editor.putInt(getString(R.string.preference_order_club_touch_id), adapterClubs.getItem(position).getEposID());
                        editor.putInt(getString(R.string.preference_order_club_tables), adapterClubs.getItem(position).getTables());
                        editor.putInt(getString(R.string.preference_order_club_tables_start), adapterClubs.getItem(position).getTableStart());
                        editor.putInt(getString(R.string.preference_order_club_id), adapterClubs.getItem(position).getId());
                        editor.putBoolean(getString(R.string.preference_order_club_set), true);
                        editor.putBoolean(getString(R.string.preference_order_location_offer_collection), adapterClubs.getItem(position).getOfferCollection());
                        editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), adapterClubs.getItem(position).getOfferDelivery());
                        editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), adapterClubs.getItem(position).getOfferTableService());

                        // Example: stored club 2 and chosen club 4 set table_set to false and the
                        // table to 1; choosing club 2 again keeps the stored table.
                        if (currentClubId != adapterClubs.getItem(position).getId()) {
                            editor.putBoolean(getString(R.string.preference_order_table_set), false);
                            editor.putInt(getString(R.string.preference_order_table), 1);
                        }

                        // commit writes synchronously, so the values are stored before any next
                        // screen is started.
                        editor.commit();

                        // Each flag is checked on its own; if several are true, several screens
                        // are started one after another.
                        if (bReturnToTable) {
                            Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectTableServiceActivity.class);
                            startActivity(intent);
                        }

                        if (bReturnToDelivery) {
                            Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectDeliveryActivity.class);
                            startActivity(intent);
                        }

                        if (bReturnToCollect) {
                            Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectCollectActivity.class);
                            startActivity(intent);
                        }

                        // Reset the adapter and add elements again
                        adapterClubs.clear();
                        for (final uk.co.dortetor.model.Location club : locations) {
                            adapterClubs.add(club);
                        }
                        adapterClubs.notifyDataSetChanged();

                        // Finishing removes this screen once the chosen next screen has been
                        // started; with no flag set it simply closes.
                        ChooseFavouriteLocationActivity.this.finish();
                    }
                });

                // No leaves preferences unchanged, since nothing was put on the editor before yes.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alertDialog.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Shows the spinner, builds a JSON body from the app key and stored user id, and enqueues a
     * POST whose reply fills the list, the map and the close-club preferences.
     */
    public void loadClubs() {

        final ProgressBar waitIndicator = findViewById(R.id.choose_club_progressBar);
        waitIndicator.setVisibility(View.VISIBLE);

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The user id is an empty string when no guid has been stored.
        String strUserID = sharedPref.getString(getString(R.string.preference_guid_def), "");
        // The request URL is the release base URL with a fixed suffix appended.
        String strUrlRequest = getString(R.string.url_release) + "ll";

        String customerkey = getString(R.string.app_key);
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);

        JSONObject jsonBody = new JSONObject();

        // If the JSON cannot be built, the error text is shown and no request is sent.
        try {
            jsonBody.put("customerkey", customerkey);
            jsonBody.put("userid", strUserID);
        } catch (Exception e) {
            Snackbar customSnackbar = Snackbar.make(findViewById(R.id.location_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            customSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            customSnackbar.show();
            return;
        }

        // Build the JSON request body that Retrofit POSTs
        RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

        // The shared Retrofit client supplies the API interface; getLocations carries the body
        // built above.
        Call<LocationResponse> call = RetrofitClient
                .getInstance().getApi().getLocations(body);

        // POST the JSON; a failure is shown in a Snackbar
        call.enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {

                // The spinner is hidden on every reply, before any check on its content.
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, "POST response received for loadclubs:" + response);

                // A null body, as Retrofit gives for a non-success status, leaves the list and map
                // empty.
                if (response.body() == null) {
                    return;
                }

                // The reply replaces the whole list, so earlier entries are dropped.
                locations = response.body().getClubs();

                Log.d(TAG, "Clubs Loaded");

                // Only one club: select it and go straight on to the requested screen.
                if (locations.size() == 1 && (bReturnToTable || bReturnToCollect || bReturnToDelivery)) {

                    // apply stores the values asynchronously, unlike the commit used in the tap
                    // handler.
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit();
                    uk.co.dortetor.model.Location place = locations.get(0);

                    editor.putString(getString(R.string.preference_order_club_name), place.getName());
                    editor.putInt(getString(R.string.preference_order_club_touch_id), place.getEposID());
                    editor.putInt(getString(R.string.preference_order_club_tables), place.getTables());
                    editor.putInt(getString(R.string.preference_order_club_tables_start), place.getTableStart());
                    editor.putInt(getString(R.string.preference_order_club_id), place.getId());
                    editor.putBoolean(getString(R.string.preference_order_club_set), true);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), place.getOfferCollection());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), place.getOfferDelivery());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), place.getOfferTableService());

                    // If the club differs from the one stored before this load, the stored table is
                    // reset, as in the tap handler.
                    if (sharedPref.getInt(getString(R.string.preference_order_club_id), 1) != place.getId()) {
                        editor.putBoolean(getString(R.string.preference_order_table_set), false);
                        editor.putInt(getString(R.string.preference_order_table), 1);
                    }
                    editor.apply();

                    // Only the first matching flag opens a screen, and the method returns without
                    // filling the list or finishing the activity.
                    if (bReturnToTable) {
                        Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectTableServiceActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (bReturnToDelivery) {
                        Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (bReturnToCollect) {
                        Intent intent = new Intent(ChooseFavouriteLocationActivity.this, SelectCollectActivity.class);
                        startActivity(intent);
                        return;
                    }
                }

                // Sorting before the adapter is filled puts the nearest club at the top of the
                // list.
                sortLocations();

                for (final uk.co.dortetor.model.Location club : locations) {
                    adapterClubs.add(club);
                    // Each club gets its own map callback, and all of them share builder and
                    // iconFactory.
                    deliveryMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap mMap) {
                            LatLng position = new LatLng(club.getLatitude(), club.getLongitude());
                             // The club is included before build, so the builder is never empty
                             // when build runs; build on an empty builder would throw.
                             builder.include(position);
                            LatLngBounds bounds = builder.build();
                            mMap.addMarker( new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(club.getName())))
                                    .position(position)
                                    .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
                            // Each callback fits the camera to the clubs included so far with 150
                            // px padding, so after the last callback the view covers every club.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                        }
                    });
                }

                // This block reads the persisted flags and works on locations as loaded from the
                // network reply.
                sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // These flags are stored elsewhere in the app and default to false when missing.
                locationFound = sharedPref.getBoolean(getString(R.string.preference_location_found), false);
                booClubsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded), false);
                firstLocation = sharedPref.getBoolean(getString(R.string.preference_first_location), false);

                Log.d(TAG, "firstLocation boolean: " + firstLocation + " -- locationFound: " + locationFound + " -- booClubsLoaded: " + booClubsLoaded);

                // With no close club stored, the id defaults to 1.
                Integer currentCloseClubID = sharedPref.getInt(getString(R.string.preference_close_club), 1);
                Boolean orderClubSet = sharedPref.getBoolean(getString(R.string.preference_order_club_set), false);

                // Nearest-club bookkeeping runs only when a location has been found and clubs have
                // been loaded; otherwise the list is just refreshed.
                if (locationFound && booClubsLoaded) {

                    // The stored coordinates are strings, parsed with fixed fallback strings when
                    // missing; a stored value that is not a number makes parseDouble throw.
                    lastLocation.setLatitude(Double.parseDouble(
                            sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")));
                    lastLocation.setLongitude(Double.parseDouble(
                            sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")));

                    for (uk.co.dortetor.model.Location loc : locations) {
                        locationLocation.setLatitude(loc.getLatitude());
                        locationLocation.setLongitude(loc.getLongitude());
                    }

                    // The sort reads the same stored coordinates as the first sort, so the nearest
                    // club is again at index 0.
                    sortLocations();

                    SharedPreferences.Editor editor = sharedPref.edit();

                    // Example: stored close club 3 and nearest club 5 write 5 with its tables and
                    // name; if the nearest is already 3, nothing is written.
                    if (locations.size() > 0 && !currentCloseClubID.equals(locations.get(0).getId())) {
                        Log.d(TAG, "currentCloseClubID: " + currentCloseClubID + " -- locations.get(0).getId(): " + locations.get(0).getId());

                        editor.putInt(getString(R.string.preference_close_club), locations.get(0).getId());
                        editor.putInt(getString(R.string.preference_close_club_tables), locations.get(0).getTables());
                        editor.putString(getString(R.string.preference_close_club_name), locations.get(0).getName());

                        // Only when the user has not chosen a club does the nearest one become the
                        // order club, with table 1; the club_set flag stays unset, so a later load
                        // can still change it.
                        if (!orderClubSet) {
                            editor.putInt(getString(R.string.preference_order_club_touch_id), locations.get(0).getEposID());
                            editor.putString(getString(R.string.preference_order_club_name), locations.get(0).getName());
                            editor.putInt(getString(R.string.preference_order_club_id), locations.get(0).getId());
                            editor.putInt(getString(R.string.preference_order_table), 1);
                        }

                        // Changes are committed only when the nearest club differs from the stored
                        // one.
                        editor.commit();
                    }
                    adapterClubs.notifyDataSetChanged();

                } else {
                    adapterClubs.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                // On a network failure the spinner is hidden and the error text is shown in a
                // Snackbar; the list stays as it was.
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, t.toString());

                Snackbar customSnackbar = Snackbar.make(findViewById(R.id.location_view), t.toString(), Snackbar.LENGTH_LONG);
                customSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseFavouriteLocationActivity.this, R.color.colorPrimary));
                customSnackbar.show();
            }
        });
    }

    /**
     * Sorts locations in place from nearest to farthest, measured from the stored last location,
     * then refreshes the list.
     */
    private void sortLocations() {

        Comparator<uk.co.dortetor.model.Location> CompareDist = new Comparator<uk.co.dortetor.model.Location>() {
            @Override
            public int compare(final uk.co.dortetor.model.Location obj1, final uk.co.dortetor.model.Location obj2) {

                // distanceBetween puts the distance in metres in element 0; the length of 3 leaves
                // room for the bearings it also writes.
                float[] results1 = new float[3];
                Location.distanceBetween(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")), Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")), obj1.getLatitude(), obj1.getLongitude(), results1);
                // The stored coordinates are parsed again on each comparison, with the same
                // fallback strings used elsewhere.
                Float dis1 = results1[0];

                float[] results2 = new float[3];
                Location.distanceBetween(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")), Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")), obj2.getLatitude(), obj2.getLongitude(), results2);
                Float dis2 = results2[0];

                Log.d(TAG, "While sorting -- distance1.compareTo(distance2): " + dis1.compareTo(dis2) + " -- dis1: " + dis1 + " -- dis2: " + dis2);
                // Ascending order: clubs 2000 m and 500 m away end up with the 500 m club first.
                return dis1.compareTo(dis2);
            }
        };
        // Collections.sort is stable, so clubs at equal distance keep their order from the server.
        Collections.sort(locations, CompareDist);

        for (int i = 0; i < locations.size(); i++) {
            Log.d(TAG, "sortLoc -- After Sorting -- " + locations.get(i).getName());
        }

        adapterClubs.notifyDataSetChanged();
    }

    /**
     * The toolbar's up arrow acts as back; true is returned for every item, so none is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Intentionally empty: the map is used only through the per-club callbacks registered in
     * loadClubs.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
    }

    /**
     * The map view saves its state into its own nested bundle, which onCreate reads back under the
     * same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        // The nested bundle is created and attached only if super has not already placed one under
        // the key.
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        deliveryMap.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events forwarded; resume and start follow super,
        // while pause and destroy reach the map before super.
        deliveryMap.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        deliveryMap.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        deliveryMap.onStop();
    }

    @Override
    protected void onPause() {
        deliveryMap.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        deliveryMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        deliveryMap.onLowMemory();
    }

    /**
     * Treats a mostly horizontal, long and fast fling as a swipe; only one direction navigates
     * back.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY) {
        boolean result = false;
        try {
            // diffY holds the horizontal change (start x minus end x) and diffX the vertical
            // change, and the test below uses them that way.
            float diffY = event1.getX() - event2.getX();
            float diffX = event1.getY() - event2.getY();
            // Example: start x 100 and end x 300 give -200; the travel of 200 exceeds 100, so with
            // a speed over 100 the swipe counts.
            if (Math.abs(diffY) > Math.abs(diffX)
                    && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // A positive value means the finger moved toward smaller x; that case is only
                // logged.
                if (diffY > 0) {
                    Log.d(TAG, "onFling: Right Swipe");
                } else {
                    Log.d(TAG, "onFling: Left Swipe");
                    // A finger moving toward larger x triggers back navigation.
                    onBackPressed();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The remaining gesture callbacks take no action and report the event as not consumed.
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The swipeable dialog's dismiss callback does nothing here.
     */
    @Override
    public void onDismiss() {

    }
}
