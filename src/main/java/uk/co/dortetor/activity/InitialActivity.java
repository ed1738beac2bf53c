/*
 * Acts as the app's launch screen. onCreate clears the per-session loading and order flags in the
 * shared preference file, stores the current local time as the default delivery or collection
 * time, subscribes to the "All" messaging topic and, for a signed-in Firebase user, saves the
 * messaging token under that user's node in "tokens". onStart then posts an init request carrying
 * the customer key and the stored user id, and a delayed check shows the spinner only while
 * showWaitIndicator is still set. An "ok" reply is copied into preferences and decides what
 * happens next: a no-access message, an immediate Play update, HomeActivity, WelcomeActivity or a
 * blocking contact popup. onDestroy unregisters any install-state listener that an update attempt
 * registered.
 */
package uk.co.dortetor.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.InitResponse;
import uk.co.dortetor.service.RetrofitClient;

public class InitialActivity extends AppCompatActivity {

    /**
     * Holds the dialog built by showPopupFreemiumModel so the OK button's listener can dismiss it.
     * It stays null until that popup has been shown.
     */
    private AlertDialog alertDialog;

    /**
     * This stays true until a response arrives, the request fails or building it fails. The delayed runnable
     * in onStart reads it to decide whether to show the spinner.
     */
    private boolean showWaitIndicator = true;
    private static final String TAG = InitialActivity.class.getSimpleName();

