/*
 * Shows one profile passed in by the launching screen: its name, its bio and its picture, fetched
 * from Firebase Storage through Glide. The touch events of the screen feed a gesture detector, so
 * that a fast horizontal fling to the right closes the screen, as does the toolbar's up arrow. A
 * button forwards the same profile to InviteChat.
 */
package uk.co.dortetor.activity.meet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.InviteChat;
import uk.co.dortetor.model.Profile;
import uk.co.dortetor.utils.GlideApp;

public class MeetDetailActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private static final String TAG = "MeetDetailActivity";
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Extra key under which the profile is handed on to InviteChat, so that screen must read it
     * back with this exact key.
     */
    public static final String MEET_PROFILE_DETAIL_KEY = "chatprofile";
    public static final Profile profile = new Profile();
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    public StorageReference imageStorageReference;
    private GestureDetectorCompat gestureCompact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meet_detail_view);

        Toolbar tb = (Toolbar) findViewById(R.id.meet_detail_toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize references
        imageStorageReference = imageStorage.getReference();

        // This activity is its own gesture listener, so every detected gesture lands in the
        // callbacks below.
        gestureCompact = new GestureDetectorCompat(this, MeetDetailActivity.this);

        // This local profile is the one captured by the click listener, so the chat invite gets
        // the same object that was displayed.
        final Profile profile = (Profile) getIntent().getSerializableExtra(MeetActivity.PROFILE_DETAIL_KEY);
        loadProfile(profile);

        Button bInviteChat = findViewById(R.id.invite_chat);
        bInviteChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MeetDetailActivity.this, InviteChat.class);
                i.putExtra(MEET_PROFILE_DETAIL_KEY, profile);
                startActivity(i);
            }
        });

    }

    public void loadProfile(Profile profile) {
        TextView tvProfileName = (TextView) findViewById(R.id.profile_detail_name);
        TextView tvProfileBio = (TextView) findViewById(R.id.profile_detail_bio);
        final ImageView ivProfileImage;
        ivProfileImage = (ImageView) findViewById(R.id.profile_detail_image);

        tvProfileName.setText(profile.getName());
        tvProfileBio.setText(profile.getBio());

        Log.d(TAG, "User guid:" + profile.getGuid());

        // Pictures are stored under the profile folder of the storage root, keyed by the profile's
        // image name.
        StorageReference picRef = imageStorageReference.child("profile/" + profile.getImg());
        // The loading drawable stays visible until the download completes.
        GlideApp.with(this)
                .load(picRef)
                .apply(RequestOptions.placeholderOf(R.drawable.loading))
                .into(ivProfileImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This ends the screen with any shared-element transition, and then also runs the normal
        // back handling.
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The views get the event first, so taps on the button still work; the detector then sees
        // the same event, and its answer is what this method returns.
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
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

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isFlinged = false;

        try {

            // Differences are start minus end, so a positive diffX means the finger travelled
            // left.
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();

            // Only mostly horizontal flings count; mostly vertical ones are ignored and report
            // false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        // Reached when the finger moved right. For example, a start at x=300 and
                        // an end at x=500 give a diffX of -200, which passes the threshold of 100
                        // if the speed is over 100, and so the screen goes back.
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }

                    isFlinged = true;
                }
            }

        } catch (Exception e) {
            // Any exception while reading the events is only printed, and the fling is reported as
            // not handled.
            e.printStackTrace();
        }

        return isFlinged;

    }

}
