/*
 * Shows the member's rewards screen: a cached cash balance that is refreshed from the server, a QR
 * code that is only fetched after the user authenticates, and a navigation drawer whose entries
 * are shown or hidden by feature flags stored in shared preferences. onCreate builds the drawer
 * and opens the biometric prompt; onStart draws the cached balance and calls checkPoints to
 * refresh it. A successful authentication posts the stored GUID to the barcode endpoint, and the
 * returned one-time value is combined with that GUID into the QR image. The GUID, the one-time
 * value, the labels and the window attributes are fields shared between these callbacks.
 */
package uk.co.dortetor.activity;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.kevalpatel2106.fingerprintdialog.AuthenticationCallback;
import com.kevalpatel2106.fingerprintdialog.FingerprintDialogBuilder;

import java.util.Locale;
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
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.BarcodeRegenerateResponse;
import uk.co.dortetor.model.CheckPointResponse;
import uk.co.dortetor.service.RetrofitClient;

public class PointsActivity extends AppCompatActivity {

    private static final String TAG = "PointsActivity";
    /**
     * Top of the brightness scale and also the divisor that maps an animated value into the 0..1
     * range that window brightness expects.
     */
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * Lower end of both brightness animations; 100/255 gives a window brightness of about 0.39.
     */
    private static final int TARGET_BRIGHTNESS = 100;

    /**
     * Rebuilt on every authenticateDevice call, so each prompt gets a fresh callback bound to this
     * activity.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;
    private Button regenerate;

    /**
     * Set from preferences inside the authentication success callbacks, before the barcode request
     * is sent; setBarcodeImage and the inline barcode code read it when the response arrives.
     */
    private String strGUID;
    /**
     * Last one-time value returned by the barcode endpoint; it is overwritten each time a new QR
     * code is drawn.
     */
    private String otac;
    /**
     * The three labels are looked up in onStart rather than onCreate; checkPoints writes to them
     * from its response, and onStart assigns them before its own checkPoints call.
     */
    private TextView welcomeLabel;
    private TextView balanceLabel;
    private TextView desLabel;
    /**
     * Opened in onCreate and then read by onStart, checkPoints and the fingerprint-dialog flow, so
     * those must not run before onCreate has set it.
     */
    private SharedPreferences sharedPref;
    private ProgressBar waitIndicator;
    /**
     * Window attributes shared by the brightness-up animation and the brightness-down animation in
     * onStop; each re-reads them from the window before animating.
     */
    private WindowManager.LayoutParams systemLayoutAttributes;
    private float systemBrightness = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below depends on it.
        setContentView(R.layout.points_view_drawer);

        setTitle(R.string.text_rewards_title);

        waitIndicator = findViewById(R.id.points_progressBar);



        Toolbar toolbar = findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.points_drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer; it only takes effect once
        // it is added as a drawer listener and synced at the end of onCreate.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView =  findViewById(R.id.points_nav_view);
        Menu navigationMenu = navigationView.getMenu();
        // These defaults are overwritten straight away from preferences, apart from
        // bEnableCommunity, which is never read from preferences and stays false.
        Boolean bEnableTableService = false;
        Boolean bEnableVouchers = false;
        Boolean bEnableHomeDelivery = false;
        Boolean bEnableClickCollect = false;
        Boolean bEnableAccessControl = false;
        String strWaiterName = "Access Control";
        Boolean bEnableCommunity = false;

        boolean bEnableTicket = false;

        boolean bEnableInfluence = false;
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bEnableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        bEnableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        bEnableHomeDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        bEnableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        bEnableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        // The access-control entry takes its title from preferences and falls back to "Access
        // Control" when none is stored.
        strWaiterName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");

