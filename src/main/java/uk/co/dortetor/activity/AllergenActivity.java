/*
 * Shows a list of allergen strings that the caller passes in the intent extra "allergen", one row
 * per string using the item_allergen layout. The toolbar Up button closes the screen. A long fast
 * swipe ending right of its start triggers back navigation through the same gesture handling used
 * on the form screens.
 */
package uk.co.dortetor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;

public class AllergenActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetectorCompat gestureCompact;
    /**
     * Starts empty but is replaced by the intent's list in onCreate. The adapter shows whatever
     * list this field holds at that moment.
     */
    ArrayList<String> allergen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergen_view);

        setTitle(R.string.allergen_information);

        Toolbar toolbar = (Toolbar) findViewById(R.id.menu_toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so these calls must stay
        // after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.gestureCompact = new GestureDetectorCompat(this, this);

        // Extract the allergen list from the received intent
        if (getIntent() != null) {
            // The key must match the one the launching screen uses for its ArrayList<String>
            // extra.
            allergen = getIntent().getStringArrayListExtra("allergen");
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.item_allergen, allergen);
        ListView listViewAllergen = findViewById(R.id.allergen_list);
        listViewAllergen.setAdapter(arrayAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        // Views see the event first, but the value returned is the gesture detector's result.
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up closes this screen and returns to whatever started it.
        finish();
        return true;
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
            float diffX = e1.getX() - e2.getX();
            // Only mostly horizontal moves count. With diffX=-150 and diffY=30, and a velocity
            // over 100, the move is a swipe that calls onBackPressed. A diffX of +150 only logs.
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
            exception.printStackTrace();
        }
        return result;

    }


}
