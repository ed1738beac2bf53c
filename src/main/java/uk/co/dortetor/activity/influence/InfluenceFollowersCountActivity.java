/*
 * Shows a member's Instagram influence status: username, follower count, approval state, category
 * and the vouchers the server returns, plus a navigation drawer built from feature flags in shared
 * preferences. onCreate runs toolbar setup first because it opens the preferences and the single
 * editor that every later step reads and writes. Each load calls the vouchers endpoint; its reply
 * overwrites the cached username and follower count and rebuilds the list. Entering a count posts
 * it, and the success popup's OK reloads the vouchers. Removing the account posts a removal,
 * clears cookies and cached Instagram keys, then hands over to InfluenceLoginActivity, while a
 * camera or gallery photo is shown and stored as Base64 JPEG text.
 */
package uk.co.dortetor.activity.influence;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class InfluenceFollowersCountActivity extends AppCompatActivity {
    /**
     * Used by the class's own Log calls; the permission callbacks further down log under a
     * separate literal tag instead.
     */
    private static final String TAG = InfluenceFollowersCountActivity.class.getSimpleName();

    /**
     * Opened in setToolbarControls from the file named by preference_file_key, then read by
     * initViews, setupDefaults and each request method for the member guid, location ids and
     * cached Instagram values.
     */
    private SharedPreferences sharedPrefs;
    /**
     * One editor created once and reused by every write path. Each path ends with commit, which
     * writes synchronously and returns only after the values are stored, so a read right after
     * sees them.
     */
    private SharedPreferences.Editor mEditor;

    private ImageView imgUserProfile;
    private TextView txtUserName,txtFollowersCount,txtAfterConnectingInsta,txtBelongsTo,txtCategoryType;
    private TextView txtCategoryDesc,txtProfileStatus,txtWaitingConfirmation;
    private ImageView imgWaitingConfirmation1,imgDiscountIcon;

    /**
     * btnEnterFollowers changes its label between the enter and update wording depending on
     * whether a positive count is known.
     */
    private Button btnEnterFollowers,btnInstaCheckout;

    /**
     * Replaced, not refilled, by the list inside each successful vouchers reply; the clear()
     * beforehand only empties the previous list object.
     */
    private ArrayList<InstaVouchers> mVouchersList;
    /**
     * Holds at most one voucher after each load: the first one, in server order, whose follower
     * threshold is below the current count.
     */
    private ArrayList<InstaVouchers> mVouchersListWithCategory;

    /**
     * Whole vouchers section, hidden when a reply carries an empty voucher list.
     */
    private ConstraintLayout layoutVouchers;
    private RecyclerView rcyrlVouchers;
    /**
     * Recreated with a new layout manager on every successful load rather than being updated in
     * place.
     */
    private InfluenceVouchersAdapter mInfluenceVouchersAdapter;

    /**
     * instaUserNameFromResponse starts from preferences and is sent with count updates; a
     * non-empty username in a vouchers reply replaces it and is saved back.
     */
    private String instaUserId,instaUserName,instaUserNameFromResponse;
    /**
     * Cached count: read from preferences, then replaced by a parsed entry or by the server's
     * figure on each load, and shown through withSuffix.
     */
    private int instaFollowersCount;

    /**
     * Holds the most recently created popup. Each popup's buttons dismiss through this field,
     * which works because create() assigns it before show() makes any button clickable; a newer
     * popup overwrites it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_view_3_drawer);
        setTitle(R.string.text_drawer_nav_instagram);
        // Must run before initViews and setupDefaults: it assigns sharedPrefs and mEditor, which
        // both read, so moving it later would end in a NullPointerException.
        setToolbarControls();
        initViews();
        // Starts the first vouchers request, so the views bound by initViews must already be in
        // place when the reply arrives.
        setupDefaults();
        setupEvents();
    }

    private void setToolbarControls(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.insta_view3_drawer_layout);
        // Binds the drawer to the toolbar icon; it takes effect only after addDrawerListener and
        // syncState at the end of this method.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);



        NavigationView navigationView = findViewById(R.id.insta_nav_view_3);
        Menu menu =     navigationView.getMenu();

        sharedPrefs = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        mEditor = sharedPrefs.edit();

        // Each flag defaults to false, so with none of these keys stored, every optional item this
        // method controls is hidden.
        Boolean enableTableService  = sharedPrefs.getBoolean(getString(R.string.preference_enable_tableservice),false);
        Boolean enableVouchers  = sharedPrefs.getBoolean(getString(R.string.preference_enable_vouchers),false);
        // Fixed at false, so the community group is hidden on every launch whatever the
        // preferences hold.
        Boolean enableCommunity = false;
        Boolean enableDelivery  = sharedPrefs.getBoolean(getString(R.string.preference_enable_delivery),false);
        Boolean enableClickCollect  = sharedPrefs.getBoolean(getString(R.string.preference_enable_clickcollect),false);
        Boolean enableAccessControl  = sharedPrefs.getBoolean(getString(R.string.preference_enable_access_control),false);
        boolean enableTicketing  = sharedPrefs.getBoolean(getString(R.string.preference_enable_ticketing),false);
        boolean enableInfluence  = sharedPrefs.getBoolean(getString(R.string.preference_enable_influence),false);
        // Fallback title for the access control entry when no custom name is stored.
        String accessControlName = sharedPrefs.getString(getString(R.string.preference_access_control_name), "Access Control");

        // With none of the three ordering modes on, table service and orders are hidden; with any
        // one on, click-and-collect and home delivery are hidden instead. For example, delivery
        // alone enabled leaves table service and orders visible but hides the delivery entry.
        if (!enableDelivery && !enableTableService && !enableClickCollect) {
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);

        } else {
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }

        if (!enableVouchers) {
            menu.findItem(R.id.action_voucher).setVisible(false);
        }

        if (!enableCommunity) {
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }

        if (!enableAccessControl) {
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }

        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing + " enableInfluence " + enableInfluence);
        if (!enableTicketing) {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }

        // Only the menu entry depends on this flag; nothing in this class checks it before
        // loading.
        if(!enableInfluence){
            menu.findItem(R.id.action_instagram).setVisible(false);
        }

        // Every handled branch closes the drawer, then starts a new activity on top of this one;
        // none calls finish, so Back returns here.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Looked up again inside the listener rather than reusing the outer local.
                DrawerLayout drawer = findViewById(R.id.insta_view3_drawer_layout);
                switch (menuItem.getItemId()) {

                    case R.id.action_home:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent = new Intent(InfluenceFollowersCountActivity.this, HomeActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_points:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent pointsIntent = new Intent(InfluenceFollowersCountActivity.this, PointsActivity.class);
                        startActivity(pointsIntent);
                        return true;

                    case R.id.action_table_service:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent tableIntent = new Intent(InfluenceFollowersCountActivity.this, SelectTableServiceActivity.class);
                        startActivity(tableIntent);
                        return true;

                    case R.id.action_home_delivery:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent deliveryIntent = new Intent(InfluenceFollowersCountActivity.this, SelectDeliveryActivity.class);
                        startActivity(deliveryIntent);
                        return true;

                    case R.id.action_click_collect:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent clickCollectIntent = new Intent(InfluenceFollowersCountActivity.this, SelectCollectActivity.class);
                        startActivity(clickCollectIntent);
                        return true;

                    case R.id.action_orders:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent orderIntent = new Intent(InfluenceFollowersCountActivity.this, OrderListActivity.class);
                        startActivity(orderIntent);
                        return true;

                    case R.id.action_profile:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent profileIntent = new Intent(InfluenceFollowersCountActivity.this, ProfilePreviewActivity.class);
                        startActivity(profileIntent);
                        return true;

                    case R.id.action_voucher:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent voucherIntent = new Intent(InfluenceFollowersCountActivity.this, VoucherListActivity.class);
                        startActivity(voucherIntent);
                        return true;

                    case R.id.action_meet:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent myLocIntent = new Intent(InfluenceFollowersCountActivity.this, MeetActivity.class);
                        startActivity(myLocIntent);
                        return true;

                    case R.id.action_location:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent locationIntent = new Intent(InfluenceFollowersCountActivity.this, ChooseLocationActivity.class);
                        startActivity(locationIntent);
                        return true;

                    case R.id.action_accesscontrol:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent accessControl = new Intent(InfluenceFollowersCountActivity.this, AccessControlActivity.class);
                        startActivity(accessControl);
                        return true;

                    case R.id.action_messages:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent messagesIntent = new Intent(InfluenceFollowersCountActivity.this, ThreadActivity.class);
                        startActivity(messagesIntent);
                        return true;

                    case R.id.action_settings:
                        drawer.closeDrawer(GravityCompat.START);
                        // Settings and profile both open ProfilePreviewActivity.
                        Intent settingsIntent = new Intent(InfluenceFollowersCountActivity.this, ProfilePreviewActivity.class);
                        startActivity(settingsIntent);
                        return true;

                    case R.id.action_ticket:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent ticketIntent = new Intent(InfluenceFollowersCountActivity.this, TicketsActivity.class);
                        startActivity(ticketIntent);
                        return true;

                    case R.id.action_my_tickets:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent myTicketsIntent = new Intent(InfluenceFollowersCountActivity.this, MyTicketsActivity.class);
                        startActivity(myTicketsIntent);
                        return true;

                    case R.id.action_instagram:
                        drawer.closeDrawer(GravityCompat.START);
                        // Starts a fresh copy of this activity with no intent flags, stacking a
                        // second instance over the current one.
                        Intent instaIntent = new Intent(InfluenceFollowersCountActivity.this, InfluenceFollowersCountActivity.class);
                        startActivity(instaIntent);
                        return true;

                    case R.id.action_notifications:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent notificaitonIntent = new Intent(InfluenceFollowersCountActivity.this, NotificationActivity.class);
                        startActivity(notificaitonIntent);
                        return true;



                    // Unknown ids still report the item as handled, so the drawer stays open with
                    // nothing launched.
                    default:
                        return true;
                }

            }
        });
        // Registering the toggle and calling syncState makes the icon match the drawer's current
        // open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void initViews(){
        // Cached values written earlier; missing keys give an empty string or a zero count.
        instaUserNameFromResponse=sharedPrefs.getString(getString(R.string.preference_insta_user_name_from_response),"");
        instaUserId=sharedPrefs.getString(getString(R.string.preference_insta_user_id),"");
        instaFollowersCount=sharedPrefs.getInt(getString(R.string.preference_insta_followers_count),0);

        imgUserProfile=findViewById(R.id.img_user_profile);
        txtUserName=findViewById(R.id.txt_user_name);
        txtFollowersCount=findViewById(R.id.txt_followers_count);
        txtAfterConnectingInsta=findViewById(R.id.txt_after_connecting_insta);
        txtBelongsTo=findViewById(R.id.txt_belongs_to);
        txtCategoryType=findViewById(R.id.txt_category_type);
        txtCategoryDesc=findViewById(R.id.txt_discount_value);
        txtProfileStatus=findViewById(R.id.txt_profile_Status);
        txtWaitingConfirmation=findViewById(R.id.txt_waiting_confirmation);
        imgDiscountIcon=findViewById(R.id.img_discount_icon);
        btnEnterFollowers=findViewById(R.id.btn_enter_followers);
        btnInstaCheckout=findViewById(R.id.btn_insta_checkout);
        layoutVouchers=findViewById(R.id.layout_vouchers);
        rcyrlVouchers=findViewById(R.id.rcyrl_vouchers);

        // Both lists start empty so the load callback can clear them before the first reply
        // arrives.
        mVouchersList =new ArrayList<>();
        mVouchersListWithCategory =new ArrayList<>();
    }

    private void setupDefaults(){
        // Stores 3 under the move-to-screen key; the account-removal path resets the key to 1
        // before opening InfluenceLoginActivity.
        mEditor.putInt(getString(R.string.preference_insta_move_to_screen),3);
        mEditor.commit();
        Log.d(TAG, "setupDefaults -- instaFollowersCount: "+ instaFollowersCount);
        // First vouchers request at startup; its reply fills the name, count, status, category and
        // voucher views.
        loadInstaVouchersList();
    }

    private void setupEvents(){
        // Tapping the profile image opens the photo source chooser.
        imgUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPictureOptionsDialog();
            }
        });

        btnEnterFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFollowersCountPopup();
            }
        });

        // Opens the account removal confirmation popup.
        btnInstaCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstaCheckoutPopup();
            }
        });
    }

    /**
     * Prompts for a new follower count in a custom-layout dialog; Update validates, caches and
     * posts the value, Cancel only closes.
     */
    private void showFollowersCountPopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(InfluenceFollowersCountActivity.this,R.style.customAlertDialog);
        final View customLayout = getLayoutInflater().inflate(R.layout.popup_insta_follwers, null);
        builder.setView(customLayout);
        EditText etxtFollowersCount = customLayout.findViewById(R.id.etxt_followers_count);

        Button btnUpdate = customLayout.findViewById(R.id.btn_update);
        Button btnCancel = customLayout.findViewById(R.id.btn_cancel);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast and leaves the dialog open so the user can retry.
                if(etxtFollowersCount.getText().length() == 0){

                    Toast.makeText(InfluenceFollowersCountActivity.this, "Please enter your followers count", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // parseInt rejects non-numeric text and values beyond int range, such as
                        // "3000000000", with a toast while the dialog stays open; "1500" sets the
                        // field to 1500.
                        instaFollowersCount=Integer.parseInt(etxtFollowersCount.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(InfluenceFollowersCountActivity.this, "Please enter a valid followers count", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The count is stored locally before the request, so it stays cached even if
                    // the server call later fails.
                    mEditor.putInt(getString(R.string.preference_insta_followers_count),instaFollowersCount);
                    mEditor.commit();
                    // Dismissed before the request so the success popup, which reassigns
                    // alertDialog, does not open over this one.
                    alertDialog.dismiss();
                    updateFollowersCount();


                }



            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Back or an outside tap also closes the dialog, with no update sent.
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the stored user id, app key, username, follower count and location to the server. On
     * "ok" it shows the success popup, which then refreshes the count and reloads the vouchers.
     */
    private void updateFollowersCount(){
        String strUserId = sharedPrefs.getString(getString(R.string.preference_guid_def),"");
        String strAppKey = getString(R.string.app_key);

        // The URL is built only for logging; the request itself goes through the Retrofit API
        // method below.
        String strUrlRequest = getString(R.string.url_release).concat(
                "ws/i/niu");

        Log.d(TAG, "strUrlRequest: "+strUrlRequest);
        // Location id: the stored order club id if present, otherwise the close club id, otherwise
        // 13.
        Integer locationId = sharedPrefs.getInt(
                getString(R.string.preference_order_club_id),
                sharedPrefs.getInt(getString(R.string.preference_close_club),
                        13));

        Log.d(TAG, "updateFollowersCount: locationId "+ locationId);
        JSONObject jsonbody = new JSONObject();

        Log.d(TAG, "appkey:"+strAppKey);
        Log.d(TAG, "userid:"+strUserId);
        Log.d(TAG, "username:"+instaUserNameFromResponse);
        Log.d(TAG, "followercount:"+instaFollowersCount);


        // Any exception while building the body is shown in a snackbar and returns before a
        // request is made.
        try {
            jsonbody.put("appkey", strAppKey);
            jsonbody.put("userid", strUserId);
            jsonbody.put("username",instaUserNameFromResponse);
            jsonbody.put("followercount",instaFollowersCount);
            jsonbody.put("locationid",locationId);
        } catch (Exception e) {

            Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),String.valueOf(e), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
            snackbar.show();    return;
        }

        // Sent as a UTF-8 JSON body. enqueue runs the call in the background and Retrofit on
        // Android delivers both callbacks on the main thread, so views can be changed there.
        RequestBody body = RequestBody.create(jsonbody.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance().getApi().updateInstaFollowersCount(body).enqueue(new Callback<UpdateInstaFollowersCountResponse>() {
            @Override
            public void onResponse(Call<UpdateInstaFollowersCountResponse> call, Response<UpdateInstaFollowersCountResponse> response) {
                // Retrofit leaves the body null for non-2xx responses, so only the HTTP code is
                // shown.
                if(response.body() == null){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),"Request failed: "+response.code(), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                Log.d(TAG, "Followers count Updated -- status: "+response.body().getStatus());
                // The status match ignores case, so "OK" and "ok" both count as success; any other
                // status shows the server's error text.
                if(response.body().getStatus().equalsIgnoreCase("ok")){
                    // false selects the count-updated wording and, on OK, the reload path instead
                    // of the removal path.
                    showFollowersCountSuccessPopup(false);
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),response.body().getError().toString(), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                    snackbar.show();
                }


            }

            @Override
            public void onFailure(Call<UpdateInstaFollowersCountResponse> call, Throwable t) {
                // Network or conversion failure: the message is logged and shown in a snackbar.
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),t.toString(), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Shared confirmation popup for both server actions: the flag chooses the wording and what OK
     * does next.
     */
    private void showFollowersCountSuccessPopup(boolean isFromAccRemovalPopup){
        AlertDialog.Builder builder = new AlertDialog.Builder(InfluenceFollowersCountActivity.this,R.style.customAlertDialog);
        final View customLayout = getLayoutInflater().inflate(R.layout.popup_insta_follwers_success, null);
        builder.setView(customLayout);

        Button btnOk = customLayout.findViewById(R.id.btn_ok);
        TextView txtUpdated = customLayout.findViewById(R.id.txt_updated_success);
        TextView txtWaitApproval = customLayout.findViewById(R.id.txt_wait_for_approval);

        // Removal hides the wait-for-approval line and uses the removal message; an update shows
        // both the line and the updated message.
        if(isFromAccRemovalPopup){
            txtWaitApproval.setVisibility(View.GONE);
            txtUpdated.setText(getString(R.string.insta_acc_removal_success));
        }else{
            txtWaitApproval.setVisibility(View.VISIBLE);
            txtUpdated.setText(getString(R.string.insta_count_updated_success));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if(isFromAccRemovalPopup){
                    // Clears every cached Instagram key this screen reads, zeroes the count and
                    // sets the move-to-screen key to 1, then replaces this screen with
                    // InfluenceLoginActivity; finish() keeps Back from returning to the removed
                    // account.
                    btnInstaCheckout.setVisibility(View.GONE);
                    mEditor.putString(getString(R.string.preference_insta_user_name_from_response),"");
                    mEditor.putString(getString(R.string.preference_insta_user_id),"");
                    mEditor.putString(getString(R.string.preference_insta_user_image),"");
                    mEditor.putInt(getString(R.string.preference_insta_followers_count),0);
                    mEditor.putInt(getString(R.string.preference_insta_move_to_screen),1);
                    mEditor.commit();
                    startActivity(new Intent(InfluenceFollowersCountActivity.this,InfluenceLoginActivity.class));
                    finish();
                }else{
                    // Shows the locally entered count at once, e.g. 1500 as "1.50k"; the reload
                    // that follows may replace it with the server's figure.
                    txtFollowersCount.setText(""+withSuffix((long) instaFollowersCount));
                    btnEnterFollowers.setText(getString(R.string.update_followers_count));
                    loadInstaVouchersList();

                }


            }
        });
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches the member's Instagram state and voucher tiers for the current location and rebuilds
     * every status view from the reply.
     */
    private void loadInstaVouchersList(){
        String strUserId = sharedPrefs.getString(getString(R.string.preference_guid_def),"");
        String strAppKey = getString(R.string.app_key);

        String strUrlRequest = getString(R.string.url_release).concat(
                "ws/i/iu");

        Log.d(TAG, "strUrlRequest: "+strUrlRequest);
        // Same fallback chain as updateFollowersCount: order club, then close club, then 13.
        Integer locationId = sharedPrefs.getInt(
                getString(R.string.preference_order_club_id),
                sharedPrefs.getInt(getString(R.string.preference_close_club),
                        13));

        Log.d(TAG, "loadInstaVouchersList: locationId "+ locationId);
        JSONObject jsonbody = new JSONObject();

        Log.d(TAG, "appkey:"+strAppKey);
        Log.d(TAG, "userid:"+strUserId);


        try {
            jsonbody.put("appkey", strAppKey);
            jsonbody.put("userid", strUserId);
            jsonbody.put("locationid",locationId);
        } catch (Exception e) {

            Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),String.valueOf(e), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
            snackbar.show();    return;
        }

        RequestBody body = RequestBody.create(jsonbody.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance().getApi().loadVouchersForInsta(body).enqueue(new Callback<InstaVouchersResponse>() {
            @Override
            public void onResponse(Call<InstaVouchersResponse> call, Response<InstaVouchersResponse> response) {
                // Null body from a non-2xx response: only the HTTP code is shown and no view
                // changes.
                if(response.body() == null){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),"Request failed: "+response.code(), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                Log.d(TAG, "Insta Vouchers List loaded -- status: "+response.body().getStatus());
                // Views change only when the status is ok; any other status is just logged,
                // leaving the screen as it was with no message to the user.
                if(response.body().getStatus().equalsIgnoreCase("ok")){

                    // An empty username in the reply keeps the cached one, so a blank value never
                    // overwrites a stored name.
                    if(!response.body().getUserName().isEmpty()){
                        instaUserNameFromResponse=response.body().getUserName();
                    }
                    Log.d(TAG, "onResponse: followers count set "+response.body().getFollowerCount());
                    // The server's count always replaces the local one, including a count entered
                    // moments before.
                    instaFollowersCount = response.body().getFollowerCount();
                    txtUserName.setText(instaUserNameFromResponse+"");
                    mEditor.putString(getString(R.string.preference_insta_user_name_from_response),instaUserNameFromResponse);
                    mEditor.commit();
                    // At zero or below, the count text keeps whatever it showed and the button
                    // asks the user to enter a count; above zero, e.g. 2500, it shows "2.50k" and
                    // offers an update.
                    if(instaFollowersCount>0){
                        txtFollowersCount.setText(""+withSuffix((long) instaFollowersCount));
                        btnEnterFollowers.setText(getString(R.string.update_followers_count));
                    }else{
                        btnEnterFollowers.setText(getString(R.string.enter_followers_count));
                    }


                    // Builds bold HTML such as "<b>@club</b> " from the mention and inserts it
                    // into the string resource, which Html.fromHtml then renders.
                    String strMesionStart ="<b>@";
                    String strMesionString = strMesionStart + response.body().getMention() +
                            "</b> ";

                    txtAfterConnectingInsta.setText(Html.fromHtml(
                            getString(R.string.after_connecting_to_instagram,
                                    strMesionString)));

                    // Both the category views and the discount views are keyed on a non-empty
                    // category name; the description shows whenever a name exists, even if the
                    // description is empty.
                    if(!response.body().getCategoryName().isEmpty()){
                        txtCategoryType.setVisibility(View.VISIBLE);
                        txtBelongsTo.setVisibility(View.VISIBLE);
                        txtCategoryType.setText(response.body().getCategoryName() + "");
                    }else{
                        txtCategoryType.setVisibility(View.GONE);
                        txtBelongsTo.setVisibility(View.GONE);
                    }
                    if(!response.body().getCategoryName().isEmpty()){
                        imgDiscountIcon.setVisibility(View.VISIBLE);
                        txtCategoryDesc.setVisibility(View.VISIBLE);
                        txtCategoryDesc.setText(response.body().getCategoryDescription() + "");
                    }else{
                        imgDiscountIcon.setVisibility(View.GONE);
                        txtCategoryDesc.setVisibility(View.GONE);
                    }

                    // Approval switches the label and the colour of both status texts between the
                    // confirmed pair and the waiting pair.
                    if(response.body().getApproved()){
                        txtWaitingConfirmation.setText(getString(R.string.confirmed));
                        txtWaitingConfirmation.setTextColor(Color.parseColor("#6AC91F"));
                        txtProfileStatus.setTextColor(Color.parseColor("#6AC91F"));
                    }else {
                        txtWaitingConfirmation.setText(getString(R.string.waiting_confirmation));
                        txtWaitingConfirmation.setTextColor(Color.parseColor("#FFC700"));
                        txtProfileStatus.setTextColor(Color.parseColor("#FFC700"));
                    }

                    // Clearing before reassignment empties the old list object, which the previous
                    // adapter still references.
                    mVouchersList.clear();
                    mVouchersListWithCategory.clear();

                    // mVouchersList now refers to the reply's own list, so the sort below reorders
                    // that list in place.
                    mVouchersList =response.body().getVouchers();

                    // Picking the Vouchers with Category from All Vouchers List
                    Log.d(TAG, "mVouchersList.size: "+mVouchersList.size());
                    // Takes the first voucher in server order whose threshold is strictly below
                    // the count, then stops: thresholds 5000, 1000, 500 with a count of 1200 add
                    // only the 1000 voucher. A threshold equal to the count does not match.
                    for (int i = 0; i < mVouchersList.size(); i++) {

                        if(mVouchersList.get(i).getFollowerCount().intValue()<instaFollowersCount){
                            mVouchersListWithCategory.add(mVouchersList.get(i));
                            break;
                        }

                    }
                    // Sorts ascending by threshold, so 5000, 1000, 500 becomes 500, 1000, 5000;
                    // compareTo on the boxed values needs every voucher to carry a non-null
                    // threshold.
                    Collections.sort(mVouchersList,new Comparator<InstaVouchers>() {
                        @Override
                        public int compare(InstaVouchers instaVouchers, InstaVouchers t1) {
                            return instaVouchers.getFollowerCount().compareTo(t1.getFollowerCount());
                        }
                    });


                    // A new layout manager and adapter are built on each load rather than
                    // notifying the old adapter; an empty list hides the whole vouchers section.
                    if (mVouchersList.size() > 0) {
                        layoutVouchers.setVisibility(View.VISIBLE);
                        rcyrlVouchers.setLayoutManager(new LinearLayoutManager(InfluenceFollowersCountActivity.this,
                                LinearLayoutManager.VERTICAL, false));
                        mInfluenceVouchersAdapter = new InfluenceVouchersAdapter(InfluenceFollowersCountActivity.this, mVouchersList,true);
                        rcyrlVouchers.setAdapter(mInfluenceVouchersAdapter);

                    }else{
                        layoutVouchers.setVisibility(View.GONE);
                    }

                }




            }

            @Override
            public void onFailure(Call<InstaVouchersResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),t.toString(), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Asks for confirmation before removing the linked account; Remove sends the request but
     * leaves this popup open until the server answers ok.
     */
    private void showInstaCheckoutPopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(InfluenceFollowersCountActivity.this,R.style.customAlertDialog);
        final View customLayout = getLayoutInflater().inflate(R.layout.popup_insta_account_removal, null);
        builder.setView(customLayout);


        Button btnRemove = customLayout.findViewById(R.id.btn_remove);
        Button btnCancel = customLayout.findViewById(R.id.btn_cancel);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRemoveInstaAccount();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Cancel, Back or an outside tap closes the popup without sending anything.
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts only the app key and member guid to the removal endpoint; on ok it clears WebView
     * cookies and switches to the removal success popup.
     */
    private void callRemoveInstaAccount(){
        String strUserId = sharedPrefs.getString(getString(R.string.preference_guid_def),"");
        String strAppKey = getString(R.string.app_key);

        String strUrlRequest = getString(R.string.url_release).concat(
                "ws/i/riu");

        Log.d(TAG, "strUrlRequest: "+strUrlRequest);

        JSONObject jsonbody = new JSONObject();

        Log.d(TAG, "appkey:"+strAppKey);
        Log.d(TAG, "userid:"+strUserId);


        try {
            jsonbody.put("appkey", strAppKey);
            jsonbody.put("userid", strUserId);
        } catch (Exception e) {

            Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),String.valueOf(e), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
            snackbar.show();    return;
        }

        RequestBody body = RequestBody.create(jsonbody.toString(), MediaType.parse("application/json; charset=utf-8"));
        RetrofitClient.getInstance().getApi().removeInstaAccount(body).enqueue(new Callback<UpdateInstaFollowersCountResponse>() {
            @Override
            public void onResponse(Call<UpdateInstaFollowersCountResponse> call, Response<UpdateInstaFollowersCountResponse> response) {
                if(response.body() == null){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),"Request failed: "+response.code(), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                Log.d(TAG, "Insta Vouchers List loaded -- status: "+response.body().getStatus());
                if(response.body().getStatus().equalsIgnoreCase("ok")){
                    // The cookie sync manager is created first, then every WebView cookie is
                    // removed, so a later web sign-in starts without stored session cookies.
                    CookieSyncManager.createInstance(InfluenceFollowersCountActivity.this);
                    CookieManager.getInstance().removeAllCookie();
                    // Closes the confirmation popup before alertDialog is pointed at the success
                    // popup.
                    alertDialog.dismiss();
                    showFollowersCountSuccessPopup(true);


                }else{
                    // A non-ok status shows the server's error and keeps the confirmation popup
                    // open for another try.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),response.body().getError(), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                    snackbar.show();
                }



            }

            @Override
            public void onFailure(Call<UpdateInstaFollowersCountResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.rcyrl_vouchers),t.toString(), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(InfluenceFollowersCountActivity.this,R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Formats counts with a metric suffix; below 1000 the number is returned as is, so 999 gives
     * "999".
     */
    private static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        // exp is the whole power of 1000 contained in the count, found by dividing natural logs
        // and truncating: 1500 gives 1, and 2500000 gives 2.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // Divides by 1000^exp and picks one letter per power at index exp-1: 1500 prints "1.50k"
        // and 2500000 prints "2.50M".
        return String.format("%.2f%c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp-1));
    }

    /**
     * Offers three choices; onClick matches on the item text, so changing a label means changing
     * the matching string there too.
     */
    private void callPictureOptionsDialog(){
        final CharSequence[] items = { "Take Photo", "Choose from Gallery",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {

                if (items[item].equals("Take Photo"))
                {
                    // From API 23 onward, camera and storage access need a runtime grant, so those
                    // versions go through Dexter first; older versions launch directly.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkCameraPermission();}
                    else {
                        cameraIntent();
                    }

                }
                else if (items[item].equals("Choose from Gallery"))
                {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        checkGalleryPermission();
                    }
                    else
                    {
                        galleryIntent();
                    }

                }
                else if (items[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void checkExternalStoragePermisision(){

        Dexter.withContext(InfluenceFollowersCountActivity.this)
                .withPermissions(
                        "android.permission.MANAGE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

                        cameraIntent();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        Log.d("LoginAct", "checkCameraPermission -- onPermissionRationaleShouldBeShown -- resp: "+permissionToken.toString());
                    }
                }).check();
    }

    /**
     * Launches the camera only when CAMERA is granted. A denial or a rationale request is only
     * logged, and since the token is never continued, nothing further happens from this code.
     */
    private void checkCameraPermission(){

        Dexter.withContext(this)
                .withPermission(
                        "android.permission.CAMERA")
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        cameraIntent();

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        Log.d("LoginAct", "checkCameraPermission -- onPermissionDenied -- resp: "+permissionDeniedResponse.toString());

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                        Log.d("LoginAct", "checkCameraPermission -- onPermissionRationaleShouldBeShown -- permission: "+permissionRequest.getName()+" -- token: "+permissionToken.toString());
                    }
                }).check();

    }

    /**
     * With no EXTRA_OUTPUT uri, the camera app returns a small thumbnail Bitmap in the result's
     * "data" extra, which the camera launcher reads.
     */
    private void cameraIntent(){
        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // start the image capture Intent
        cameraIntentResultLauncher.launch(intent);
    }

    private void checkGalleryPermission(){
        String[] permission;

        // API 33 and later use READ_MEDIA_IMAGES for images, and earlier versions ask for
        // READ_EXTERNAL_STORAGE; only the single chosen entry is requested.
        if (Build.VERSION.SDK_INT >= 33){
            permission = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        } else {
            permission = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        }
        Dexter.withContext(this)
                .withPermission(
                        permission[0])
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        galleryIntent();

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        Log.d("LoginAct", "checkGalleryPermission -- PermissionDenied -- resp: "+permissionDeniedResponse.toString());

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                        Log.d("LoginAct", "checkGalleryPermission -- onPermissionRationaleShouldBeShown -- permission: "+permissionRequest.getName()+" -- token: "+permissionToken.toString());
                    }
                }).check();

    }

    /**
     * ACTION_GET_CONTENT with an image MIME filter, wrapped in a chooser titled "Select File"; the
     * picked content uri comes back to galleryIntentResultLauncher.
     */
    private void galleryIntent(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntentResultLauncher.launch(Intent.createChooser(intent,"Select File"));

    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> cameraIntentResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Cancelled captures are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bitmap bm = (Bitmap) result.getData().getExtras().get("data");
                        File destination;
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The thumbnail is written as a quality 90 JPEG to a new file in the
                        // external storage root, named by System.currentTimeMillis() plus ".jpg".
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream fo = null;
                        try {
                            destination.createNewFile();
                            fo = new FileOutputStream(destination);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fo != null) {
                                try {
                                    fo.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The saved file is not read back; the in-memory bitmap is what goes to
                        // convertBitmapToString.
                        convertBitmapToString(bm);

                    }
                }
            });

    /**
     * Loads the chosen image at full size through MediaStore from the returned uri; a missing
     * intent or a read error leaves bm null and nothing changes.
     */
    ActivityResultLauncher<Intent> galleryIntentResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                Bitmap bm=null;
                if (data != null) {
                    try {
                        bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bm != null) {
                    convertBitmapToString(bm);
                }
            }
        }
    });

    /**
     * Compresses to a quality 50 JPEG and Base64-encodes it with DEFAULT flags, which insert a
     * line break every 76 characters. The bitmap is shown at once, and the text is committed under
     * the Instagram user image key, the same key the removal path clears.
     */
    private void convertBitmapToString(Bitmap imgPhoto)
    {
        String imageStr = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imgPhoto.compress(Bitmap.CompressFormat.JPEG, 50,baos);
        byte [] b=baos.toByteArray();
        imageStr= Base64.encodeToString(b, Base64.DEFAULT);

        imgUserProfile.setImageBitmap(imgPhoto);
        mEditor.putString(getString(R.string.preference_insta_user_image),imageStr);
        mEditor.commit();

        Log.d(TAG, "imgUrlToBase64 -- imageStr: "+imageStr);
    }
}