        bEnableTicket = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing),false);
        bEnableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence),false);

        // When delivery, table service and click-and-collect are all off, the table-service and
        // orders entries are hidden; when any one of them is on, the separate click-and-collect
        // and home-delivery entries are hidden instead. For example, with only delivery on, the
        // user reaches ordering through the table-service entry.
        if ((bEnableHomeDelivery == false) && (bEnableTableService == false) && (bEnableClickCollect == false)) {
            navigationMenu.findItem(R.id.action_table_service).setVisible(false);
            navigationMenu.findItem(R.id.action_orders).setVisible(false);
        }else{
            navigationMenu.findItem(R.id.action_click_collect).setVisible(false);
            navigationMenu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (bEnableVouchers == false) {
            navigationMenu.findItem(R.id.action_voucher).setVisible(false);
        }
        // bEnableCommunity is false at this point in every run, so the whole community group is
        // hidden every time onCreate runs.
        if (bEnableCommunity == false) {
            navigationMenu.setGroupVisible(R.id.main_drawer_community, false);
        }

        // The access-control entry is either hidden or renamed, never shown under its layout
        // title.
        if (!bEnableAccessControl) {
            navigationMenu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            navigationMenu.findItem(R.id.action_accesscontrol).setTitle(strWaiterName);
        }

        Log.d(TAG, "onCreate: enable Ticket " + bEnableTicket + " enableInfluence " + bEnableInfluence);
        // Ticketing controls two entries together: the ticket shop and the user's own tickets.
        if (!bEnableTicket) {
                navigationMenu.findItem(R.id.action_ticket).setVisible(false);
                navigationMenu.findItem(R.id.action_my_tickets).setVisible(false);
            }

        if (!bEnableInfluence){
            navigationMenu.findItem(R.id.action_instagram).setVisible(false);
        }


        // Every handled entry closes the drawer first and then starts the target screen on top of
        // this one; every branch, including unknown ids, returns true, so the selection is always
        // reported as handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent next_intent;

                        // The drawer is looked up again here instead of using the local from
                        // onCreate; both refer to the same layout id.
                        DrawerLayout drawerLayout = findViewById(R.id.points_drawer_layout);
                        switch (menuItem.getItemId()) {
                            case R.id.action_accesscontrol:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,AccessControlActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_home:
                                drawerLayout.closeDrawer(Gravity.START);

                                next_intent = new Intent(PointsActivity.this,HomeActivity.class);
                                startActivity(next_intent);

                                return true;
                            case R.id.action_location:
                                drawerLayout.closeDrawer(Gravity.START);

                                next_intent = new Intent(PointsActivity.this,ChooseLocationActivity.class);
                                startActivity(next_intent);

                                return true;
                            case R.id.action_notifications:
                                drawerLayout.closeDrawer(Gravity.START);

                                next_intent = new Intent(PointsActivity.this,NotificationActivity.class);
                                startActivity(next_intent);

                                return true;
                            case R.id.action_messages:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,ThreadActivity.class);
                                startActivity(next_intent);

                                return true;
                            // This screen is already showing, so the points entry only closes the
                            // drawer.
                            case R.id.action_points:
                                drawerLayout.closeDrawer(Gravity.START);
                                return true;
                            case R.id.action_profile:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,ProfilePreviewActivity.class);
                                startActivity(next_intent);
                                return true;
                            // Settings and profile both open the same profile preview screen.
                            case R.id.action_settings:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,ProfilePreviewActivity.class);
                                startActivity(next_intent);

                                return true;
                            case R.id.action_table_service:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,SelectTableServiceActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_meet:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this, MeetActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_home_delivery:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,SelectDeliveryActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_click_collect:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,SelectCollectActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_orders:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,OrderListActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_ticket:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,TicketsActivity.class);
                                startActivity(next_intent);
                                return true;
                            case R.id.action_my_tickets:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,MyTicketsActivity.class);
                                startActivity(next_intent);
                                return true;

                            case R.id.action_instagram:
                                drawerLayout.closeDrawer(Gravity.START);

                                // The stored screen number picks the influence screen: 2 opens the
                                // profile, 3 opens the follower count, and any other value,
                                // including the default 0 when nothing is stored, opens the login
                                // screen.
                                if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0)==2){
                                    next_intent = new Intent(PointsActivity.this,InfluenceProfileActivity.class);

                                }else if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0)==3){
                                    next_intent = new Intent(PointsActivity.this,InfluenceFollowersCountActivity.class);

                                }else{
                                    next_intent = new Intent(PointsActivity.this,InfluenceLoginActivity.class);
                                }

                                startActivity(next_intent);
                                return true;

                            case R.id.action_voucher:
                                drawerLayout.closeDrawer(Gravity.START);
                                next_intent = new Intent(PointsActivity.this,VoucherListActivity.class);
                                startActivity(next_intent);
                                return true;
                            default:
                                return true;
                        }
                    }
                });
        drawer.addDrawerListener(toggle);
        // Syncs the icon with the drawer's current open or closed state, which matters when the
        // activity is recreated with the drawer open.
        toggle.syncState();


        regenerate  = findViewById(R.id.button_re_generate);
        // The button refreshes the balance and raises a new authentication prompt; the QR code
        // only changes if that prompt succeeds.
        regenerate.setOnClickListener(v -> {
                checkPoints();
                authenticateDevice();
        });

        // The prompt is raised as soon as the screen is created, so no QR code is drawn until the
        // user authenticates.
        authenticateDevice();


    }

    @Override
    protected  void onStart() {
        super.onStart();

        // The balance cached by the last successful checkPoints call is drawn at once, so the
        // screen shows a value before the network answers; it is 0 if nothing has been cached yet.
        Integer iLastBalance = sharedPref.getInt(getString(R.string.preference_points_balance_def), 0);

        String strUser = sharedPref.getString(getString(R.string.preference_customer_number),   "77779222");

        String strTelephone = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");

        balanceLabel            = findViewById(R.id.points_label);
        welcomeLabel              = findViewById(R.id.scan_note);
        desLabel              = findViewById(R.id.scan_label);

        // The balance is held in pence; for 1234 this gives 12 pounds and a remainder of 34, shown
        // as "Balance £12.34".
        Integer iPounds = iLastBalance / 100;

        String strPence = Integer.toString(iLastBalance % 100);

        // A single-digit remainder is padded so that 5 pence shows as "£0.05" rather than "£0.5".
        if(strPence.length() == 1) {
            strPence = "0".concat(strPence);
        }

        String WorkString;
        WorkString = "Balance £".concat(Integer.toString(iPounds)).concat(".").concat(strPence);

        balanceLabel.setText(WorkString);

        // Asks the server for the current balance; the response overwrites the cached text and the
        // stored value.
        checkPoints();


    }

    @Override
    public void onPause() {

        super.onPause();
    }


    private void authenticateDevice() {
        // The main executor runs the prompt callbacks on the UI thread, so they can touch views
        // and show toasts directly.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(PointsActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                waitIndicator.setVisibility(View.VISIBLE);

                JSONObject jsonRequest = new JSONObject();

                // A local copy of the same preference file is opened here; it shadows the field
                // but reads the same stored GUID.
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                strGUID = sharedPref.getString(getString(R.string.preference_guid_def), "");

                try {
                    // The payload sends the customer GUID and the fixed channel code "a"; a
                    // missing GUID is sent as an empty string.
                    jsonRequest.put("uid",strGUID);
                    jsonRequest.put("channel","a");

                } catch (Exception e) {
                    e.printStackTrace();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }

                // Only logs the address; the request itself goes to whatever endpoint the API
                // interface maps barcodeRegenerate to.
                Log.d(TAG, " Sale URL:" + getString(R.string.url_release).concat("ws/bc"));

                RequestBody body = RequestBody.create(jsonRequest.toString(),
                        MediaType.parse("application/json; charset=utf-8"));
                Call<BarcodeRegenerateResponse> call = RetrofitClient
                        .getInstance()
                        .getApi()
                        .barcodeRegenerate(body);

                // enqueue sends the request asynchronously, so the wait indicator stays visible
                // until one of these callbacks hides it.
                call.enqueue(new Callback<BarcodeRegenerateResponse>() {
                    @Override
                    public void onResponse(Call<BarcodeRegenerateResponse> call, Response<BarcodeRegenerateResponse> response) {
                        BarcodeRegenerateResponse dr = response.body();
                        // Retrofit returns a null body for a non-success HTTP status, and here it
                        // only hides the indicator, showing no message.
                        if (dr == null) {
                            waitIndicator.setVisibility(View.GONE);
                            return;
                        }
                        String responseStatus = dr.getStatus();
                        String errorMessage;
                        String WorkString;
                        ImageView barcodeView ;


                        // Any status other than "ok" is treated as an error and its message is
                        // shown instead of a barcode.
                        if (responseStatus.equals("ok")) {

                            otac = response.body().getOtac();
                            barcodeView = findViewById(R.id.barcode);
                            WorkString = otac;
                            // The QR payload is "%" followed by the GUID, the one-time value and
                            // the suffix "a?"; with a GUID of "g1" and a value of "x9" it is
                            // "%g1x9a?".
                            WorkString = "%".concat(strGUID).concat(WorkString).concat("a?");
                            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                            try {
                                // The code is rendered as a 1200 by 1200 bit matrix and converted
                                // to a bitmap at that size.
                                BitMatrix bitMatrix = multiFormatWriter.encode(WorkString, BarcodeFormat.QR_CODE, 1200, 1200);
                                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                barcodeView.setImageBitmap(bitmap);



                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            waitIndicator.setVisibility(View.GONE);

                        } else {
                            errorMessage = response.body().getMessage();
                            waitIndicator.setVisibility(View.GONE);

                            Snackbar snackbar;
                            // String.valueOf turns a missing server message into the text "null"
                            // rather than throwing.
                            snackbar = Snackbar.make((findViewById(R.id.points_view)),  String.valueOf(errorMessage), Snackbar.LENGTH_SHORT);

                            View snackbarView;
                            snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BarcodeRegenerateResponse> call, Throwable t) {
                        waitIndicator.setVisibility(View.GONE);
                        Log.d(TAG,t.toString());
                        Snackbar snackbar;
                        snackbar = Snackbar.make((findViewById(R.id.points_view)),  t.toString(), Snackbar.LENGTH_LONG);

                        View snackbarView;
                        snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                        snackbar.show();
                    }

                });
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }
        });




        // Allowing DEVICE_CREDENTIAL lets the user fall back to the screen lock when no biometric
        // matches; for that reason no negative button is set on this builder.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.title_authentication))
                .setDescription(getString(R.string.text_authentication))
                .setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)
                .build();


        Log.d(TAG, "Calling biometricPrompt.authenticate(promptInfo) in authenticateDevice()");
        biometricPrompt.authenticate(promptInfo);
    }


    /**
     * A second authentication flow built on the fingerprint dialog library; compared with
     * authenticateDevice it also brightens the screen and draws the barcode through
     * setBarcodeImage.
     */
    private void authenticate() {
       FingerprintDialogBuilder builder = new FingerprintDialogBuilder(this)
                .setTitle(getString(R.string.title_authentication))
                .setSubtitle(getString(R.string.subtitle_authentication))
                .setDescription(getString(R.string.text_authentication))
                .setNegativeButton(getString(R.string.cancel_authentication));

        // Each outcome other than a failed attempt or success is reported with a snackbar on the
        // points view.
        AuthenticationCallback callback = new AuthenticationCallback() {

            @Override
            public void fingerprintAuthenticationNotSupported() {
                Snackbar snackbar;

                snackbar = Snackbar.make((findViewById(R.id.points_view)), R.string.error_fingerprint_not_supported, Snackbar.LENGTH_LONG);
                View snackbarView;
                snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                snackbar.show();
            }

            @Override
            public void hasNoFingerprintEnrolled() {
                Snackbar snackbar;

                snackbar = Snackbar.make((findViewById(R.id.points_view)), R.string.error_no_fingerprint_stored, Snackbar.LENGTH_LONG);
                View snackbarView;
                snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                snackbar.show();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Null error or help text is skipped, so nothing is shown in that case.
                if (errString != null) {
                    Snackbar snackbar;

                    snackbar = Snackbar.make((findViewById(R.id.points_view)), errString, Snackbar.LENGTH_LONG);
                    View snackbarView;
                    snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                    snackbar.show();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (helpString != null) {
                    Snackbar snackbar;

                    snackbar = Snackbar.make((findViewById(R.id.points_view)), helpString, Snackbar.LENGTH_LONG);
                    View snackbarView;
                    snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                    snackbar.show();
                }
            }

            @Override
            public void authenticationCanceledByUser() {
                Snackbar snackbar;

                snackbar = Snackbar.make((findViewById(R.id.points_view)), R.string.error_authentication_cancelled, Snackbar.LENGTH_LONG);
                View snackbarView;
                snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                snackbar.show();
            }

            @Override
            public void onAuthenticationFailed() {}

            @Override
            public void onAuthenticationSucceeded() {


                waitIndicator.setVisibility(View.VISIBLE);


                // The brightness ramp starts before the request so the screen is bright when the
                // code appears.
                adjustScreenBrightness();

                JSONObject jsonRequest = new JSONObject();

                // Uses the shared preference field opened in onCreate, so this flow needs onCreate
                // to have run.
                strGUID = sharedPref.getString(getString(R.string.preference_guid_def), "");


                try
                {
                    jsonRequest.put("uid",strGUID);
                    jsonRequest.put("channel","a");

                } catch (Exception e)
                {
                    e.printStackTrace();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }



                Log.d(TAG, " Sale URL:" + getString(R.string.url_release).concat("ws/bc"));

                RequestBody body = RequestBody.create(jsonRequest.toString(),
                        MediaType.parse("application/json; charset=utf-8"));
                Call<BarcodeRegenerateResponse> call = RetrofitClient
                        .getInstance()
                        .getApi()
                        .barcodeRegenerate(body);

                call.enqueue(new Callback<BarcodeRegenerateResponse>() {
                    @Override
                    public void onResponse(Call<BarcodeRegenerateResponse> call, Response<BarcodeRegenerateResponse> response) {
                        BarcodeRegenerateResponse dr = response.body();
                        if (dr == null) {
                            waitIndicator.setVisibility(View.GONE);
                            return;
                        }
                        String responseStatus = dr.getStatus();
                        String errorMessage;


                        if (responseStatus.equals("ok")) {
                            // strGUID was set above before the request, so setBarcodeImage can
                            // combine it with the one-time value in the response.
                            setBarcodeImage(response);
                            waitIndicator.setVisibility(View.GONE);

                        } else {
                            errorMessage = response.body().getMessage();
                            waitIndicator.setVisibility(View.GONE);

                            Snackbar snackbar;
                            snackbar = Snackbar.make((findViewById(R.id.points_view)),  String.valueOf(errorMessage), Snackbar.LENGTH_SHORT);

                            View snackbarView;
                            snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BarcodeRegenerateResponse> call, Throwable t) {
                        waitIndicator.setVisibility(View.GONE);
                        Log.d(TAG, t.toString());
                        Snackbar snackbar;
                        snackbar = Snackbar.make((findViewById(R.id.points_view)), t.toString(), Snackbar.LENGTH_LONG);

                        View snackbarView;
                        snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                        snackbar.show();
                    }

                });
            }

        };
        // The dialog is shown as a fragment, so it must be shown while the activity's fragment
        // manager is in a usable state.
        builder.show(getSupportFragmentManager(), callback);

    }

    /**
     * Requires a response whose body is not null and whose status was "ok", and requires strGUID
     * to have been set beforehand; it builds the same payload and image size as the inline code in
     * authenticateDevice.
     */
    private void setBarcodeImage(@NonNull Response<BarcodeRegenerateResponse> response) {
        ImageView barcodeView;
        String workString;
        otac = response.body().getOtac();
        barcodeView = findViewById(R.id.barcode);
        workString = otac;
        workString = "%".concat(strGUID).concat(workString).concat("a?");
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(workString, BarcodeFormat.QR_CODE, 1200, 1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            barcodeView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the customer key, GUID and mobile number to the check-points endpoint, then caches the
     * returned balance and updates the balance and welcome labels.
     */
    private void checkPoints() {

        String mobilenumber ;
        String cust_guid    ;
        String urlrequeststring;
        String urlRequest;
        String customerKey;


        // A missing mobile number or GUID is sent as an empty string rather than stopping the
        // request.
        mobilenumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        cust_guid = sharedPref.getString(getString(R.string.preference_guid_def), "");

        urlRequest = getString(R.string.url_release);

        customerKey =   getString(R.string.app_key);

        // The built address is only logged; the request goes to the endpoint the API interface
        // maps checkPoint to.
        urlrequeststring = urlRequest.concat("cpg");
        Log.d(TAG,"strUrlRequest: " + urlrequeststring);

        JSONObject jsonRequest = new JSONObject();

        // Logs only whether the key is present, not the key itself.
        Log.d(TAG, "customerkey set:" + !customerKey.isEmpty());
        Log.d(TAG, "userid:" + cust_guid);
        Log.d(TAG, "mobilenumber:" + mobilenumber);

        try
        {
            jsonRequest.put("customerkey",customerKey);
            jsonRequest.put("userid",cust_guid);
            jsonRequest.put("mobilenumber",mobilenumber);

        } catch (Exception e)
        {
            Snackbar snackbar;
            snackbar = Snackbar.make((findViewById(R.id.points_view)),  String.valueOf(e), Snackbar.LENGTH_LONG);

            View snackbarView;
            snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

            snackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(jsonRequest.toString(),
                MediaType.parse("application/json; charset=utf-8"));
        Call<CheckPointResponse> call = RetrofitClient
                .getInstance()
                .getApi()
                .checkPoint(body);

        call.enqueue(new Callback<CheckPointResponse>() {
            @Override
            public void onResponse(Call<CheckPointResponse> call, Response<CheckPointResponse> response) {

                String responseStatus;
                String WorkString;


                String grouporoffername;

                CheckPointResponse dr;




                dr = response.body();
                Log.d(TAG,"POST response received for checkpoints:" + response);
                // A null body, for example from a non-success HTTP status, returns quietly and
                // keeps the balance already on screen.
                if (dr == null) {
                    return;
                }
                responseStatus = dr.getStatus();

                Log.d(TAG," Confirmed responseStatus:" + responseStatus);

                if (responseStatus.equals("ok")) {

                    // The server reports the balance in pence, the same unit that onStart reads
                    // from the cache.
                    Integer ipointsbalance = response.body().getPoints();

                    // Caching the value lets the next onStart show it before this request
                    // finishes; apply writes it in the background.
                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                    sharedPrefEditor.putInt(getString(R.string.preference_points_balance_def), ipointsbalance);
                    sharedPrefEditor.apply();

                    // Same split as in onStart: 250 becomes "Balance £2.50", and 7 becomes
                    // "Balance £0.07" after the padding step.
                    Integer iPounds = ipointsbalance / 100;

                    String strPence = Integer.toString(ipointsbalance % 100);

                    if (strPence.length() == 1) {
                        strPence = "0".concat(strPence);
                    }

                    WorkString = "Balance £".concat(Integer.toString(iPounds)).concat(".").concat(strPence);

                    balanceLabel.setText(WorkString);

                    grouporoffername = response.body().getGrouporoffername();

                    // A group name equal to "default" in any letter case gets the generic welcome;
                    // any other name is inserted into the welcome text. The description label is
                    // hidden in both cases.
                    if (!grouporoffername.toLowerCase(Locale.ROOT).equals("default")){
                        welcomeLabel.setText(getString(R.string.welcome_note_points_balance_def, response.body().getGrouporoffername()));
                        desLabel.setVisibility(View.GONE);
                    } else {
                        desLabel.setVisibility(View.GONE);
                        welcomeLabel.setText(getString(R.string.welcome_note_points_balance_def_2));
                    }

                } else {

                    Snackbar snackbar;
                    snackbar = Snackbar.make((findViewById(R.id.points_view)), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);

                    View snackbarView;
                    snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                    snackbar.show();

                }
            }

            @Override
            public void onFailure(Call<CheckPointResponse> call, Throwable t) {
                Log.d(TAG,t.toString());

                Snackbar snackbar;
                snackbar = Snackbar.make((findViewById(R.id.points_view)), t.toString(), Snackbar.LENGTH_LONG);

                View snackbarView;
                snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(PointsActivity.this, R.color.colorPrimary));

                snackbar.show();
            }
        });

    }

    /**
     * Raises window brightness from 100/255 to full over two seconds; at the start the window is
     * set to about 0.39 and at the end to 1.0.
     */
    private void adjustScreenBrightness() {
        systemLayoutAttributes = getWindow().getAttributes();
        ValueAnimator brightnessAnimator = ValueAnimator.ofInt( TARGET_BRIGHTNESS, MAX_BRIGHTNESS);
        brightnessAnimator.setDuration(2000);
        brightnessAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = ((float) animatedValue)/MAX_BRIGHTNESS;
            // Changing the field alone has no effect; the attributes must be set back on the
            // window for each step to apply.
            getWindow().setAttributes(systemLayoutAttributes);
        });
        brightnessAnimator.start();
    }

    /**
     * Starts a 100 ms animation from full brightness back down to 100/255, after which the window
     * goes back to the user's own brightness, then hands on to super.onStop.
     */
    @Override
    protected void onStop() {
        // The attributes are read again here because the window may have changed them since the
        // brightness was raised.
        systemLayoutAttributes = getWindow().getAttributes();
        ValueAnimator brightnessAnimator = ValueAnimator.ofInt( MAX_BRIGHTNESS, TARGET_BRIGHTNESS);
        // The short duration lets the dim-down finish quickly after the screen stops.
        brightnessAnimator.setDuration(100);
        brightnessAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = ((float) animatedValue)/MAX_BRIGHTNESS ;
            getWindow().setAttributes(systemLayoutAttributes);
        });
        brightnessAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // BRIGHTNESS_OVERRIDE_NONE removes this window's override, so the system
                // brightness applies again.
                systemLayoutAttributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(systemLayoutAttributes);
            }
        });
        brightnessAnimator.start();
        // The animation runs on its own after start, so super.onStop is called without waiting for
        // it to end.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
