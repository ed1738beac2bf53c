/*
 * Shows one ticket order passed in through the launching intent: event name and description, a
 * summed ticket count, the user's name from shared preferences, the formatted date and time, a
 * list of ticket lines and a QR code built from the user's GUID and the order reference. onCreate
 * must run initViews before setupDefaults, because initViews loads the order and the preferences
 * that setupDefaults and generateBarcode read. Screen brightness is animated up on every resume
 * and down on back navigation, and both paths share systemLayoutAttributes. Every touch is also
 * fed to a gesture detector, and one direction of horizontal fling acts like the back button.
 */
package uk.co.dortetor.activity.my_tickets;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.dortetor.adapter.MyTicketsGridInfoAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.TicketsOrder;

public class MyTicketsDetailActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private final static String TAG = MyTicketsDetailActivity.class.getSimpleName();
    private MyTicketsGridInfoAdapter mMyTicketsGridInfoAdapter;
    /**
     * The order being shown. It stays null when the intent has no "bundle" extra, and
     * setupDefaults reads it without a check, so every launcher must supply that extra.
     */
    private TicketsOrder mEvents;
    /**
     * The minimum horizontal travel in pixels for onFling to treat a gesture as a swipe; the
     * velocity limit below is in pixels per second.
     */
    private final static int SWIPE_THRESHOLD = 100;
    private final static int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetectorCompat gestureCompact;
    private RecyclerView rvGridTicketsClassInfo;
    private SharedPreferences sharedPref;
    private TextView txtEventName, txtTime, txtTicketsCount, txtUserName, txtTermsConditions, txtEventDescription;

    private String mTermsUrl;
    private static final int TARGET_BRIGHTNESS = 100; // Set your desired target brightness value (0 to 255)
    private static final int MAX_BRIGHTNESS = 255; // Maximum brightness value (0 to 255)
    private float systemBrightness = 0.4f;
    /**
     * Captured in adjustScreenBrightness, which onResume calls, and reused by onBackPressed. A
     * back press can only follow a resume, so it is set by then.
     */
    private WindowManager.LayoutParams systemLayoutAttributes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tickets_detail_view);
        setTitle(R.string.text_drawer_nav_my_tickets);

        setToolbarControls();
        initViews();
        setupDefaults();
        setupEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adjustScreenBrightness();
    }

    private void setToolbarControls() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews() {
        txtEventName = findViewById(R.id.txt_event_name);
        txtTime = findViewById(R.id.txt_event_time);
        txtTicketsCount = findViewById(R.id.txt_total_tickets_count);
        txtUserName = findViewById(R.id.txt_user_name);
        txtTermsConditions = findViewById(R.id.txt_terms_conditions);
        txtEventDescription = findViewById(R.id.txt_event_desc);
        rvGridTicketsClassInfo = findViewById(R.id.rv_grid_tickets_class_info);
        // This activity is its own listener, and dispatchTouchEvent feeds it every touch.
        gestureCompact = new GestureDetectorCompat(this, this);

        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Intent i = this.getIntent();
        if (i.hasExtra("bundle")) {
            Bundle eventBundle = i.getBundleExtra("bundle");
            // The key must match the one the tickets fragments use when they put the order into
            // the bundle.
            mEvents = (TicketsOrder) eventBundle.getSerializable(getString(R.string.preference_tickets_events_list));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The normal dispatch runs first so that views still receive their touches. The activity
        // then reports the event as consumed only when the detector handles it, for example on a
        // qualifying fling.
        super.dispatchTouchEvent(e);
        // Simply delegate all touch events to the gesture detector
        return this.gestureCompact.onTouchEvent(e);
    }

    private void setupDefaults() {
        String mEventName = mEvents.getEventName();
        String mEventDescription = mEvents.getEventDescription();
        txtEventName.setText(mEventName);
        txtEventDescription.setText(mEventDescription);

        // Sums the counts of items not flagged as PLU items. For example, counts 2 and 3 plus a
        // PLU item of 4 give 5.
        int mTicketCountValue = 0;
        for (int i = 0; i < mEvents.getTicketsList().size(); i++) {
            if (!mEvents.getTicketsList().get(i).getIsPluItem())
                mTicketCountValue = mTicketCountValue + mEvents.getTicketsList().get(i).getTicketsCount();
        }

        // Pads a single digit to two characters, so 5 shows as "05" and 12 shows as "12".
        if (mTicketCountValue < 10) {
            txtTicketsCount.setText("0" + mTicketCountValue);
        } else
            txtTicketsCount.setText("" + mTicketCountValue);

        String mFirstName = sharedPref.getString(getString(R.string.preference_first_name_def), "");
        String mLastName = sharedPref.getString(getString(R.string.preference_last_name_def), "");
        // Missing names default to "", so with neither saved the text is a single space.
        txtUserName.setText(mFirstName + " " + mLastName);
        try {
            // Month names are parsed in English and formatted in the device default locale. The
            // start time is in 24-hour form, so "13:30" is shown as "01:30 PM". Any failure is
            // only logged and the time text is left as laid out.
            Date mEventStartDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(mEvents.getEventDate());
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM,");
            Date mStartTime = new SimpleDateFormat("HH:mm").parse(mEvents.getEventStartTime());
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
            // Joins the day, the month abbreviation and a comma with the 12-hour time, both
            // uppercased.
            txtTime.setText(sdfDate.format(mEventStartDate).toUpperCase() + " " + sdfTime.format(mStartTime).toUpperCase());
        } catch (Exception e) {
            Log.d(TAG, "setupDefaults -- Date Exc: " + e.toString() );
        }

        // With no tickets no adapter is attached and mTermsUrl stays null. Only the first ticket's
        // terms link is used.
        if (mEvents.getTicketsList().size() > 0) {
            mMyTicketsGridInfoAdapter = new MyTicketsGridInfoAdapter(this, mEvents.getTicketsList(), "FromDetailsScreen");
            rvGridTicketsClassInfo.setAdapter(mMyTicketsGridInfoAdapter);
            rvGridTicketsClassInfo.setLayoutManager(new LinearLayoutManager(this));
            mTermsUrl = mEvents.getTicketsList().get(0).getTermsURL();
        }
        generateBarcode();
    }

    private void setupEvents() {
        txtTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WebView is built on each click and destroyed when the dialog is dismissed,
                // so none outlives its dialog.
                final WebView mContent = new WebView(MyTicketsDetailActivity.this);
                mContent.setWebViewClient(new BaseWebViewClient());
                mContent.loadUrl(mTermsUrl);
                new AlertDialog.Builder(MyTicketsDetailActivity.this)
                        .setView(mContent)
                        .setOnDismissListener(dialog -> mContent.destroy())
                        .show();
            }
        });
    }

    private void generateBarcode() {
        String userGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        ImageView barcodeImage;

        barcodeImage = (ImageView) findViewById(R.id.barcode);
        String conactCode;

        // The QR payload is "%", then the GUID, then the order reference, then "a?". With no saved
        // GUID it is just "%" plus the reference plus "a?".
        conactCode = "%".concat(userGuid).concat(mEvents.getOrderReference()).concat("a?");

        Log.d(TAG, "conactCode: " + conactCode);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes a 1200 by 1200 pixel matrix. If encoding fails the error is only logged and
            // the image view is left unchanged.
            BitMatrix bitMatrix = multiFormatWriter.encode(conactCode, BarcodeFormat.QR_CODE, 1200, 1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            barcodeImage.setImageBitmap(bitmap);
        } catch (Exception er) {
            Log.d(TAG, "Barcode exc: " + er.toString());
        }
    }

    /**
     * Loads followed links inside the same dialog WebView by returning true after loading them
     * itself. This request-based overload is only called from API 24 on; earlier versions fall
     * back to WebViewClient's default handling.
     */
    private class BaseWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }

    private void adjustScreenBrightness() {
        systemLayoutAttributes = getWindow().getAttributes();
        // Goes from 100 to 255 over two seconds. Each value is divided by 255, so window
        // brightness rises from about 0.39 to 1.0.
        ValueAnimator animator = ValueAnimator.ofInt(TARGET_BRIGHTNESS, MAX_BRIGHTNESS);
        animator.setDuration(2000); // Set the duration as needed

        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = value / 255.0f; // Set the new screen brightness

            getWindow().setAttributes(systemLayoutAttributes); // Apply the changes to the window
        });

        // Start the brightness animation
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // Animate screen brightness change when the back button is pressed
        // Create a ValueAnimator to animate the brightness change
        ValueAnimator animator = ValueAnimator.ofInt(MAX_BRIGHTNESS, TARGET_BRIGHTNESS);
        // The 100 ms animation runs from 255 back to 100. It does not delay finishing, because
        // super.onBackPressed runs straight after start.
        animator.setDuration(100); // Set the duration as needed

        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            systemLayoutAttributes.screenBrightness = value / 255.0f; // Set the new screen brightness
            getWindow().setAttributes(systemLayoutAttributes); // Apply the changes to the window
        });

        // Start the brightness animation
        animator.start();

        super.onBackPressed(); // Call the default behavior (finish the activity)
    }

    /**
     * onDown, onShowPress, onSingleTapUp, onScroll and onLongPress all do nothing and report
     * nothing handled; only onFling acts.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Any exception thrown while reading the two events is printed, and the fling is reported
        // as not handled.
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Only mostly horizontal flings count. For example, a start x of 100, an end x of 300
            // and a dy of 40 give diffX -200. That passes the 100-pixel limit and, if fast enough,
            // takes the back path; a diffX of +150 is only logged.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                        // Right swipe
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                        // Left swipe
                    }
                    // Any qualifying horizontal fling is reported as handled, whichever direction
                    // it went.
                    result = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
