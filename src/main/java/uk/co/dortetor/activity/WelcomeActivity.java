/*
 * Collects the user's first and last name as a registration step. Both fields are prefilled from
 * shared preferences, and the first name takes focus with the keyboard requested. moveNext checks
 * that both are non-empty, stores them back under the same keys and opens MobileNumberActivity.
 * Every touch is also fed to a gesture detector, whose onFling turns a mostly horizontal fling in
 * one direction into a back press.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import uk.co.dortetor.illuminaticlub.R;

public class WelcomeActivity extends AppCompatActivity  implements GestureDetector.OnGestureListener {
    /**
     * Fed every touch event from dispatchTouchEvent, with this activity as its listener.
     */
    private GestureDetectorCompat gestureCompact;

    /**
     * These are the minimum horizontal distance in pixels and horizontal speed in pixels per
     * second that a fling must exceed in onFling.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_view);
        TextView welcomeTextView = findViewById(R.id.name_label);
        welcomeTextView.setText("Register to access our latest offers & collect rewards at " + getString(com.karumi.dexter.R.string.app_name));
        this.gestureCompact =  new GestureDetectorCompat(this,this);
        // Restore preferences
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Empty defaults leave the fields blank on first run; names saved by moveNext refill them
        // when this screen is opened again.
        String fname = prefs.getString(getString(R.string.preference_first_name_def), "");
        String lname = prefs.getString(getString(R.string.preference_last_name_def), "");
        EditText firstNameView = findViewById(R.id.edit_first_name);
        firstNameView.setText(fname, TextView.BufferType.EDITABLE);
        firstNameView.setFocusableInTouchMode(true);
        firstNameView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window asks for the keyboard for the focused first name field, only while this screen is shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        EditText lastNameView = findViewById(R.id.edit_last_name);
        lastNameView.setText(lname, TextView.BufferType.EDITABLE);
    }


    /** Called when the user taps the next button */
    public void moveNext(View view) {
        EditText editText = (EditText) findViewById(R.id.edit_first_name);
        String fName = editText.getText().toString();

        // Check for empty text
        if (TextUtils.isEmpty(fName)) {
            // Empty, show error
            editText.setError("Enter your first name");
            return;
        }
        EditText editTextLName = (EditText) findViewById(R.id.edit_last_name);
        String lName = editTextLName.getText().toString();
        // Check for empty text
        if (TextUtils.isEmpty(lName)) {
            // Empty, show error
            editTextLName.setError("Enter your last name");
            return;
        }
        // save
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(getString(R.string.preference_first_name_def), fName);
        ed.putString(getString(R.string.preference_last_name_def), lName);
        // commit writes synchronously, so the names are stored before MobileNumberActivity starts.
        ed.commit();

        Intent intent = new Intent(this, MobileNumberActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Normal dispatch still runs so the views receive the event, but its result is dropped and
        // the gesture detector's result is returned instead.
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onDown(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(@NonNull MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(@NonNull MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only if the horizontal movement exceeds the vertical and both distance
        // and speed pass 100. diffX is start minus end, so a finger moving left (start 300, end
        // 150, diffX 150) only logs. A finger moving right (start 100, end 300, diffX -200) calls
        // onBackPressed. Both return true, and any exception leaves result false.
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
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
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }


}
