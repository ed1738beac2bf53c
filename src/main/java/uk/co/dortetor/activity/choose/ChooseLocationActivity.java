/*
 * Lets the user pick the club used for orders. onCreate builds a navigation drawer from feature
 * flags in the shared preferences file, starts the map and calls loadClubs. loadClubs fetches the
 * club list, sorts it nearest first from the stored last location, and shows each club as a list
 * row and a labelled map marker. Tapping a row confirms the choice in a dialog, writes the club's
 * details to the same preferences and calls checkOpenTimes for its pricing and service settings.
 * If the launching intent set return flags, a stored club sends the user on to the table, delivery
 * or collection screen.
 */
package uk.co.dortetor.activity.choose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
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

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.ClubsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.LocationResponse;
import uk.co.dortetor.model.OpenTimesResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.SwipeableAlertDialog;
import uk.co.dortetor.utils.SwipeableAlertDialogInterface;

/**
 * Implements OnMapReadyCallback so onCreate can pass itself to getMapAsync, although the markers
 * are drawn by per-club callbacks in loadClubs. The dialog interface lets the club confirmation
 * dialog report its dismissal through onDismiss.
 */
public class ChooseLocationActivity extends AppCompatActivity implements OnMapReadyCallback, SwipeableAlertDialogInterface {

