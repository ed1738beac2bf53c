/*
 * Shows one voucher passed in the launching Intent: its header, message and footer text, plus a QR
 * code built from the voucher's GUID with ZXing. Every resume ramps the window brightness up to
 * full so the code scans easily. Leaving through back, the Up arrow or a rightward fling first
 * starts a quick ramp down to a fixed level. Touch events are fed to a gesture detector from
 * dispatchTouchEvent, so flings are seen even over child views. The window attributes captured in
 * onResume are reused by onBackPressed, which ties the exit animation to a prior resume.
 */
package uk.co.dortetor.activity.voucher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Voucher;

public class VoucherActivity extends AppCompatActivity implements GestureDetector.OnGestureListener  {

    private static final String TAG = "VoucherActivity";
    /**
     * This activity is its own listener, and onFling is the only callback below that acts.
     */
    private GestureDetectorCompat gestureCompact;
    /**
     * Exit brightness on the 0–255 scale: 100/255 is about 0.39 of full.
     */
    private static final int TARGET_BRIGHTNESS = 100;
    private static final int MAX_BRIGHTNESS = 255;
    private float systemBrightness = 0.5f;
    /**
     * Captured in adjustScreenBrightness; both animators mutate this one object and reapply it, so
     * onBackPressed depends on onResume having run first.
     */
    private WindowManager.LayoutParams systemLayoutAttributes;


    /**
     * Minimum horizontal travel in pixels, and below it the minimum horizontal speed in pixels per
     * second, for a fling to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.voucher_toolbar);
        // State: Setup toolbar
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The voucher must arrive as a Serializable extra under "voucher", the key the list screen
        // uses; loadVoucher dereferences it with no null check.
        Voucher voucher = (Voucher) intent.getSerializableExtra("voucher");


        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String clubName = sharedPref.getString(getString(R.string.preference_order_club_name),"");
        // The title is the stored club name, a space, then the vouchers title, so with no stored
        // name it starts with a space.
        setTitle(clubName.concat(" ").concat(getString(R.string.text_vouchers_title)));

        gestureCompact = new GestureDetectorCompat(this,this);


        this.loadVoucher(voucher);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every return to the foreground, not only after creation, so brightness is raised
        // again each time.
        this.adjustScreenBrightness();

    }

    private void adjustScreenBrightness() {

        systemLayoutAttributes = this.getWindow().getAttributes();
        // Animates 50 to 255 over two seconds, and each frame sets screenBrightness to value/255,
        // so it climbs from about 0.2 to 1.0.
        ValueAnimator valueAnimator= ValueAnimator.ofInt(50,MAX_BRIGHTNESS);

        valueAnimator.setDuration(2000);

        valueAnimator.addUpdateListener(animation->{
            int animatedValue = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = (animatedValue/255f);
            getWindow().setAttributes(systemLayoutAttributes);

        });
        valueAnimator.start();

    }
     //--- State: Load contents of voucher ------------------------
    public void loadVoucher(Voucher voucher) {

        TextView voucher_title_label = (TextView) this.findViewById(R.id.voucher_title_label);
        TextView voucher_message = (TextView) this.findViewById(R.id.voucher_message);
        TextView voucher_footer = (TextView) this.findViewById(R.id.voucher_footer);
        String guid;
        ImageView voucher_bar_code = (ImageView) this.findViewById(R.id.voucher_barcode);
        voucher_title_label.setText(voucher.getVoucherHeader());
        voucher_message.setText(voucher.getVoucherMessage());
        voucher_footer.setText(voucher.getVoucherFooter());

        // The QR payload is the GUID with a fixed "%" prefix and "o?" suffix, and whatever scans
        // it receives the whole wrapped string.
        guid = "%".concat(voucher.getVoucherGuid()).concat("o?");

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes into a 1200×1200 matrix; on WriterException the trace is printed, the image
            // view stays empty and the text fields still show.
            BitMatrix bitMatrix = multiFormatWriter.encode(guid, BarcodeFormat.QR_CODE,1200,1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            voucher_bar_code.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Drops from 255 to TARGET_BRIGHTNESS in 100 ms, ending at 100/255 ≈ 0.39; the back press
        // is passed on right after the animator starts, without waiting for it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(255,TARGET_BRIGHTNESS);
        valueAnimator.setDuration(100);

        valueAnimator.addUpdateListener(animation->{
            int animatedValue = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = (animatedValue/255f);
            getWindow().setAttributes(systemLayoutAttributes);

        });
        valueAnimator.start();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The Up arrow takes the same path as back, so it gets the same dim-down, and returning
        // true marks the navigation handled.
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }



    /**
     * The remaining gesture callbacks do nothing or return false.
     */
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
        boolean result=false;
        try {

            // Both differences are start minus end, so a positive diffX means the finger moved
            // toward the left edge.
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();

            // Only horizontally dominant flings pass. For example, start (400,300) and end
            // (250,320) give diffX 150 and diffY −20; 150 exceeds 20 and 100, so with velocityX
            // above 100 the fling counts.
            if( Math.abs(diffX) > Math.abs(diffY)) {

                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                    // A positive diffX, as in that example, only logs. A move toward the right,
                    // such as start x 100 and end x 300 (diffX −200), leaves the screen through
                    // onBackPressed.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe" );
                    } else {

                        Log.d(TAG, "onFling: Left Swipe" );
                        onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception up) {
            // Any exception while reading the events is printed, and the fling is reported as not
            // handled.
            up.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Views receive the event first through super, but the returned value is the detector's,
        // so what the views report is dropped and every event also reaches the detector.
        super.dispatchTouchEvent(event);
        return this.gestureCompact.onTouchEvent(event);
    }

}
