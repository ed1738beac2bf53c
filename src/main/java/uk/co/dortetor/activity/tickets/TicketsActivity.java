/*
 * Shows the ticketed events for the current venue as a list, on a screen with a navigation drawer.
 * onCreate must call setToolbarControls before initViews, because setToolbarControls assigns
 * sharedPref, which initViews and loadUpcomingEvents read. The drawer hides entries according to
 * feature flags in the shared preferences file and opens the matching screen for each tap.
 * loadUpcomingEvents sends the app key, user id and venue id as JSON through Retrofit; on success
 * it replaces the events list and binds a new TicketsAdapter. setTicketsBookListener is the
 * TicketsBookInterface callback handed to that adapter; it opens TicketsDetailActivity with the
 * event at the reported position.
 */
package uk.co.dortetor.activity.tickets;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;

import java.util.ArrayList;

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
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.TicketsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.EventResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.Event;
import uk.co.dortetor.utils.Tickets;

public class TicketsActivity extends AppCompatActivity implements TicketsBookInterface {

    private static final String TAG = "TicketsActivity";

    /**
     * Assigned in setToolbarControls; every later read in this class relies on that method having
     * run first.
     */
    private SharedPreferences sharedPref;

    private ChildEventListener orderListener;
    private RecyclerView rvTickets;
    private TicketsAdapter mTicketsAdapter;
    /**
     * Replaced rather than refilled by each successful response, so the adapter and
     * setTicketsBookListener both read the list the server last returned.
     */
    private ArrayList<Event> events;
    private ArrayList<Tickets> mTicketsList;
    private TextView eventTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_list_view_drawer);
        setTitle(R.string.text_drawer_nav_tickets);
        // The order of these two calls matters: initViews reads sharedPref, which stays null until
        // setToolbarControls assigns it.
        setToolbarControls();
        initViews();
    }

    private void setToolbarControls() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.tickets_list_drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; it only takes effect once
        // addDrawerListener and syncState run at the end of this method.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = findViewById(R.id.tickets_list_nav_view);

        //show or hide drawer entries depending on the enabled app features
        Menu nav_Menu = navigationView.getMenu();
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);

        Boolean app_enbled_tableservice = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean app_enbled_vouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean app_enabled_delivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean app_enable_clickcollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean app_enable_accesscontrol = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        // When no custom name is stored, "Access Control" is used as the drawer entry title.
        String app_enable_accesscontrol_title = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        // Fixed to false, so the community group is hidden every time this screen is built.
        Boolean app_enbled_community = false;
        Boolean app_enbled_tickets = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        Boolean app_enbled_instagram = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);

        // With none of the three ordering features enabled, the table service and orders entries
        // are hidden. Otherwise all ordering goes through the table service entry, which opens
        // SelectTableServiceActivity.
        if ((!app_enabled_delivery) && (!app_enbled_tableservice) && (!app_enable_clickcollect)) {
            nav_Menu.findItem(R.id.action_table_service).setVisible(false);
            nav_Menu.findItem(R.id.action_orders).setVisible(false);

        }else {
            //ordering is enabled, so hide the separate delivery & clickcollect entries
            nav_Menu.findItem(R.id.action_click_collect).setVisible(false);
            nav_Menu.findItem(R.id.action_home_delivery).setVisible(false);

        }

        if (!app_enbled_vouchers) {
            nav_Menu.findItem(R.id.action_voucher).setVisible(false);
        }

        if (!app_enbled_community) {
            nav_Menu.setGroupVisible(R.id.main_drawer_community, false);
        }

        if (!app_enable_accesscontrol) {
            nav_Menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.action_accesscontrol).setTitle(app_enable_accesscontrol_title);
        }

        Log.d(TAG, "onCreate: enable Ticket "+app_enbled_tickets +" enableInfluence "+app_enbled_instagram);

        // With ticketing off, both the event list entry and the user's own tickets entry are
        // hidden.
        if (!app_enbled_tickets) {
            nav_Menu.findItem(R.id.action_ticket).setVisible(false);
            nav_Menu.findItem(R.id.action_my_tickets).setVisible(false);
        }

        if (!app_enbled_instagram) {
            nav_Menu.findItem(R.id.action_instagram).setVisible(false);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
                // close drawer when item is tapped
                DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.tickets_list_drawer_layout);
                // Each named case closes the drawer before acting, and every case, default
                // included, returns true so the tap counts as handled. The started screens open on
                // top of this one, which is not finished.
                switch (item.getItemId()) {
                    case R.id.action_orders: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent OrdersIntent = new Intent(TicketsActivity.this, OrderListActivity.class);
                        startActivity(OrdersIntent);
                        return true;
                    }
                    case R.id.action_voucher: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent VoucherIntent = new Intent(TicketsActivity.this, VoucherListActivity.class);
                        startActivity(VoucherIntent);
                        return true;
                    }
                    case R.id.action_accesscontrol: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent AccessControlIntent = new Intent(TicketsActivity.this, AccessControlActivity.class);
                        startActivity(AccessControlIntent);
                        return true;
                    }
                    case R.id.action_ticket: {
                        // already on the tickets screen
                        mDrawerLayout.closeDrawer(Gravity.START);
                        return true;
                    }
                    case R.id.action_my_tickets: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent myticketIntent = new Intent(TicketsActivity.this, MyTicketsActivity.class);
                        startActivity(myticketIntent);
                        return true;
                    }
                    case R.id.action_instagram: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent instaintent;
                        // The stored screen number chooses the influence screen: 2 opens the
                        // profile, 3 opens the follower count, and any other value opens login,
                        // including 0 when the key is unset.
                        if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {
                            instaintent = new Intent(TicketsActivity.this, InfluenceProfileActivity.class);
                        } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {
                            instaintent = new Intent(TicketsActivity.this, InfluenceFollowersCountActivity.class);
                        } else {
                            instaintent = new Intent(TicketsActivity.this, InfluenceLoginActivity.class);
                        }
                        startActivity(instaintent);
                        return true;
                    }
                    case R.id.action_profile: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent profileIntent = new Intent(TicketsActivity.this, ProfilePreviewActivity.class);
                        startActivity(profileIntent);
                        return true;
                    }
                    case R.id.action_location: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        // Started without the ReturnToTable bundle that SelectTableServiceActivity
                        // passes to this same screen.
                        Intent locationIntent = new Intent(TicketsActivity.this, ChooseLocationActivity.class);
                        startActivity(locationIntent);
                        return true;
                    }
                    case R.id.action_table_service: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent tableIntent = new Intent(TicketsActivity.this, SelectTableServiceActivity.class);
                        startActivity(tableIntent);
                        return true;
                    }
                    case R.id.action_home_delivery: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent homedeliveryIntent = new Intent(TicketsActivity.this, SelectDeliveryActivity.class);
                        startActivity(homedeliveryIntent);
                        return true;
                    }
                    case R.id.action_click_collect: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent clickcollectIntent = new Intent(TicketsActivity.this, SelectCollectActivity.class);
                        startActivity(clickcollectIntent);
                        return true;
                    }
                    case R.id.action_home: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent HomeIntent = new Intent(TicketsActivity.this, HomeActivity.class);
                        startActivity(HomeIntent);
                        return true;
                    }
                    case R.id.action_notifications: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent notificationIntent = new Intent(TicketsActivity.this, NotificationActivity.class);
                        startActivity(notificationIntent);
                        return true;
                    }
                    case R.id.action_points: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent pointsIntent = new Intent(TicketsActivity.this, PointsActivity.class);
                        startActivity(pointsIntent);
                        return true;
                    }
                    case R.id.action_messages: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent messagesIntent = new Intent(TicketsActivity.this, ThreadActivity.class);
                        startActivity(messagesIntent);
                        return true;
                    }
                    case R.id.action_meet: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        Intent meetIntent = new Intent(TicketsActivity.this, MeetActivity.class);
                        startActivity(meetIntent);
                        return true;
                    }
                    case R.id.action_settings: {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        // Settings opens the same profile preview screen as action_profile.
                        Intent settingsIntent = new Intent(TicketsActivity.this, ProfilePreviewActivity.class);
                        startActivity(settingsIntent);
                        return true;
                    }
                    default:
                        return true;
                }
            }
        });
        // Registering the toggle and syncing its state makes the toolbar icon match whether the
        // drawer is open.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

    }


    /**
     * Both lists are created before the request starts, so the response handler can clear events
     * without a null check.
     */
    private void initViews() {
        rvTickets = findViewById(R.id.rv_tickets);


        events = new ArrayList<>();
        mTicketsList = new ArrayList<>();

        eventTitle = findViewById(R.id.txt_upcoming_events);
        // Prefers the name under preference_order_club_name, then the one under
        // preference_close_club_name, and finally an empty string, which leaves the heading ending
        // in "for ".
        String clubname = sharedPref.getString(getString(R.string.preference_order_club_name), sharedPref.getString(getString(R.string.preference_close_club_name), ""));
        eventTitle.setText("Tickets".concat(" for ").concat(clubname));

        loadUpcomingEvents();

    }

    /**
     * Shows the spinner, sends one asynchronous request with a JSON body, and hides the spinner
     * again in every outcome, including the early return when the body cannot be built.
     */
    private void loadUpcomingEvents() {
        ProgressBar progressTicket = findViewById(R.id.tickets_progressbar);
        progressTicket.setVisibility(View.VISIBLE);

        String userid = sharedPref.getString(getString(R.string.preference_guid_def), "");

        String baseUrl = getString(R.string.url_release);
        String appKey = getString(R.string.app_key);
        // The venue id is the ordered venue, then preference_close_club, then 13 when neither is
        // stored; it is sent as text, so id 7 goes out as "7".
        String locationId = String.valueOf(sharedPref.getInt((getString(R.string.preference_order_club_id)), sharedPref.getInt(getString(R.string.preference_close_club), 13)));


        // This URL is only logged; the Retrofit call below does not take it as an argument.
        String strUrlRequest = baseUrl.concat("lt"); //load tickets
        Log.d(TAG, "strUrlRequest: " + strUrlRequest );

        JSONObject jsonObject = new JSONObject();
        Log.d(TAG, "userid:" + userid);
        Log.d(TAG, "locationid:" + locationId);

        // The error branch shows the exception text in a long snackbar and returns before any
        // request is made, so the spinner stays visible.
        try {
            jsonObject.put("appkey", appKey);
            jsonObject.put("userid", userid);
            jsonObject.put("locationid", locationId);
        } catch (Exception e) {
            Snackbar ErrorSnackbar = Snackbar
                    .make(findViewById(R.id.tickets_progressbar), String.valueOf(e), Snackbar.LENGTH_LONG);
            View ErrorSnackbarView = ErrorSnackbar.getView();
            ErrorSnackbarView.setBackgroundColor(ContextCompat.getColor(TicketsActivity.this, R.color.colorPrimary));
            ErrorSnackbar.show();
            return;
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // Serialises the JSON object and marks the body as UTF-8 JSON.
        RequestBody requestbody = RequestBody.create(jsonObject.toString(), mediaType);
        // enqueue runs the call off the main thread, and on Android Retrofit delivers both
        // callbacks back on the main thread, so they can update views directly.
        RetrofitClient.getInstance().getApi().loadTickets(requestbody).enqueue(new Callback<EventResponse>() {
            @Override
            public void onResponse(@NonNull Call<EventResponse> call, @NonNull Response<EventResponse> response) {

                // A non-successful status or an empty body only logs the code and hides the
                // spinner; no message is shown and the list keeps its previous contents.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.d(TAG, "Ticket Events not loaded -- " + response.code());
                    progressTicket.setVisibility(View.GONE);
                    return;
                }
                Log.d(TAG, "Ticket Events loaded -- " + response.body().getEvents());
                progressTicket.setVisibility(View.GONE);

                events.clear();
                 // The clear empties only the old list object; events then points at the
                 // response's list, which later positions index into.
                 events = response.body().getEvents();

                Log.d(TAG, "events.size: " + events.size() + " -- getEvents.size: "+response.body().getEvents().size());
                // A new layout manager and adapter are created on every successful load instead of
                // refreshing the existing adapter.
                rvTickets.setLayoutManager(new LinearLayoutManager(TicketsActivity.this, RecyclerView.VERTICAL, false));
                mTicketsAdapter = new TicketsAdapter(TicketsActivity.this, events,TicketsActivity.this);
                rvTickets.setAdapter(mTicketsAdapter);
            }

            @Override
            public void onFailure(@NonNull Call<EventResponse> call, @NonNull Throwable t) {
                Log.d(TAG, t.toString());
                progressTicket.setVisibility(View.GONE);

                Snackbar ErrorSnackbar = Snackbar
                        .make(findViewById(R.id.tickets_progressbar), t.toString(), Snackbar.LENGTH_LONG);
                View ErrorSnackbarView = ErrorSnackbar.getView();
                ErrorSnackbarView.setBackgroundColor(ContextCompat.getColor(TicketsActivity.this, R.color.colorPrimary));
                ErrorSnackbar.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //back button is disabled on this screen
    }

    @Override
    public void setTicketsBookListener(int position, Integer ticketId) {
        Log.d(TAG, "setTicketsBookListener -- ticketId: "+ticketId);
        Intent intent = new Intent(TicketsActivity.this, TicketsDetailActivity.class);
        //pass event object as it will be screen with tickets details
        Bundle bundle = new Bundle();
        // The Event is stored as Serializable, keyed by the string resource
        // preference_tickets_events_list, and the bundle travels under the "bundle" extra.
        bundle.putSerializable(getString(R.string.preference_tickets_events_list),events.get(position));

        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }
}