    public static final String CLUB_DETAIL_KEY = "club";
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String TAG = "ChooseLocationActivity";
    /**
     * Replaced whole by the server list in loadClubs and reordered in place by sortLocations. The
     * dialog's Yes button refills the adapter from this list, so its order is the order the user
     * sees after a choice.
     */
    public List<uk.co.dortetor.model.Location> locations = new ArrayList<>();
    /**
     * Receives the stored last coordinates in loadClubs. The distance sort reads the preferences
     * directly rather than this object.
     */
    public Location lastLocation = new Location("");
    public Location locationLocation = new Location("");
    /**
     * Set in onCreate before loadClubs runs, and reassigned to the same file there. sortLocations
     * reads the last coordinates through it on every comparison.
     */
    private SharedPreferences sharedPref;
    /**
     * These three mirror stored flags and are refreshed each time a club list arrives. The
     * close-club update needs both location found and clubs loaded to be true.
     */
    private boolean locationFound;
    private boolean booClubsLoaded;
    private boolean firstLocation;
    /**
     * Editor over the preferences opened in onCreate. Only the checkOpenTimes response writes
     * through this field; the other writers open their own editor.
     */
    private SharedPreferences.Editor editor;
    private ListView lvClubs;
    private ClubsAdapter adapterClubs;
    private IconGenerator iconFactory;
    /**
     * Shared by every marker callback, so it gathers all club positions seen so far, and the
     * camera bounds grow as each callback adds its point.
     */
    private LatLngBounds.Builder builder;
    /**
     * The base server address, application key and user id are read once in onCreate and sent by
     * checkOpenTimes; loadClubs reads its own local copies.
     */
    private String strURL;
    private String strKey;
    private String strGuid;
    private MapView deliveryMap;
    /**
     * Both this and currentClubId hold the order table and club that were stored before a row was
     * tapped. currentClubId is compared with the chosen club's id to decide whether the stored
     * table must be reset.
     */
    private Integer currentTable;
    private Integer currentClubId;
    /**
     * Set from the launch intent. When true, storing a club hands the user on to the matching
     * screen and finishes this one.
     */
    private boolean bReturnToTable = false;
    private boolean bReturnToDelivery = false;
    private boolean bReturnToCollect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_view_drawer);

        Intent currentIntent = getIntent();
        // The flags are read from a nested Bundle stored under "bundle", not from top-level
        // extras, under the keys the other screens use. A missing key reads as false.
        if (currentIntent.hasExtra("bundle")) {
            Intent located = getIntent();
            Bundle extras = located.getBundleExtra("bundle");
            bReturnToTable = Boolean.valueOf(extras.getBoolean("ReturnToTable"));
            bReturnToDelivery = Boolean.valueOf(extras.getBoolean("ReturnToDelivery"));
            bReturnToCollect = Boolean.valueOf(extras.getBoolean("ReturnToCollect"));
            Log.d(TAG, "bReturnToTable: " + bReturnToTable);
            Log.d(TAG, "bReturnToDelivery: " + bReturnToDelivery);
            Log.d(TAG, "bReturnToCollect: " + bReturnToCollect);
        }

        // All reads and writes in this activity go to this one private file, named by
        // preference_file_key.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // An empty string is sent as userid when no id has been stored yet.
        strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        strURL = getString(R.string.url_release);
        strKey = getString(R.string.app_key);

        lvClubs = findViewById(R.id.which_club);
        // Starts empty, and loadClubs adds rows once the server replies, so the list stays blank
        // until then.
        adapterClubs = new ClubsAdapter(this, new ArrayList<uk.co.dortetor.model.Location>());
        lvClubs.setAdapter(adapterClubs);
        // Needs lvClubs and adapterClubs set above, because the listener reads the tapped row from
        // the adapter.
        setupClubSelectedListener();

        // Created before loadClubs because the marker callbacks it registers add their positions
        // to this builder.
        builder = new LatLngBounds.Builder();
        iconFactory = new IconGenerator(this);
        // Asynchronous: it returns as soon as the request is queued, and the list and markers
        // appear in its callback.
        loadClubs();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.location_drawer_layout);
        // Ties the toolbar's drawer icon to the drawer. It is registered and synced only after the
        // menu is set up below.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = findViewById(R.id.location_nav_view);
        Menu nav_Menu = navigationView.getMenu();
        // Opens the same file as the field above. The item listener below reads the Instagram
        // destination through this local.
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Each feature flag defaults to false, so with nothing stored every flag-controlled item
        // is hidden.
        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        // The community group is always hidden on this screen
        Boolean enableMeet = false;
        Boolean enableTicketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        Boolean enableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);
        Boolean enableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        // Falls back to the text Access Control when no custom label is stored.
        String accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        Log.d(TAG, "onCreate: enableDelivery " + enableDelivery + " enableTableService " + enableTableService + " enableClickCollect" + enableClickCollect);
        // Order items follow the three ordering flags. With none enabled, table service and the
        // order list are hidden; with any enabled, the separate click-and-collect and home
        // delivery items are hidden instead. Example: with only delivery enabled,
        // action_click_collect and action_home_delivery are hidden, and action_table_service stays
        // visible.
        if (!enableDelivery && !enableTableService && !enableClickCollect) {
            nav_Menu.findItem(R.id.action_table_service).setVisible(false);
            nav_Menu.findItem(R.id.action_orders).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.action_click_collect).setVisible(false);
            nav_Menu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (!enableVouchers) {
            nav_Menu.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!enableMeet) {
            nav_Menu.setGroupVisible(R.id.main_drawer_community, false);
        }
        // When enabled, the item stays visible and shows the stored custom name.
        if (!enableAccessControl) {
            nav_Menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }
        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing + " enableInfluence " + enableInfluence);
        if (!enableTicketing) {
            nav_Menu.findItem(R.id.action_ticket).setVisible(false);
            nav_Menu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence) {
            nav_Menu.findItem(R.id.action_instagram).setVisible(false);
        }
        // Each matched item closes the drawer and starts its screen without finishing this one, so
        // this activity stays beneath the new screen. action_location opens a fresh copy of this
        // activity on top.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent conIntent;
                DrawerLayout drawerLayout = findViewById(R.id.location_drawer_layout);
                switch (item.getItemId()) {
                    case R.id.action_notifications:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, NotificationActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_messages:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, ThreadActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_profile:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, ProfilePreviewActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_table_service:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, SelectTableServiceActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_home:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, HomeActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_home_delivery:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, SelectDeliveryActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_click_collect:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, SelectCollectActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_location:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, ChooseLocationActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_points:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, PointsActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_voucher:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, VoucherListActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_meet:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, MeetActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_ticket:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, TicketsActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_my_tickets:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, MyTicketsActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_instagram:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        // 2 = profile screen, 3 = followers count screen, otherwise login
                        int destination = sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0);
                        if (destination == 2) {
                            conIntent = new Intent(ChooseLocationActivity.this, InfluenceProfileActivity.class);
                        } else if (destination == 3) {
                            conIntent = new Intent(ChooseLocationActivity.this, InfluenceFollowersCountActivity.class);
                        } else {
                            conIntent = new Intent(ChooseLocationActivity.this, InfluenceLoginActivity.class);
                        }
                        startActivity(conIntent);
                        return true;
                    case R.id.action_orders:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, OrderListActivity.class);
                        startActivity(conIntent);
                        return true;
                    // Settings opens the same profile screen as the Profile item.
                    case R.id.action_settings:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, ProfilePreviewActivity.class);
                        startActivity(conIntent);
                        return true;
                    case R.id.action_accesscontrol:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        conIntent = new Intent(ChooseLocationActivity.this, AccessControlActivity.class);
                        startActivity(conIntent);
                        return true;
                }
                // Ids not matched above still report the selection as handled.
                return true;
            }
        });
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The MapView must receive onCreate with its saved state before any other lifecycle call;
        // the lifecycle overrides below forward the rest.
        deliveryMap = findViewById(R.id.location_map_view);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // Holds what onSaveInstanceState stored under this key, or null on a first launch.
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        deliveryMap.onCreate(mapViewBundle);
        // Registers this activity's empty onMapReady. The markers come from the callbacks that
        // loadClubs registers on the same view.
        deliveryMap.getMapAsync(this);
    }

    /**
     * Wires row taps to a confirmation dialog. Yes stores the chosen club, requests its open times
     * and redraws the list; No writes nothing.
     */
    public void setupClubSelectedListener() {
        // One dialog object is reused for every tap, so each tap overwrites its title, message and
        // both buttons before showing it again.
        final SwipeableAlertDialog alert = new SwipeableAlertDialog(this);
        alert.setSwipeableAlertDialogInterface(this);

        lvClubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                SharedPreferences sharedPref = ChooseLocationActivity.this.getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Defaults of 1 apply when nothing is stored. With no stored club, choosing club 1
                // keeps the stored table, and any other id resets it.
                currentTable = sharedPref.getInt(getString(R.string.preference_order_table), 1);
                currentClubId = sharedPref.getInt(getString(R.string.preference_order_club_id), 1);
                final SharedPreferences.Editor editor = sharedPref.edit();
                Log.d(TAG, "preference_order_club_set: true");
                // Copied to a final local so the button listener created below can use the tapped
                // row.
                final int position = p;
                alert.setTitle(R.string.text_location_choice_set_title);
                // For a row named North, the message is the prompt text, a space, North and a
                // question mark.
                alert.setMessage(getString(R.string.text_location_choice_set_message) + " " + adapterClubs.getItem(p).getName() + "?");
                alert.setButton(alert.BUTTON_POSITIVE, getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The chosen club's name, till id, table range, id and service offers go
                        // into the order keys, and the commit below saves them.
                        editor.putString(getString(R.string.preference_order_club_name), adapterClubs.getItem(position).getName());
                        editor.putInt(getString(R.string.preference_order_club_touch_id), adapterClubs.getItem(position).getEposID());
                        editor.putInt(getString(R.string.preference_order_club_tables), adapterClubs.getItem(position).getTables());
                        editor.putInt(getString(R.string.preference_order_club_tables_start), adapterClubs.getItem(position).getTableStart());
                        editor.putInt(getString(R.string.preference_order_club_id), adapterClubs.getItem(position).getId());
                        editor.putBoolean(getString(R.string.preference_order_club_set), true);
                        editor.putBoolean(getString(R.string.preference_order_location_offer_collection), adapterClubs.getItem(position).getOfferCollection());
                        editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), adapterClubs.getItem(position).getOfferDelivery());
                        editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), adapterClubs.getItem(position).getOfferTableService());
                        // Called before the commit below. Retrofit delivers its callback later on
                        // the main thread, so these order keys are already saved when the response
                        // stores the club's settings and may open the next screen.
                        checkOpenTimes(adapterClubs.getItem(position).getId());
                        // Example: stored club 3 and tapped club 5, so the table choice is cleared
                        // and table 1 stored. Tapping club 3 again keeps the stored table.
                        if ((currentClubId != adapterClubs.getItem(position).getId())) {
                            editor.putBoolean(getString(R.string.preference_order_table_set), false);
                            editor.putInt(getString(R.string.preference_order_table), 1);
                        }
                        // commit writes synchronously, so the values are on disk before this
                        // handler returns.
                        editor.commit();
                        // Rebuilds the rows from locations in its current sorted order.
                        adapterClubs.clear();
                        for (uk.co.dortetor.model.Location club : locations) {
                            adapterClubs.add(club);
                        }
                        adapterClubs.notifyDataSetChanged();
                    }
                });

                alert.setButton(alert.BUTTON_NEGATIVE, getString(R.string.text_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.create();
                alert.show();
            }
        });
    }

    /**
     * Posts the club id with the app key and user id. On an ok reply it stores the club's price
     * level, delivery radius, coordinates, advance order time, service flags and selective
     * discount percentages, then moves on to any screen named by the return flags. whichClub is
     * the tapped club's id.
     */
    private void checkOpenTimes(int whichClub) {
        String strCloseclub = String.valueOf(sharedPref.getInt(
                getString(R.string.preference_order_club_id), sharedPref.getInt(getString(R.string.preference_close_club), 13)));
        // Appends the endpoint name to the base address for the log line below; the request itself
        // goes through the Retrofit API.
        String strUrlRequest = strURL.concat("tsg");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);

        // The JSON body has three fields, for example customerkey with the app key, userid with
        // the stored id and locationid 5 for club 5.
        JSONObject payload = new JSONObject();
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "locationid:" + whichClub);
        try {
            payload.put("customerkey", strKey);
            payload.put("userid", strGuid);
            payload.put("locationid", whichClub);
        } catch (Exception ex) {
            Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), String.valueOf(ex), Snackbar.LENGTH_LONG);
            mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
            mSnackbar.show();
            return;
        }
        // Sent as a UTF-8 JSON request body.
        RequestBody body =
                RequestBody.create(payload.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<OpenTimesResponse> openTimesResponseCall = RetrofitClient.getInstance().getApi().checkOpenTime(body);
        openTimesResponseCall.enqueue(new Callback<OpenTimesResponse>() {
            @Override
            public void onResponse(Call<OpenTimesResponse> call, Response<OpenTimesResponse> response) {
                Log.d(TAG, "POST response received for checkOpenTimes:" + response);
                // Retrofit returns a null body for an unsuccessful HTTP response. That case, or
                // any status other than ok, falls to the error Snackbar and stores nothing.
                if (response.body() != null && "ok".equals(response.body().getStatus())) {
                    // These wrapper values are unboxed by putInt, putBoolean and floatValue below,
                    // so an ok reply must carry every one of them.
                    Integer iPricelevel = response.body().getPricelevel();
                    Integer iMaxdeliveryradius = response.body().getMaxdeliveryradius();
                    Integer iAdvanceordertime = response.body().getAdvanceordertime();
                    Boolean bOffercollection = response.body().getOffercollection();
                    Boolean bOfferdelivery = response.body().getOfferdelivery();
                    Boolean bOffertableservice = response.body().getOffertableservice();
                    Boolean bTableservice = response.body().getTableservice();
                    Boolean bDelivery = response.body().getDelivery();
                    Double lLocationLat = response.body().getLat();
                    Double lLocationLong = response.body().getLong();
                    editor.putInt(getString(R.string.preference_order_club_price_level), iPricelevel);
                    editor.putInt(getString(R.string.preference_order_location_max_delivery_radius), iMaxdeliveryradius);
                    // Coordinates are stored as floats, which keep about seven significant digits.
                    editor.putFloat(getString(R.string.preference_order_location_lat), lLocationLat.floatValue());
                    editor.putFloat(getString(R.string.preference_order_location_long), lLocationLong.floatValue());
                    editor.putInt(getString(R.string.preference_order_location_advance_order_time), iAdvanceordertime);
                    // These three overwrite the offer flags just written from the list row with
                    // the server's current values.
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), bOffercollection);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), bOfferdelivery);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), bOffertableservice);
                    editor.putBoolean(getString(R.string.preference_table_service), bTableservice);
                    editor.putBoolean(getString(R.string.preference_delivery), bDelivery);
                    // This first commit stores the settings; the discount list is then written
                    // through a separate editor.
                    editor.commit();

                    // Opens a fresh editor for the discount list. Its name shadows the field
                    // editor used above.
                    SharedPreferences sharedPref = ChooseLocationActivity.this.getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Kept in item order 1 to 5 and stored as one JSON string. For example, 10, 0,
                    // 0, 25 and 0 become [10,0,0,25,0].
                    ArrayList<Integer> percentList = new ArrayList<>();
                    percentList.add(response.body().getDiscountpercentageselectiveitem1());
                    percentList.add(response.body().getDiscountpercentageselectiveitem2());
                    percentList.add(response.body().getDiscountpercentageselectiveitem3());
                    percentList.add(response.body().getDiscountpercentageselectiveitem4());
                    percentList.add(response.body().getDiscountpercentageselectiveitem5());
                    Gson gson = new Gson();
                    editor.putString(getString(R.string.preference_selective_itemiser), gson.toJson(percentList));
                    editor.commit();

                    // With the club's settings stored, go back to the screen that asked, if any.
                    if (bReturnToTable) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectTableServiceActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so Back from the next screen does not return
                        // here.
                        finish();
                    }
                    if (bReturnToDelivery) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    if (bReturnToCollect) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectCollectActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    Log.d(TAG, "lLocationLat:" + lLocationLat);
                    Log.d(TAG, "lLocationLong:" + lLocationLong);
                } else {
                    Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
                    mSnackbar.show();
                }
            }

            // Network errors and response conversion failures arrive here. The exception text is
            // logged and shown, and nothing is stored.
            @Override
            public void onFailure(retrofit2.Call<OpenTimesResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), t.toString(), Snackbar.LENGTH_LONG);
                mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
                mSnackbar.show();
            }
        });
    }

    /**
     * Required by the dialog interface; dismissing the club dialog needs no action here.
     */
    @Override
    public void onDismiss() {
    }

    /**
     * With no super call, the system back action does nothing here. The activity finishes itself
     * only after a club is stored with a return flag set.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Requests the club list ("ll" endpoint), then either auto-selects a single club or fills the
     * list and map. Once the clubs arrive, it also refreshes the stored close club from
     * preferences.
     */
    public void loadClubs() {
        // Shown while the request runs and hidden again in both callbacks.
        final ProgressBar waitIndicator = findViewById(R.id.choose_club_progressBar);
        waitIndicator.setVisibility(View.VISIBLE);

        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // These locals shadow the fields of the same name and hold the same values read in
        // onCreate.
        String strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        String strURL = getString(R.string.url_release);
        String strKey = getString(R.string.app_key);
        String strUrlRequest = strURL.concat("ll");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        JSONObject payload = new JSONObject();
        Log.d(TAG, "userid:" + strGuid);
        try {
            payload.put("customerkey", strKey);
            payload.put("userid", strGuid);
        } catch (Exception ex) {
            Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), String.valueOf(ex), Snackbar.LENGTH_LONG);
            mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
            mSnackbar.show();
            return;
        }
        RequestBody body =
                RequestBody.create(payload.toString(), MediaType.parse("application/json; charset=utf-8"));
        // This request body carries only the app key and user id.
        Call<LocationResponse> locationResponseCall = RetrofitClient.getInstance().getApi().getLocations(body);
        locationResponseCall.enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, "POST response received for loadclubs:" + response);
                // Retrofit gives a null body for an unsuccessful HTTP status. In that case, or
                // when the club list is missing, the list stays empty and the map has no markers.
                if (response.body() == null || response.body().getClubs() == null) {
                    Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
                    mSnackbar.show();
                    return;
                }
                // Replaces the list; the adapter is filled from it further down.
                locations = response.body().getClubs();
                Log.d(TAG, "Clubs Loaded");
                // With a single location, select it automatically and return to the calling screen
                if (locations.size() == 1 && (bReturnToTable || bReturnToCollect || bReturnToDelivery)) {
                    // With one club but no return flag, the list is shown as usual. This path
                    // stores only what the list entry holds and makes no open-times request.
                    SharedPreferences sharedPref = ChooseLocationActivity.this.getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    // Read before the new id is written, so the comparison below sees the previous
                    // club, or 1 when none is stored.
                    currentClubId = sharedPref.getInt(getString(R.string.preference_order_club_id), 1);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    uk.co.dortetor.model.Location location = locations.get(0);
                    editor.putString(getString(R.string.preference_order_club_name), location.getName());
                    editor.putInt(getString(R.string.preference_order_club_touch_id), location.getEposID());
                    editor.putInt(getString(R.string.preference_order_club_tables), location.getTables());
                    editor.putInt(getString(R.string.preference_order_club_tables_start), location.getTableStart());
                    editor.putInt(getString(R.string.preference_order_club_id), location.getId());
                    editor.putBoolean(getString(R.string.preference_order_club_set), true);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), location.getOfferCollection());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), location.getOfferDelivery());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), location.getOfferTableService());
                    // Same rule as the dialog: a different club resets the stored table to table 1
                    // and marks no table as set.
                    if ((currentClubId != location.getId())) {
                        editor.putBoolean(getString(R.string.preference_order_table_set), false);
                        editor.putInt(getString(R.string.preference_order_table), 1);
                    }
                    // apply writes to disk in the background, while the in-memory values are
                    // visible to the next screen at once.
                    editor.apply();
                    // Each branch returns, so table service takes precedence over delivery, and
                    // delivery over collection.
                    if (bReturnToTable) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectTableServiceActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    if (bReturnToDelivery) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    if (bReturnToCollect) {
                        Intent intent = new Intent(ChooseLocationActivity.this, SelectCollectActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                // Nearest first, so rows and markers are added in distance order.
                sortLocations();
                for (uk.co.dortetor.model.Location location : locations) {
                    adapterClubs.add(location);
                    // Each club registers its own callback, which captures that club; the MapView
                    // delivers it once the map is ready.
                    deliveryMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            LatLng clubPosition = new LatLng(location.getLatitude(), location.getLongitude());
                            // Each callback widens the shared bounds and moves the camera to fit
                            // every club added so far, with 150 pixels of padding. After the last
                            // callback the view fits all clubs.
                            builder.include(clubPosition);
                            LatLngBounds bounds = builder.build();
                            // The marker icon is a bubble with the club name drawn by
                            // IconGenerator, placed at the generator's anchor point.
                            googleMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(location.getName())))
                                    .position(clubPosition)
                                    .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                        }
                    });
                }
                // Once the clubs are in, the nearest one is stored as the close club.
                sharedPref = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Flags stored elsewhere. The close club is updated only when both location found
                // and clubs loaded are true.
                locationFound = sharedPref.getBoolean(getString(R.string.preference_location_found), false);
                booClubsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded), false);
                firstLocation = sharedPref.getBoolean(getString(R.string.preference_first_location), false);
                Log.d(TAG, "firstLocation boolean: " + firstLocation + " -- locationFound: " + locationFound + " -- booClubsLoaded: " + booClubsLoaded);
                // Defaults to 1 when no close club is stored.
                Integer currentCloseClubID = sharedPref.getInt(getString(R.string.preference_close_club), 1);
                Boolean hasOrderClub = sharedPref.getBoolean(getString(R.string.preference_order_club_set), false);
                if (locationFound && booClubsLoaded) {
                    // The last coordinates are kept as strings and parsed here, and the literal
                    // fallbacks apply when none are stored. A stored value must parse as a double.
                    lastLocation.setLatitude(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")));
                    lastLocation.setLongitude(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")));
                    for (uk.co.dortetor.model.Location location : locations) {
                        locationLocation.setLatitude(location.getLatitude());
                        locationLocation.setLongitude(location.getLongitude());
                    }
                    // Sorts again with the same stored coordinates, which leaves locations.get(0)
                    // as the nearest club.
                    sortLocations();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Example: stored close club 4 and nearest club 7, so 7 with its table count
                    // and name become the close club. If the nearest is already 4, nothing is
                    // written. An empty list skips this step.
                    if (locations.size() > 0 && !currentCloseClubID.equals(locations.get(0).getId())) {
                        Log.d(TAG, "currentCloseClubID: " + currentCloseClubID + " -- locations.get(0).getId(): " + locations.get(0).getId());
                        editor.putInt(getString(R.string.preference_close_club), locations.get(0).getId());
                        editor.putInt(getString(R.string.preference_close_club_tables), locations.get(0).getTables());
                        editor.putString(getString(R.string.preference_close_club_name), locations.get(0).getName());
                        // With no order club chosen yet, the nearest club also becomes the order
                        // club at table 1. An order club that is already chosen is not replaced
                        // here.
                        if (!hasOrderClub) {
                            editor.putInt(getString(R.string.preference_order_club_touch_id), locations.get(0).getEposID());
                            editor.putString(getString(R.string.preference_order_club_name), locations.get(0).getName());
                            editor.putInt(getString(R.string.preference_order_club_id), locations.get(0).getId());
                            editor.putInt(getString(R.string.preference_order_table), 1);
                        }
                        editor.commit();
                    }
                    // Both branches refresh the list so the rows added above are drawn.
                    adapterClubs.notifyDataSetChanged();
                } else {
                    adapterClubs.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LocationResponse> call, Throwable t) {
                // Hides the spinner and shows the exception text, and the list stays empty.
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, t.toString());
                Snackbar mSnackbar = Snackbar.make(findViewById(R.id.location_view), t.toString(), Snackbar.LENGTH_LONG);
                mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(ChooseLocationActivity.this, R.color.colorPrimary));
                mSnackbar.show();
            }
        });
    }

    /**
     * Sorts locations in place by straight-line distance from the stored last coordinates, nearest
     * first, then refreshes the adapter. sharedPref must be set before this runs.
     */
    private void sortLocations() {
        // Sort by distance from the last known location
        Comparator<uk.co.dortetor.model.Location> comparator = new Comparator<uk.co.dortetor.model.Location>(){

            @Override
            public int compare(uk.co.dortetor.model.Location c1, uk.co.dortetor.model.Location c2) {
                // distanceBetween writes the distance in metres to index 0; the other slots
                // receive bearings, which are not used here.
                float[] dis1 = new float[3];
                android.location.Location.distanceBetween(
                        Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")),
                        Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")),
                        c1.getLatitude(),
                        c1.getLongitude(), dis1);
                Float distance1 = dis1[0];

                float[] dis2 = new float[3];
                android.location.Location.distanceBetween(
                        Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")),
                        Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")),
                        c2.getLatitude(),
                        c2.getLongitude(), dis2);
                Float distance2 = dis2[0];
                Log.d(TAG, "While sorting -- distance1.compareTo(distance2): " + distance1.compareTo(distance2) + " -- dis1: " + distance1 + " -- dis2: " + distance2);
                // Ascending order: for distances of 1200 and 300 metres, compareTo returns a
                // positive value and the 300 metre club sorts first.
                return distance1.compareTo(distance2);
            }

        };
        // Collections.sort is stable, so clubs at equal distance keep their server order.
        Collections.sort(locations, comparator);
        for (int i = 0; i<locations.size(); i++){
            Log.d(TAG, "sortLoc -- After Sorting -- " + locations.get(i).getName());
        }
        // Signals a redraw of the rows the adapter already holds.
        adapterClubs.notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap map) {

    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate} or
     * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
     * will be passed to both).
     *
     * @param outState The Bundle in which the state of the activity is saved when it is spontaneously destroyed.
     * @see #onRestoreInstanceState
     * @see #onCreate
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a map bundle already in outState or adds a new one under the key that onCreate
        // reads back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        // The MapView writes its own state into the nested bundle.
        deliveryMap.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onResume() {
        // Each lifecycle override forwards to the MapView, which needs these calls to start, draw
        // and release the map.
        super.onResume();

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
        // Pause and destroy reach the MapView before the activity's own teardown, the reverse of
        // the order used for start and resume.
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
        // Lets the MapView release memory when the system is low on memory.
        deliveryMap.onLowMemory();
    }
}
