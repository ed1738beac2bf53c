/*
 * Runs the home screen: it fetches the club list, keeps it sorted by distance from the device,
 * loads the chosen club's events into a list, and shows the points balance and a rewards QR code
 * behind device authentication. Network work is asynchronous Retrofit calls whose callbacks chain
 * the next step: loadLocations leads to sortLocations or loadEvents, loadEvents leads to
 * checkOpenTimes, and sortLocations may call setFirstLocation. Location updates from the network
 * provider feed updateLocation, which re-sorts the clubs and writes or removes the user's presence
 * entry in the Firebase "inclub" tree. State is shared through fields (the club list, the current
 * index, load flags) and through the SharedPreferences file, whose keys, such as the order club id
 * and the events-loaded flag, decide which branch each step takes. Horizontal flings step through
 * the clubs, and the navigation drawer opens the other screens.
 */
package uk.co.dortetor.activity;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.kevalpatel2106.fingerprintdialog.AuthenticationCallback;
import com.kevalpatel2106.fingerprintdialog.FingerprintDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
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
import uk.co.dortetor.adapter.EventsRecyclerViewAdapter;
import uk.co.dortetor.adapter.eventClickListener;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.BarcodeRegenerateResponse;
import uk.co.dortetor.model.CheckPointResponse;
import uk.co.dortetor.model.EventResponse;
import uk.co.dortetor.model.FavLocationResponse;
import uk.co.dortetor.model.FirstLocationResponse;
import uk.co.dortetor.model.LocationResponse;
import uk.co.dortetor.model.OpenTimesResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.Event;
import uk.co.dortetor.utils.EventDetail;

/**
 * Implements eventClickListener so the events adapter can hand a tapped Event back through
 * onClickEvent, and GestureDetector.OnGestureListener so the detector built in onCreate can report
 * gestures; of the gesture callbacks, only onFling does any work.
 */
public class HomeActivity extends AppCompatActivity implements eventClickListener, GestureDetector.OnGestureListener {

    /**
     * Minimum horizontal travel in pixels and minimum horizontal fling speed in pixels per second
     * that onFling needs before it treats a gesture as a club change; a gesture has to exceed
     * both.
     */
    private static final int SWIPE_THRESHOLD = 200;
    private static final int SWIPE_VELOCITY_THRESHOLD = 200;

    /**
     * Receives every touch through dispatchTouchEvent and calls back into this activity's
     * OnGestureListener methods.
     */
    private GestureDetectorCompat gestureCompact;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it stays null until
     * onCreate sets it.
     */
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Order-service switches read from preferences in onCreate; checkOpenTimes later re-reads
     * delivery and click-collect, while table service keeps the value read in onCreate.
     */
    private Boolean enableDelivery;
    private Boolean enableTableService;
    private Boolean enableClickCollect;
    private Boolean enableVouchers = false;
    /**
     * The drawer's menu is kept so that callbacks finishing after onCreate, such as the club list
     * and opening-times responses, can change which items are visible.
     */
    private Menu navigationMenu;

    private Location currentLocation;
    /**
     * Reusable holder for the nearest club's coordinates, overwritten on each location update so
     * distanceTo can measure from the device to that club.
     */
    private Location nearestLocationLocation=new Location("");
    /**
     * Device position rebuilt from the saved latitude and longitude strings at the start of each
     * sort; the comparator in sortLocations measures every club from it, so it has to be set
     * before Collections.sort runs.
     */
    private Location lastLocation=new Location("");
    private Location locationLocation =new Location("");
    private static final String TAG = "HomeActivity";

    /**
     * Passed as the minimum time between updates, which requestLocationUpdates takes in
     * milliseconds, so updates arrive no more often than about every 7.2 seconds; DISTANCE_UPDATES
     * is the minimum movement in metres, here 10.
     */
    private static final int TIME_UPDATES = 7200;
    private static final int DISTANCE_UPDATES = 10;
    /**
     * Radius in metres around the nearest club inside which updateLocation counts the user as
     * present; it is compared directly with Location.distanceTo, which also returns metres. It is
     * set from the server's first club in loadLocations and from the nearest club after each sort.
     */
    private Integer meetDistance = 0;
    private Boolean allowMeet = false;
    private boolean locationFound;
    private boolean firstLocation;
    private TextView balanceLabel;
    /**
     * Request code that ties requestPermissions to the matching case in
     * onRequestPermissionsResult; the two have to stay equal.
     */
    private final static  int  MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Set by checkLocationPermission from onCreate; onResume and onPause pass it to
     * checkSelfPermission, so those checks rely on onCreate having run first.
     */
    private String strLocationPermissionName;

    private Boolean enableAccesscontrol = false;
    /**
     * Shown at the start of each network step and hidden in its callbacks; onResume and onPause
     * also hide it so it is not left on screen when the activity comes back.
     */
    private ProgressBar waitIndicator;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * In-memory flags for this activity instance: locationsLoaded stops loadLocations from
     * fetching the list a second time, and eventsLoaded stops loadLocations from sorting once
     * events have arrived. They are separate from the boo copies below, which mirror preference
     * values.
     */
    private boolean locationsLoaded;
    private boolean eventsLoaded;

    private FirebaseAuth mAuth;

    /**
     * One-shot flags for the swipe methods: whichever of nextLocation or previousLocation runs
     * first resynchronises currentClubIndex with the saved order club and clears one flag from
     * each method's check, so no later swipe in either direction resyncs again.
     */
    private boolean preventSwipeLeft=true;
    private boolean preventSwipeRight=true;
    private boolean againSwipeRight=true;
    private boolean againSwipeLeft=true;

    /**
     * Copies of the clubs-loaded and events-loaded preferences, refreshed from the preference file
     * each time the swipe and sort methods use them.
     */
    private boolean booEventsLoaded;
    private boolean booLocationsLoaded;

    private EventsRecyclerViewAdapter adapter;

    private RecyclerView rvEvents;

    /**
     * Extra key under which onClickEvent puts the tapped Event; the detail screen has to use the
     * same key to read it back.
     */
    public static final String EVENT_DETAIL_KEY ="event" ;
    private ExtendedFloatingActionButton fab;

    private WindowManager.LayoutParams systemLayoutAttributes;  // used to set the brightness of the screen - either to 100% during scanning or back to default
    /**
     * Rebuilt on each authenticateDevice call, so these fields only hold the most recent prompt,
     * its executor and its settings.
     */
    private BiometricPrompt biometricPrompt;
    private Executor executor;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * strGUID is re-read from preferences inside the authentication success callbacks just before
     * the barcode request, and setBarcodeImage builds the code from it; strGuid is read once in
     * onCreate and sent with the other requests.
     */
    private String strGUID;
    /**
     * One-time code from the latest barcode response, joined with strGUID in setBarcodeImage.
     */
    private String otac;
    /**
     * Starts as an empty string so createBottomSheetDialog can compare it even before
     * checkPointsCPG has stored a value from the points-group response.
     */
    private String grouporOfferName = "";

    private String strGuid;
    private String strURL;
    private String strKey;
    private boolean locationAvailable;

    /**
     * Index into locations of the club whose events are shown; sortLocations, the swipe methods
     * and movingEvents all read or move it, and it only points at a club while locations is
     * non-empty.
     */
    private Integer currentClubIndex=0;
    private ArrayList<Integer> clubIndex=new ArrayList<Integer>();
    /**
     * Club list from the server; loadLocations replaces it outright and sortLocations reorders it
     * in place, so an index taken before a sort can name a different club afterwards.
     */
    private List<uk.co.dortetor.model.Location> locations=new ArrayList<uk.co.dortetor.model.Location>();

    /**
     * Backing list for the events adapter; each events response replaces the field with the new
     * list and passes it to the adapter with setItems.
     */
    private ArrayList<Event> events=new ArrayList<Event>();

