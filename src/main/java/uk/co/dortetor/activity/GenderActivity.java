/*
 * Lets the user pick their own gender and a mingle gender from two spinners, each preselected from
 * values stored in shared preferences. On moveNext, both choices are saved and the image at the
 * stored profile-image path is uploaded to Firebase Storage under a name built from the stored
 * guid. Only after the upload succeeds does it post the stored profile as JSON through the shared
 * Retrofit client. A reply with status "ok" and a positive profile id sets two setup flags and
 * opens HomeActivity, while any failure along the way hides the progress bar and shows a Snackbar.
 * A toolbar up arrow and a left fling both act as Back.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.service.RetrofitClient;

public class GenderActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * Log tag; its text is the same as FinishActivity's tag, so debug entries from both screens
     * share one label.
     */
    private static final String TAG = "FinishActivity";
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetectorCompat gestureCompact;
    private Boolean profileImageSaved;
    /**
     * The default FirebaseStorage instance, obtained when the activity object is constructed.
     */
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    /**
     * Set to the bucket's root reference in onCreate; storeFirebaseImage builds the upload path
     * beneath it.
     */
    private StorageReference imageStorageReference;
    /**
     * Assigned in moveNext just before the upload starts, then hidden by the upload and network
     * callbacks.
     */
    private ProgressBar waitIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gender_view);
        this.setTitle(R.string.text_profile_image_title);

        Toolbar toolbar = (Toolbar)findViewById(R.id.gender_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Back button
        getSupportActionBar().setDisplayShowHomeEnabled(true); // Back button

        //Enables left and right swipes
        gestureCompact = new GestureDetectorCompat(this, (GestureDetector.OnGestureListener) this);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Both values default to "" when no choice has been stored yet.
        String userGender =  sharedPref.getString(getString(R.string.preference_user_gender_def),"");
        String userMingleGender =  sharedPref.getString(getString(R.string.preference_user_mingle_gender_def),"");
        imageStorageReference = imageStorage.getReference();

        Spinner genderSpinner = (Spinner) findViewById(R.id.spinner_gender);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) genderSpinner.getAdapter();
        // The cast assumes the spinner's adapter is an ArrayAdapter populated from the layout.
        // getPosition returns -1 when the stored text is not one of its items, for example on a
        // first visit with "".
        int spinnerPosition = adapter.getPosition(userGender);
        genderSpinner.setSelection(spinnerPosition);

        Spinner mingleGenderSpinner = (Spinner) findViewById(R.id.mingle_spinner);
        ArrayAdapter<String> mingleAdapter = (ArrayAdapter<String>) mingleGenderSpinner.getAdapter();
        spinnerPosition = mingleAdapter.getPosition(userMingleGender);
        mingleGenderSpinner.setSelection(spinnerPosition);

    }

    // Enabled to move to next view
    public void moveNext(View view) {

        // Saves both spinner choices, then starts the image upload. If either spinner lookup
        // returns null, it shows the matching "no gender selected" Snackbar instead and saves
        // nothing.
        Spinner spinner = (Spinner) findViewById(R.id.spinner_gender);
        if(spinner != null && spinner.getSelectedItem().toString() != null){
            String userGender = spinner.getSelectedItem().toString();
            Spinner mingleSpinner = (Spinner) findViewById(R.id.mingle_spinner);
            if (mingleSpinner != null && mingleSpinner.getSelectedItem().toString() != null) {
                String userMingleGender = mingleSpinner.getSelectedItem().toString();
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.preference_user_gender_def), userGender);
                editor.putString(getString(R.string.preference_user_mingle_gender_def), userMingleGender);
                // commit writes synchronously, so both choices are stored before the upload
                // begins, even if the upload later fails.
                editor.commit();

                //Display progress while sending data
                waitIndicator = (ProgressBar) findViewById(R.id.gender_progressBar);
                waitIndicator.setVisibility(View.VISIBLE);
                // The stored path is parsed as a Uri and handed to Firebase. An empty stored value
                // gives an empty Uri, and any resulting upload error is handled by the failure
                // listener.
                String imageFilepath = sharedPref.getString(getString(R.string.preference_profile_image_path),"");
                Uri imageUri = Uri.parse(imageFilepath);
                storeFirebaseImage(imageUri);
            } else {
                Snackbar.make(view, R.string.error_no_mingle_gender_selected, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(view, R.string.error_no_gender_selected, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats the toolbar's up arrow exactly like the system Back key and reports the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        //Return to back activity in the stack
        this.onBackPressed();
        return true;
    }

    /**
     * Uploads the image, then posts the profile from inside the success listener, so the profile
     * POST happens only after the file is stored. Both listeners run asynchronously after this
     * method has returned.
     */
    private void storeFirebaseImage(Uri imageUri) {

        // Build the image file name from the user's guid
        SharedPreferences sharedPref = getSharedPreferences(this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String guid =  sharedPref.getString(this.getString(R.string.preference_guid_def),"");
        // For example, a stored guid of "abc" gives the path profile/abc.jpg; with no stored guid
        // the path becomes profile/.jpg.
        guid = guid.concat(".jpg");

        // Set path and file name to upload
        StorageReference mediaRef = imageStorageReference.child("profile/" + guid);

        // addOnFailureListener returns the same upload task, so the success listener is attached
        // to it as well; exactly one of the two runs when the upload finishes.
        mediaRef.putFile(imageUri).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Upload failure stops here: the spinner is hidden and no profile POST is sent.
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.gender_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor( ContextCompat.getColor(GenderActivity.this, R.color.colorPrimary) );
                snackbar.show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // Reads the same profile fields and defaults as FinishActivity.newProfile, using
                // the sharedPref captured from the enclosing method.
                String firstName =  sharedPref.getString(GenderActivity.this.getString(R.string.preference_first_name_def),"");
                String lastName =  sharedPref.getString(GenderActivity.this.getString(R.string.preference_last_name_def),"");
                String mobileNumber =  sharedPref.getString(GenderActivity.this.getString(R.string.preference_mobile_number_def),"");
                String uid =  sharedPref.getString(GenderActivity.this.getString(R.string.preference_mAuth_uid),"");
                String dateOfBirth = sharedPref.getString(GenderActivity.this.getString(R.string.preference_date_of_birth_def), "");
                String addressLine1 = sharedPref.getString(GenderActivity.this.getString(R.string.preference_address_line_1),  " " );
                String addressLine2 = sharedPref.getString(GenderActivity.this.getString(R.string.preference_address_line_2),  " " );
                String addressLine3 = sharedPref.getString(GenderActivity.this.getString(R.string.preference_address_line_3),  " " );
                String postTown = sharedPref.getString(GenderActivity.this.getString(R.string.preference_address_posttown),  " " );
                String postCode = sharedPref.getString(GenderActivity.this.getString(R.string.preference_address_postcode),  " " );
                String strUrlRequest = GenderActivity.this.getString(R.string.url_release);
                String appKey = GenderActivity.this.getString(R.string.app_key);
                // The URL is only logged with "np" appended; the request itself goes through
                // RetrofitClient.
                Log.d(TAG, "strUrlRequest: " + strUrlRequest.concat("np"));
                waitIndicator.setVisibility(View.VISIBLE);
                //Post profile to backend here
                JSONObject jsonData = new JSONObject();
                // If any put throws, the exception text is shown, the spinner is hidden, and this
                // listener returns without posting.
                try {
                    jsonData.put("customerkey", appKey );
                    jsonData.put("firstname", firstName );
                    jsonData.put("lastname", lastName );
                    jsonData.put("mobilenumber", mobileNumber );
                    jsonData.put("dob", dateOfBirth );
                    jsonData.put("uid", uid );
                    jsonData.put("addressline1", addressLine1 );
                    jsonData.put("addressline2", addressLine2 );
                    jsonData.put("addressline3", addressLine3 );
                    jsonData.put("posttown", postTown );
                    jsonData.put("postcode", postCode );
                }
                catch(Exception e) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.gender_view), String.valueOf(e), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor( ContextCompat.getColor(GenderActivity.this, R.color.colorPrimary) );
                    snackbar.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }
                //Create the message body
                RequestBody body = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
                // The body is UTF-8 JSON. Retrofit's Android callbacks run on the main thread by
                // default, so they can update views directly.
                RetrofitClient.getInstance().getApi().newProfile(body).
                        enqueue(new Callback<ProfileResponse>() {
                            @Override
                            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                                Log.d(TAG, "POST response received for loadevents:" + response);
                                waitIndicator.setVisibility(View.GONE);
                                Log.d(TAG, "POST response received for sale:" + response);
                                // A null body maps to status "", which takes the error branch
                                // instead of dereferencing null.
                                String responseStatus = response.body() != null ? response.body().getStatus() : "";
                                Log.d(TAG, " Confirmed responseStatus:" + responseStatus);
                                waitIndicator.setVisibility(View.GONE);
                                if(responseStatus.equals("ok")) {
                                    // The profile id must parse as an int. For example "7" is
                                    // accepted, while "0" shows the save error.
                                    if(Integer.parseInt( response.body().getProfileid()) > 0 ){
                                        SharedPreferences sharedPref = getSharedPreferences(
                                                GenderActivity.this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // This path marks the profile and gender steps complete
                                        // and, unlike FinishActivity, does not store the guid or
                                        // customer number from the reply. apply writes in the
                                        // background before HomeActivity is started.
                                        editor.putBoolean(GenderActivity.this.getString(R.string.preference_setup_profile_complete), true);
                                        editor.putBoolean(GenderActivity.this.getString(R.string.preference_setup_gender_complete), true);
                                        editor.apply();
                                        Intent intent = new Intent(GenderActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Snackbar snackbar = Snackbar.make(findViewById(R.id.gender_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                                        View snackbarView = snackbar.getView();
                                        snackbarView.setBackgroundColor( ContextCompat.getColor(GenderActivity.this, R.color.colorPrimary) );
                                        snackbar.show();
                                    }
                                } else {
                                    // Any status other than "ok" shows the generic save error.
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.gender_view), getString(R.string.error_unable_to_save_profile), Snackbar.LENGTH_LONG);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor( ContextCompat.getColor(GenderActivity.this, R.color.colorPrimary) );
                                    snackbar.show();
                                }
                            }
                            @Override
                            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                                // Network-level failure: the spinner is hidden and the throwable
                                // text is logged and displayed.
                                waitIndicator.setVisibility(View.GONE);
                                Log.d(TAG, t.toString());
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.gender_view), t.toString(), Snackbar.LENGTH_LONG);
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor( ContextCompat.getColor(GenderActivity.this, R.color.colorPrimary) );
                                snackbar.show();
                            }
                        });


            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    /**
     * super still delivers the touch to the views, but its return value is discarded and the
     * gesture detector's result is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }


    /**
     * Works like FinishActivity.onFling. diffY holds the start x minus end x, and a negative value
     * beyond 100 pixels with |velocityX| above 100 calls onBackPressed. For example, a start x of
     * 50 and end x of 200 go back, while a start x of 200 and end x of 50 only log. Exceptions are
     * printed and the method returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getX() - e2.getX();
            float diffX = e1.getY() - e2.getY();
            if (Math.abs(diffY) > Math.abs(diffX)) {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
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
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * The other gesture callbacks are no-ops, and those returning boolean report the event as not
     * consumed.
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
