/*
 * Lists the user's vouchers for the currently stored club and opens VoucherActivity for a tapped
 * row. onCreate sets up the toolbar, a navigation drawer whose items are shown or hidden from
 * feature flags in shared preferences, and an adapter over an empty list. onStart then reads the
 * stored club id and name and POSTs a JSON request through Retrofit; its callback replaces the
 * adapter's rows. Because the fetch runs in onStart, the list reloads every time the screen
 * becomes visible again. The back key is swallowed, so it never leaves this screen.
 */
package uk.co.dortetor.activity.voucher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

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
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.adapter.VouchersAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Voucher;
import uk.co.dortetor.model.VoucherResponse;
import uk.co.dortetor.service.RetrofitClient;

public class VoucherListActivity extends AppCompatActivity {

    private static final String TAG = "VoucherListActivity";
    /**
     * Holds the last server result; it is a different list from the one handed to the adapter in
     * onCreate, and onResponse copies from this one into the adapter.
     */
    public ArrayList<Voucher> vouchers;
    private ListView lvVouchers;
    private VouchersAdapter adapterVouchers;
    /**
     * VoucherActivity reads the voucher back under this same key.
     */
    public static final String VOUCHER_DETAIL_KEY = "voucher";


    public VoucherListActivity() {

        super();
        // Created in the constructor, so it is non-null before any network callback touches it.
        vouchers = new ArrayList<Voucher>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_list_view_drawer);
        // State: Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.text_vouchers_title);
        // State: Drawer items
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.voucher_list_drawer_layout);

        // The two strings are the accessibility descriptions announced when the drawer opens and
        // closes.
        ActionBarDrawerToggle drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = (NavigationView) findViewById(R.id.voucher_list_nav_view);
        Menu menu = navigationView.getMenu();
        // Also captured by the drawer listener below, which reads the influence step from it on
        // each tap.
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Fixed at false, so the community group below is always hidden on this screen.
        Boolean enabledDynamicServing = false;
        Boolean enabledTableService;
        Boolean enabledVouchers;
        Boolean enabledDelivery;
        Boolean enabledClickCollect;
        Boolean enabledAccessControl;
        String accessControlName;
        Boolean enabledTicketing;
        boolean enabledInfluence;

        // Each flag defaults to false when it was never stored, so those features' items start
        // hidden.
        enabledTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        enabledVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        enabledDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        enabledClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        enabledAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        // A stored custom label for the access-control item, falling back to "Access Control".
        accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        enabledTicketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        enabledInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);


        // With no ordering mode enabled, the table service and orders items are hidden. With any
        // of delivery, table service or click-and-collect enabled, the click-and-collect and home
        // delivery items are hidden instead.
        if (!enabledDelivery && !enabledTableService && !enabledClickCollect) {

            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        } else {

            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (!enabledVouchers) {

            menu.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!enabledDynamicServing) {

            menu.setGroupVisible(R.id.main_drawer_community,false);
        }
        if (!enabledAccessControl) {

            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {

            // When enabled, the item takes the stored label in place of its layout title.
            menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }
        Log.d(TAG, "onCreate: enable Ticket ".concat(String.valueOf(enabledTicketing)).concat(" enableInfluence ")
                .concat(String.valueOf(enabledInfluence)));
        // One ticketing flag controls both ticket items together.
        if (!enabledTicketing) {

            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enabledInfluence) {

            menu.findItem(R.id.action_instagram).setVisible(false);
        }
        // State: Setup navigation drawer
        navigationView.setNavigationItemSelectedListener(

                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {


                        // Each branch closes this drawer before starting its target and returns
                        // true so the tap is treated as handled.
                        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.voucher_list_drawer_layout);

                        // Switch on navigation menu selection
                        switch (menuItem.getItemId()) {

                            case R.id.action_messages: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, ThreadActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_notifications: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, NotificationActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_meet: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, MeetActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_profile: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_settings: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                // Settings opens the same profile preview screen as the profile
                                // item.
                                Intent intent = new Intent(VoucherListActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_points: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, PointsActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_voucher: {
                                // The voucher item is this screen, so it only closes the drawer.
                                drawerLayout.closeDrawer(GravityCompat.START);
                                return true;
                            }

                            case R.id.action_table_service: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, SelectTableServiceActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_home_delivery: {
                                drawerLayout.closeDrawer(GravityCompat.START);

                                Intent intent = new Intent(VoucherListActivity.this, SelectDeliveryActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_click_collect: {
                                drawerLayout.closeDrawer(GravityCompat.START);

                                Intent intent = new Intent(VoucherListActivity.this, SelectCollectActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_orders: {
                                drawerLayout.closeDrawer(GravityCompat.START);

                                Intent intent = new Intent(VoucherListActivity.this, OrderListActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_accesscontrol: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, AccessControlActivity.class);
                                startActivity(intent);
                                return true;
                            }


                            case R.id.action_home: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, HomeActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_ticket: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, TicketsActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.action_my_tickets: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, MyTicketsActivity.class);
                                startActivity(intent);
                                return true;
                            }


                            case R.id.action_location: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent = new Intent(VoucherListActivity.this, ChooseLocationActivity.class);
                                startActivity(intent);
                                return true;
                            }

                            case R.id.action_instagram: {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intent;

                                // The stored step picks the screen: 2 opens the profile and 3 the
                                // followers count. Any other value, including the default 0 when
                                // none is stored, opens the login. For example, a stored 3 starts
                                // InfluenceFollowersCountActivity.
                                if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {

                                    intent = new Intent(VoucherListActivity.this, InfluenceProfileActivity.class);
                                } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {

                                    intent = new Intent(VoucherListActivity.this, InfluenceFollowersCountActivity.class);
                                } else {
                                    intent = new Intent(VoucherListActivity.this, InfluenceLoginActivity.class);
                                }
                                startActivity(intent);
                                return true;
                            }

                        }
                        // An id matching no case ends here and still reports handled, without
                        // closing the drawer.
                        return true;
                    }
                }
        );


        // Registering the toggle and syncing it lets the toolbar icon open the drawer and reflect
        // whether it is open.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState(); // Sync drawer indicator state

        this.lvVouchers = (ListView) this.findViewById(R.id.vouchers_dynamic);
        // Initialize vouchers
        ArrayList<Voucher> vouchers = new ArrayList<Voucher>();
        this.adapterVouchers = new VouchersAdapter(this, vouchers); // Adapter to bind items
        lvVouchers.setAdapter(this.adapterVouchers);
        this.setupVoucherSelectedListener();
    }

    @Override
    protected void onStart() {

        super.onStart();
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Without stored values the club id is 0, sent as "0", and the name is empty, so the title
        // starts with a space.
        Integer clubId = sharedPref.getInt(getString(R.string.preference_order_club_id), 0);
        String clubName = sharedPref.getString(getString(R.string.preference_order_club_name), "");
        this.loadVouchers(clubId);
        // Set right after the request is enqueued, so the title shows before any voucher arrives.
        setTitle(clubName.concat(" ").concat(getString(R.string.text_vouchers_title)));
    }

    /**
     * An empty override: pressing back on this screen does nothing.
     */
    @Override
    public void onBackPressed() {

        // Do nothing
    }

   // --- State: Bring up detail page for tapped item -------------
    public void setupVoucherSelectedListener() {

        this.lvVouchers.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(VoucherListActivity.this, VoucherActivity.class);
                        // The row is cast to Serializable for the extra, and VoucherActivity casts
                        // it back to Voucher, so Voucher must stay Serializable.
                        intent.putExtra(VOUCHER_DETAIL_KEY, (Serializable) adapterVouchers.getItem(position));
                        startActivity(intent);
                    }
                }
        );
    }

    // --- State: Load all vouchers for the user for this club -----
    public void loadVouchers(Integer locationId) {

        final ProgressBar waitIndicator = (ProgressBar) findViewById(R.id.vouchers_progressBar);
        // Shown before the request; any response or failure hides it again.
        waitIndicator.setVisibility(View.VISIBLE);

        // Sent as a decimal string, e.g. 12 becomes "12"; a null Integer would become "null".
        String strLocationId = String.valueOf(locationId);

        Log.d(TAG, "running loadVouchers");

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String userGuid = sharedPref.getString(getString(R.string.preference_guid_def),"");
        String strUrlRequest = getString(R.string.url_release);
        String strAppKey = getString(R.string.app_key);

        strUrlRequest = strUrlRequest.concat("lv");

        Log.d(TAG, "strUrlRequest: " + strUrlRequest.toString());

        JSONObject postDataParams = new JSONObject();
        Log.d(TAG, "userid:" + userGuid);
        Log.d(TAG, "locationid:" + strLocationId);
        try {
            // Compose POST data
            postDataParams.put("customerkey", strAppKey);
            postDataParams.put("userid", userGuid);
            postDataParams.put("locationid", strLocationId);
        } catch (Exception e) {
            // A long snackbar on the list view shows the exception text, and no request is sent.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.voucher_list_view),String.valueOf(e),Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        // Make POST request
        RequestBody body = RequestBody.create(postDataParams.toString(),MediaType.parse("application/json; charset=utf-8"));

        // Enqueued asynchronously, so this method returns at once and the list keeps its old rows
        // until a callback runs. Each onStart enqueues a new request.
        RetrofitClient.getInstance().getApi().loadVouchers(body).enqueue(new Callback<VoucherResponse>() {
            @Override
            public void onResponse(Call<VoucherResponse> call, retrofit2.Response<VoucherResponse> response) {
                Log.d(TAG, "POST response received for loadevents:" + response);

                // A missing body hides the indicator and keeps the current list; the voucher list
                // in a body is used without a null check. The field list is replaced first, then the adapter is cleared and
                // refilled from it, so a reload never appends to earlier results. Retrofit
                // delivers this callback on the main thread, so views can be updated here.
                if (response.body() == null) {
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }
                vouchers.clear();
                vouchers.addAll(response.body().getVoucher());
                if (adapterVouchers.getCount() > 0) {
                    adapterVouchers.clear();
                }

                // Rows follow the response order, and duplicates in the response become separate
                // rows.
                for (Voucher voucher : vouchers) {
                    adapterVouchers.add(voucher);
                }

                // Tells the ListView to redraw once the whole batch has been added.
                adapterVouchers.notifyDataSetChanged();
                waitIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<VoucherResponse> call, Throwable t) {

                // Retrofit calls this on network errors or when the response cannot be processed.
                // The current rows stay on screen, the spinner is hidden and the raw throwable
                // text is shown.
                Log.d(TAG, t.toString());
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.voucher_list_view),t.toString(),Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(VoucherListActivity.this, R.color.colorPrimary));
                snackbar.show();

            }
        });

    }

}
