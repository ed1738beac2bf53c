/*
 * Shows the Instagram connect screen: it lists the vouchers a member can earn by follower count
 * and lets them sign in with Instagram. onCreate builds the toolbar and navigation drawer, binds
 * the views and the shared preferences, requests the voucher list and wires the connect button, in
 * that order. The voucher response supplies the client id, secret and redirect URI that the button
 * later passes to the social-login factory, so those fields stay null until that request succeeds.
 * A successful login stores the Instagram id and name, posts a follower-count update without
 * waiting for it, opens InfluenceFollowersCountActivity and finishes this screen.
 */
package uk.co.dortetor.activity.influence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.galvelin.sociallogin.OptiSocialLoginFactory;
import com.galvelin.sociallogin.helper.LoginType;
import com.galvelin.sociallogin.listeners.LoginResultListener;
import com.galvelin.sociallogin.model.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.InfluenceVouchersAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.InstaVouchers;
import uk.co.dortetor.model.InstaVouchersResponse;
import uk.co.dortetor.model.UpdateInstaFollowersCountResponse;
import uk.co.dortetor.service.RetrofitClient;

/**
 * Holds the state shared between the asynchronous voucher request, the connect button and the
 * login listener; all of it is touched on the main thread, because Retrofit's enqueue delivers
 * callbacks there on Android.
 */
public class InfluenceLoginActivity extends AppCompatActivity {


    private static final String TAG = InfluenceLoginActivity.class.getSimpleName();
    /**
     * Set in initViews and read by setupDefaults and both network methods, so initViews must run
     * before them.
     */
    private SharedPreferences sharedPrefs;
    /**
     * A single editor reused for every write; each write is followed by commit(), which saves
     * synchronously before the next step.
     */
    private SharedPreferences.Editor mEditor;

    private RecyclerView rcyrlVouchers;
    private InfluenceVouchersAdapter mInfluenceVouchersAdapter;
    /**
     * Replaced wholesale by each successful voucher response and sorted in place before the
     * adapter receives it.
     */
    private ArrayList<InstaVouchers> mVouchersList;

    /**
     * These three stay null until loadInstaVouchersList gets an "ok" response; a tap on connect
     * before then passes nulls to the login factory.
     */
    private String clientId;
    private String clientSecretKey;
    private String redirectUri;

