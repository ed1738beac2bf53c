/*
 * Collects a postal address on a form screen. It fills five text fields from the app's private
 * SharedPreferences file and writes them back when the user moves on. moveNext saves the fields
 * and then picks the next screen from a stored flag, so the keys it writes must match those read
 * in onCreate. Every touch goes first to normal view handling and then to a gesture detector. In
 * onFling, a long fast horizontal swipe that ends to the right of where it started acts as a
 * request to go back.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import uk.co.dortetor.illuminaticlub.R;

public class AddressActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * Minimum horizontal travel in pixels that onFling accepts as a swipe. The velocity limit
     * below is in pixels per second. Both are compared with absolute values, so direction does not
     * matter for the threshold test.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private EditText editAddressLine1;
    private EditText editAddressLine2;
    private EditText editAddressLine3;
    private EditText editAddressPostcode;
    private EditText editAddressPosttown;

    /**
     * These hold the stored values only long enough to fill the edit fields in onCreate. moveNext
     * reads the fields, not these strings.
     */
    private String strAddressLine1 = "";
    private String strAddressLine2 = "";
    private String strAddressLine3 = "";
    private String strAddressPosttown = "";
    private String strAddressPostcode = "";

    private GestureDetectorCompat gestureCompact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_view);

        // The activity is both the context and the listener, so onFling and the other callbacks
        // below receive the gestures the detector recognises.
        this.gestureCompact = new GestureDetectorCompat(this, this);

        // A missing key gives an empty string, so a first visit shows an empty form.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        strAddressLine1 = sharedPref.getString(getString(R.string.preference_address_line_1), "");
        strAddressLine2 = sharedPref.getString(getString(R.string.preference_address_line_2), "");
        strAddressLine3 = sharedPref.getString(getString(R.string.preference_address_line_3), "");
        strAddressPosttown = sharedPref.getString(getString(R.string.preference_address_posttown), "");
        strAddressPostcode = sharedPref.getString(getString(R.string.preference_address_postcode), "");

        editAddressLine1 = findViewById(R.id.edit_address_line_1);
        editAddressLine1.setText(strAddressLine1, TextView.BufferType.EDITABLE);

        editAddressLine2 = findViewById(R.id.edit_address_line_2);
        editAddressLine2.setText(strAddressLine2, TextView.BufferType.EDITABLE);

        editAddressLine3 = findViewById(R.id.edit_address_line_3);
        editAddressLine3.setText(strAddressLine3, TextView.BufferType.EDITABLE);

        editAddressPosttown = findViewById(R.id.edit_address_posttown);
        editAddressPosttown.setText(strAddressPosttown, TextView.BufferType.EDITABLE);

        editAddressPostcode = findViewById(R.id.edit_address_postcode);
        editAddressPostcode.setText(strAddressPostcode, TextView.BufferType.EDITABLE);



    }

    public void moveNext(View view){
        //Save field values
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(getString(R.string.preference_address_line_1),editAddressLine1.getText().toString());
        editor.putString(getString(R.string.preference_address_line_2),editAddressLine2.getText().toString());
        editor.putString(getString(R.string.preference_address_line_3),editAddressLine3.getText().toString());
        editor.putString(getString(R.string.preference_address_posttown),editAddressPosttown.getText().toString());
        editor.putString(getString(R.string.preference_address_postcode),editAddressPostcode.getText().toString());

        // commit writes synchronously, so the values are on disk before the next activity starts
        // and can read the same file.
        editor.commit();

        // An absent flag counts as false and sends the user straight to FinishActivity. Only a
        // stored true routes through DobActivity.
        Boolean dobRequired = sharedPref.getBoolean(getString(R.string.preference_dob_required), false);
        if(!dobRequired) {
            startActivity(new Intent(this, FinishActivity.class));
        } else {
            startActivity(new Intent(this, DobActivity.class));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Views get the event first, but the returned value comes only from the gesture detector.
        // The activity therefore reports an event as consumed only when the detector handled it.
        super.dispatchTouchEvent(event);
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
            // Differences are start minus end. For example, start x=100 and end x=300 give
            // diffX=-200, which outweighs a vertical change of 40. If the fling is fast enough it
            // passes both 100 thresholds and takes the branch that goes back. A finger ending left
            // of its start only logs.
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
        } catch (Exception exception) {
            // Any exception raised in the calculation is printed, and the fling is reported as not
            // handled.
            exception.printStackTrace();
        }
        return result;

    }
}
