/*
 * Guides the user through choosing a profile photo, cropping it to a square and then either
 * opening the gender step or uploading the photo and registering the profile. The image URI is
 * kept in shared preferences, so the picker result, the crop result and moveNext all read and
 * write the same value. When no gender step is needed, the file goes to Firebase Storage first.
 * Only after that upload succeeds are the profile fields from preferences posted as JSON through
 * Retrofit. An "ok" status with a positive profile id marks setup complete and opens MeetActivity.
 * A leftward horizontal fling and the toolbar up button both go back.
 */
package uk.co.dortetor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.service.RetrofitClient;

/**
 * The activity is its own gesture listener, so the detector built in onCreate calls back into the
 * methods at the end of the class; of those, only onFling acts.
 */
public class PhotoActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    private static final String TAG = "PhotoActivity";
    /**
     * Minimum horizontal travel, in pixels, between the down and up events for a fling to count as
     * a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum horizontal fling speed, in pixels per second, as reported by GestureDetector.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Request code passed with the storage permission request made in onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 89;
    /**
     * Loaded from preferences in onCreate; moveNext uses it to choose between opening
     * GenderActivity and uploading the photo here.
     */
    private boolean genderRequired = false;

    private GestureDetectorCompat gestureCompact;
    private SharedPreferences sharedPref;
    /**
     * A single editor serves the whole activity: the result handlers commit through it and the
     * registration callback applies through it.
     */
    private SharedPreferences.Editor editor;
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    /**
     * Root of the default storage bucket, set in onCreate; storeFirebaseImage builds the profile
     * object path beneath it.
     */
    private StorageReference imageStorageReference;
    private ProgressBar waitIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);
        setTitle(R.string.text_profile_image_title);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.profile_image_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Preferences must be loaded before genderRequired is read below and before any result
        // callback touches editor.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // The detector gets events only from dispatchTouchEvent, which passes it every touch on
        // the screen.
        this.gestureCompact = new GestureDetectorCompat(this, this);
        genderRequired = sharedPref.getBoolean(getString(R.string.preference_gender_required), false);
        waitIndicator = findViewById(R.id.photo_progressBar);
        this.imageStorageReference = imageStorage.getReference();

        // Permission handling runs only when read access is not yet granted; otherwise onCreate
        // ends with no prompt.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the system advises showing a rationale, the dialog explains the need first, and
            // the request is made only from its OK button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.text_title_storage_permission)
                        .setMessage(R.string.text_storage_permission)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PhotoActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        })
                        .create();
                dialog.show();
            } else {
                // With no rationale needed, the system prompt is shown directly, and its outcome
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returned an image, so cropping starts at once. The raw URI is saved as well,
        // so moveNext still has a path if the crop screen is later cancelled.
        if ((requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            this.startCropImageActivity(imageUri);
            Log.d(TAG, "PickImage:" + imageUri.toString());

            editor.putString(getString(R.string.preference_profile_image_path), imageUri.toString());
            // commit writes synchronously, so the path is on disk before the crop screen can
            // return.
            editor.commit();
        }

        // A finished crop replaces the stored path. For example, a picked content URI is
        // overwritten by the cropped file's URI, and that file also becomes the preview image.
        if ((requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
            Uri imageCroppedUri = cropResult.getUri();
            Log.d(TAG, "CropImage:" + imageCroppedUri.toString());
            ImageView profileImage = (ImageView) findViewById(R.id.crop_profile_photo);
            profileImage.setImageURI(imageCroppedUri);

            editor.putString(getString(R.string.preference_profile_image_path), imageCroppedUri.toString());
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPref.getString(getString(R.string.preference_profile_image_path), "");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the crop library's own permission request code is handled. An empty grantResults
        // array, as from a cancelled prompt, counts as a denial and shows the toast.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Result from request
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Button handler. The stored path decides everything here: an empty value shows a hint and
     * stops, and anything else continues the flow.
     */
    public void moveNext(View view) {
        String imageFilename = sharedPref.getString(getString(R.string.preference_profile_image_path), "");
        if (imageFilename.length() == 0) {
            Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), getString(R.string.help_no_profile_image), Snackbar.LENGTH_SHORT);
            layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            layoutMessage.show();
            return;
        }

        if (genderRequired) {
            Intent navGender = new Intent(this, GenderActivity.class);
            startActivity(navGender);
        } else {
            // Uploads whatever URI was stored last, which is the cropped file when cropping
            // finished and otherwise the raw pick.
            storeFirebaseImage(Uri.parse(imageFilename));
        }
    }

    /**
     * Forces a 1:1 crop and resizes the output to fit within 600 by 600 pixels. The result comes
     * back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setRequestedSize(600, 600, CropImageView.RequestSizeOptions.RESIZE_FIT)
                .setCropMenuCropButtonTitle(getString(R.string.action_crop_button))
                .start(this);
    }

    /**
     * Button handler that opens the image chooser. Its result arrives under
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);
    }

    private void storeFirebaseImage(Uri imageUri) {

        // The object name comes from the stored guid. A guid of "abc" gives "profile/abc.jpg", so
        // uploading again under the same guid targets the same object.
        String currentProfileName = sharedPref.getString(getString(R.string.preference_guid_def), "");
        String strFilename = currentProfileName.concat(".jpg");
        String strFirebaseFilename = "profile/" + strFilename;

        StorageReference imageReference = imageStorageReference.child(strFirebaseFilename);
        // putFile runs asynchronously, and exactly one of the two listeners below reports its
        // outcome.
        UploadTask imageUploadTask = imageReference.putFile(imageUri);

        // An upload failure only shows a message, since the wait indicator is not shown until
        // after a successful upload.
        imageUploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(PhotoActivity.this, R.color.colorPrimary));
                layoutMessage.show();

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                String firstname = sharedPref.getString(getString(R.string.preference_first_name_def), "");
                String lastname = sharedPref.getString(getString(R.string.preference_last_name_def), "");
                String mobilenum = sharedPref.getString(getString(R.string.preference_mobile_number_def),"");
                String uid = sharedPref.getString(getString(R.string.preference_mAuth_uid),"");
                String dob =  sharedPref.getString(getString(R.string.preference_date_of_birth_def), "");
                String addressline1 =  sharedPref.getString(getString(R.string.preference_address_line_1), " ");
                String addressline2 =  sharedPref.getString(getString(R.string.preference_address_line_2), " ");
                String addressline3 =  sharedPref.getString(getString(R.string.preference_address_line_3), " ");
                String posttown =  sharedPref.getString(getString(R.string.preference_address_posttown), " ");
                String postcode =  sharedPref.getString(getString(R.string.preference_address_postcode), " ");
                String urlContext = getString( R.string.url_release );
                String urlKey = getString( R.string.app_key );
                // The endpoint is the release base URL followed by "np".
                String urlRequest = urlContext.concat("np");
                String tag = "PhotoActivity";
                Log.d(tag, "strUrlRequest: " + urlRequest);

                // open wait indicator and POST request
                waitIndicator.setVisibility(View.VISIBLE);

                // JSONObject.put can throw JSONException, for example on a null key. The catch
                // then hides the indicator, shows the exception text and sends nothing.
                JSONObject requestParams = new JSONObject();
                try {
                    requestParams.put("customerkey", urlKey);
                    requestParams.put("firstname", firstname);
                    requestParams.put("lastname", lastname);
                    requestParams.put("mobilenumber", mobilenum);
                    requestParams.put("dob", dob);
                    requestParams.put("uid", uid);
                    requestParams.put("addressline1", addressline1);
                    requestParams.put("addressline2", addressline2);
                    requestParams.put("addressline3", addressline3);
                    requestParams.put("posttown", posttown);
                    requestParams.put("postcode", postcode);
                } catch (Exception ex) {
                    Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), String.valueOf(ex), Snackbar.LENGTH_LONG);
                    layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(PhotoActivity.this, R.color.colorPrimary));
                    layoutMessage.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }

                // The JSON text is sent as a UTF-8 body. enqueue runs the call off the main
                // thread, and Retrofit delivers the callbacks back on the Android main thread, so
                // the views can be updated here.
                RequestBody body = RequestBody.create(requestParams.toString(), MediaType.parse("application/json; charset=utf-8"));
                Call<ProfileResponse> profileRegistration = RetrofitClient.getInstance().getApi().newProfile(body);
                profileRegistration.enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        Log.d(TAG, "POST response received for loadevents:" + response);
                        waitIndicator.setVisibility(View.GONE);

                        Log.d(TAG, "POST response received for sale:" + response);
                        // body is null on an unsuccessful HTTP response
                        ProfileResponse profileResponse = response.body();
                        // A null body, as on a non-2xx reply, gives a null status, which falls
                        // through to the error message below.
                        String responseStatus = profileResponse != null ? profileResponse.getStatus() : null;
                        Log.d(TAG, " Confirmed responseStatus:" + responseStatus);

                        if ("ok".equals(responseStatus)) {
                            // profileid is parsed as a decimal int, and only a positive value
                            // counts as a created profile.
                            int profileId = Integer.parseInt(profileResponse.getProfileid());
                            if (profileId > 0) {
                                editor.putBoolean(getString(R.string.preference_setup_profile_complete), true);
                                // apply writes in the background; the flag is already visible in
                                // memory when MeetActivity starts.
                                editor.apply();

                                Intent navMeet = new Intent(PhotoActivity.this, MeetActivity.class);
                                startActivity(navMeet);
                            } else {
                                Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                                layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(PhotoActivity.this, R.color.colorPrimary));
                                layoutMessage.show();
                            }
                        } else {
                            Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), getString(R.string.error_unable_to_save_profile), Snackbar.LENGTH_LONG);
                            layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(PhotoActivity.this, R.color.colorPrimary));
                            layoutMessage.show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        waitIndicator.setVisibility(View.GONE);
                        Log.d(TAG, t.toString());
                        Snackbar layoutMessage = Snackbar.make(findViewById(R.id.photo_view), t.toString(), Snackbar.LENGTH_LONG);
                        layoutMessage.getView().setBackgroundColor(ContextCompat.getColor(PhotoActivity.this, R.color.colorPrimary));
                        layoutMessage.show();
                    }
                });
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){

        return super.onTouchEvent(motionEvent);
    }

    /**
     * super runs first so views receive the event as usual. The value returned is the detector's,
     * not whether a view handled the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        super.dispatchTouchEvent(motionEvent);
        return this.gestureCompact.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow the same as the back button.
        onBackPressed();
        return true;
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
     * e1 can be null when the detector never saw the down event. Reading it then throws, the catch
     * logs it and the method returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            // Both differences are start minus end, so a positive diffX means the finger ended to
            // the left of where it started.
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Only mostly horizontal flings count; for example, dx of 150 with dy of 40 qualifies,
            // while dx of 80 with dy of 120 does not.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // For example, a start x of 400 and an end x of 250 give a diffX of 150, which
                    // is only logged. A start x of 100 and an end x of 300 give -200, which goes
                    // back.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }
                    // True only when a horizontal fling passed both thresholds, in either
                    // direction.
                    result = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }
}
