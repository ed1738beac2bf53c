/*
 * Lets the user edit their stored name and address, showing either the name table or the address
 * table depending on a boolean extra, and posts the edits to the server. onStart reloads every
 * field from the shared preference file each time the screen becomes visible. saveProfile
 * validates the names, sends a JSON body through RetrofitClient, and writes the values back to
 * preferences only when the server answers with status "ok". Touch events pass through
 * dispatchTouchEvent to a gesture detector, whose onFling goes back on a long, fast horizontal
 * swipe in one direction.
 */
package uk.co.dortetor.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.ContactActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.InitResponse;
import uk.co.dortetor.service.RetrofitClient;

public class ProfileActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * Read from preferences in onStart and sent as the uid in saveProfile; nothing on this screen
     * edits it.
     */
    private String strGuid;
    /**
     * The address fields start empty and are overwritten from preferences in onStart, then again
     * from the edit boxes in saveProfile; the response callback reads them when it writes
     * preferences back.
     */
    private String strAddressLine1 = "";
    private String strAddressLine2 = "";
    private String strAddressLine3 = "";
    private String strAddressPosttown = "";
    private String strAddressPostcode = "";
    /**
     * Loaded in onStart and sent as mobilenumber in saveProfile.
     */
    private String strMobileNumber;
    /**
     * Chooses which table onStart shows: true shows the name table and hides the address table,
     * and false, the default when no "TAG" extra is passed, does the reverse.
     */
    private boolean isName = false;
    private static final String TAG = "ProfileActivity";
    /**
     * The address edit boxes are bound in onStart, so saveProfile depends on onStart having run
     * first.
     */
    private EditText editAddressLine1;
    private EditText editAddressLine2;
    private EditText editAddressLine3;
    private EditText editAddressPosttown;
    private EditText editAddressPostcode;
    private GestureDetectorCompat gestureCompact;
    /**
     * These are the minimum horizontal travel in pixels and the minimum horizontal speed in pixels
     * per second that onFling needs before it treats a motion as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view_drawer);

        Toolbar myToolbar = findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Reads the boolean stored under the key "TAG"; when it is absent, isName stays false and
        // the address table is shown.
        if (getIntent().hasExtra("TAG")) {
            isName = getIntent().getExtras().getBoolean("TAG");
        }

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Boolean enableTS = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVoucher = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean enableCC = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean enableAC = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        String strAC = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");

        // The activity is its own listener, and dispatchTouchEvent feeds every event to this
        // detector, so it must exist before the first touch arrives.
        gestureCompact = new GestureDetectorCompat(this, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle(R.string.text_settings_title);
        // This runs on every start, not just on creation, so each time the screen becomes visible
        // the edit boxes are reset to the last saved values; a missing key gives an empty string.
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strFirstName = sharedPref.getString(getString(R.string.preference_first_name_def), "");
        String strLastName = sharedPref.getString(getString(R.string.preference_last_name_def), "");
        strMobileNumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        strAddressLine1 = sharedPref.getString(getString(R.string.preference_address_line_1), "");
        strAddressLine2 = sharedPref.getString(getString(R.string.preference_address_line_2), "");
        strAddressLine3 = sharedPref.getString(getString(R.string.preference_address_line_3), "");
        strAddressPosttown = sharedPref.getString(getString(R.string.preference_address_posttown), "");
        strAddressPostcode = sharedPref.getString(getString(R.string.preference_address_postcode), "");

        EditText editFirstName = this.findViewById(R.id.edit_first_name);
        TableLayout tableNameView = this.findViewById(R.id.profile_table);
        TableLayout tableAddressView = this.findViewById(R.id.address_table);

        editFirstName.setText(strFirstName, TextView.BufferType.EDITABLE);

        EditText editLastName = this.findViewById(R.id.edit_last_name);
        editLastName.setText(strLastName, TextView.BufferType.EDITABLE);

        EditText editMobileNumber = this.findViewById(R.id.edit_mobile_number);
        editMobileNumber.setText(strMobileNumber, TextView.BufferType.EDITABLE);

        editAddressLine1 = this.findViewById(R.id.pr_address_line_1);
        editAddressLine1.setText(strAddressLine1, TextView.BufferType.EDITABLE);

        editAddressLine2 = this.findViewById(R.id.pr_address_line_2);
        editAddressLine2.setText(strAddressLine2, TextView.BufferType.EDITABLE);

        editAddressLine3 = this.findViewById(R.id.pr_address_line_3);
        editAddressLine3.setText(strAddressLine3, TextView.BufferType.EDITABLE);

        editAddressPosttown = this.findViewById(R.id.pr_address_posttown);
        editAddressPosttown.setText(strAddressPosttown, TextView.BufferType.EDITABLE);

        editAddressPostcode = this.findViewById(R.id.pr_address_postcode);
        editAddressPostcode.setText(strAddressPostcode, TextView.BufferType.EDITABLE);

        if (isName) {
            tableNameView.setVisibility(View.VISIBLE);
            tableAddressView.setVisibility(View.GONE);
        } else {
            tableNameView.setVisibility(View.GONE);
            tableAddressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from the layout, which is why it takes the clicked View. An empty first or last name
     * sets an inline error and returns before any request; the address lines aren't checked and
     * may be sent empty.
     */
    public void saveProfile(View view) {
        EditText editFirstName = this.findViewById(R.id.edit_first_name);
        String strFirstName = editFirstName.getText().toString();

        if (TextUtils.isEmpty(strFirstName)) {
            editFirstName.setError("Enter your first name");
            return;
        }

        EditText editLastName = this.findViewById(R.id.edit_last_name);
        String strLastName = editLastName.getText().toString();

        if (TextUtils.isEmpty(strLastName)) {
            editLastName.setError("Enter your last name");
            return;
        }

        // Copies the edited address into the fields, which the response callback later saves to
        // preferences.
        strAddressLine1 = editAddressLine1.getText().toString();
        strAddressLine2 = editAddressLine2.getText().toString();
        strAddressLine3 = editAddressLine3.getText().toString();
        strAddressPosttown = editAddressPosttown.getText().toString();
        strAddressPostcode = editAddressPostcode.getText().toString();

        final ProgressBar waitIndicator = findViewById(R.id.profile_progressBar);
        waitIndicator.setVisibility(View.VISIBLE);

        String strBaseUrl = getString(R.string.url_release);
        String appKey = getString(R.string.app_key);

        String strUrlRequest = strBaseUrl.concat("up");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);

        waitIndicator.setVisibility(View.VISIBLE);

        // If building the body throws, the message is shown in a snackbar, the spinner is hidden
        // and nothing is sent.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("customerkey", appKey);
            jsonBody.put("uid", strGuid);
            jsonBody.put("firstname", strFirstName);
            jsonBody.put("lastname", strLastName);
            jsonBody.put("mobilenumber", strMobileNumber);
            jsonBody.put("addressline1", strAddressLine1);
            jsonBody.put("addressline2", strAddressLine2);
            jsonBody.put("addressline3", strAddressLine3);
            jsonBody.put("posttown", strAddressPosttown);
            jsonBody.put("postcode", strAddressPostcode);

        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.profile_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            waitIndicator.setVisibility(View.GONE);
            return;
        }

        // The JSON is sent as the raw request body with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<InitResponse> call = RetrofitClient.getInstance().getApi().saveProfile(body);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<InitResponse>() {
            @Override
            public void onResponse(Call<InitResponse> call, Response<InitResponse> response) {
                Log.d(TAG, "POST response received for loadevents:" + response);
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, "POST response received for sale:" + response);
                // body is null for unsuccessful HTTP responses
                InitResponse initResponse = response.body();
                // An HTTP error response has no parsed body, which gives a null status. Like any
                // status other than "ok", it falls into the error branch.
                String responseStatus = initResponse != null ? initResponse.getStatus() : null;
                Log.d(TAG, " Confirmed responseStatus:" + responseStatus);
                waitIndicator.setVisibility(View.GONE);
                if ("ok".equals(responseStatus)) {
                    waitIndicator.setVisibility(View.GONE);

                    // Preferences are updated only after the server accepts the save, so a
                    // rejected request leaves the stored profile unchanged; apply writes in the
                    // background.
                    SharedPreferences sharedPref = getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(getString(R.string.preference_first_name_def), strFirstName);
                    editor.putString(getString(R.string.preference_last_name_def), strLastName);
                    editor.putString(getString(R.string.preference_address_line_1), strAddressLine1);
                    editor.putString(getString(R.string.preference_address_line_2), strAddressLine2);
                    editor.putString(getString(R.string.preference_address_line_3), strAddressLine3);
                    editor.putString(getString(R.string.preference_address_posttown), strAddressPosttown);
                    editor.putString(getString(R.string.preference_address_postcode), strAddressPostcode);
                    editor.apply();

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.profile_view), R.string.text_profile_saved, Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorPrimary));
                    snackbar.show();

                    // Closes the screen right after the snackbar is shown, returning to the
                    // previous activity.
                    finish();

                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.profile_view), getString(R.string.error_unable_to_save_profile), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(Call<InitResponse> call, Throwable t) {
                // Network and conversion failures land here; the exception text is shown to the
                // user and the stored values are kept.
                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.profile_view), t.toString(), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Opens ContactActivity on top of this screen; on return, onStart runs again and refills the
     * fields from preferences.
     */
    public void selectContact(View v) {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The activity's views get the event first, then the gesture detector sees every event whether
     * or not a view consumed it. The result is true if either of them handled it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureCompact.onTouchEvent(ev) || handled;
    }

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
     * Only a mostly horizontal motion counts. For a start at x=100 and an end at x=300 with
     * vertical travel under 200, diffX is -200, which passes the 100 px threshold, so if the x
     * speed exceeds 100 px/s the screen goes back. A start at x=400 ending at x=250 gives
     * diffX=150 and is only logged. Both cases return true; anything shorter, slower or more
     * vertical returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // An exception thrown while reading the events or going back is printed, and result
            // stays false.
            exception.printStackTrace();
        }
        return result;
    }
}