    /**
     * Request code handed to startUpdateFlowForResult so the result of the Play update flow can be
     * told apart from other activity results.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    /**
     * The manager and listener from the latest immediate-update attempt are kept as a pair. An
     * older listener can then be unregistered before a new one replaces it, and the current one
     * can be unregistered in onDestroy.
     */
    private AppUpdateManager installUpdateManager;
    private InstallStateUpdatedListener installStateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_view);

        Log.w(TAG, "onCreate started");

        // Reset the loading and order state for this session.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // Every flag below is reset each time the activity is created. Later screens therefore
        // start with clubs and events not loaded, the location not authorised and no club,
        // delivery option or table chosen for the order.
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(getString(R.string.preference_clubs_loaded), false);
        editor.putBoolean(getString(R.string.preference_events_loaded), false);
        editor.putBoolean(getString(R.string.preference_authorised_location), false);

        editor.putBoolean(getString(R.string.preference_order_club_set), false);
        editor.putBoolean(getString(R.string.preference_order_delivery_option_set), false);
        editor.putBoolean(getString(R.string.preference_order_table_set), false);

        editor.putBoolean(getString(R.string.preference_delivery_collection_time_set), false);
        // Stored as an int rather than a boolean, so whatever reads this key has to use getInt.
        editor.putInt(getString(R.string.preference_order_location_accept_preorders), 0);
        LocalTime time = LocalTime.now();

        // The current time is joined to today's date and formatted to the minute, with a literal T
        // between date and time. For example, 14:05:37 is written as the date followed by
        // "T14:05", and the seconds are dropped.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
        String formatDateTime = time.atDate(LocalDate.now()).format(formatter);

        editor.putString(getString(R.string.preference_delivery_collection_time),formatDateTime);

        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here. The later write in onStart's callback uses apply instead.
        editor.commit();

        // Debug purposes only.
        Boolean boolSetupComplete = sharedPref.getBoolean( getString( R.string.preference_setup_complete), false );
        // This value is only logged here. onStart reads the same key again to decide where to
        // route the user.
        Log.w(TAG, "boolSetupComplete: "+boolSetupComplete.toString());


        // The completion listener is empty, so a failed topic subscription is neither logged nor
        // retried.
        FirebaseMessaging.getInstance().subscribeToTopic("All")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

        // get a default user identifier to use easily
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        // The token is registered only for a signed-in user. With no current user, nothing is
        // written to the database.
        if( currentUser != null ) {
            final String userid = currentUser.getUid();
            Log.w(TAG, "UserID:"+userid);

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // If fetching the token fails, the callback returns without writing,
                            // so the database keeps any token already stored for this user.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.w(TAG, "Token:"+token);

                            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("tokens");
                            // updateChildren sets only the given child. The token becomes a key
                            // with the value true under the user's node, and tokens stored earlier
                            // for the same user are left in place.
                            ref.child(userid).updateChildren(new HashMap<String, Object>() {{
                                put(token, true);
                            }});
                        }
                    });
        }


    }

    /**
     * onStart runs every time the activity becomes visible again, so the init request, the routing
     * and the update check are repeated on each return to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.w(TAG, "onStart started");

        final ProgressBar waitIndicator = findViewById(R.id.initial_progressBar);

        // show the wait indicator if the server has not answered after a while
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( showWaitIndicator ) {
                    waitIndicator.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // This value is read before the request is sent and used later inside the callbacks to
        // pick between HomeActivity and the install checks.
        Boolean boolSetupComplete = sharedPref.getBoolean( getString( R.string.preference_setup_complete), false );

        String strApiUrl = getString(R.string.url_release);
        String strUrlCustomerKey = getString(R.string.app_key);
        // Falls back to an empty string when no id has been stored, so the server then receives
        // "userid" as an empty value.
        String strUrlUserId = sharedPref.getString( getString( R.string.preference_guid_def), "");

        // send an init request to the server
        String strRequestType = "init";
        // The path is joined by plain concatenation with no separator added. This URL is only
        // logged; the actual request goes through the API that RetrofitClient returns.
        String strUrlRequest = strApiUrl.concat( strRequestType );
        Log.d( TAG, "strUrlRequest: "+strUrlRequest);

        // form our json object for the user request data
        JSONObject json = new JSONObject();
        // If building the JSON throws, the exception text is shown in a snackbar, the spinner flag
        // is cleared and no request is sent.
        try {
            json.put("customerkey",strUrlCustomerKey);
            json.put("userid", strUrlUserId);
        } catch (Exception e) {
            // error creating params
            Snackbar mySnackBar = Snackbar.make(findViewById(R.id.initial_view),String.valueOf(e),Snackbar.LENGTH_LONG);
            View sbView = mySnackBar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(InitialActivity.this, R.color.colorPrimary));
            mySnackBar.show();

            showWaitIndicator = false;
            waitIndicator.setVisibility(View.GONE);
            return;
        }

        // create a request to be posted that represents the json object
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));

        // enqueue runs the call asynchronously. Retrofit on Android delivers onResponse and
        // onFailure on the main thread, which is why the callbacks can change views directly.
        Call<InitResponse> call = RetrofitClient.getInstance().getApi().init(body);

        // enqueue the init request to the server
        call.enqueue(new Callback<InitResponse>() {
            @Override
            public void onResponse(Call<InitResponse> call, Response<InitResponse> response) {

                Log.d( TAG, "POST response received for loadevents:"+response );

                // Hiding the spinner and clearing the flag together stops a pending delayed
                // runnable from showing the spinner after the reply has arrived.
                waitIndicator.setVisibility(View.GONE);
                showWaitIndicator = false;

                Log.d(TAG, "POST response received for init:" + response);
                // The body is null for an error HTTP status or an empty reply. The status then
                // stays null, and the server-error branch below is taken.
                InitResponse initResponse = response.body();
                String responseStatus = initResponse != null ? initResponse.getStatus() : null;
                Log.d(TAG, " Confirmed responseStatus:" + responseStatus);


                if( "ok".equals( responseStatus ) ) {
                    Boolean responseAppStatus = response.body().getAppstatus();
                    Boolean boolAllowInstall = response.body().getAllowinstall();
                    Boolean responseValidUser = response.body().getValiduser();
                    Boolean boolAllowAccess = response.body().getAllowaccess();
                    Boolean boolEnableTicketing = response.body().getEnableticketing();
                    Boolean boolEnableInfluence = response.body().getEnableinfluence();
                    Integer responseAndroidAppVersionId = response.body().getAndroidappversionid();
                    Boolean boolForceAppUpdate = response.body().getForceappupdate();
                    Boolean boolDOBRequired = response.body().getDobrequired();
                    Boolean boolGenderRequired = response.body().getGenderrequired();
                    Boolean boolProfileRequired = response.body().getProfilerequired();
                    Boolean boolEnableVouchers = response.body().getEnablevouchers();
                    Boolean boolEnableTableService = response.body().getEnabletableservice();
                    Boolean boolEnableClickCollect = response.body().getEnableclickcollect();
                    Boolean boolEnableDelivery = response.body().getEnabledelivery();
                    Boolean boolEnableMeet = response.body().getEnablemeet();
                    Boolean boolEnableAccessControl = response.body().getEnableaccess();
                    String responseContactName = response.body().getContactname();
                    String responseContactAddress1 = response.body().getContactaddress1();
                    String responseContactAddress2 = response.body().getContactaddress2();
                    String responseContactAddress3 = response.body().getContactaddress3();
                    String responseContactAddress4 = response.body().getContactaddress4();
                    String responseContactPhone= response.body().getContactphonenumber();
                    String responseContactEmailAddress = response.body().getContactemailaddress();
                    String responseTermsUrl = response.body().getTermsurl();
                    String responseAppVersion = response.body().getAndroidappversion();
                    String responseAccessControlName = response.body().getAccesscontrolname();


                    // store these general items in our storage
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(getString(R.string.preference_gender_required), boolGenderRequired );
                    editor.putBoolean(getString(R.string.preference_dob_required), boolDOBRequired );
                    editor.putBoolean(getString(R.string.preference_profile_required), boolProfileRequired );
                    editor.putBoolean(getString(R.string.preference_enable_vouchers), boolEnableVouchers );
                    editor.putBoolean(getString(R.string.preference_enable_tableservice), boolEnableTableService );
                    editor.putBoolean(getString(R.string.preference_enable_ticketing), boolEnableTicketing );
                    editor.putBoolean(getString(R.string.preference_enable_influence), boolEnableInfluence );
                    editor.putBoolean(getString(R.string.preference_enable_clickcollect), boolEnableClickCollect );
                    editor.putBoolean(getString(R.string.preference_enable_delivery), boolEnableDelivery );
                    editor.putBoolean(getString(R.string.preference_enable_meet), boolEnableMeet );
                    editor.putBoolean(getString(R.string.preference_enable_access_control), boolEnableAccessControl );
                    editor.putString(getString(R.string.preference_contact_name), responseContactName );
                    editor.putString(getString(R.string.preference_contact_address_1), responseContactAddress1 );
                    editor.putString(getString(R.string.preference_contact_address_2), responseContactAddress2 );
                    editor.putString(getString(R.string.preference_contact_address_3), responseContactAddress3 );
                    editor.putString(getString(R.string.preference_contact_address_4), responseContactAddress4 );
                    editor.putString(getString(R.string.preference_contact_phone_number), responseContactPhone );
                    editor.putString(getString(R.string.preference_contact_email_address), responseContactEmailAddress );
                    editor.putString(getString(R.string.preference_contact_terms_url), responseTermsUrl );
                    editor.putString(getString(R.string.preference_android_app_version), responseAppVersion );
                    editor.putString(getString(R.string.preference_access_control_name), responseAccessControlName );

                    editor.apply();


                    Log.d( "InitialAct", "Init Api -- forceUpdate: " + boolForceAppUpdate + " -- allowAccess: " + boolAllowAccess);


                    Log.d( TAG, "App version sent to server: 1.0.23" );
                    // Denied access is checked first and takes precedence over the update check.
                    // The snackbar is indefinite and nothing navigates, so the user stays on this
                    // screen.
                    if( !boolAllowAccess ) {
                        Snackbar mySnackBar = Snackbar.make(findViewById(R.id.initial_view),
                                getString( R.string.error_app_no_access), Snackbar.LENGTH_INDEFINITE);
                        View sbView = mySnackBar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(InitialActivity.this, R.color.colorPrimary));
                        mySnackBar.show();
                    }
                    // Every outcome of the update check routes through the setup-complete,
                    // allow-install and popup rules.
                    else if(boolForceAppUpdate){
                        // A new manager is created for each ok reply. The update check is
                        // asynchronous, and routing happens inside its listeners rather than
                        // straight after this call.
                        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                        final Boolean setupCompleteFinal =boolSetupComplete, boolAllowInstallFinal = boolAllowInstall;
                        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                            // Only an available update that allows the IMMEDIATE type starts a
                            // flow. An update that only allows the flexible type goes down the
                            // same routing path as having no update.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                                try {
                                    // If launching the flow throws, the exception is printed and
                                    // the install-state listener below is still registered.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, InitialActivity.this, REQ_CODE_VERSION_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                                // Removes the listener left by an earlier onStart before replacing
                                // it, so repeated visits don't leave several listeners attached.
                                if (installUpdateManager != null && installStateListener != null) {
                                    installUpdateManager.unregisterListener(installStateListener);
                                }
                                installUpdateManager = appUpdateManager;
                                // When the install reports DOWNLOADED, an indefinite snackbar
                                // offers RESTART, which calls completeUpdate to install the
                                // downloaded update.
                                installStateListener = state -> {
                                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                        Snackbar mySnackBar = Snackbar.make(findViewById(R.id.initial_view), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
                                        mySnackBar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
                                        mySnackBar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                                        mySnackBar.show();
                                    }
                                };
                                appUpdateManager.registerListener(installStateListener);
                            } else {
                                Log.d(TAG, "No update available or not allowed.");
                                // Setup already complete goes to HomeActivity with a scene
                                // transition. Otherwise allowinstall goes to WelcomeActivity, and
                                // neither shows the contact popup.
                                if (setupCompleteFinal) {
                                    Intent intent = new Intent(InitialActivity.this, HomeActivity.class);
                                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.this).toBundle());
                                } else if (boolAllowInstallFinal) {
                                    Intent intent = new Intent(InitialActivity.this, WelcomeActivity.class);
                                    startActivity(intent);
                                } else {
                                    showPopupFreemiumModel();
                                }
                            }
                        }).addOnFailureListener(e -> {
                            // A failed update query does not stop the user. Routing follows the
                            // same three outcomes as when no update is available.
                            Log.e(TAG, "Failed to check for an update: " + e);
                            if (boolSetupComplete) {
                                Intent intent = new Intent(InitialActivity.this, HomeActivity.class);
                                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(InitialActivity.this).toBundle());
                            } else if (boolAllowInstallFinal) {
                                Intent intent = new Intent(InitialActivity.this, WelcomeActivity.class);
                                startActivity(intent);
                            } else {
                                showPopupFreemiumModel();
                            }
                        });
                    }
                    else {
                        // With no forced update, routing is immediate. For example, setup not
                        // complete and allowinstall true opens WelcomeActivity, while both false
                        // shows the contact popup.
                        if( boolSetupComplete ) {
                            Intent startHomeActivity = new Intent( InitialActivity.this, HomeActivity.class );
                            // Only the route to HomeActivity passes a scene-transition options
                            // bundle; the route to WelcomeActivity starts without one.
                            startActivity(startHomeActivity, ActivityOptions.makeSceneTransitionAnimation( InitialActivity.this).toBundle());


                        }
                        else {
                            if( boolAllowInstall ) {
                                Intent startWelcomeActivity = new Intent( InitialActivity.this, WelcomeActivity.class );
                                InitialActivity.this.startActivity( startWelcomeActivity );

                            }
                            else {
                                showPopupFreemiumModel();
                            }
                        }

                    }
                }
                else {
                    // Any status other than "ok" ends up here, including a missing body. The
                    // indefinite snackbar leaves the user on this screen with no retry until
                    // onStart runs again.
                    Snackbar mySnackBar = Snackbar.make(findViewById(R.id.initial_view),
                            getString(R.string.error_server_response), Snackbar.LENGTH_INDEFINITE);
                    View sbView = mySnackBar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(InitialActivity.this, R.color.colorPrimary));
                    mySnackBar.show();
                }

            }

            @Override
            public void onFailure(Call<InitResponse> call, Throwable t) {

                // Runs for network errors and for replies that can't be converted. The request
                // isn't retried here; it is sent again only when onStart runs next.
                Log.d( TAG, t.toString() );

                // Shows the throwable's text. The spinner is hidden on this path as well.
                showWaitIndicator = false;
                waitIndicator.setVisibility(View.GONE);
                Snackbar mySnackBar = Snackbar.make(findViewById(R.id.initial_view),t.toString(),Snackbar.LENGTH_LONG);
                View sbView = mySnackBar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(InitialActivity.this, R.color.colorPrimary));
                mySnackBar.show();

            }


        });


    }

    @Override
    protected void onDestroy() {
        // Unregisters the update listener so a later install-state callback can't reach the views
        // of a destroyed activity.
        if (installUpdateManager != null && installStateListener != null) {
            installUpdateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();
    }

    /**
     * Shows a non-cancellable dialog asking the user to phone the contact number to install the
     * app, then closes the app's activities when OK is pressed.
     */
    private void showPopupFreemiumModel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.customAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.popup_freemium_model, null);
        builder.setView(view);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),  Context.MODE_PRIVATE);

        // Reads the phone number stored from the init reply. If none was stored, the message shows
        // an empty line where the number would go.
        final String callPhone = sharedPref.getString( getString( R.string.preference_contact_phone_number), "");

        Button button = view.findViewById(R.id.btn_ok);
        TextView textView = view.findViewById(R.id.txt_freemium_alert);
        textView.setText("Please Contact "+getString(R.string.app_name)+" on\n"+callPhone+" to install this app.");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog has been assigned by the time this runs, because the dialog is
                // created and shown before the button can be tapped.
                alertDialog.dismiss();
                // From API 16, finishAffinity finishes this activity and the ones below it in the
                // same task that share its affinity. Earlier versions finish only this activity.
                if (Build.VERSION.SDK_INT >= 16)
                    finishAffinity();
                else finish();
            }
        });
        // Back presses and touches outside the dialog don't dismiss it, so the user has to press
        // OK, which also closes the activities.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

}
