/*
 * Shows the conversation partner's name as the title and their profile image from Firebase
 * Storage, and goes back to the chat from either the up button or a leftward fling. It reads the
 * userName, userId and cguid extras that ChatActivity sends, and passes them on when it starts a
 * new ChatActivity. Every touch goes through normal dispatch first and then to a gesture detector,
 * which reports flings to onFling.
 */
package uk.co.dortetor.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.GlideApp;

public class ChatProfileActivity extends AppCompatActivity
        implements GestureDetector.OnGestureListener{

    public String userName;
    public String userId;
    public String cguid;
    private static final String TAG = "ChatProfile";
    public StorageReference imageStorageReference;
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    /**
     * Minimum horizontal distance in pixels and minimum horizontal speed in pixels per second for
     * a movement to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetectorCompat gestureCompact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_profile_view);
        imageStorageReference = imageStorage.getReference();
        gestureCompact = new GestureDetectorCompat(this, this);

        Bundle bundle = getIntent().getExtras();
        userName = bundle.getString("userName");
        userId = bundle.getString("userId");
        cguid = bundle.getString("cguid");
        Log.d("ChatProfile", "cguid:" + cguid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView profileImageView = findViewById((R.id.chat_profile_detail_image));

        // Loads profile/<userId>.jpg (userId u42 gives profile/u42.jpg), showing the loading
        // drawable until Glide finishes.
        StorageReference image = imageStorageReference.child("profile/" + userId.concat(".jpg"));
        setTitle(userName);
        GlideApp.with(this)
                .load(image)
                .apply(RequestOptions.placeholderOf(R.drawable.loading))
                .into(profileImageView);

    }

    /**
     * Starts a new ChatActivity with the same three extras rather than finishing this one.
     */
    @Override
    public boolean onSupportNavigateUp() {


        Intent intent = new Intent(this, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("userId", userId);
        bundle.putString("cguid", cguid);
        Log.d("ChatProfile","cguid:"+ cguid);
        intent.putExtras(bundle);
        startActivity(intent);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Views still receive the event through normal dispatch, but the value returned is the gesture
     * detector's result, not the views'.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent p1) {
        return false;
    }

    public void onLongPress(MotionEvent p1) { }

    public boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4) {
        return false;
    }

    public void onShowPress(MotionEvent p1) { }

    public boolean onSingleTapUp(MotionEvent p1) {
        return false;
    }

    /**
     * A fling counts only when it is mostly horizontal and both its horizontal distance and speed
     * exceed 100. diffX is start minus end: moving from x 400 to x 250 gives 150, the first
     * branch, which only logs, while moving from 250 to 400 gives -150, which returns to the chat.
     * Any exception is printed and the fling is reported as not handled.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else  {
                        Log.d(TAG, "onFling: Left Swipe");
                        onSupportNavigateUp();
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