    /**
     * Order matters here: the preferences, the wait indicator and the URL, key and GUID fields are
     * all set before loadLocations, which uses each of them, and the location permission request
     * comes after the club fetch has been queued. Menu items are hidden from stored flags before
     * any network result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_view_drawer);

        this.gestureCompact =
                new GestureDetectorCompat(this, this);

        // Every preference read and write in this class goes to this one file; editor is shared by
        // the callbacks, and loadLocations later replaces it with a fresh one.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        this.editor = sharedPref.edit();

        booLocationsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded), false);

        enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        enableAccesscontrol = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);

        boolean enableticketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean enableinfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);
        String accesscontrolname = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");

        // Clears the stored events-loaded flag on each creation, so sortLocations sees it as false
        // and loads events for this session, and the swipe methods stay disabled until an events
        // response sets it back to true.
        booEventsLoaded = false;
        editor.putBoolean(getString(R.string.preference_events_loaded), booEventsLoaded);
        editor.commit();

        // Schedules the daily alarm with request code 1; see registerAlarm.
        registerAlarm(this, 1);

        // Has to be found before loadLocations, which shows it straight away.
        waitIndicator = (ProgressBar) findViewById(R.id.clubs_progressBar);
        strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        strURL = getString(R.string.url_release);
        strKey = getString(R.string.app_key);

        // Fires on the "SAVE_LOCATION" broadcast and sends the stored close club, defaulting to 1,
        // to setFavLocation; the club is read when the broadcast arrives, so it reflects whatever
        // loadLocations or sortLocations last wrote.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                Integer topVal = sharedPref.getInt(getString(R.string.preference_close_club), 1);
                setFavLocation(topVal);
            }
        };
        // RECEIVER_NOT_EXPORTED limits senders to this app; the matching unregister is in
        // onDestroy.
        this.registerReceiver(broadcastReceiver, new IntentFilter("SAVE_LOCATION"), Context.RECEIVER_NOT_EXPORTED);

        // Only queues the club fetch; its callback runs after onCreate returns, so the menu setup
        // below does not see its result.
        loadLocations();
        checkLocationPermission();
        Toolbar toolbar =
                        findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer= (DrawerLayout) findViewById(R.id.home_drawer_layout);
        final DrawerLayout drawerLayout=drawer;

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );

        NavigationView navigationView = (NavigationView) findViewById(R.id.home_nav_view);
        // For example, with only delivery enabled the click-and-collect and home-delivery items
        // are hidden while table service and orders stay; with no order service enabled, table
        // service and orders are hidden instead. checkOpenTimes repeats the same test later.
        navigationMenu = navigationView.getMenu();

        //Hide the order menu items that don't match the enabled services
        if(enableDelivery || enableTableService || enableClickCollect){
            navigationMenu.findItem(R.id.action_click_collect).setVisible(false);
            navigationMenu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        else{
            navigationMenu.findItem(R.id.action_table_service).setVisible(false);
            navigationMenu.findItem(R.id.action_orders).setVisible(false);
        }

        if(!enableVouchers){
            navigationMenu.findItem(R.id.action_voucher).setVisible(false);
        }
        // allowMeet is only set in the club-list callback, which runs after onCreate returns and
        // shows the community group when the club allows meet.
        if(!allowMeet){
            navigationMenu.setGroupVisible(R.id.main_drawer_community,false);
        }
        // When access control is on, the item takes the stored title, which falls back to "Access
        // Control" if none is saved.
        if(!enableAccesscontrol){
            navigationMenu.findItem(R.id.action_accesscontrol).setVisible(false);
        }else{
            navigationMenu.findItem(R.id.action_accesscontrol).setTitle(accesscontrolname);
        }

        Log.d(TAG, "onCreate: enable Ticket "+enableticketing+" enableInfluence "+enableinfluence);
        // One ticketing flag controls both the ticket and my-tickets items together.
        if(!enableticketing){
            navigationMenu.findItem(R.id.action_ticket).setVisible(false);
            navigationMenu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if(!enableinfluence){
            navigationMenu.findItem(R.id.action_instagram).setVisible(false);
        }
        // Each matched case closes the drawer before starting its screen; the handler returns true
        // for unmatched ids as well, so every tap is reported as handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.home_drawer_layout);

                        switch (menuItem.getItemId()) {
                            case R.id.action_accesscontrol:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, AccessControlActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_click_collect:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, SelectCollectActivity.class);
                                startActivity(intent);
                                return true;

                            // Home only closes the drawer, because this screen is already showing.
                            case R.id.action_home:
                                drawer.closeDrawer(GravityCompat.START);

                                return true;

                            case R.id.action_home_delivery:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, SelectDeliveryActivity.class);
                                startActivity(intent);
                                return true;

                            // The stored step number picks the influence screen: 2 opens the
                            // profile, 3 opens the follower count, and any other value, including
                            // the default 0, opens the login screen.
                            case R.id.action_instagram:
                                drawer.closeDrawer(GravityCompat.START);
                                Log.d(TAG, "onNavigationItemSelected: "+sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0));
                                if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0)==2){
                                    intent = new Intent(HomeActivity.this, InfluenceProfileActivity.class);
                                }else if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0)==3){
                                    intent = new Intent(HomeActivity.this, InfluenceFollowersCountActivity.class);
                                }else{
                                    intent = new Intent(HomeActivity.this, InfluenceLoginActivity.class);
                                }
                                startActivity(intent);
                                return true;

                            case R.id.action_location:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, ChooseLocationActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_meet:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, MeetActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_messages:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, ThreadActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_my_tickets:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, MyTicketsActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_notifications:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, NotificationActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_orders:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, OrderListActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_points:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, PointsActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_profile:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;

                            // Settings starts the same profile preview screen as the profile item.
                            case R.id.action_settings:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_table_service:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, SelectTableServiceActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_ticket:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, TicketsActivity.class);
                                startActivity(intent);
                                return true;

                            case R.id.action_voucher:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(HomeActivity.this, VoucherListActivity.class);
                                startActivity(intent);
                                return true;

                            default:
                                break;
                        }

                        return true;
                    }
                }
        );
        // The toggle links the toolbar button with the drawer; syncState sets the icon to match
        // the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        fab= findViewById(R.id.fab);

        rvEvents=findViewById(R.id.events_dynamic);
        rvEvents.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter starts with the empty events list and this activity as its click listener;
        // loadEvents and movingEvents fill it later.
        adapter=new EventsRecyclerViewAdapter(HomeActivity.this,events,this);

        rvEvents.setAdapter(adapter);
        // Has to run after rvEvents and fab are assigned, since the scroll listener uses both.
        addScrollEffectsFAB();

        //rewards open qr code dialog
        fab.setOnClickListener(view -> {
            checkPointsCPG();
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * The activity's views get each touch first through super, then the same event goes to the
     * gesture detector, and the detector's result is what this method returns. Because this runs
     * at activity level, a fling over the event list still reaches onFling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return gestureCompact.onTouchEvent(ev);
    }

    /**
     * Opens the rewards sheet and starts authentication at once; the QR code appears only after
     * authentication succeeds and the barcode request returns "ok". The balance shown in the sheet
     * comes from stored preferences, not from a fresh request.
     */
    private void createBottomSheetDialog(){
        View alertLayout = getLayoutInflater().inflate(R.layout.reward_screen_layout, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(alertLayout);
        bottomSheetDialog.show();

        // Called right after show so the prompt appears over the open sheet.
        authenticateDevice(bottomSheetDialog, alertLayout);

        TextView noWorkingTV = alertLayout.findViewById(R.id.notWorking_tv);
        TextView rewardTv = alertLayout.findViewById(R.id.scan_rewards_tv);
        Log.d(TAG, "createBottomSheetDialog: group name "+grouporOfferName);
        // The label gets the group suffix unless the name is "Default" in any letter case; for
        // example a group named Gold gives the scan text followed by " (Gold group)".
        if(!grouporOfferName.equalsIgnoreCase("Default")){
            rewardTv.setText(getString(R.string.text_scan_rewards)+" ("+grouporOfferName+" group)");
        }
        TextView currentBalanace = alertLayout.findViewById(R.id.amount_tv);
        noWorkingTV.setPaintFlags(noWorkingTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Lets the user start a new prompt, and so a new barcode request, after a first attempt
        // that was dismissed or failed.
        noWorkingTV.setOnClickListener(view -> {
            authenticateDevice(bottomSheetDialog, alertLayout);

        });

        currentBalance(currentBalanace);

        // Cancelling the sheet hands the window back to system brightness.
        bottomSheetDialog.setOnCancelListener(dialogInterface -> {
            onPopupDismiss();
        });
    }

    /**
     * Formats a points balance held in pence as pounds: 1234 gives quotient 12 and remainder 34,
     * shown as "£12.34"; 1205 gives remainder 5, padded to "05", shown as "£12.05". onStart and
     * checkPoints format the balance the same way.
     */
    private void currentBalance(TextView textView){
        Integer balance = sharedPref.getInt(getString(R.string.preference_points_balance_def), 0);

        Integer quotient = balance/100;
        Integer remainder = balance%100;
        String remainderString = Integer.toString(remainder);
        if(remainderString.length()==1){
            remainderString = "0" + remainderString;
        }
        String strBalance =
                "\u00A3".concat(Integer.toString(quotient))
                        .concat(".").concat(remainderString);
        textView.setText(strBalance);
    }

    /**
     * Shrinks the floating button while the list scrolls down (positive dy) and extends it again
     * on any upward scroll; the isExtended checks keep the animation from restarting on every
     * scroll step.
     */
    private void addScrollEffectsFAB() {

        rvEvents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0 && fab.isExtended()){
                    fab.shrink();
                }else if(dy < 0 && !fab.isExtended()){
                    fab.extend();
                }
            }
        });
    }

    /**
     * Builds a new BiometricPrompt on each call whose success callback posts the stored user id to
     * the barcode endpoint and draws the returned code into the sheet; errors and rejected
     * attempts only show a toast and leave the sheet open.
     */
    private void authenticateDevice(BottomSheetDialog bottomSheetDialog, View alertLayout){

        // The main-thread executor makes the prompt callbacks run on the UI thread, so they can
        // change views directly.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(HomeActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(),
                        "Authentication error: " + errString, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // From here the wait indicator stays visible until the barcode call reports back
                // or building the JSON body throws.
                waitIndicator.setVisibility(View.VISIBLE);

                final JSONObject mainObject = new JSONObject();
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The id is read at success time, so the code is made for whichever user is stored
                // at that moment.
                strGUID = sharedPref.getString(getString(R.string.preference_guid_def), "");

                try {
                    mainObject.put("uid", strGUID);
                    mainObject.put("channel", "a");

                } catch(Exception e) {
                    e.printStackTrace();
                    waitIndicator.setVisibility(View.GONE);
                    return ;
                }

                Log.d(TAG, " Sale URL:"+ getString(R.string.url_release).concat("ws/bc"));

                RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                RetrofitClient.getInstance()
                        .getApi()
                        .barcodeRegenerate(body)
                        .enqueue(new Callback<BarcodeRegenerateResponse>() {
                            @Override
                            public void onResponse(Call<BarcodeRegenerateResponse> call, Response<BarcodeRegenerateResponse> response) {

                                String responseMessage;
                                if (response.body() == null) {
                                    waitIndicator.setVisibility(View.GONE);
                                    return;
                                }
                                // Only the exact status "ok" draws the code; any other status
                                // shows the server's message in a snackbar and leaves the previous
                                // image in place.
                                if (response.body().getStatus().equals("ok")) {
                                    setBarcodeImage(response, alertLayout);
                                    waitIndicator.setVisibility(View.GONE);
                                } else {
                                    responseMessage = response.body().getMessage();
                                    waitIndicator.setVisibility(View.GONE);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(responseMessage), Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                    snackbar.show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BarcodeRegenerateResponse> call, Throwable t) {
                                // handle execution failures like no internet connectivity
                                waitIndicator.setVisibility(View.GONE);
                                Log.d(TAG, t.toString());
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        });
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // BIOMETRIC_WEAK together with DEVICE_CREDENTIAL lets the user pass with a weaker
        // biometric or with the device PIN, pattern or password; no negative button text is set,
        // since that combination does not accept one.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.title_authentication))
                .setDescription(getString(R.string.text_authentication))
                .setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)
                .build();
        Log.d(TAG, "Calling biometricPrompt.authenticate(promptInfo) in authenticateDevice()");
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Fingerprint-only path built on the fingerprint dialog library; it closes the sheet and
     * restores brightness on every outcome other than success or a single rejected finger, and on
     * success it raises brightness to full before requesting the code.
     */
    private void authenticate(BottomSheetDialog bottomSheetDialog, View alertLayout){

        FingerprintDialogBuilder fingerprintDialogBuilder = new FingerprintDialogBuilder(this)
                .setTitle(getString(R.string.title_authentication))
                .setSubtitle(getString(R.string.subtitle_authentication))
                .setDescription(getString(R.string.text_authentication))
                .setNegativeButton(getString(R.string.cancel_authentication));

        AuthenticationCallback authenticationCallback = new AuthenticationCallback()
        {

            @Override
            public void fingerprintAuthenticationNotSupported()
            {
                bottomSheetDialog.dismiss();
                onPopupDismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), R.string.error_fingerprint_not_supported, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                snackbar.show();
            }

            @Override
            public void hasNoFingerprintEnrolled()
            {
                bottomSheetDialog.dismiss();
                onPopupDismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), R.string.error_no_fingerprint_stored, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                snackbar.show();
            }

            @Override
            public void onAuthenticationError(int errorCode, final  CharSequence errString)
            {
                bottomSheetDialog.dismiss();
                onPopupDismiss();
                if (errString != null) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), errString, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                    snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                    snackbar.show();
                }

            }

            @Override
            public void onAuthenticationHelp(int helpCode, final CharSequence helpString)
            {
                bottomSheetDialog.dismiss();
                onPopupDismiss();
                if (helpString != null) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), helpString, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                    snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                    snackbar.show();
                }
            }

            // Left empty: a rejected finger neither closes the sheet nor shows a message.
            @Override
            public void onAuthenticationFailed()
            {
            }

            @Override
            public void authenticationCanceledByUser()
            {
                bottomSheetDialog.dismiss();
                onPopupDismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), R.string.error_authentication_cancelled, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                snackbar.show();
            }

            @Override
            public void onAuthenticationSucceeded()
            {
                waitIndicator.setVisibility(View.VISIBLE);
                // Full brightness lasts until onPopupDismiss resets it when the sheet is cancelled
                // or a closing callback runs.
                adjustScreenBrightness();

                final JSONObject mainObject = new JSONObject();
                strGUID = sharedPref.getString(getString(R.string.preference_guid_def), "");

                try {
                    mainObject.put("uid", strGUID);
                    mainObject.put("channel", "a");

                } catch(Exception e) {
                    e.printStackTrace();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }

                Log.d(TAG, " Sale URL:"+ getString(R.string.url_release).concat("ws/bc"));

                RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                RetrofitClient.getInstance()
                        .getApi()
                        .barcodeRegenerate(body)
                        .enqueue(new Callback<BarcodeRegenerateResponse>() {
                            @Override
                            public void onResponse(Call<BarcodeRegenerateResponse> call, Response<BarcodeRegenerateResponse> response) {

                                String responseMessage;
                                if (response.body() == null) {
                                    waitIndicator.setVisibility(View.GONE);
                                    return;
                                }
                                if (response.body().getStatus().equals("ok")) {

                                    setBarcodeImage(response, alertLayout);
                                    waitIndicator.setVisibility(View.GONE);

                                } else {
                                    responseMessage = response.body().getMessage();
                                    waitIndicator.setVisibility(View.GONE);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(responseMessage), Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                    snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                                    snackbar.show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BarcodeRegenerateResponse> call, Throwable t) {
                                // handle execution failures like no internet connectivity
                                waitIndicator.setVisibility(View.GONE);
                                Log.d(TAG, t.toString());
                                bottomSheetDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                                snackbar.show();
                            }
                        });
            }
        };

        // The dialog is shown through the support fragment manager, and every result arrives
        // through the callback built above.
        fingerprintDialogBuilder.show(this.getSupportFragmentManager(), authenticationCallback);
    }

    // Checks the points group before showing the rewards dialog
    private void checkPointsCPG(){

        // Confirms the user's points group with the server before opening the rewards sheet; the
        // sheet opens only for a body with status "ok".
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String mobileNumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");

        String strUrlRequest = getString(R.string.url_release).concat("cpg");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "mobilenumber:" + mobileNumber);


        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("mobilenumber", mobileNumber);

        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .checkPoint(body)
                .enqueue(new Callback<CheckPointResponse>() {
                    @Override
                    public void onResponse(Call<CheckPointResponse> call, Response<CheckPointResponse> response) {
                        Log.d(TAG, "POST response received for checkpoints:" + response);
                        // use response data and do some operations
                        String responseStatus = response.body() != null ? response.body().getStatus() : null;
                        Log.d(TAG, " Confirmed responseStatus:" + responseStatus);

                        // With the literal first, a null status cannot throw, and the ternary
                        // above turns a null body into a null status, so both fall through to the
                        // error snackbar.
                        if ("ok".equals(responseStatus)) {
                            // Stored before the sheet is built, because createBottomSheetDialog
                            // reads it to label the scan text.
                            grouporOfferName = response.body().getGrouporoffername();
                            createBottomSheetDialog();
                        }else {

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                            snackbar.show();
                        }

                    }

                    @Override
                    public void onFailure(Call<CheckPointResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                });
    }

    //Shows the QR code built from the user id and the one-time code
    private void setBarcodeImage(Response<BarcodeRegenerateResponse> response, View alertLayout){

        // The image goes into the sheet layout passed in, so a late response draws into the sheet
        // that requested it.
        if(response.body()!=null){
            otac= response.body().getOtac();
            ImageView barcodeIV = alertLayout.findViewById(R.id.barcode_iv);
            // The encoded text is a fixed prefix, the user id, the one-time code and a fixed
            // suffix, joined in that order with no separators.
            String barcodeText = "%".concat(strGUID).concat(otac).concat("a?");
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Encoded as a 1200 by 1200 pixel QR matrix, then turned into a bitmap for the
                // ImageView.
                BitMatrix bitMatrix = multiFormatWriter.encode(barcodeText, BarcodeFormat.QR_CODE,
                        1200,1200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                barcodeIV.setImageBitmap(bitmap);

            } catch (WriterException e) {
                // If encoding throws, the stack trace is printed and the image view keeps whatever
                // it showed before.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "setBarcodeImage: null response from api "+response.body());
        }
    }

    /**
     * Raises only this window's brightness to the maximum; onPopupDismiss undoes it.
     */
    private void adjustScreenBrightness(){
        systemLayoutAttributes = getWindow().getAttributes();
        systemLayoutAttributes.screenBrightness = 1.0f;
        getWindow().setAttributes(systemLayoutAttributes);

    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shows the stored name and balance straight away, then checkPoints refreshes the balance from
     * the server; balanceLabel is assigned here, before checkPoints, so its callback has a view to
     * update.
     */
    @Override
    protected void onStart(){
        super.onStart();

        String strFirstName  = sharedPref.getString(getString(R.string.preference_first_name_def),"");
        sharedPref.getString(getString(R.string.preference_mobile_number_def),"");
        Integer iBalance  = sharedPref.getInt(getString(R.string.preference_points_balance_def),0);

        TextView welcome_label = findViewById(R.id.welcome_label);
        // An empty stored first name leaves the greeting as "Hi ".
        welcome_label.setText("Hi ".concat(strFirstName));

        balanceLabel = findViewById(R.id.balance_id);
        // Same pence-to-pounds formatting as currentBalance; for example 50 shows as "£0.50".
        Integer quotient = iBalance/100;
        Integer remainder = iBalance%100;
        String remainderString = Integer.toString(remainder);
        if(remainderString.length()==1){
            remainderString = "0" + remainderString;
        }
        String strBalance =
                "\u00A3".concat(Integer.toString(quotient))
                        .concat(".").concat(remainderString);
        balanceLabel.setText(strBalance);
        checkPoints();
    }

    /**
     * Resumes network-provider location updates each time the activity returns to the foreground,
     * but only when fine location is already granted; after the first grant, updates are started
     * from onRequestPermissionsResult instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        waitIndicator.setVisibility(View.GONE);
        Log.d(TAG,"OnResume -- strLocationPermsiiionName: "+strLocationPermissionName);
        if (ContextCompat.checkSelfPermission( this, strLocationPermissionName) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The minimum time and distance limit how often updateLocation runs, and each update
            // it receives can re-sort clubs and write to the database.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,TIME_UPDATES,DISTANCE_UPDATES,locationListener);
        }

    }

    /**
     * Stops the updates started in onResume or onRequestPermissionsResult so the listener gets no
     * positions while the activity is paused.
     */
    @Override
    protected void onPause(){
        super.onPause();
        if (ContextCompat.checkSelfPermission( this, strLocationPermissionName) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        waitIndicator.setVisibility(View.GONE);
    }

    /**
     * Saves the position, then chooses by state: with a non-empty club list it re-sorts and marks
     * the user in or out of the nearest club; with no list and no saved order club it retries the
     * club fetch; otherwise it reloads events for the saved order club.
     */
    private void updateLocation(Location location){
        Log.d(TAG,"updateLocation");
        Log.d(TAG, "updateLocation -- location changed "+location.toString());
        currentLocation = location;
        locationAvailable=true;

        // The found flag and the coordinates, as strings, are committed before sortLocations runs,
        // because sortLocations reads them back from preferences rather than from the location
        // argument.
        editor.putBoolean(getString(R.string.preference_location_found), true);
        editor.putString(getString(R.string.preference_last_location_lat), String.valueOf(location.getLatitude()));
        editor.putString(getString(R.string.preference_last_location_long), String.valueOf(location.getLongitude()));
        editor.commit();

        Log.d(TAG, "updateLocation -- locationsLoaded: "+locationsLoaded +" -- locations: "+locations+" -- ");
        if(locationsLoaded && locations!=null && locations.size()!=0){
            sortLocations();

            // Repeats the same condition after sorting, so the list is non-empty here and index 0
            // is the nearest club.
            if(locationsLoaded && locations!=null && locations.size()!=0){

                // Meet settings are taken from the sorted list on every update, replacing the
                // values loadLocations took from the server's first club.
                allowMeet = locations.get(0).getLocationMeet();
                meetDistance = locations.get(0).getLocationMeetDistance();
                nearestLocationLocation.setLatitude(locations.get(0).getLatitude());
                nearestLocationLocation.setLongitude(locations.get(0).getLongitude());

                // Distance in metres from this position to the nearest club; for example 45.3
                // against a meet distance of 100 counts as inside, while a club with meet turned
                // off treats the user as outside whatever the distance.
                float distance = location.distanceTo(nearestLocationLocation);
                Log.d(TAG,"nearestClub:"+locations.get(0).getName()+ " -- alloMeewt: "+allowMeet +" -- distance: "+distance+" -- meetDis: "+meetDistance);
                if(allowMeet&&distance<meetDistance){
                    editor.putBoolean(getString(R.string.preference_in_club), true);
                    editor.commit();

                    String userID  = sharedPref.getString(getString(R.string.preference_guid_def), "");
                    sharedPref.getString(getString(R.string.preference_guid_def), "");
                    // After sortLocations the stored close club id matches the first club in the
                    // list, so the entry is keyed by the nearest club; 12 is only the fallback
                    // when nothing is stored.
                    String currentClubId  = String.valueOf(sharedPref.getInt(getString(R.string.preference_close_club), 12));
                    String userPersonID = sharedPref.getString(getString(R.string.preference_profile_id), "");
                    String userName = sharedPref.getString(getString(R.string.preference_profile_name_def), "");
                    String userBio = sharedPref.getString(getString(R.string.preference_profile_bio_def), "");

                    String strImg = userID.concat(".jpg");
                    // The presence entry lives under inclub, then the club id, then the user id;
                    // updateChildren sets these four fields and leaves any other children of the
                    // entry unchanged.
                    DatabaseReference dbr = FirebaseDatabase.getInstance().getReference("inclub");
                    dbr = dbr.child(currentClubId).child(userID);

                    Map<String, Object> userUpdates = new HashMap<>();
                    userUpdates.put("name", userName);
                    userUpdates.put("id", userPersonID);
                    userUpdates.put("img", strImg);
                    userUpdates.put("bio", userBio);
                    dbr.updateChildren(userUpdates);

                }else{
                    // Outside the radius, or with meet off, the stored flag is cleared and the
                    // entry at the same path is removed, so the user drops out of that club's
                    // list.
                    editor.putBoolean(getString(R.string.preference_in_club), false);
                    editor.commit();

                    String userID  = sharedPref.getString(getString(R.string.preference_guid_def), "");
                    String currentClubId  = String.valueOf(sharedPref.getInt(getString(R.string.preference_close_club), 12));
                    DatabaseReference dbr = FirebaseDatabase.getInstance().getReference("inclub").child(currentClubId).child(userID);
                    dbr.removeValue();
                }
            }
        } else if(Objects.equals(sharedPref.getInt(getString(R.string.preference_order_club_id), 0), 0)){ // locations not loaded yet and no order club set
            // loadLocations returns straight away if this instance has already loaded the list.
            loadLocations();
        } else{
            // With a saved order club, its events are reloaded on each location update while the
            // club list is not in memory.
            loadEvents(sharedPref.getInt(getString(R.string.preference_order_club_id), 0));
        }
    }

    /**
     * Forwards each new position to updateLocation; the provider and status callbacks are left
     * empty.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG,"call updateLocation from OnResume");
            updateLocation(location);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Requests fine and coarse location together when fine location is missing, first showing an
     * explanation dialog if the system says one is due; the outcome is handled in
     * onRequestPermissionsResult. Returns true only when fine location is already granted.
     */
    private boolean checkLocationPermission() {
       strLocationPermissionName = getLocationPermissionName();
        if (ContextCompat.checkSelfPermission(this, strLocationPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, strLocationPermissionName)) {
                Log.d(TAG, "Location permission need to provide");

                new AlertDialog.Builder(this)
                        .setTitle(R.string.text_title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{strLocationPermissionName, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                Log.d(TAG, "Location permission need to provide - without expalantion");
                // No  explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{strLocationPermissionName, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            Log.d(TAG, "Location permission need to provide - provided");
            return true;
        }
    }

    /**
     * Also stores the name in strLocationPermissionName, which the permission checks in onResume
     * and onPause rely on.
     */
    private String getLocationPermissionName(){
        strLocationPermissionName = Manifest.permission.ACCESS_FINE_LOCATION;
        return strLocationPermissionName;
    }

    /**
     * grantResults follows the order of the requested array, so index 0 is fine location; a grant
     * of coarse location alone therefore goes to the denied branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode ) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {

                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult");
                    // Re-checks fine location before recording the grant in preferences and
                    // starting updates.
                    if (ContextCompat.checkSelfPermission(this, strLocationPermissionName) == PackageManager.PERMISSION_GRANTED) {

                        editor.putBoolean(getString(R.string.preference_authorised_location),true);
                        editor.commit();
                        Log.d(TAG, "onRequestPermissionsResult -- Access Fine Location provided");
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,TIME_UPDATES,DISTANCE_UPDATES,locationListener);
                    }else{
                        Log.d(TAG, "onRequestPermissionsResult -- Access fine location disabled");
                    }

                } else {
                    // permission denied

                    Log.d(TAG, "onRequestPermissionsResult -- overall permission deniew");
                    // A denial, or an empty result from a cancelled request, stores false and
                    // shows a snackbar; location updates are not started.
                    editor.putBoolean(getString(R.string.preference_authorised_location),false);
                    editor.commit();

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), getString(R.string.text_did_not_allow_location), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
                    snackbar.show();
                }
                return;
            }
        }
    }

    // Back navigation is disabled on the home screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Fetches the club list once per activity instance and, on success, stores the server's first
     * club as the close club with its meet settings. It then either sorts (no saved order club, a
     * known device position and no events yet) or loads events for the saved order club.
     */
    private void loadLocations(){
        Log.d(TAG, "loadLocations -- locationsLoaded: "+locationsLoaded);
        // The guard uses the in-memory field rather than the clubs-loaded preference, so a new
        // activity instance fetches the list again even if an earlier one loaded it.
        if(locationsLoaded){return;}
        waitIndicator.setVisibility(View.VISIBLE);

        String strUrlRequest = strURL.concat("ll");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);

        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .getLocations(body)
                .enqueue(new Callback<LocationResponse>() {
                    @Override
                    public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {

                        if (response.body() == null) {
                            waitIndicator.setVisibility(View.GONE);
                            return;
                        }
                        // The new list replaces locations outright and sets locationsLoaded, which
                        // from then on makes updateLocation re-sort on each position.
                        locations = response.body().getClubs();
                        Log.d(TAG, "Locations loaded");
                        locationsLoaded = true;

                        Log.d(TAG, "numberoflocations"+locations.size());
                        sharedPref.getBoolean(getString(R.string.preference_order_club_set), false);

                        // Whether a device location has been found
                        locationFound = sharedPref.getBoolean(getString(R.string.preference_location_found), false);

                        // Saved before any sorting, so a user with no position yet gets the
                        // server's first club as the close club; sortLocations overwrites it once
                        // a position is known and the nearest club differs.
                        editor.putInt(getString(R.string.preference_close_club), locations.get(0).getId());
                        editor.putString(getString(R.string.preference_close_club_name), locations.get(0).getName());
                        editor.putBoolean(getString(R.string.preference_clubs_loaded), true);
                        allowMeet = locations.get(0).getLocationMeet();
                        navigationMenu.setGroupVisible(R.id.main_drawer_community, allowMeet);
                        meetDistance = locations.get(0).getLocationMeetDistance();
                        editor.putBoolean(getString(R.string.preference_close_club_meet), allowMeet);
                        editor.putInt(getString(R.string.preference_close_club_meet_distance), meetDistance);
                        // apply writes to disk in the background, but reads through sharedPref in
                        // this process see the new values at once, so sortLocations can read the
                        // clubs-loaded flag straight after.
                        editor.apply();

                        // An order club id of 0 means none is saved; without one, events wait for
                        // sortLocations, which this callback calls only when a device position has
                        // already been found and events are not loaded yet.
                        if(Objects.equals(sharedPref.getInt(getString(R.string.preference_order_club_id), 0), 0)){
                            if (locationFound && !eventsLoaded) {
                                Log.d(TAG, "calling sortLocations from loadLocations");
                                sortLocations();
                            }
                        }else{
                            loadEvents(sharedPref.getInt(getString(R.string.preference_order_club_id), 0));
                        }
                        Log.d(TAG,"Load Location Response==>"+String.valueOf(sharedPref.getInt(getString(R.string.preference_order_club_id), 0)));
                        // Replaces the shared editor with a fresh one; later edits anywhere in the
                        // class go through this new editor.
                        editor = sharedPref.edit();
                        editor.putBoolean(getString(R.string.preference_clubs_loaded), true);
                        editor.apply();
                    }

                    @Override
                    public void onFailure(Call<LocationResponse> call, Throwable t) {
                        // A failure leaves locationsLoaded false, so a later location update with
                        // no saved order club retries the fetch through updateLocation.
                        waitIndicator.setVisibility(View.GONE);
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                    }
                });
    }

    /*
       Loads the events of the given club and refreshes the list
     */

    private void loadEvents(Integer iClubId){

        // Shows the wait indicator, which the callbacks hide, and sets the header before the
        // request. With no saved order club the header names the club at currentClubIndex;
        // otherwise it shows the saved order club's name rather than a name looked up from
        // iClubId.
        waitIndicator.setVisibility(View.VISIBLE);
        String strClubId = String.valueOf(iClubId);
        Log.d(TAG, "running loadEvents");
        TextView clubNameTV = (TextView)  findViewById(R.id.club_name_label);
        if(Objects.equals(sharedPref.getInt(getString(R.string.preference_order_club_id), 0), 0)){
            clubNameTV.setText(getString(R.string.text_home_title).concat(" ").concat(locations.get(currentClubIndex).getName()));
        }else{
            clubNameTV.setText(getString(R.string.text_home_title).concat(" ").concat(sharedPref.getString(getString(R.string.preference_order_club_name), "")));
        }

        String strUrlRequest = strURL.concat("le");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey + " -- userid:" + strGuid + " -- locationid:" + strClubId);

        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("locationid", strClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .getEvents(body)
                .enqueue(new Callback<EventResponse>() {
                    @Override
                    public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {

                        Log.d(TAG, "POST response received for loadevents:" + response);
                        if (response.body() == null) {
                            waitIndicator.setVisibility(View.GONE);
                            return;
                        }
                        // The old list is cleared, then the field points at the response's list,
                        // which setItems hands to the adapter before the redraw.
                        events.clear();
                        events=response.body().getEvents();
                        adapter.setItems(events);
                        adapter.notifyDataSetChanged();

                        editor.putBoolean(getString(R.string.preference_events_loaded), true);
                        // Both the preference and the field are set: the swipe methods read the
                        // preference, so they become enabled, and loadLocations reads the field,
                        // so it stops sorting.
                        eventsLoaded = true;
                        editor.commit();
                        // After hiding the indicator the callback chains checkOpenTimes, so
                        // opening times are fetched only after a non-null events response.
                        waitIndicator.setVisibility(View.GONE);

                        // Call Open Times
                        checkOpenTimes();

                    }

                    @Override
                    public void onFailure(Call<EventResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                        waitIndicator.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Same request and response handling as loadEvents, used by the swipe methods: the header
     * always names the club at currentClubIndex, which nextLocation or previousLocation has just
     * moved to the club being fetched.
     */
    private void movingEvents(Integer iClubId){

        waitIndicator.setVisibility(View.VISIBLE);
        String strClubId = String.valueOf(iClubId);
        Log.d(TAG, "moving loadEvents");
        TextView clubNameTV = (TextView)  findViewById(R.id.club_name_label);
        clubNameTV.setText(getString(R.string.text_home_title).concat(" ").concat(locations.get(currentClubIndex).getName()));
        String strUrlRequest = strURL.concat("le");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey + " -- userid:" + strGuid + " -- locationid:" + strClubId);

        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("locationid", strClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .getEvents(body)
                .enqueue(new Callback<EventResponse>() {
                    @Override
                    public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {

                        Log.d(TAG, "POST response received for loadevents:" + response);
                        if (response.body() == null) {
                            waitIndicator.setVisibility(View.GONE);
                            return;
                        }
                        events.clear();
                        events=response.body().getEvents();
                        adapter.setItems(events);
                        adapter.notifyDataSetChanged();

                        editor.putBoolean(getString(R.string.preference_events_loaded), true);
                        eventsLoaded = true;
                        editor.commit();
                        waitIndicator.setVisibility(View.GONE);

                        // Call Open Times
                        checkOpenTimes();

                    }

                    @Override
                    public void onFailure(Call<EventResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                    }
                });

    }

    /**
     * Fetches opening and ordering settings for the order club, or for the close club when no
     * order club is saved, stores them in preferences, and then re-applies the order-menu hiding
     * rule from onCreate.
     */
    private void checkOpenTimes(){
        // The nested getInt supplies the fallback: the saved order club id if present, else the
        // stored close club id, else 13.
        String strClubId = String.valueOf(sharedPref.getInt(getString(R.string.preference_order_club_id), sharedPref.getInt(getString(R.string.preference_close_club), 13)));

        String strUrlRequest = strURL.concat("tsg");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "locationid:" + strClubId);
        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("locationid", strClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .checkOpenTime(body)
                .enqueue(new Callback<OpenTimesResponse>() {
                    @Override
                    public void onResponse(Call<OpenTimesResponse> call, Response<OpenTimesResponse> response) {
                        Log.d(TAG, "POST response received for checkOpenTimes:" + response);
                        // use response data and do some operations

                        if (response.body() != null && response.body().getStatus().equals("ok")) {
                            Integer iPriceLevel=response.body().getPricelevel();
                            Integer iDeliveryMaxRadius = response.body().getMaxdeliveryradius();
                            Integer advanceOrderTime = response.body().getAdvanceordertime();
                            Boolean offerCollection = response.body().getOffercollection();
                            Boolean offerDelivery = response.body().getOfferdelivery();
                            Boolean offerTableservice = response.body().getOffertableservice();
                            Boolean enableTableservice = response.body().getTableservice();
                            Boolean delivery = response.body().getDelivery();
                            Double lLocationLat = response.body().getLat();
                            Double lLocationLong = response.body().getLong();

                            editor.putInt(getString(R.string.preference_order_club_price_level), iPriceLevel);
                            editor.putInt(getString(R.string.preference_order_location_max_delivery_radius), iDeliveryMaxRadius);
                            editor.putFloat(getString(R.string.preference_order_location_lat), lLocationLat.floatValue());
                            editor.putFloat(getString(R.string.preference_order_location_long), lLocationLong.floatValue());
                            editor.putInt(getString(R.string.preference_order_location_advance_order_time),advanceOrderTime);
                            editor.putBoolean(getString(R.string.preference_order_location_offer_collection), offerCollection);
                            editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), offerDelivery);
                            editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), offerTableservice);
                            editor.putBoolean(getString(R.string.preference_table_service), enableTableservice);
                            editor.putBoolean(getString(R.string.preference_delivery), delivery);
                            editor.commit();

                            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor sharedEditor = sharedPref.edit();
                            // The five selective-item discount values are kept in item 1 to item 5
                            // order and stored as one JSON array string; for example whole-number
                            // values 10, 0, 0, 5, 0 are stored as [10,0,0,5,0].
                            ArrayList<Object> selectiveItemiserList = new ArrayList<>();

                            selectiveItemiserList.add(response.body().getDiscountpercentageselectiveitem1());
                            selectiveItemiserList.add(response.body().getDiscountpercentageselectiveitem2());
                            selectiveItemiserList.add(response.body().getDiscountpercentageselectiveitem3());
                            selectiveItemiserList.add(response.body().getDiscountpercentageselectiveitem4());
                            selectiveItemiserList.add(response.body().getDiscountpercentageselectiveitem5());

                            Gson gson = new Gson();
                            String json = gson.toJson(selectiveItemiserList);
                            sharedEditor.putString(getString(R.string.preference_selective_itemiser), json);
                            sharedEditor.commit();

                            Log.d(TAG, "lLocationLat:" + lLocationLat);
                            Log.d(TAG, "lLocationLong:" + lLocationLong);

                            // Only delivery and click-collect are re-read here; enableTableService
                            // keeps its onCreate value. The rule below only hides items and never
                            // shows them, so an item hidden in onCreate stays hidden.
                            enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
                            enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);

                            //Hide the order menu items that don't match the enabled services
                            if (enableDelivery || enableTableService || enableClickCollect) {
                                navigationMenu.findItem(R.id.action_click_collect).setVisible(false);
                                navigationMenu.findItem(R.id.action_home_delivery).setVisible(false);
                            } else {
                                navigationMenu.findItem(R.id.action_table_service).setVisible(false);
                                navigationMenu.findItem(R.id.action_orders).setVisible(false);
                            }


                            response.body().getPricelevel();

                        } else {

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                            snackbar.show();

                        }
                    }

                    @Override
                    public void onFailure(Call<OpenTimesResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                });
    }

    /**
     * Moves to the next club, wrapping from the last to the first, and fetches its events through
     * movingEvents; it does nothing until both the clubs-loaded and events-loaded preferences are
     * true.
     */
    public void nextLocation(){
        Integer orderClubId;
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        sharedPref.getString(getString(R.string.preference_guid_def), "");
        booLocationsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded),false);
        booEventsLoaded = sharedPref.getBoolean(getString(R.string.preference_events_loaded),false);

        if(booLocationsLoaded && booEventsLoaded){
            // First swipe only: currentClubIndex is reset to the saved order club's position. If
            // that club is not in the list, findPosition gives -1, and the step below turns it
            // into 0.
            if(preventSwipeRight&&againSwipeLeft) {
                preventSwipeRight=false;
                againSwipeRight=false;

                orderClubId = sharedPref.getInt(getString(R.string.preference_order_club_id), 0);

                currentClubIndex=findPosition(orderClubId);
            }
            // With 3 clubs, index 0 goes to 1, 1 goes to 2, and 2 wraps to 0.
            if (currentClubIndex<locations.size()-1) {
                 currentClubIndex=++currentClubIndex;
            } else {
               currentClubIndex=0;
            }
            movingEvents(locations.get(currentClubIndex).getId());
        }
    }

    /**
     * Schedules one wake-up broadcast to the daily receiver 24 hours from now (3600 × 1000 × 24 =
     * 86,400,000 ms, which fits in an int before it is added to the current time); hourOfDay
     * serves only as the request code. Each onCreate builds a matching PendingIntent, so set
     * replaces the pending alarm with the new time rather than adding a second one.
     */
    private void registerAlarm(Context context, int hourOfDay) {

        int requestCode = hourOfDay;
        Intent intent = new Intent(context, DailyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3600 * 1000 * 24), pendingIntent);
    }

    /**
     * Mirror of nextLocation: moves back one club, wrapping from the first to the last, under the
     * same preference checks and one-time resync.
     */
    public void previousLocation(){

        Integer orderClubId;
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        sharedPref.getString(getString(R.string.preference_guid_def), "");
        booLocationsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded),false);
        booEventsLoaded = sharedPref.getBoolean(getString(R.string.preference_events_loaded),false);

        if(booLocationsLoaded && booEventsLoaded){
            // If the saved order club is missing, findPosition gives -1, which is not above 0, so
            // the index wraps to the last club.
            if(preventSwipeLeft&&againSwipeRight) {
                preventSwipeLeft=false;
                againSwipeLeft=false;

                orderClubId = sharedPref.getInt(getString(R.string.preference_order_club_id), 0);

                currentClubIndex=findPosition(orderClubId);
            }

            // With 3 clubs, index 2 goes to 1, 1 goes to 0, and 0 wraps to 2.
            if(currentClubIndex>0){
                currentClubIndex=--currentClubIndex;
            }else{
                currentClubIndex=locations.size()-1;
            }
            movingEvents(locations.get(currentClubIndex).getId());
        }
    }

    /**
     * Linear search by club id; returns the first matching index, or -1 when no club has that id,
     * including when the list is empty.
     */
    public int findPosition(int id) {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the club list nearest first from the saved device position and points currentClubIndex
     * at the saved order club. When the nearest club has changed it saves it as the close club,
     * and also as the order club if the user has not chosen one, then loads events for the club at
     * currentClubIndex. After that it loads events if none have loaded this session and sends the
     * first-location report if it has not been sent.
     */
    private void sortLocations(){

        locationFound = sharedPref.getBoolean(getString(R.string.preference_location_found),false);
        booLocationsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded),false);
        firstLocation = sharedPref.getBoolean(getString(R.string.preference_first_location),false);
        Log.d(TAG, "sortLocations -- firstLocation boolean: "+ firstLocation);

        Integer nearestClub = sharedPref.getInt(getString(R.string.preference_close_club), 1);
        Boolean booOrderClubSet = sharedPref.getBoolean(getString(R.string.preference_order_club_set), false);

        if (locationFound && booLocationsLoaded) {
            // Fixed default coordinates are used when no position is stored; the sort only runs
            // when the location-found flag is set, which updateLocation commits together with
            // these coordinates.
            lastLocation.setLatitude(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_lat), "51.4533236")));
            lastLocation.setLongitude(Double.parseDouble(sharedPref.getString(getString(R.string.preference_last_location_long), "-2.6016658")));

            for (uk.co.dortetor.model.Location location: locations){
                locationLocation.setLatitude(location.getLatitude());
                locationLocation.setLongitude(location.getLongitude());
            }

            // Sort the clubs by distance from the last known device location
            Comparator<uk.co.dortetor.model.Location> comparator = new Comparator<uk.co.dortetor.model.Location>() {
                @Override
                public int compare(uk.co.dortetor.model.Location location1, uk.co.dortetor.model.Location location2) {

                    // Distance in metres from the saved position to each club via
                    // Location.distanceBetween; Float.compareTo gives ascending order, so clubs
                    // 300 m and 1200 m away sort as the 300 m club, then the 1200 m one.
                    float[] results1 = new float[3];
                    Location.distanceBetween(lastLocation.getLatitude(),lastLocation.getLongitude(),location1.getLatitude(),location1.getLongitude(),results1);
                    Float distance1 = new java.lang.Float(results1[0]);
                    float[] results2 = new float[3];
                    Location.distanceBetween(lastLocation.getLatitude(),lastLocation.getLongitude(),location2.getLatitude(),location2.getLongitude(),results2);
                    Float distance2 = new java.lang.Float(results2[0]);
                    Log.d(TAG,"While sorting -- distance1.compareTo(distance2): "+distance1.compareTo(distance2)+" -- dis1: "+distance1 +" -- dis2: "+distance2);
                    return distance1.compareTo(distance2);
                }
            } ;

            // Sorts in place, so indexes taken before this call may now name different clubs; the
            // loop below finds the order club again.
            Collections.sort(locations, comparator);

            // If the saved order club is not in the list, currentClubIndex keeps its previous
            // value.
            for (int i=0; i< locations.size(); i++){
                Log.d(TAG,"sortLoc -- After Sorting -- "+locations.get(i).getName());
                if(locations.get(i).getId()== sharedPref.getInt(getString(R.string.preference_order_club_id), 0)){
                    currentClubIndex=i;
                }
            }

            // only when the nearest club has changed
            if(!Objects.equals(nearestClub, locations.get(0).getId())){

                // Set close club
                editor.putInt(getString(R.string.preference_close_club), locations.get(0).getId());
                editor.putInt(getString(R.string.preference_close_club_tables), locations.get(0).getTables());
                editor.putString(getString(R.string.preference_close_club_name), locations.get(0).getName());

                // Without an explicit order club choice, the nearest club also becomes the order
                // club: the table number resets to 1, its collection, delivery and table-service
                // offers are copied, and the index moves to it at 0.
                if(!booOrderClubSet){
                    editor.putInt(getString(R.string.preference_order_club_touch_id), locations.get(0).getEposID());
                    editor.putString(getString(R.string.preference_order_club_name), locations.get(0).getName());
                    editor.putInt(getString(R.string.preference_order_club_tables_start), locations.get(0).getTableStart());
                    editor.putInt(getString(R.string.preference_order_club_id), locations.get(0).getId());
                    editor.putInt(getString(R.string.preference_order_table), 1);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), locations.get(0).getOfferCollection());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), locations.get(0).getOfferDelivery());
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), locations.get(0).getOfferTableService());
                    currentClubIndex=0;
                }
                editor.commit();
                Log.d(TAG, "calling loadevents from sortLocations");
                // Loads events for currentClubIndex, which is 0 if the nearest club was just made
                // the order club, or the saved order club's position otherwise.
                loadEvents(locations.get(currentClubIndex).getId());

            }
        }

        booEventsLoaded = sharedPref.getBoolean(getString(R.string.preference_events_loaded),false);
        Log.d(TAG, "booEventsLoaded: "+booEventsLoaded);
        Log.d(TAG, "locationsLoaded: "+locationsLoaded);

        // Covers the case where the nearest club did not change but this session has no events
        // yet, since onCreate cleared the stored flag; the loop above may already have moved
        // currentClubIndex to the order club.
        if(locationsLoaded && !booEventsLoaded){
            Log.d(TAG, "calling loadEvents for first time from sortLocations");
            loadEvents(locations.get(currentClubIndex).getId());
        }

        // The close club read here is whatever the branch above left in preferences;
        // setFirstLocation re-checks the same flag before sending.
        if(!firstLocation){
            Integer topVal = sharedPref.getInt(getString(R.string.preference_close_club), 1);
            Log.d(TAG, "calling setFirstLocation: "+topVal.toString());
            setFirstLocation(topVal);
        }
    }

    /*
    SetFirstLocation sends the first club location to the server once
    */

    public void setFirstLocation(Integer iClubId){

        // The stored flag makes the report go out at most once while it stays set in preferences.
        firstLocation = sharedPref.getBoolean(getString(R.string.preference_first_location), false);
        if(firstLocation){
            return;
        }
        waitIndicator.setVisibility(View.VISIBLE);
        String strClubId = String.valueOf(iClubId);
        Log.d(TAG, "running setFirstLocation");

        String strUrlRequest = strURL.concat("fl");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();

        try {
            mainObject.put("lid", strClubId);
            mainObject.put("gid", strGuid);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            waitIndicator.setVisibility(View.GONE);
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .setFirstLocation(body)
                .enqueue(new Callback<FirstLocationResponse>() {
                    @Override
                    public void onResponse(Call<FirstLocationResponse> call, Response<FirstLocationResponse> response) {

                        Log.d(TAG, "POST response received for setFirstLocation:" + response);
                        // Any HTTP response marks the report as sent, whatever its body says; a
                        // network failure leaves the flag clear, so a later sort tries again.
                        editor.putBoolean(getString(R.string.preference_first_location), true);
                        editor.commit();
                        waitIndicator.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<FirstLocationResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                    }
                });
    }

    /*
   setFavLocation saves the favourite club when the SAVE_LOCATION broadcast is received
 */

    private void setFavLocation(Integer iClubId){

        // Posts the club id with the customer key and user id; the response is only logged, so
        // nothing here confirms that the server saved the favourite.
        String strClubId = String.valueOf(iClubId);

        Log.d(TAG, "running setFavLocation");
        String strUrlRequest = strURL.concat("lv");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "locationid:" + strClubId);

        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("locationid", strClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .setFavLocation(body)
                .enqueue(new Callback<FavLocationResponse>() {
                    @Override
                    public void onResponse(Call<FavLocationResponse> call, Response<FavLocationResponse> response) {
                        Log.d(TAG, "POST response received for fav:" + response);
                    }

                    @Override
                    public void onFailure(Call<FavLocationResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                    }
                });

    }

    /**
     * Fetches the points balance for the stored mobile number, commits it to preferences and
     * redraws the balance label that onStart assigned.
     */
    private void checkPoints(){

        String strUserMobileNumber  = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");

        String strUrlRequest = strURL.concat("cp");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject mainObject = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "mobilenumber:" + strUserMobileNumber);


        try {
            mainObject.put("customerkey", strKey);
            mainObject.put("userid", strGuid);
            mainObject.put("mobilenumber", strUserMobileNumber);

        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.menuIcon));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(mainObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi()
                .checkPoints(body)
                .enqueue(new Callback<CheckPointResponse>() {
                    @Override
                    public void onResponse(Call<CheckPointResponse> call, Response<CheckPointResponse> response) {
                        Log.d(TAG, "POST response received for checkpoints:" + response);

                        // A null body makes getStatus throw inside this try; the catch reports
                        // that, like any other exception in the block, as a snackbar showing the
                        // exception text.
                        try {

                            // use response data and do some operations
                            String responseStatus = response.body().getStatus();
                            Log.d(TAG, " Confirmed responseStatus:" + responseStatus);

                            if (responseStatus.equals("ok")) {

                                // Stored in pence so onStart and currentBalance can show it
                                // without another request; for example 2599 is shown as "£25.99".
                                Integer iPointsBalance = response.body().getPoints();
                                editor.putInt(getString(R.string.preference_points_balance_def), iPointsBalance);
                                editor.commit();

                                Integer quotient = iPointsBalance/100;
                                Integer remainder = iPointsBalance%100;
                                String remainderString = Integer.toString(remainder);
                                if(remainderString.length()==1){
                                    remainderString = "0" + remainderString;
                                }
                                String strBalance =
                                        "\u00A3".concat(Integer.toString(quotient))
                                                .concat(".").concat(remainderString);
                                balanceLabel.setText(strBalance);

                            }else {

                                Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                                snackbar.show();
                            }

                        } catch(Exception e) {
                            Log.d(TAG, String.valueOf(e));
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), String.valueOf(e), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                            snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                            snackbar.show();
                            return ;
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckPointResponse> call, Throwable t) {
                        // handle execution failures like no internet connectivity
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                        snackbar.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.menuIcon));
                        snackbar.show();
                    }
                });

    }

    /**
     * Opens the event detail screen with the tapped Event as an extra; putExtra accepts it only
     * because Event is a Parcelable or Serializable type.
     */
    @Override
    public void onClickEvent(Event event){

        Intent intent =  new Intent(this, EventDetail.class);
        intent.putExtra(EVENT_DETAIL_KEY, event);
        startActivity(intent);
    }

    /**
     * Called from the sheet's cancel listener and from the fingerprint callbacks that close the
     * sheet.
     */
    private void onPopupDismiss(){

        systemLayoutAttributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands this window back to the system brightness after the full
        // 1.0f used while a code is being scanned.
        systemLayoutAttributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(systemLayoutAttributes);

    }

    /**
     * These gesture callbacks return false, so taps, scrolls and long presses are not reported as
     * handled and only a fling past the thresholds makes dispatchTouchEvent return true.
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
     * A fling changes club only when it is mostly horizontal and exceeds both thresholds; for
     * example a finger moving from x=600 to x=300 at 900 px/s gives diffX2 = 300, which passes,
     * and since it is positive (a leftward fling) the next club is shown. A rightward fling shows
     * the previous club, and neither happens while the drawer is open or visible.
     */
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {

        TextView clubNameTV = (TextView)  findViewById(R.id.club_name_label);
        DrawerLayout drawer= (DrawerLayout) findViewById(R.id.home_drawer_layout);

        boolean booResult=false;
        try {
            // Both differences are start minus end, so leftward and upward movement give positive
            // values.
            float diffY2 = downEvent.getY() - moveEvent.getY();
            float diffX2 = downEvent.getX() - moveEvent.getX();

            // Horizontal swipes switch between clubs
            if (Math.abs(diffX2) > Math.abs(diffY2)) {
                // Equal-sized horizontal and vertical movement fails the first test, so diagonal
                // flings do nothing.
                if (Math.abs(diffX2) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX2 > 0) {
                        if (!drawer.isDrawerOpen(Gravity.START)) {
                            nextLocation();
                            clubNameTV.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move));
                        }
                    } else {
                        if (drawer.isDrawerVisible(Gravity.START)) {
                            Log.d(TAG, "onFling: Drawer is Open");
                        } else {
                            clubNameTV.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.prev_move));
                            previousLocation();
                        }
                    }
                    // True is returned for any fling past the thresholds, even when the drawer
                    // stops the club change.
                    booResult=true;
                }
            }
        } catch (Exception exception) {
            // An exception thrown before booResult is set leaves it false, so the fling is
            // reported as not handled.
            exception.printStackTrace();
        }
        return booResult;
    }
}
