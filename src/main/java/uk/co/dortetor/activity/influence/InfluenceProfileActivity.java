/*
 * Shows vouchers tied to follower counts and collects the user's follower count as soon as the
 * screen opens. onCreate builds the navigation drawer and reads the stored user name from
 * SharedPreferences. It then starts an asynchronous voucher download and opens a dialog that
 * cannot be cancelled, asking for a follower count. Submitting a count saves it and posts it to
 * the server. An "ok" reply opens a success dialog, whose button moves on to
 * InfluenceFollowersCountActivity and closes this screen. Both dialogs are stored in the one
 * alertDialog field, so each button dismisses whichever dialog was created last.
 */
package uk.co.dortetor.activity.influence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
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
 * Activity hosting the drawer, the voucher list and the follower-count dialogs; all work starts
 * from onCreate.
 */
public class InfluenceProfileActivity extends AppCompatActivity {
    private static final String TAG = InfluenceProfileActivity.class.getSimpleName();
    /**
     * Preferences file named by preference_file_key; set in initViews and read again for the user
     * id and location before each request.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Editor shared by setupDefaults and the Update button; each write is followed by commit,
     * which saves to disk synchronously.
     */
    private SharedPreferences.Editor mEditor;
    private ArrayList<InstaVouchers> mVouchersList;
    /**
     * Holds the dialog currently on screen; showFollowersCountPopup and
     * showFollowersCountSuccessPopup each overwrite it, and each button's listener dismisses
     * whatever it holds at click time.
     */
    private AlertDialog alertDialog;
    /**
     * User name loaded from preferences in initViews, defaulting to an empty string; shown in
     * txtUserName and sent as "username" by updateFollowersCount.
     */
    private String instaUserNameFromResponse;
    /**
     * Set only when the Update button accepts input, then read by updateFollowersCount to fill
     * "followercount"; until then it holds the int default 0.
     */
    private int instaFollowersCount;
    private String instaUserId;

