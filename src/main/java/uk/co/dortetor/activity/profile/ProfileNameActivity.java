/*
 * Collects a profile name as a step of profile setup, saves it to shared preferences and moves on
 * to BioActivity. onCreate checks two preference flags and starts MeetActivity unless a profile is
 * required and not yet set up, then builds this screen anyway. Up navigation and a long, fast
 * horizontal swipe both open HomeActivity.
 */
package uk.co.dortetor.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import uk.co.dortetor.activity.BioActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.illuminaticlub.R;

public class ProfileNameActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private GestureDetectorCompat gestureCompact;
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean isProfileRequired = sharedPref.getBoolean(getString(R.string.preference_profile_required), false);
        boolean isSetup = sharedPref.getBoolean(getString(R.string.preference_setup_profile_complete), false);
        // Only the case where a profile is required and not yet set up stays here; every other
        // combination starts MeetActivity. Either way the rest of onCreate still runs, so this
        // activity is created and left beneath MeetActivity.
        if (isProfileRequired && !isSetup) {

        } else {
            Intent intent = new Intent(this, MeetActivity.class);
            startActivity( intent );
        }

        setContentView( R.layout.profile_name_view );
        setTitle( R.string.text_profile_name_title );
        Toolbar myToolbar = findViewById(R.id.profile_name_toolbar );
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true );

        // Prefills the box with any previously saved name, or leaves it empty if there is none.
        String profileName = sharedPref.getString(getString(R.string.preference_profile_name_def), "");
        EditText editProfileName = this.findViewById(R.id.edit_profile_name);
        editProfileName.setText( profileName, TextView.BufferType.EDITABLE);

        gestureCompact = new GestureDetectorCompat(this, this );

    }

    /**
     * An empty name sets an inline error and stops. commit writes synchronously, so the name is
     * stored before BioActivity starts.
     */
    public void moveNext(View view) {
        EditText editProfileName = this.findViewById(R.id.edit_profile_name);
        String profileName = editProfileName.getText().toString();

        if( TextUtils.isEmpty( profileName ) )
        {
            editProfileName.setError( "Enter a profile name" );
            return;
        }
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.preference_profile_name_def), profileName);
        editor.commit();

        hideSoftKeyBoard();

        Intent intent = new Intent(this, BioActivity.class);
        startActivity(intent);
    }

    /**
     * Hides the keyboard only while an input method is accepting text, using the focused view's
     * window token.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager.isAcceptingText()){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Starts HomeActivity rather than popping the back stack; returning true tells the toolbar
     * that the up press was handled.
     */
    @Override
    public boolean onSupportNavigateUp(){
        Intent intent = new Intent(this, HomeActivity.class );
        startActivity( intent );
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    /**
     * Views see the event first, but their result is discarded, so the return value says only
     * whether the gesture detector consumed it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent( ev );
        return gestureCompact.onTouchEvent(ev);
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
     * The motion must be more horizontal than vertical, with more than 100 px of travel and more
     * than 100 px/s of x speed. A start at x=50 and an end at x=250 gives diffX=-200, which opens
     * HomeActivity through onSupportNavigateUp; a leftward move of the same size is only logged.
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
                        Log.d( "TAG", "onFling: Right Swipe");
                    } else {
                        Log.d( "TAG", "onFling: Left Swipe");
                        onSupportNavigateUp();
                    }
                    result = true;
                }
            }
        }
        catch (Exception exception) {
            // An exception from reading the events or navigating is printed, and the method
            // reports false.
            exception.printStackTrace();
        }
        return  result;
    }
}
