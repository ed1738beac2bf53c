/*
 * Shows the member's saved profile and the venue's contact details, all read from one
 * shared-preferences file, and hosts a navigation drawer whose items are shown, hidden or renamed
 * by feature flags from that same file. Tapping the name or address row opens ProfileActivity, the
 * favourite-location row opens the favourite chooser, and the delete button opens a confirmation
 * dialog. Confirming starts a loading dialog and posts the customer key and uid through Retrofit;
 * an "ok" status signs out of Firebase, resets the stored profile keys and shows a success popup
 * that leads to WelcomeActivity. The alertDialog field is shared by the confirmation and success
 * popups, so the network callbacks dismiss whichever dialog was created last. reAuth
 * re-authenticates the Firebase phone user from a saved verification ID and code, deletes that
 * user, and then runs the same server deletion.
 */
package uk.co.dortetor.activity.profile;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.ContactActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.WelcomeActivity;
import uk.co.dortetor.activity.choose.ChooseFavouriteLocationActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.DeleteAccountResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.LoadingDialog;

/**
 * onCreate builds the drawer once, while onStart reloads every displayed value each time the
 * screen becomes visible, so edits made in ProfileActivity appear on return.
 */
public class ProfilePreviewActivity extends AppCompatActivity {
    private final static String TAG = "ProfilePreviewActivity";
    private String strAddressLine1 = "";
    private String strAddressLine2 = "";
    private String strAddressLine3 = "";
    private String strAddressPosttown = "";
    private String strAddressPostcode = "";
    /**
     * strGuid is read in both onCreate and onStart and is sent as "uid" in the delete request;
     * strKey is sent as "customerkey".
     */
    private String strGuid,strKey,strMobileNumber ;
    /**
     * Only used in a debug log; the delete request's address comes from RetrofitClient's API
     * definition.
     */
    private String strURL;
    private EditText editAddressLine1;
    private EditText editAddressLine2;
    private EditText editAddressLine3;
    private EditText editAddressPosttown;
    private EditText editAddressPostcode;
    /**
     * Holds the most recently created popup (confirmation or success); Yes, No, OK and the network
     * callbacks all dismiss through this one reference.
     */
    private AlertDialog alertDialog ;
    /**
     * Created in onCreate, so it exists before any delete path calls startLoadingDialog or
     * dismissStartLoadingDialog.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_preview_drawer);


        // Loading Dialog
        loadingDialog = new LoadingDialog(ProfilePreviewActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the drawer toggle can draw its icon on
        // it.
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.profile_drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer, but it takes effect only after
        // addDrawerListener and syncState at the end of onCreate.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView =  findViewById(R.id.profile_nav_view);
        Menu menuNav=navigationView.getMenu();

        // Every read and write in this class uses this same file, named by preference_file_key.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // An empty default means a missing guid is sent as an empty uid on deletion.
        strGuid =  sharedPref.getString(getString(R.string.preference_guid_def), "");
        strURL = getString(R.string.url_release);
        strKey = getString(R.string.app_key);

        // Each flag defaults to false, so a key that was never stored hides its feature.
        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean enableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        // If no name is stored, "Access Control" becomes the drawer item's title.
        String accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        // This is a local constant false, so the community group is hidden on every create.
        Boolean enableCommunity = false;
        boolean enableTicketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean enableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);

        // With all three ordering flags false, table service and orders are hidden while
        // click-and-collect and home delivery stay visible. If any one is true, say only delivery,
        // the reverse happens: table service and orders remain and the other two are hidden.
        if ((!enableDelivery) && (!enableTableService) && (!enableClickCollect)){
            menuNav.findItem(R.id.action_table_service).setVisible(false);
            menuNav.findItem(R.id.action_orders).setVisible(false);
        }else{
            menuNav.findItem(R.id.action_click_collect).setVisible(false);
            menuNav.findItem(R.id.action_home_delivery).setVisible(false);
        }

        if (!enableVouchers) {
            menuNav.findItem(R.id.action_voucher).setVisible(false);
        }

        if (!enableCommunity) {
            menuNav.setGroupVisible(R.id.main_drawer_community, false);
        }
        if (!enableAccessControl) {
            menuNav.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            // When enabled, the item keeps its place in the menu but shows the stored name as its
            // title.
            menuNav.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }

        Log.d(TAG, "onCreate: enable Ticket "+enableTicketing+" enableInfluence "+enableInfluence);
        // One flag controls both ticket entries: browsing tickets and the member's own tickets.
        if (!enableTicketing){
            menuNav.findItem(R.id.action_ticket).setVisible(false);
            menuNav.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence){
            menuNav.findItem(R.id.action_instagram).setVisible(false);
        }
        // Every case closes the drawer first; profile and settings do nothing more. All cases
        // return true, including default, so every tap counts as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is looked up again inside the listener instead of reusing the outer
                // local variable.
                DrawerLayout drawer = findViewById(R.id.profile_drawer_layout);
                switch (item.getItemId()) {
                    case R.id.action_home:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent=new Intent(ProfilePreviewActivity.this, HomeActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.action_profile:
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_points:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent2 =new Intent(ProfilePreviewActivity.this, PointsActivity.class);
                        startActivity(intent2);
                        return true;
                    case R.id.action_location:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent4 =new Intent(ProfilePreviewActivity.this, ChooseLocationActivity.class);
                        startActivity(intent4);
                        return true;
                    case R.id.action_orders:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent6 =new Intent(ProfilePreviewActivity.this, OrderListActivity.class);
                        startActivity(intent6);
                        return true;
                    case R.id.action_voucher:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent7 =new Intent(ProfilePreviewActivity.this, VoucherListActivity.class);
                        startActivity(intent7);
                        return true;
                    case R.id.action_home_delivery:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent8 =new Intent(ProfilePreviewActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent8);
                        return true;
                    case R.id.action_settings:
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_table_service:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent10 =new Intent(ProfilePreviewActivity.this, SelectTableServiceActivity.class);
                        startActivity(intent10);
                        return true;
                    case R.id.action_click_collect:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent11 =new Intent(ProfilePreviewActivity.this, SelectCollectActivity.class);
                        startActivity(intent11);
                        return true;
                    case R.id.action_messages:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent12 =new Intent(ProfilePreviewActivity.this, ThreadActivity.class);
                        startActivity(intent12);
                        return true;
                    case R.id.action_notifications:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent13 =new Intent(ProfilePreviewActivity.this, NotificationActivity.class);
                        startActivity(intent13);
                        return true;
                     case R.id.action_meet:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMeet =new Intent(ProfilePreviewActivity.this, MeetActivity.class);
                        startActivity(intentMeet);
                        return true;
                    case R.id.action_ticket:
                         drawer.closeDrawer(GravityCompat.START);
                         Intent intentTicket =new Intent(ProfilePreviewActivity.this, TicketsActivity.class);
                         startActivity(intentTicket);
                         return true;
                    case R.id.action_accesscontrol:
                         drawer.closeDrawer(GravityCompat.START);
                         Intent intentAccessControl =new Intent(ProfilePreviewActivity.this, AccessControlActivity.class);
                         startActivity(intentAccessControl);
                         return true;
                     case R.id.action_my_tickets:
                         drawer.closeDrawer(GravityCompat.START);
                         Intent intentMyTickets =new Intent(ProfilePreviewActivity.this, MyTicketsActivity.class);
                         startActivity(intentMyTickets);
                         return true;
                     case R.id.action_instagram:
                         drawer.closeDrawer(GravityCompat.START);
                         Intent intentInstagram;
                         // The stored int picks the influence screen: 2 opens the profile, 3 opens
                         // the followers count, and any other value, including the default 0,
                         // opens login. The preference is read once per comparison.
                         if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {
                             intentInstagram = new Intent(ProfilePreviewActivity.this, InfluenceProfileActivity.class);
                         } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {
                             intentInstagram = new Intent(ProfilePreviewActivity.this, InfluenceFollowersCountActivity.class);
                         } else {
                             intentInstagram = new Intent(ProfilePreviewActivity.this, InfluenceLoginActivity.class);
                         }
                         startActivity(intentInstagram);
                         return true;
                    default:
                        return true;
                }
            }
        });

        // The toggle is registered and then synced, in that order, so the icon matches the
        // drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // handle back button's click listener
        DrawerLayout mDrawerLayout = findViewById(R.id.profile_drawer_layout);
        // Back closes an open drawer; when the drawer is closed, this method does nothing further.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is set on every start, not only on create.
        setTitle(R.string.text_settings_title);

        // Get a reference to the shared preferences
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strFirstName =  sharedPref.getString(getString(R.string.preference_first_name_def), "");
        String strLastName =  sharedPref.getString(getString(R.string.preference_last_name_def), "");
        // Mobile number and guid are refreshed here so that values changed elsewhere are picked up
        // on return.
        strMobileNumber =  sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        strGuid =  sharedPref.getString(getString(R.string.preference_guid_def), "");
        strAddressLine1  = sharedPref.getString(getString(R.string.preference_address_line_1),"");
        strAddressLine2  = sharedPref.getString(getString(R.string.preference_address_line_2),"");
        strAddressLine3  = sharedPref.getString(getString(R.string.preference_address_line_3),"");
        strAddressPosttown  = sharedPref.getString(getString(R.string.preference_address_posttown),"");
        strAddressPostcode  = sharedPref.getString(getString(R.string.preference_address_postcode),"");

        // Prefix each non-empty address part with a comma
        strAddressLine2 = strAddressLine2.trim().isEmpty() ? "" : ", ".concat(strAddressLine2);
        strAddressLine3 = strAddressLine3.trim().isEmpty() ? "" : ", ".concat(strAddressLine3);
        strAddressPostcode = strAddressPostcode.trim().isEmpty() ? "" : ", ".concat(strAddressPostcode);
        strAddressPosttown = strAddressPosttown.trim().isEmpty() ? "" : ", ".concat(strAddressPosttown);


        // Venue contact details and the app version string default to empty, which shows as a
        // blank field.
        String strTermsURL =  sharedPref.getString(getString(R.string.preference_contact_terms_url), "");
        String strCont_Address =  sharedPref.getString(getString(R.string.preference_contact_address_1), "");
        String strCont_Email =  sharedPref.getString(getString(R.string.preference_contact_email_address), "");
        String strCont_Phone = sharedPref.getString(getString(R.string.preference_contact_phone_number),"");
        String strAndroidVersion = sharedPref.getString(getString(R.string.preference_android_app_version),"");
        // The favourite club name comes from the order-club key and is shown in the
        // favourite-location row.
        String strFavoriteClubName = sharedPref.getString(getString(R.string.preference_order_club_name), "");

        // Find pointers to the correct text display elements using the correct id
        TextView nameText = this.findViewById( R.id.tv_name);
        TextView addressText = this.findViewById( R.id.tv_address );
        TextView appText = this.findViewById( R.id.tv_app_version );
        TextView emailText = this.findViewById( R.id.tv_email );
        TextView mobileNoText = this.findViewById( R.id.tv_mobile_number );
        TextView contactNoText = this.findViewById( R.id.tv_phone );
        TextView ourAddressText = this.findViewById( R.id.tv_address_our );
        TextView ourTermText = this.findViewById( R.id.tv_term );
        TextView favoriteClubNameText = this.findViewById( R.id.tv_favoriteLocation );
        Button btnDelete = this.findViewById( R.id.btn_delete_account );
        LinearLayout llName = this.findViewById(R.id.ll_name);
        LinearLayout llMobileNumber = this.findViewById(R.id.ll_mobile_number);
        LinearLayout llAddress = this.findViewById(R.id.ll_address);
        LinearLayout llFavoriteLocation = this.findViewById(R.id.ll_favoriteLocation);
        // Display the profile and contact details
        nameText.setText(strFirstName+" "+strLastName );
        // The parts are concatenated as line1, line2, line3, post town, postcode; each comma was
        // already added above.
        addressText.setText(strAddressLine1.concat(strAddressLine2).concat(strAddressLine3).concat(strAddressPosttown).concat(strAddressPostcode));
        mobileNoText.setText(strMobileNumber);
        contactNoText.setText(strCont_Phone);
        appText.setText(strAndroidVersion);
        ourAddressText.setText(strCont_Address);
        emailText.setText(strCont_Email);
        ourTermText.setText(strTermsURL);
        favoriteClubNameText.setText(strFavoriteClubName);

        //Profile, user name and address edit hyperlinks
        llName.setOnClickListener(view -> updateProfile(true));
        llAddress.setOnClickListener(view -> updateProfile(false));
        llFavoriteLocation.setOnClickListener(view -> gotoLocation());
        // The delete button only opens the confirmation popup; nothing is sent until Yes is
        // pressed.
        btnDelete.setOnClickListener(view -> showPopupDeleteAccount());
    }

    /**
     * This function creates a custom popup to confirm deleting the account.
     * On click of Yes button the User account is deleted on the server
     */
    private void showPopupDeleteAccount() {
        // The customAlertDialog style themes the popup; its content comes entirely from the
        // inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.customAlertDialog);

        // Inflated with no parent because the dialog becomes its container once setView is called.
        View viewDeletePopup = getLayoutInflater().inflate(R.layout.popup_delete_account,null);

        builder.setView(viewDeletePopup);

        Button btnYes = viewDeletePopup.findViewById(R.id.btn_yes);
        Button btnNo = viewDeletePopup.findViewById(R.id.btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is dismissed before the loading dialog starts, so the two are
                // never shown together.
                alertDialog.dismiss();

                // start the loading
                loadingDialog.startLoadingDialog();
                loadingDialog.changeTextLoading(getString(R.string.profile_is_deleting));

                // Delete the account on the server
                (ProfilePreviewActivity.this).deleteUserAccount();

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No closes the popup without sending any request.
                loadingDialog.dismissStartLoadingDialog();
                alertDialog.dismiss();
            }
        });
        // Not cancelable, so only Yes or No can close it; back presses and outside taps are
        // ignored.
        builder.setCancelable(false);
        // Stored in the field so the Yes and No listeners and the later callbacks can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This function makes a verified user with saved firebase verification Id and verify code
     * If User verified then deletes the User
     * */
    private void reAuth(){
        //Gets the saved verification ID in the shared preferences file
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // Both values default to empty, and the credential is built from whatever is stored.
        String verificationID = sharedPref.getString(getString(R.string.preference_firebase_verification_id), "");
        String verificationCode  = sharedPref.getString(getString(R.string.preference_firebase_verification_code), "");

        // A phone credential is built from the verification ID and the code the member entered;
        // Firebase checks it during reauthenticate.
        PhoneAuthCredential credential =
                PhoneAuthProvider.getCredential(verificationID, verificationCode );

        // With no signed-in Firebase user, the method returns without any callback or message.
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if(user != null){
            user.reauthenticate(credential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Firebase can refuse to delete a user whose sign-in is not recent, so
                            // reauthentication has to succeed before delete is called.
                            if(task.isSuccessful()){
                                user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful()){
                                            // After the Firebase user is removed, the server
                                            // record is deleted through the same path as the Yes
                                            // button; that path dismisses the loading dialog and
                                            // shows the result.
                                            deleteUserAccount();
                                            Log.d(TAG, "User account deleted.");
                                        }else{
                                            Log.d(TAG, "onClick: can't delete user "+task.getException());
                                            loadingDialog.dismissStartLoadingDialog();
                                            //Dismissing dialog
                                            if(alertDialog.isShowing()){
                                                alertDialog.dismiss();
                                            }
                                            // requireNonNull throws if a failed task has no
                                            // exception; otherwise the exception's toString text
                                            // is shown.
                                            String erroeMessage = Objects.requireNonNull(task.getException()).toString();
                                            Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view), erroeMessage, Snackbar.LENGTH_LONG);
                                            // Each error snackbar in this class uses the same
                                            // styling: a colorPrimary background with menuIcon
                                            // text.
                                            mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
                                            mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
                                            mySnackbar.show();
                                        }
                                    }
                                });
                            }else{
                                // loading dimiss and display error
                                loadingDialog.dismissStartLoadingDialog();
                                // A failed reauthentication shows a fixed message instead of the
                                // exception text.
                                Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view), "Error while deleting a profile", Snackbar.LENGTH_LONG);
                                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
                                mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
                                mySnackbar.show();
                            }
                        }


                    });
        }
    }

    /**
     * <tt>deleteUserAccount</tt> deletes the user account on the server
     */
    private void deleteUserAccount(){
        // Logs the base URL with "dp" appended; the request itself goes to the endpoint defined on
        // RetrofitClient's API.
        Log.d(TAG, "strUrlRequest: "+strURL+"dp");

        final String JSON = "application/json; charset=utf-8";
        final JSONObject requestJson = new JSONObject();

        Log.d(TAG, "userid:" +strGuid);

        // Build the request body
        try {
            // The body is {"customerkey": app key, "uid": guid}; if put throws, the exception is
            // shown and the method returns before any request is sent.
            requestJson.put("customerkey", strKey);
            requestJson.put("uid", strGuid);
        }
        catch (Exception e) {
            Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view),String.valueOf(e), Snackbar.LENGTH_LONG);
            mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
            mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
            mySnackbar.show();
            return;
        }

        // Try API call
        RequestBody requestBody = RequestBody.create(requestJson.toString(), MediaType.parse(JSON));
        // enqueue runs asynchronously; on Android, Retrofit delivers onResponse and onFailure on
        // the main thread, so the UI calls inside them are allowed.
        RetrofitClient.getInstance().getApi().deleteAccount(requestBody).enqueue(new Callback<DeleteAccountResponse>() {
            @Override
            public void onResponse(Call<DeleteAccountResponse> call,Response<DeleteAccountResponse> response) {
                // By this point alertDialog is usually the confirmation already closed by Yes, so
                // isShowing keeps dismiss to a dialog that is actually open.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Dismiss the loading
                loadingDialog.dismissStartLoadingDialog();
                Log.d(TAG, "POST response Delete account :" + response);
                try {
                    // For a non-2xx response or an empty body, nothing is shown beyond closing the
                    // loading dialog.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseStatus = response.body().getStatus();
                        Log.d(TAG, " Confirmed responseStatus:" + responseStatus);

                        // The match is exact and case-sensitive: only "ok" succeeds. A null status
                        // throws here, and the catch below turns it into a snackbar.
                        if (responseStatus.equals("ok")) {
                            // Signs out before the stored profile is reset, so no Firebase session
                            // outlives the deleted account on this device.
                            FirebaseAuth.getInstance().signOut();

                            // Reset the saved profile in SharedPreferences
                            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                            // Only these seven keys are reset; others, such as guid, address and
                            // verification data, stay in the file.
                            editor.putBoolean(getString(R.string.preference_setup_complete), false);
                            editor.putString(getString(R.string.preference_first_name_def), "");
                            editor.putString(getString(R.string.preference_last_name_def), "");
                            editor.putString(getString(R.string.preference_mobile_number_def), "");
                            editor.putBoolean(getString(R.string.preference_dob_required), true);
                            editor.putString(getString(R.string.preference_date_of_birth_def), "");
                            editor.putBoolean(getString(R.string.preference_setup_dob_complete), false);
                            // commit writes synchronously, so the reset values are saved before
                            // the success popup can lead to WelcomeActivity.
                            editor.commit();

                            // Success popup shown for successfully deleting an account
                            successPopupForDeleteAccount();
                        }else{
                            // Error displayed on problem deleting account
                            Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view), getString(R.string.error_deleting_profile), Snackbar.LENGTH_LONG);
                            mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
                            mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
                            mySnackbar.show();
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception in handling, including a null status, is logged and its text
                    // shown in a snackbar.
                    Log.d(TAG, String.valueOf(e)) ;
                    Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view),String.valueOf(e), Snackbar.LENGTH_LONG);
                    mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
                    mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
                    mySnackbar.show();
                }
            }

            @Override
            public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                // dismiss does nothing if the dialog is already closed, so no isShowing guard is
                // needed here.
                alertDialog.dismiss();
                loadingDialog.dismissStartLoadingDialog();
                Log.d(TAG, t.toString());
                // Network or conversion failures show the throwable's class and message to the
                // member.
                Snackbar mySnackbar = Snackbar.make(findViewById(R.id.profile_view), t.toString(), Snackbar.LENGTH_LONG);
                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.colorPrimary));
                mySnackbar.setTextColor(ContextCompat.getColor(ProfilePreviewActivity.this, R.color.menuIcon));
                mySnackbar.show();
            }
        });
    }

    /**
     * This function creates a success message popup for deleting an account successfully
     */
    private void successPopupForDeleteAccount() {
        // Built the same way as the confirmation popup: same style, inflated layout, not
        // cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.customAlertDialog);

        View viewSuccessPopup = getLayoutInflater().inflate(R.layout.success_popup_delete_account,null);

        builder.setView(viewSuccessPopup);

        // OK is the only way to close this popup because it is not cancelable.
        Button btnOk = viewSuccessPopup.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Go to the welcome page when account is deleted
                Intent intent = new Intent(ProfilePreviewActivity.this, WelcomeActivity.class);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        // Overwrites the alertDialog field so that OK dismisses this popup.
        alertDialog = builder.create();
        alertDialog.show();
    }


    private void gotoLocation(){
        // Opens the favourite-location chooser; onStart reloads the club name when the screen
        // returns.
        Intent intent = new Intent(ProfilePreviewActivity.this, ChooseFavouriteLocationActivity.class);
        startActivity(intent);
    }

    private void updateProfile(Boolean editName) {
        Intent intent = new Intent(ProfilePreviewActivity.this, ProfileActivity.class);
        // A boxed Boolean matches putExtra(String, Serializable) without unboxing, so Java picks
        // that overload; the stored value is still a Boolean object under the key "TAG".
        intent.putExtra("TAG", editName) ;
        startActivity(intent);
    }


    @Override
    public void onPause() {
        // Only delegates; nothing is saved or released on pause.
        super.onPause();
    }

    /**
     * Takes the clicked view, as a layout onClick handler must, but ignores it and opens
     * ContactActivity.
     */
    public void selectContact(View imageButton) {
        final Intent intent = new Intent(ProfilePreviewActivity.this, ContactActivity.class);
        startActivity(intent);
    }
}
