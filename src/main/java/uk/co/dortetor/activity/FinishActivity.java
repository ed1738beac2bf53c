/*
 * Shows the last setup screen, thanking the user by the first name saved in shared preferences and
 * labelling the start button with the app name. Tapping the button calls moveNext, which marks
 * setup as complete and then calls newProfile. newProfile reads the stored profile fields, posts
 * them as JSON through the shared Retrofit client, and shows a progress bar while it waits. On a
 * reply with status "ok" and a positive profile id, it saves the returned guid and customer number
 * and opens HomeActivity; otherwise it shows a Snackbar. Touches also go to a gesture detector, so
 * a left fling acts like Back.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.service.RetrofitClient;

/**
 * This is the final activity in the collection that saves the collected user profile from setup to the API then redirects to the home page
 *
 */
public class FinishActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

        /**
         * Tag for every Log.d call in this class.
         */
        private static final String TAG = "FinishActivity";
        /**
         * Minimum horizontal travel in pixels for onFling to count a gesture as a swipe; the
         * velocity threshold below is compared with velocityX, which GestureDetector gives in
         * pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        /**
         * Created in onCreate; dispatchTouchEvent feeds it every touch event and it calls back
         * into this class's OnGestureListener methods.
         */
        private GestureDetectorCompat gestureCompact;
        private Boolean profileImageSaved;
        /**
         * Looked up in newProfile and hidden again by the Retrofit callbacks, so it is only
         * non-null once newProfile has run.
         */
        private ProgressBar waitIndicator;

        /** Called when the activity is first created. */
        @Override
        protected void onCreate (Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.finish_view);
                Intent intent = getIntent();
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The default is "", so with no stored name the label reads "Thanks !".
                String firstName =  sharedPref.getString(getString(R.string.preference_first_name_def),"");
                TextView nameLabel = (TextView) findViewById(R.id.thanks_label);
                String thanksText = "Thanks ".concat(firstName).concat("!");
                nameLabel.setText(thanksText);

                Button button = (Button)findViewById(R.id.button_next);
                String startLabel  = "Start ".concat(this.getString(R.string.app_name));
                button.setText(startLabel);

                //Enables left and right swipes
                gestureCompact = new GestureDetectorCompat(this, (GestureDetector.OnGestureListener) this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event){
                return super.onTouchEvent(event);
        }

        /**
         * The super call still delivers the touch to the view hierarchy, so buttons keep working,
         * but its return value is discarded and the gesture detector's result is returned instead.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return gestureCompact.onTouchEvent(event);
        }

        // Enabled to move to next view
        public void moveNext(View view) {
                // Record in preferences that user setup has been completed
                SharedPreferences sharedPref = this.getSharedPreferences(
                        this.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
                // commit writes synchronously, so the setup-complete flag is already on disk
                // before newProfile starts the network call, whatever that call's outcome.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(this.getString(R.string.preference_setup_complete),true);
                editor.commit();
                // Called here after the flag is set; the button's onClick is expected to reach
                // moveNext with the clicked view, which is otherwise unused.
                newProfile();
        }

        /**
         * Gathers the profile from shared preferences, sends it as a JSON POST, and handles the
         * asynchronous reply. It returns before the reply arrives, with the progress bar left
         * visible.
         */
        public void newProfile() {
                waitIndicator = (ProgressBar) findViewById(R.id.finish_progressBar);
                waitIndicator.setVisibility(View.VISIBLE);

                SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String firstName =  sharedPref.getString(getString(R.string.preference_first_name_def),"");
                String lastName =  sharedPref.getString(this.getString(R.string.preference_last_name_def),"");
                String mobileNumber =  sharedPref.getString(this.getString(R.string.preference_mobile_number_def),"");
                String uid =  sharedPref.getString(this.getString(R.string.preference_mAuth_uid),"");
                String dateOfBirth = sharedPref.getString(this.getString(R.string.preference_date_of_birth_def), "");
                // The address fields default to a single space, while the name, mobile, uid and
                // date-of-birth fields default to "", so unset address lines reach the server as "
                // " rather than as empty strings.
                String addressLine1 = sharedPref.getString(this.getString(R.string.preference_address_line_1),  " " );
                String addressLine2 = sharedPref.getString(this.getString(R.string.preference_address_line_2),  " " );
                String addressLine3 = sharedPref.getString(this.getString(R.string.preference_address_line_3),  " " );
                String postTown = sharedPref.getString(this.getString(R.string.preference_address_posttown),  " " );
                String postCode = sharedPref.getString(this.getString(R.string.preference_address_postcode),  " " );
                // This URL is only written to the debug log with "np" appended; the request goes
                // through RetrofitClient's API object.
                String strUrlRequest = this.getString(R.string.url_release);
                String appKey = this.getString(R.string.app_key);
                Log.d(TAG, "strUrlRequest: " + strUrlRequest.concat("np"));
                waitIndicator.setVisibility(View.VISIBLE);
                //Post profile to backend here
                JSONObject jsonData = new JSONObject();
                // If any put throws, the exception text is shown in a Snackbar, the progress bar
                // is hidden, and the method returns without sending anything.
                try {
                        jsonData.put("customerkey", appKey );
                        jsonData.put("firstname", firstName );
                        jsonData.put("lastname", lastName );
                        jsonData.put("mobilenumber", mobileNumber );
                        jsonData.put("dob", dateOfBirth );
                        jsonData.put("uid", uid );
                        jsonData.put("addressline1", addressLine1);
                        jsonData.put("addressline2", addressLine2);
                        jsonData.put("addressline3", addressLine3);
                        jsonData.put("posttown", postTown);
                        jsonData.put("postcode", postCode);
                }
                catch(Exception e) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.finish_view), String.valueOf(e), Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor( ContextCompat.getColor(this, R.color.colorNewSecondary) );
                        snackbar.setTextColor(ContextCompat.getColor(this, R.color.colorNewPrimary) );
                        snackbar.show();
                        waitIndicator.setVisibility(View.GONE);
                        return;
                }
                //Create the message body
                RequestBody body = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
                // The JSON is sent as a UTF-8 application/json body. enqueue runs the call off the
                // main thread, and Retrofit delivers these callbacks on the Android main thread by
                // default, which is what lets them change views.
                RetrofitClient.getInstance().getApi().newProfile(body).
                        enqueue(new Callback<ProfileResponse>() {
                                @Override
                                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                                        Log.d(TAG, "POST response received for loadevents:" + response);
                                        waitIndicator.setVisibility(View.GONE);
                                        Log.d(TAG, "POST response received for sale:" + response);
                                        // A null body, for example on some error responses,
                                        // becomes status "", which falls through to the error
                                        // Snackbar instead of dereferencing null.
                                        String responseStatus = response.body() != null ? response.body().getStatus() : "";
                                        Log.d(TAG, " Confirmed responseStatus:" + responseStatus);
                                        waitIndicator.setVisibility(View.GONE);
                                        if(responseStatus.equals("ok")) {
                                                // The profile id arrives as a string and has to
                                                // parse as an int. For example "42" counts as a
                                                // saved profile, while "0" goes to the error branch.
                                                if(Integer.parseInt( response.body().getProfileid()) > 0 ){
                                                        String guid = response.body().getGuid();
                                                        String customerNumber = response.body().getCustomernumber().toString();
                                                        // The guid and customer number are saved with apply,
                                                        // which writes to disk in the background.
                                                        // GenderActivity later reads that guid to name the
                                                        // uploaded image.
                                                        SharedPreferences sharedPref = FinishActivity.this.getSharedPreferences(
                                                                FinishActivity.this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedPref.edit();
                                                        editor.putString(FinishActivity.this.getString(R.string.preference_guid_def), guid);
                                                        editor.putString(FinishActivity.this.getString(R.string.preference_customer_number), customerNumber);
                                                        editor.apply();
                                                        Intent intent = new Intent(FinishActivity.this, HomeActivity.class);
                                                        startActivity(intent);
                                                } else {
                                                        // Reached when the status is "ok" but the profile id
                                                        // is zero or negative.
                                                        Snackbar snackbar = Snackbar.make(findViewById(R.id.finish_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                                                        View snackbarView = snackbar.getView();
                                                        snackbarView.setBackgroundColor( ContextCompat.getColor(FinishActivity.this, R.color.colorNewSecondary) );
                                                        snackbar.setTextColor(ContextCompat.getColor(FinishActivity.this, R.color.colorNewPrimary) );
                                                        snackbar.show();
                                                }
                                        } else {
                                                // Any status other than "ok", including the "" used
                                                // for a missing body, shows the same save error.
                                                Snackbar snackbar = Snackbar.make(findViewById(R.id.finish_view), getString(R.string.error_unable_to_save_profile), Snackbar.LENGTH_LONG);
                                                View snackbarView = snackbar.getView();
                                                snackbarView.setBackgroundColor( ContextCompat.getColor(FinishActivity.this, R.color.colorNewSecondary) );
                                                snackbar.setTextColor(ContextCompat.getColor(FinishActivity.this, R.color.colorNewPrimary) );
                                                snackbar.show();
                                        }
                                }
                                @Override
                                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                                        // Transport-level failure with no HTTP response: the
                                        // spinner is hidden and the throwable's text is both
                                        // logged and shown to the user.
                                        waitIndicator.setVisibility(View.GONE);
                                        Log.d(TAG, t.toString());
                                        Snackbar snackbar = Snackbar.make(findViewById(R.id.finish_view), t.toString(), Snackbar.LENGTH_LONG);
                                        View snackbarView = snackbar.getView();
                                        snackbarView.setBackgroundColor( ContextCompat.getColor(FinishActivity.this, R.color.colorNewSecondary) );
                                        snackbar.setTextColor(ContextCompat.getColor(FinishActivity.this, R.color.colorNewPrimary) );
                                        snackbar.show();
                                }
                        });
        }

        /**
         * Detects a mostly horizontal fling that is fast and long enough. Only the direction that
         * logs "Left Swipe" navigates back. The method returns true when a swipe is recognised and
         * false otherwise.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                        // Despite the names, diffY holds the horizontal distance (start x minus
                        // end x) and diffX the vertical one, and the first check requires
                        // horizontal movement to dominate.
                        float diffY = e1.getX() - e2.getX();
                        float diffX = e1.getY() - e2.getY();
                        if (Math.abs(diffY) > Math.abs(diffX)) {
                                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                        // For example, a start x of 300 and end x of 150 give 150,
                                        // which only logs. A start x of 100 and end x of 250 give
                                        // -150, and with |velocityX| above 100 this calls
                                        // onBackPressed.
                                        if (diffY > 0) {
                                                Log.d(TAG, "onFling: Right Swipe");
                                        } else {
                                                Log.d(TAG, "onFling: Left Swipe");
                                                this.onBackPressed();
                                        }
                                        result = true;
                                }
                        }
                }
                catch (Exception exception) {
                        // Any exception thrown while reading the events is printed and the method
                        // returns false.
                        exception.printStackTrace();
                }
                return result;
        }

        /**
         * The remaining gesture callbacks do nothing; the boolean ones return false to report the
         * event as not consumed.
         */
        @Override
        public boolean onDown(MotionEvent e) { return false; }

        @Override
        public void onShowPress(MotionEvent e) {}

        @Override
        public boolean onSingleTapUp(MotionEvent e) { return false; }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

        @Override
        public void onLongPress(MotionEvent e) {}
}