    private TextView txtByConnectingInsta;
    private Button btnConnect;
    /**
     * Created in initViews but only handed to the login factory when the connect button is tapped.
     */
    private LoginResultListener mListener;
    private ConstraintLayout layoutVouchers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_view_1_drawer);
        setTitle(R.string.text_drawer_nav_instagram);

        // initViews has to come before setupDefaults, which uses mEditor and, through
        // loadInstaVouchersList, sharedPrefs and the bound views.
        setToolbarControls();
        initViews();
        setupDefaults();
        setupEvents();

    }

    /**
     * Builds the drawer menu from feature flags in the preferences file and routes each menu tap
     * to the matching activity.
     */
    private void setToolbarControls() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.insta_view1_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        final NavigationView navigationView =  findViewById(R.id.insta_nav_view_1);
        final Menu menuNav = navigationView.getMenu();
        // This local shadows the sharedPrefs field but opens the same private preferences file, so
        // the flags match what the rest of the class reads.
        final SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Each flag defaults to false, so a flag that was never stored hides its menu items.
        final Boolean enableTableService = sharedPrefs.getBoolean(getString(R.string.preference_enable_tableservice), false);
        final Boolean enableVouchers = sharedPrefs.getBoolean(getString(R.string.preference_enable_vouchers), false);
        final Boolean enableDelivery = sharedPrefs.getBoolean(getString(R.string.preference_enable_delivery), false);
        final Boolean enableClickCollect = sharedPrefs.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        final Boolean enableAccessControl = sharedPrefs.getBoolean(getString(R.string.preference_enable_access_control), false);
        final boolean enableTicketing = sharedPrefs.getBoolean(getString(R.string.preference_enable_ticketing), false);
        final boolean enableInfluence = sharedPrefs.getBoolean(getString(R.string.preference_enable_influence), false);
        // Hard-coded false, so the community group is hidden on every run whatever the preferences
        // hold.
        final boolean enableCommunity = false;
        final String accessControlName = sharedPrefs.getString(getString(R.string.preference_access_control_name), "Access Control");

        // Picks one of two sets of ordering items. When delivery, table service and
        // click-and-collect are all off, table service and orders are hidden and click-collect and
        // home delivery stay. When any one is on, the reverse happens. For example, delivery on
        // and the other two off hides click-collect and home delivery and shows table service and
        // orders.
        if (!enableDelivery && !enableTableService && !enableClickCollect) {
            menuNav.findItem(R.id.action_table_service).setVisible(false);
            menuNav.findItem(R.id.action_orders).setVisible(false);
        } else {
            menuNav.findItem(R.id.action_click_collect).setVisible(false);
            menuNav.findItem(R.id.action_home_delivery).setVisible(false);
        }

        //Hide vouchers
        if (!enableVouchers) {
            menuNav.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!enableCommunity) {
            menuNav.setGroupVisible(R.id.main_drawer_community,false);
        }
        if (!enableAccessControl) {
            menuNav.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            // Renames the access control item to the stored name, which falls back to "Access
            // Control" when none is saved.
            menuNav.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }

        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing + " enableInfluence " + enableInfluence);

        if (!enableTicketing) {
            menuNav.findItem(R.id.action_ticket).setVisible(false);
            menuNav.findItem(R.id.action_my_tickets).setVisible(false);
        }

        if (!enableInfluence) {
            menuNav.findItem(R.id.action_instagram).setVisible(false);
        }


        // Every handled case closes the drawer before starting its activity, and none finishes
        // this one, so each target opens on top of this screen in the back stack.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Looks the drawer up again by id; it is the same view as the enclosing method's
                // drawer.
                final DrawerLayout drawer = findViewById(R.id.insta_view1_drawer_layout);

                switch (item.getItemId()) {
                    case R.id.action_home:

                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentHome = new Intent(InfluenceLoginActivity.this, HomeActivity.class);
                        startActivity(intentHome);
                        return true;



                    case R.id.action_notifications:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentNoti = new Intent(InfluenceLoginActivity.this, NotificationActivity.class);
                        startActivity(intentNoti);
                        return true;

                    case R.id.action_meet:

                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMeet = new Intent(InfluenceLoginActivity.this, MeetActivity.class);
                        startActivity(intentMeet);
                        return true;

                    case R.id.action_ticket:

                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentTicket = new Intent(InfluenceLoginActivity.this, TicketsActivity.class);
                        startActivity(intentTicket);
                        return true;

                    case R.id.action_my_tickets:

                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMyTickets = new Intent(InfluenceLoginActivity.this, MyTicketsActivity.class);
                        startActivity(intentMyTickets);

                        return true;


                    case R.id.action_click_collect:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrderCollect = new Intent(InfluenceLoginActivity.this, SelectCollectActivity.class);
                        startActivity(intentOrderCollect);

                        return true;


                    case R.id.action_table_service:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrderTable = new Intent(InfluenceLoginActivity.this, SelectTableServiceActivity.class);
                        startActivity(intentOrderTable);

                        return true;

                    case R.id.action_orders:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrderList= new Intent(InfluenceLoginActivity.this, OrderListActivity.class);
                        startActivity(intentOrderList);

                        return true;

                    case R.id.action_home_delivery:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrderDelivery = new Intent(InfluenceLoginActivity.this, SelectDeliveryActivity.class );
                        startActivity(intentOrderDelivery);

                        return true;

                    case R.id.action_accesscontrol:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrderAccess = new Intent(InfluenceLoginActivity.this, AccessControlActivity.class );
                        startActivity(intentOrderAccess);

                        return true;

                    case R.id.action_voucher:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentVoucher = new Intent(InfluenceLoginActivity.this, VoucherListActivity.class );
                        startActivity(intentVoucher);

                        return true;

                    case R.id.action_profile:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentProfile = new Intent(InfluenceLoginActivity.this, ProfilePreviewActivity.class );
                        startActivity(intentProfile);

                        return true;

                    case R.id.action_points:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentPoint = new Intent(InfluenceLoginActivity.this, PointsActivity.class );
                        startActivity(intentPoint);

                        return true;

                    case R.id.action_location:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent = new Intent(InfluenceLoginActivity.this, ChooseLocationActivity.class );
                        startActivity(intent);

                        return true;

                    case R.id.action_instagram:


                        drawer.closeDrawer(GravityCompat.START);
                        // Selecting the Instagram item starts a fresh copy of this same activity
                        // on top of the current one, which then loads its vouchers again.
                        Intent intentInfluence = new Intent(InfluenceLoginActivity.this, InfluenceLoginActivity.class );
                        startActivity(intentInfluence);

                        return true;

                    case R.id.action_messages:


                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMessage = new Intent(InfluenceLoginActivity.this, ThreadActivity.class );
                        startActivity(intentMessage);

                        return true;

                    case R.id.action_settings:


                        drawer.closeDrawer(GravityCompat.START);
                        // Settings opens the same profile preview screen as the profile item.
                        Intent intentSettings = new Intent(InfluenceLoginActivity.this, ProfilePreviewActivity.class);
                        startActivity(intentSettings);

                        return true;


                }
                // Ids with no case are still reported as handled.
                return true;
            }
        });

        // Registering the toggle and syncing its state makes the toolbar icon follow the drawer's
        // open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void initViews() {

        sharedPrefs = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The editor comes from the same preferences object that the reads in this class use.
        mEditor = sharedPrefs.edit();

        txtByConnectingInsta = findViewById(R.id.txt_by_connecting_insta);
        layoutVouchers = findViewById(R.id.layout_vouchers);
        btnConnect = findViewById(R.id.btn_connect);
        rcyrlVouchers =  findViewById(R.id.rcyrl_vouchers);


        mListener = new LoginResultListener() {
            @Override
            public void onSuccessLogin(LoginResult loginResult) {

                String userNameFromResponse = loginResult.getFirstName().substring(0,1).toUpperCase() + loginResult.getFirstName().substring(1);
                // Stores the login id and the first name exactly as returned; these are the values
                // later screens can read from preferences.
                mEditor.putString(getString(R.string.preference_insta_user_id), loginResult.getId());
                mEditor.putString(getString(R.string.preference_insta_user_name_from_response), loginResult.getFirstName());
                // Committing before updateFollowersCount and the screen change ensures the stored
                // values are on disk first.
                mEditor.commit();
                // The update request runs in the background and its callback only logs, so the
                // next screen opens whether or not it succeeds.
                updateFollowersCount(loginResult.getFirstName());

                Log.d(TAG, "onSuccessLogin -- Name: " + loginResult.getFirstName() + " -- Id: " + loginResult.getId());

                Intent intent = new Intent(InfluenceLoginActivity.this, InfluenceFollowersCountActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the
                // followers screen does not return here.
                finish();
            }

            @Override
            public void onFailureLogin(String error) {
                Log.d(TAG, "onFailureLogin -- error: " + error);
                // Anchored to the voucher list view, and recoloured with the primary colour before
                // it is shown.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.rcyrl_vouchers), error, Snackbar.LENGTH_LONG);

                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(InfluenceLoginActivity.this, R.color.colorPrimary));
                    snackbar.show();
            }
        };

    }

    /**
     * Posts the app key, the stored user guid, the Instagram name and a location id as a JSON body
     * through the Retrofit API. The response is only logged.
     */
    private void updateFollowersCount(String instaUser) {
        // An absent guid is sent as an empty string rather than stopping the request.
        final String guid = sharedPrefs.getString(getString(R.string.preference_guid_def), "");
        final String appKey = this.getString(R.string.app_key);
        final String strUrlRequest = this.getString(R.string.url_release).concat("ws/i/niu");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        // The location id comes from the order club preference, then the close club preference,
        // then 13. For example, with neither key stored the request sends 13; with only the close
        // club key set to 7 it sends 7.
        final Integer locationId = sharedPrefs.getInt(getString(R.string.preference_order_club_id), sharedPrefs.getInt(getString(R.string.preference_close_club), 13));
        Log.d(TAG, "updateFollowersCount: locationId " + locationId);
        String instaUsername = instaUser;


        JSONObject json = new JSONObject();

        Log.d(TAG, "appkey:" + appKey);
        Log.d(TAG, "userid:" + guid);
        Log.d(TAG, "username:" + instaUser);


        // If building the JSON throws, the method returns without any request and without telling
        // the user.
        try {
            json.put("appkey", appKey);
            json.put("userid", guid);
            json.put("username", instaUsername);
            json.put("locationid", locationId);

        } catch (Exception e) {
            return;
        }

        // Sends the JSON text as a UTF-8 JSON request body.
        RequestBody body = RequestBody.create(
                json.toString() ,MediaType.parse("application/json; charset=utf-8"));

        Call<UpdateInstaFollowersCountResponse> call = RetrofitClient.getInstance().getApi().updateInstaFollowersCount(body);
        call.enqueue(new Callback<UpdateInstaFollowersCountResponse>() {
            @Override
            public void onResponse(Call<UpdateInstaFollowersCountResponse> call, Response<UpdateInstaFollowersCountResponse> response) {
                // Retrofit gives a null body for non-success HTTP codes and for empty replies;
                // both are dropped silently here.
                if (response.body() == null) {
                    return;
                }
                Log.d(TAG, "Followers count Updated -- status: " + response.body().getStatus());
                // The status is compared ignoring case, so "OK" and "ok" both count; success only
                // writes a log line.
                if (response.body().getStatus().equalsIgnoreCase("ok")) {

                    Log.d(TAG, "onResponse: insta success");
                }
            }

            @Override
            public void onFailure(Call<UpdateInstaFollowersCountResponse> call, Throwable t) {
                // Network or conversion failures are only logged, and the user is not told.
                Log.e(TAG, "updateFollowersCount failed: " + t.toString());

            }
        });
    }

    /**
     * The body is empty and super is not called, so the back button leaves this screen open; the
     * user has to leave through the drawer.
     */
    @Override
    public void onBackPressed() {

    }

    private void setupDefaults() {
        // Records 1 under the move-to-screen key each time this screen is created, committed
        // before the voucher request starts.
        mEditor.putInt(getString(R.string.preference_insta_move_to_screen), 1);
        mEditor.commit();

        loadInstaVouchersList();
    }

    /**
     * The click handler reads clientId, clientSecretKey and redirectUri when it runs, not when it
     * is registered, so it picks up whatever the latest voucher response stored.
     */
    private void setupEvents() {
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "clientId: " + clientId + " -- redirectUri: " + redirectUri );

                // Starts the Instagram sign-in through the factory; its outcome comes back through
                // mListener's success or failure methods.
                OptiSocialLoginFactory.signInStatic(InfluenceLoginActivity.this,
                        LoginType.INSTAGRAM,
                        mListener,
                        clientId,
                        clientSecretKey,
                        redirectUri);


            }
        });


    }

    /**
     * Requests the Instagram vouchers for this user and location. On an "ok" response it stores
     * the OAuth settings, fills in the connect text and shows the sorted list, or hides the list
     * area when it is empty.
     */
    private void loadInstaVouchersList() {


        // Builds the same identity fields as updateFollowersCount, but sends no username.
        final String guid = sharedPrefs.getString(getString(R.string.preference_guid_def), "");
        final String appKey = this.getString(R.string.app_key);
        final String strUrlRequest = this.getString(R.string.url_release).concat("ws/i/iu");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        // Same fallback chain as updateFollowersCount: order club, then close club, then 13.
        final Integer locationId = sharedPrefs.getInt(getString(R.string.preference_order_club_id), sharedPrefs.getInt(getString(R.string.preference_close_club), 13));
        Log.d(TAG, "loadInstaVouchersList: locationId " + locationId);

        JSONObject json = new JSONObject();

        Log.d(TAG, "appkey:" + appKey);
        Log.d(TAG, "userid:" + guid);

        // Unlike updateFollowersCount, a JSON failure here is shown to the user as a snackbar
        // before returning.
        try {
            json.put("appkey", appKey);
            json.put("userid", guid);
            json.put("locationid", locationId);

        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.rcyrl_vouchers), String.valueOf(e), Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(InfluenceLoginActivity.this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(
                json.toString() ,MediaType.parse("application/json; charset=utf-8"));

        Call<InstaVouchersResponse> call = RetrofitClient.getInstance().getApi().loadVouchersForInsta(body);
        call.enqueue(new Callback<InstaVouchersResponse>() {
            @Override
            public void onResponse(Call<InstaVouchersResponse> call, Response<InstaVouchersResponse> response) {
                // A null body leaves the screen unchanged: the credentials stay unset and no list
                // is shown.
                if (response.body() == null) {
                    return;
                }
                Log.d(TAG, "Insta Vouchers List loaded -- status: " + response.body().getStatus());
                if (response.body().getStatus().equalsIgnoreCase("ok")) {

                    // These values drive the connect button; a later successful response
                    // overwrites them.
                    clientId = response.body().getClientId();
                    clientSecretKey = response.body().getClientSecret();
                    redirectUri = response.body().getRedirectUri();
                    mVouchersList = response.body().getVouchers();
                    // Wraps the mention in bold tags for Html.fromHtml; a mention of "club"
                    // becomes "<b>@club</b> " and is inserted into the by_connecting_to_instagram
                    // format string.
                    String mention = "<b>@" + response.body().getMention() + "</b> ";
                    txtByConnectingInsta.setText(Html.fromHtml(getString(R.string.by_connecting_to_instagram, mention)));

                    Log.d(TAG, "mVouchersList.size: " + mVouchersList.size() + " -- redirectUri: " + redirectUri);

                    // Sort vouchers by required follower count, ascending
                    Collections.sort(mVouchersList, new Comparator<InstaVouchers>() {
                        @Override
                        public int compare(InstaVouchers vouchers, InstaVouchers otherVouchers) {
                            return vouchers.getFollowerCount().compareTo(otherVouchers.getFollowerCount());
                        }
                    });

                    // An empty list hides the whole voucher area instead of showing an empty
                    // RecyclerView.
                    if (mVouchersList.size() > 0) {
                        layoutVouchers.setVisibility(View.VISIBLE);
                        // A new layout manager and adapter are built on each successful load,
                        // replacing any earlier ones on the view.
                        rcyrlVouchers.setLayoutManager(new LinearLayoutManager(InfluenceLoginActivity.this, LinearLayoutManager.VERTICAL, false));
                        mInfluenceVouchersAdapter = new InfluenceVouchersAdapter(InfluenceLoginActivity.this, mVouchersList, true);
                        rcyrlVouchers.setAdapter(mInfluenceVouchersAdapter);

                    } else {
                        // GONE also removes the area from layout, so the rest of the screen takes
                        // up its space.
                        layoutVouchers.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<InstaVouchersResponse> call, Throwable t) {

                // Failures such as no network or an unparseable reply are shown as the raw
                // throwable text in a snackbar.
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.rcyrl_vouchers), t.toString(), Snackbar.LENGTH_LONG);

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(InfluenceLoginActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }
}
