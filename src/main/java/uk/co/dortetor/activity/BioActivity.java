/*
 * Edits the profile bio. onCreate fills the text field from the app's private SharedPreferences,
 * and moveNext refuses an empty bio or else saves it under the same key and opens PhotoActivity.
 * Both methods must use the same file and key so a returning user sees the saved text. Touches
 * pass to the views and then to a gesture detector. A long fast horizontal swipe ending right of
 * its start acts like the back button, as does the toolbar Up arrow.
 */
package uk.co.dortetor.activity;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import uk.co.dortetor.illuminaticlub.R;

public class BioActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetectorCompat gestureCompact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio_view);

        setTitle(R.string.text_bio_title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_name_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Preload the edit bio field from SharedPreferences.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // An empty default leaves the field blank on a first visit.
        String strBio = sharedPref.getString(getString(R.string.preference_profile_bio_def), "");

        EditText editBio = findViewById(R.id.edit_bio);
        editBio.setText(strBio, TextView.BufferType.EDITABLE);

        this.gestureCompact = new GestureDetectorCompat(this, this);

    }

    /**
     * The tapped view is not used. The field is looked up again here rather than kept in a member.
     */
    public void moveNext(View view){
        EditText editBio = findViewById(R.id.edit_bio);
        String strBio = editBio.getText().toString();
        // isEmpty is true only for null or zero length, so a bio made only of spaces passes and is
        // saved.
        if (TextUtils.isEmpty(strBio)) {
            // The error appears on the field and nothing is saved or started, so the user stays on
            // this screen.
            editBio.setError("Enter a brief bio");
        } else {
            //Save the bio
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.preference_profile_bio_def), strBio);
            // commit finishes writing before PhotoActivity starts.
            editor.commit();
            //Start new activity
            startActivity(new Intent(this, PhotoActivity.class));
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up behaves like Back here, so both leave the screen the same way.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        // Only the detector's result is returned, even when a view handled the event.
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            // Example: start x=500 and end x=350 give diffX=150, wider than diffY and over both
            // thresholds. Because it is positive it is only logged. The reversed values go back
            // instead.
            float diffX = e1.getX() - e2.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d("TAG", "onFling: Right Swipe");
                    } else {
                        Log.d("TAG", "onFling: Left Swipe");
                        onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // The exception is printed, and the fling is reported as not handled.
            exception.printStackTrace();
        }
        return result;

    }
}