    /* UI Component Declaration */
    private RecyclerView rcyrlVouchers;
    private TextView txtUserName;
    private ConstraintLayout layoutVouchers;
    private Button btnProceed;
    /**
     * Built only when the voucher response is "ok" and non-empty, so it stays null otherwise.
     */
    private InfluenceVouchersAdapter mInfluenceVouchersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters: setContentView must come first so findViewById
        // works, and initViews must run before setupDefaults, which uses mEditor, txtUserName and
        // the stored user name.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_view_2_drawer);
        setTitle(R.string.text_drawer_nav_instagram);
        setToolbarControls();
        initViews();
        setupDefaults();
        setupEvents();
    }
    /**
     * Sets up the toolbar and drawer toggle, hides menu items for features switched off in
     * preferences, and routes drawer selections to other activities.
     */
    private void setToolbarControls(){
        /* Start: Drawer Nav Controls */
        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        DrawerLayout mDrawer = findViewById(R.id.insta_view2_drawer_layout);
        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(this, mDrawer, mToolBar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView nvDrawer = findViewById(R.id.insta_nav_view_2);
        Menu menu = nvDrawer.getMenu();
        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Each feature flag defaults to false, so a flag that was never stored hides its menu
        // entry.
        Boolean boolEnableTableService = sharedPrefs.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean boolEnableVouchers = sharedPrefs.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean boolEnableDelivery = sharedPrefs.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean boolEnableClickCollect = sharedPrefs.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        // This flag is a fixed false, not read from preferences, so the community group is hidden
        // on every call.
        Boolean boolEnableCommunity = false;
        Boolean boolEnableAccessControl = sharedPrefs.getBoolean(getString(R.string.preference_enable_access_control), false);
        boolean boolEnableTicketing = sharedPrefs.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean boolEnableInfluence = sharedPrefs.getBoolean(getString(R.string.preference_enable_influence), false);
        // Falls back to the title "Access Control" when no custom name is stored; the name is used
        // only when access control is enabled.
        String strAccessControlName = sharedPrefs.getString(getString(R.string.preference_access_control_name), "Access Control");
        /* Disable Table/Collect/Home-Delivery */
        if (!boolEnableDelivery && !boolEnableTableService && !boolEnableClickCollect) {
            /* Disable Order, Table Service Menu Items */
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        } else {
            /* Hide Click & Collect, Home Delivery Menu Items */
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        /* Disable Vouchers */
        if (!boolEnableVouchers) {
            menu.findItem(R.id.action_voucher).setVisible(false);
        }
        /* Disable Whole Community */
        if (!boolEnableCommunity) {
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }
        /* Disable Access Control */
        if (!boolEnableAccessControl) {
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            /* Set Access Control Name */
            menu.findItem(R.id.action_accesscontrol).setTitle(strAccessControlName);
        }
        /* Disable Tickets */
        Log.d(TAG, "onCreate: enable Ticket "+boolEnableTicketing+ " enableInfluence "+boolEnableInfluence);
        // One ticketing flag controls both the ticket purchase item and the my-tickets item.
        if (!boolEnableTicketing) {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        /* Disable Influence Menu */
        if (!boolEnableInfluence) {
            menu.findItem(R.id.action_instagram).setVisible(false);
        }
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Looks the drawer up again inside the listener, because the outer mDrawer
                        // is a local variable of setToolbarControls.
                        DrawerLayout mDrawer = findViewById(R.id.insta_view2_drawer_layout);
                        switch (menuItem.getItemId()) {
                            case R.id.action_accesscontrol:
                                // Each handled item closes the drawer before starting its target
                                // activity, so the drawer is shut if the user comes back to this
                                // screen.
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentContactList = new Intent(InfluenceProfileActivity.this,
                                        AccessControlActivity.class);
                                startActivity(intentContactList);
                                return true;
                            case R.id.action_click_collect:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentsCollectOrders = new Intent(InfluenceProfileActivity.this,
                                        SelectCollectActivity.class);
                                startActivity(intentsCollectOrders);
                                return true;
                            case R.id.action_home:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentHome = new Intent(InfluenceProfileActivity.this,
                                        HomeActivity.class);
                                startActivity(intentHome);
                                return true;
                            case R.id.action_home_delivery:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentDelivery = new Intent(InfluenceProfileActivity.this,
                                        SelectDeliveryActivity.class);
                                startActivity(intentDelivery);
                                return true;
                            case R.id.action_instagram:
                                mDrawer.closeDrawer(GravityCompat.START);
                                // Starts a new instance of this same activity on top of the
                                // current one, which runs onCreate again and so loads vouchers
                                // again and shows the follower dialog again.
                                Intent intentFollowers = new Intent(InfluenceProfileActivity.this,
                                        InfluenceProfileActivity.class);
                                startActivity(intentFollowers);
                                return true;
                            case R.id.action_location:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentLocation = new Intent(InfluenceProfileActivity.this,
                                        ChooseLocationActivity.class);
                                startActivity(intentLocation);
                                return true;
                            case R.id.action_meet:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentMeet = new Intent(InfluenceProfileActivity.this,
                                        MeetActivity.class);
                                startActivity(intentMeet);
                                return true;
                            case R.id.action_messages:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentMessages = new Intent(InfluenceProfileActivity.this,
                                        ThreadActivity.class);
                                startActivity(intentMessages);
                                return true;
                            case R.id.action_my_tickets:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentMyTickets = new Intent(InfluenceProfileActivity.this,
                                        MyTicketsActivity.class);
                                startActivity(intentMyTickets);
                                return true;
                            case R.id.action_notifications:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentNotifications = new Intent(InfluenceProfileActivity.this,
                                        NotificationActivity.class);
                                startActivity(intentNotifications);
                                return true;
                            case R.id.action_orders:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentOrder = new Intent(InfluenceProfileActivity.this,
                                        OrderListActivity.class);
                                startActivity(intentOrder);
                                return true;
                            case R.id.action_points:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentPoints = new Intent(InfluenceProfileActivity.this,
                                        PointsActivity.class);
                                startActivity(intentPoints);
                                return true;
                            case R.id.action_profile:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentProfile = new Intent(InfluenceProfileActivity.this,
                                        ProfilePreviewActivity.class);
                                startActivity(intentProfile);
                                return true;
                            case R.id.action_settings:
                                mDrawer.closeDrawer(GravityCompat.START);
                                // The settings item opens ProfilePreviewActivity, the same target
                                // as the profile item.
                                Intent intentSettings = new Intent(InfluenceProfileActivity.this,
                                        ProfilePreviewActivity.class);
                                startActivity(intentSettings);
                                return true;
                            case R.id.action_table_service:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentTableService = new Intent(InfluenceProfileActivity.this,
                                        SelectTableServiceActivity.class);
                                startActivity(intentTableService);
                                return true;
                            case R.id.action_ticket:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentTickets = new Intent(InfluenceProfileActivity.this,
                                        TicketsActivity.class);
                                startActivity(intentTickets);
                                return true;
                            case R.id.action_voucher:
                                mDrawer.closeDrawer(GravityCompat.START);
                                Intent intentVouchers = new Intent(InfluenceProfileActivity.this, VoucherListActivity.class);
                                startActivity(intentVouchers);
                                return true;
                        }
                        // Ids not matched above also return true, which marks the item as selected
                        // but leaves the drawer open and starts nothing.
                        return true;
                    }
                });
        // The toggle must be registered as a drawer listener so its toolbar icon follows the
        // drawer opening and closing; syncState then matches the icon to the drawer's current
        // state.
        mDrawer.addDrawerListener(mToggle);
        mToggle.syncState();
        /* End: Drawer Nav Controls */
    }
    private void initViews(){
        // Opens the same preferences file that setToolbarControls reads, and keeps it and its
        // editor in fields for later requests and writes.
        sharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = sharedPrefs.edit();
        // Missing keys give empty strings, so with no stored name the user name label is blank and
        // an empty "username" is sent later.
        instaUserNameFromResponse = sharedPrefs.getString(getString(R.string.preference_insta_user_name_from_response), "");
        instaUserId = sharedPrefs.getString(getString(R.string.preference_insta_user_id), "");
        txtUserName = findViewById(R.id.txt_user_name);
        btnProceed = findViewById(R.id.btn_proceed);
        layoutVouchers = findViewById(R.id.layout_vouchers);
        rcyrlVouchers = findViewById(R.id.rcyrl_vouchers);
    }
    private void setupDefaults(){
        // Stores the value 2 under the move-to-screen preference key each time this screen is set
        // up; commit makes the write synchronous before the network work starts.
        mEditor.putInt(getString(R.string.preference_insta_move_to_screen), 2);
        mEditor.commit();
        txtUserName.setText(instaUserNameFromResponse);
        // The voucher request is asynchronous, so the follower-count dialog below opens at once
        // and the list fills in behind it when the reply arrives.
        loadInstaVouchersList(); /* Load Vouchers List */
        showFollowersCountPopup();
    }
    private void setupEvents(){
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    @SuppressWarnings("ConstantConditions")
    private void loadInstaVouchersList(){
        // Requests the vouchers for the stored user and location and, on an "ok" reply with
        // entries, shows them in ascending follower-count order.
        String strUserID = sharedPrefs.getString(getString(R.string.preference_guid_def),"");
        String AppKey = getString(R.string.app_key);
        String strUrlRequest = getString(R.string.url_release) + "ws/i/iu";
        Log.d(TAG, "strUrlRequest: "+strUrlRequest);
        // Location id falls back in two steps. The order club id is used if stored; otherwise the
        // close club id; otherwise 13. For example, with no order club id and a close club id of
        // 4, the request sends 4; with neither stored it sends 13.
        Integer intLocationId = sharedPrefs.getInt(getString(R.string.preference_order_club_id),sharedPrefs.getInt(getString(R.string.preference_close_club), 13));
        Log.d(TAG, "loadInstaVouchersList: locationId "+intLocationId);
        JSONObject jsonpost = new JSONObject();
        Log.d(TAG, "userid:" + strUserID);

        // If building the JSON body throws, the error text is shown in a snackbar and the method
        // returns without sending a request.
        try {
            jsonpost.put("appkey", AppKey);
            jsonpost.put("userid", strUserID);
            jsonpost.put("locationid", intLocationId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.rcyrl_vouchers), String.valueOf(e), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            snackbar.show();
            return;
        }
        // The JSON is sent as the raw request body with a UTF-8 JSON content type, not as form
        // fields.
        RequestBody mRequestBody = RequestBody.create(jsonpost.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi().loadVouchersForInsta(mRequestBody).enqueue(new Callback<InstaVouchersResponse>() {
            @Override
            public void onResponse(Call<InstaVouchersResponse> call, Response<InstaVouchersResponse> response) {
                // Retrofit gives a null body for unsuccessful HTTP codes or an empty body; only
                // the code is logged and the voucher layout is left unchanged.
                if (response.body() == null) {
                    Log.d(TAG, "Insta Vouchers List not loaded -- code: " + response.code());
                    return;
                }
                Log.d(TAG, "Insta Vouchers List loaded -- status: "+response.body().getStatus());
                // Status is compared ignoring case, so "OK" and "ok" both count; any other status
                // leaves the layout as it is, with no message to the user.
                if(response.body().getStatus().equalsIgnoreCase("ok")){
                    mVouchersList = response.body().getVouchers();
                    // Sorts the returned list in place, in ascending natural order of each
                    // voucher's getFollowerCount value, so the smallest follower requirement comes
                    // first.
                    Collections.sort(mVouchersList, new Comparator<InstaVouchers>() {
                        @Override
                        public int compare(InstaVouchers s1, InstaVouchers s2) {
                            return s1.getFollowerCount().compareTo(s2.getFollowerCount());
                        }
                    });
                    Log.d(TAG, "mVouchersList.size: "+mVouchersList.size());
                    // The voucher section is shown only when at least one voucher came back; an
                    // empty list hides it entirely, so the space is removed from the layout.
                    if(mVouchersList.size() > 0){
                        layoutVouchers.setVisibility(View.VISIBLE);
                        // The layout manager and adapter are created fresh on every successful
                        // load and replace any earlier ones on the RecyclerView.
                        rcyrlVouchers.setLayoutManager(new LinearLayoutManager(InfluenceProfileActivity.this,
                                LinearLayoutManager.VERTICAL, false));
                        mInfluenceVouchersAdapter = new InfluenceVouchersAdapter(InfluenceProfileActivity.this,
                                mVouchersList, true);
                        rcyrlVouchers.setAdapter(mInfluenceVouchersAdapter);
                    } else layoutVouchers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<InstaVouchersResponse> call, Throwable t) {
                // onFailure covers network errors and replies that could not be converted; the
                // throwable's text is shown in a snackbar anchored to the voucher list.
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.rcyrl_vouchers), t.toString(), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(InfluenceProfileActivity.this,R.color.colorPrimary));
                snackbar.show();
            }
        });
    }
    /**
     * Builds and shows the follower-count dialog. The cancel button is hidden and the dialog
     * cannot be cancelled, so back presses and outside taps do not close it; only Update with a
     * non-empty entry closes it.
     */
    private void showFollowersCountPopup(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.customAlertDialog);
        // Inflated with no parent, and the dialog builder then takes ownership of the view.
        View dialogView = getLayoutInflater().inflate(R.layout.popup_insta_follwers, null);
        dialogBuilder.setView(dialogView);

        final EditText etxtFollowersCount = dialogView.findViewById(R.id.etxt_followers_count);
        final Button btnUpdate = dialogView.findViewById(R.id.btn_update);
        final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        btnCancel.setVisibility(View.GONE);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and keeps the dialog open. Any other text is parsed
                // with Integer.parseInt, which throws NumberFormatException for text that is not a
                // whole number in int range.
                if(etxtFollowersCount.getText().length() != 0){
                    instaFollowersCount = Integer.parseInt(etxtFollowersCount.getText().toString());
                    // The count is saved to preferences before the network call, so the stored
                    // value reflects what was entered even if the upload later fails.
                    mEditor.putInt(getString(R.string.preference_insta_followers_count), instaFollowersCount);
                    mEditor.commit();
                    // Dismisses before calling updateFollowersCount, because a successful reply
                    // reassigns alertDialog to the success dialog.
                    alertDialog.dismiss();

                    updateFollowersCount();
                } else Toast.makeText(InfluenceProfileActivity.this, "Please enter your followers count", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Applies to the dialog built next; create() then stores it in the shared alertDialog
        // field before it is shown.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    @SuppressWarnings("ConstantConditions")
    private void updateFollowersCount() {
        String strUserID = sharedPrefs.getString(getString(R.string.preference_guid_def), "");
        String AppKey = getString(R.string.app_key);
        String strUrlRequest = getString(R.string.url_release)+"ws/i/niu";
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        // Same fallback as loadInstaVouchersList: order club id, then close club id, then 13.
        Integer intLocationId = sharedPrefs.getInt(getString(R.string.preference_order_club_id), sharedPrefs.getInt(getString(R.string.preference_close_club), 13));
        Log.d(TAG, "updateFollowersCount: locationId " + intLocationId);
        JSONObject jsonpost = new JSONObject();
        Log.d(TAG, "userid:" + strUserID);
        Log.d(TAG, "username:"+instaUserNameFromResponse);
        Log.d(TAG, "followercount:"+ instaFollowersCount);

        try {
            jsonpost.put("appkey", AppKey);
            jsonpost.put("userid", strUserID);
            jsonpost.put("username", instaUserNameFromResponse);
            // Uses the instaFollowersCount field set by the Update button, so this method must run
            // after that field is assigned.
            jsonpost.put("followercount", instaFollowersCount);
            jsonpost.put("locationid", intLocationId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.rcyrl_vouchers), String.valueOf(e), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }
        RequestBody mRequestBody = RequestBody.create(jsonpost.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance()
                .getApi().updateInstaFollowersCount(mRequestBody).enqueue(new Callback<UpdateInstaFollowersCountResponse>() {
            @Override
            public void onResponse(Call<UpdateInstaFollowersCountResponse> call, Response<UpdateInstaFollowersCountResponse> response) {
                // A null body, for example from an unsuccessful HTTP code, is only logged; the
                // dialog has already been dismissed, so the user sees no message.
                if (response.body() == null) {
                    Log.d(TAG, "Followers count not updated -- code: " + response.code());
                    return;
                }
                Log.d(TAG, "Followers count Updated -- status: " + response.body().getStatus());
                // "ok" in any letter case opens the success dialog in its count-updated form. Any
                // other status shows the server's error object as text in a snackbar and leaves
                // the user on this screen.
                if (response.body().getStatus().equalsIgnoreCase("ok")) {
                    showFollowersCountSuccessPopup(false);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.rcyrl_vouchers), response.body().getError().toString(), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(InfluenceProfileActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(Call<UpdateInstaFollowersCountResponse> call, Throwable t) {
                // Network or conversion failures are logged and shown in a snackbar; nothing is
                // retried and the entry dialog is not reopened.
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.rcyrl_vouchers), t.toString(), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(InfluenceProfileActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }
    /**
     * Shows a dialog that cannot be cancelled, with one OK button. accountRemoved picks the text:
     * true shows the removal message and hides the wait-for-approval note, while false shows the
     * count-updated message with that note. Within this class it is called only with false.
     */
    private void showFollowersCountSuccessPopup(boolean accountRemoved){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.customAlertDialog);
        // Inflated with no parent, the same way as the follower-count dialog.
        View dialogView = getLayoutInflater().inflate(R.layout.popup_insta_follwers_success, null);
        dialogBuilder.setView(dialogView);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final TextView txtUpdatedSuccess = dialogView.findViewById(R.id.txt_updated_success);
        final TextView txtWaitForApproval = dialogView.findViewById(R.id.txt_wait_for_approval);

        // Both text views are set in each branch, so their state never depends on the layout's
        // defaults.
        if(accountRemoved){
            txtWaitForApproval.setVisibility(View.GONE);
            txtUpdatedSuccess.setText(getString(R.string.insta_acc_removal_success));
        } else {
            txtWaitForApproval.setVisibility(View.VISIBLE);
            txtUpdatedSuccess.setText(getString(R.string.insta_count_updated_success));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the success dialog before leaving, so the dialog is not left attached
                // to a finishing activity.
                alertDialog.dismiss();

                // Opens the follower-count activity in the same package as this one.
                Intent intent = new Intent(InfluenceProfileActivity.this,
                        InfluenceFollowersCountActivity.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so pressing back from the next
                // screen does not bring back the voucher list and its dialog.
                finish();
            }
        });

        dialogBuilder.setCancelable(false);
        // Overwrites alertDialog with this success dialog, which is why the OK listener above
        // dismisses this dialog and not the earlier entry dialog.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
