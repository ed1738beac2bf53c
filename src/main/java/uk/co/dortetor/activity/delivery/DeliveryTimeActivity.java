/*
 * Lets the user pick a time of day for a delivery or collection order, limited to today's open
 * window as reported by a server. onStart reads the stored lead time and delivery option from
 * shared preferences and sets the heading. It then calls checkOpenTimes, whose asynchronous
 * response sets the window and lead time. That response either builds the hour and minute spinners
 * through setTimePicker or, when the window has already closed, sends the user to SelectActivity.
 * selectTime clamps the chosen time into the window, stores it in shared preferences and moves on
 * to the address, menu or basket screen, forwarding the basket and category state read in
 * onCreate; a horizontal fling with the finger moving right acts as Back.
 */
package uk.co.dortetor.activity.delivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.selection.SelectActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.OpenTimesTsResponse;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.service.RetrofitClient;

/**
 * Acts as its own GestureDetector listener; of the gesture callbacks only onFling does anything.
 */
public class DeliveryTimeActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    private static final int timeInterval = 10;
    private static final String TAG = "DeliveryTimeActivity";
    /**
     * Pads hour and minute numbers to two digits, so 9 becomes "09" and the "HH:mm" strings built
     * from the labels can be parsed by LocalTime.parse.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("00");
    private GestureDetectorCompat gestureCompact;
    /**
     * The open window; both ends are set only by a successful checkOpenTimes response, and
     * selectTime relies on deliveryEndTime being set.
     */
    private LocalTime deliveryEndTime;
    private LocalTime deliveryStartTime;
    /**
     * Earliest allowed time, computed as now plus intDelayMinutes.
     */
    private LocalTime currentTime;
    private TimePicker pickDeliveryTime;
    private boolean bDeliveryOptionRoute = false;
    /**
     * Labels shown by the spinners; each spinner's value is an index into these arrays. They stay
     * null until setTimePicker runs, which selectTime checks.
     */
    private String[] displayedHourValues;
    private String[] displayedMinuteValues;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private Integer intDeliveryOptionId;
    /**
     * Minutes quoted in the heading; 90 until a server response replaces it.
     */
    Integer intAdvanceOrderTime =90;
    Integer intAveragePrepTime = 0;
    Integer intAverageCookTime = 0;
    Integer intAverageDeliveryTime = 0;
    /**
     * Total lead time added to now: advance order time plus prep and cook time, plus delivery time
     * for option 2.
     */
    Integer intDelayMinutes =0;
    private Integer numHourValues;
    /**
     * Received in onCreate and passed on unchanged to the next screen.
     */
    public ArrayList<Sale> basket = new ArrayList<>();
    public ArrayList<ProductCategory> categories = new ArrayList<>();
    public Integer currentCategoryID,currentCategoryIndex;
    private String giftMessage;
    /**
     * Distance in pixels and speed in pixels per second that a fling must exceed to count as a
     * swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Decide where selectTime goes when the delivery option is not 2; the menu takes priority over
     * the basket.
     */
    private boolean bReturnToBasket = false;
    private boolean bReturnToMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_time_view);
        this.setTitle(R.string.text_select_when_title);
        Toolbar toolbar=findViewById(R.id.delivery_time_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // dispatchTouchEvent feeds every touch to this detector, which calls back into this
        // activity.
        gestureCompact = new GestureDetectorCompat(this,this);

        Intent intent= getIntent();
        // Without a "bundle" extra the fields keep their defaults: empty lists, null category ids
        // and gift message, and both return flags false.
        if (intent.hasExtra("bundle")){
            Bundle bundle=intent.getBundleExtra("bundle");
            basket=(ArrayList<Sale>)bundle.getSerializable("basket");
            categories=(ArrayList<ProductCategory>)bundle.getSerializable("categories");
            // getInt returns 0 when the key is absent from the bundle.
            currentCategoryID=bundle.getInt("categoryid");
            currentCategoryIndex=bundle.getInt("categoryindex");
            giftMessage = bundle.getString("gift_message", "");
            bReturnToBasket=bundle.getBoolean("ReturnToBasket");
            bReturnToMenu=bundle.getBoolean("ReturnToMenu");
        }
    }

    /**
     * Runs each time the screen becomes visible, so the heading is rebuilt and the open times are
     * fetched again on every return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);
        String strOrderClubName = sharedPref.getString(
                getString(R.string.preference_order_club_name),
                sharedPref.getString(
                        getString(R.string.preference_close_club_name), ""));
        // This key holds the total lead time saved by the last successful checkOpenTimes, or 90 by
        // default, so currentTime here is provisional until the response recomputes it.
        intDelayMinutes = sharedPref.getInt(getString(R.string.preference_order_location_advance_order_time),90);
        Boolean bDeliveryOptionSet = sharedPref.getBoolean(getString(R.string.preference_order_delivery_option_set),false);
        TextView tvPageTitle = findViewById(R.id.dt_select_description);
        currentTime = LocalTime.now().plusMinutes(intDelayMinutes);
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id),1);
        //Delivery Options

        if (bDeliveryOptionSet) {
            bDeliveryOptionRoute = false;
            intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id),1);
            Log.d(TAG,"deliveryOptionId: "+intDeliveryOptionId);
            // Id 3 gets a collection heading, 2 a delivery heading, and any other id a generic
            // one. intAdvanceOrderTime is 90 on first start, or the server's advance time if an
            // earlier response already arrived in this instance.
            switch (intDeliveryOptionId) {
                case 3:
                    tvPageTitle.setText("Select when you would like to collect (please allow "+intAdvanceOrderTime.toString()+" mins from now)");
                    break;
                case 2:
                    tvPageTitle.setText("Select when you would like delivery (please allow "+intAdvanceOrderTime.toString()+" mins from now)");
                    break;
                case 1:
                    tvPageTitle.setText("Choose Delivery Time");
                    break;
                default:
                    tvPageTitle.setText("Choose Delivery Time");
            }
        } else {
            tvPageTitle.setText("Choose Delivery Time");
        }
        pickDeliveryTime = findViewById(R.id.dt_time_pick);
        // The request is asynchronous; the spinners stay unconfigured until its response arrives.
        checkOpenTimes();
    }

    public void checkOpenTimes(){
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strUserKey = sharedPref.getString(getString(R.string.preference_guid_def),"");
        String strClubId;
        // Location id: the order club id, falling back to the close club id, then to 13.
        strClubId=String.valueOf(
                sharedPref.getInt(getString(R.string.preference_order_club_id),
                        sharedPref.getInt(getString(R.string.preference_close_club),13)));
        // The URL is only logged; the request goes through RetrofitClient's API.
        String strUrlRequest = getString(R.string.url_release).concat("ts");
        String strCustomerKey =getString(R.string.app_key);
        Log.d(TAG,"strUrlRequest: "+strUrlRequest);

        JSONObject postParams = new JSONObject();
        Log.d(TAG,"locationid:"+strClubId);
        try {
            postParams.put("customerkey", strCustomerKey);
            postParams.put("userid", strUserKey);
            postParams.put("locationid", strClubId);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.delivery_time_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            return;
        }
        RequestBody jsonBody = RequestBody.create(postParams.toString(), MediaType.parse("application/json; charset=utf-8"));

        RetrofitClient.getInstance()
                .getApi()
                .checkOpenTimes(jsonBody)
                .enqueue(new Callback<OpenTimesTsResponse>() {
                    @Override
                    public void onResponse(Call<OpenTimesTsResponse> call, Response<OpenTimesTsResponse> response) {
                        Log.d(TAG, "POST response received for loadevents:"+response
                        );
                        // A null body or any status other than "ok" shows a server-error snackbar
                        // and leaves the spinners unset, so selectTime does nothing.
                        if(response.body() != null && response.body().getStatus().equals("ok")) {
                            Integer pricelevel = response.body().getPricelevel();
                            intAdvanceOrderTime = response.body().getAdvanceordertime();
                            intAverageCookTime = response.body().getAveragecooktime();
                            intAveragePrepTime = response.body().getAveragepreptime();
                            intAverageDeliveryTime = response.body().getAveragedeliverytime();
                            // Example: advance 30, prep 10 and cook 15 give 55 minutes; with
                            // option 2 and delivery 20 it becomes 75.
                            intDelayMinutes = intAdvanceOrderTime +intAveragePrepTime+intAverageCookTime;
                            if(intDeliveryOptionId==2){
                                intDelayMinutes = intDelayMinutes + intAverageDeliveryTime;
                            }
                            // LocalTime.parse expects ISO times such as "17:00" or "17:00:30" and
                            // throws DateTimeParseException for anything else.
                            deliveryStartTime = LocalTime.parse(response.body().getDeliverystarttime());
                            deliveryEndTime = LocalTime.parse(response.body().getDeliveryendtime());
                            SharedPreferences sharedPref = getSharedPreferences(
                                    getString(R.string.preference_file_key), MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt(getString(R.string.preference_order_club_price_level), pricelevel);
                            // The total lead time is stored under the advance-order key, so the
                            // next onStart starts from the full delay and not the raw advance
                            // time.
                            editor.putInt(getString(R.string.preference_order_location_advance_order_time),intDelayMinutes);
                            // commit writes synchronously, so the values are stored before the
                            // picker or dialog appears.
                            editor.commit();
                            currentTime = LocalTime.now().plusMinutes(intDelayMinutes);
                            // Example: end 21:00, now 19:50 and a 75-minute delay give 21:05,
                            // which is after the end, so no time can be offered today.
                            if(deliveryEndTime.isBefore(currentTime)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryTimeActivity.this,
                                        R.style.Theme_AppCompat_Light_Dialog_Alert);
                                builder.setMessage(getString(R.string.error_delivery_ended))
                                        .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Resets the order to option id 1 named "Table
                                                // Service" and marks the option unset, then opens
                                                // SelectActivity; this activity is not finished.
                                                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString(getString(R.string.preference_order_delivery_option_name),"Table Service");
                                                editor.putInt(getString(R.string.preference_order_delivery_option_id),1);
                                                editor.putBoolean(getString(R.string.preference_order_delivery_option_set),false);
                                                editor.apply();
                                                Intent newIntent = new Intent(DeliveryTimeActivity.this, SelectActivity.class);
                                                startActivity(newIntent);

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                // With both settings off, the dialog can be closed only by its OK
                                // button.
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(false);
                                alert.show();
                            } else {
                                setTimePicker(intDelayMinutes,deliveryStartTime,deliveryEndTime);
                            }
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.delivery_time_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DeliveryTimeActivity.this, R.color.colorPrimary));
                            snackbar.show();
                        }

                    }
                    @Override
                    public void onFailure(Call<OpenTimesTsResponse> call, Throwable t) {
                        // A transport failure shows the error text in a snackbar; the spinners
                        // stay unconfigured.
                        Log.d(TAG, t.toString());
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.delivery_time_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(DeliveryTimeActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                });
    }

    /**
     * Click handler; it does nothing until setTimePicker has built the labels.
     */
    public void selectTime(View v){
        if (displayedHourValues == null || displayedMinuteValues == null) {
            return;
        }
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The hour and minute read back are used as indexes into the label arrays, matching the
        // 0-based ranges setTimePicker gives the spinners.
        String strSelectedTime = String.valueOf(displayedHourValues[pickDeliveryTime.getHour()])+":"
                +String.valueOf(displayedMinuteValues[pickDeliveryTime.getMinute()]);

        LocalTime selectedTime =  LocalTime.parse(strSelectedTime);
        // With an end time of 21:45 this gives 21:40, and an end time of 22:00 gives 22:00.
        if(selectedTime.isAfter(deliveryEndTime)) {
            // round down to the last 10-minute slot inside the window
            strSelectedTime = LocalTime.of(deliveryEndTime.getHour(), 0)
                    .plusMinutes((deliveryEndTime.getMinute()/10)*10).toString();
        }
        selectedTime = LocalTime.parse(strSelectedTime);
        // Rounds up to the 10-minute slot strictly after currentTime: 19:20 gives 19:00 plus 30
        // minutes, which is 19:30, and 19:27 also gives 19:30.
        if(selectedTime.isBefore(currentTime)){
            strSelectedTime = LocalTime.of(currentTime.getHour(), 0)
                    .plusMinutes((currentTime.getMinute()/10+1)*10).toString();
        }
        // Stored as an ISO local date-time on today's date.
        LocalDateTime collectionTime = LocalTime.parse(strSelectedTime).atDate(LocalDate.now());
        editor.putString(getString(R.string.preference_delivery_collection_time),collectionTime.toString()) ;
        editor.putBoolean(getString(R.string.preference_order_delivery_option_set),true);
        editor.putBoolean(getString(R.string.preference_delivery_collection_time_set),true);
        editor.commit();
        // Delivery (option 2) goes on to the address screen, which also receives the return flags;
        // any other option goes to the menu or the basket, or stays here if neither flag is set.
        if (intDeliveryOptionId==2){
            Intent newIntent = new Intent(this, DeliveryAddressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ReturnToMenu",bReturnToMenu);
            bundle.putBoolean("ReturnToBasket",bReturnToBasket);
            bundle.putSerializable("basket", basket);
            bundle.putString("gift_message", giftMessage);
            bundle.putSerializable("categories", categories);
            bundle.putInt("categoryid",currentCategoryID);
            bundle.putInt("categoryindex",currentCategoryIndex);
            newIntent.putExtra("bundle", bundle);
            startActivity(newIntent);
        } else if (bReturnToMenu){
            // The menu is started without any extras.
            startActivity(new Intent(this, MenuCategoryActivity.class));
        } else if (bReturnToBasket){
            Intent newIntent= new Intent(this,BasketActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("basket", basket);
            bundle.putString("gift_message", giftMessage);
            bundle.putSerializable("categories", categories);
            bundle.putInt("categoryid",currentCategoryID);
            bundle.putInt("categoryindex",currentCategoryIndex);
            bundle.putString("subCategory","");
            newIntent.putExtra("bundle", bundle);
            startActivity(newIntent);

        }
    }

    /**
     * Builds the spinner labels from the window and currentTime. The iminutes argument is not
     * read; the hours come only from startTime, endTime and currentTime.
     */
    public void setTimePicker(Integer iminutes,LocalTime startTime, LocalTime endTime) {
        pickDeliveryTime.setIs24HourView(true);
        Integer firstHour;
        Integer lastHour;
        Integer currentMinute;
        Integer currentHour;
        Integer pickerMinute = 0;
        // Example: currentTime 19:20 with a 17:00 to 22:00 window gives hours "19" to "22" and
        // selects minute index 3, "30".
        currentHour = currentTime.getHour();
        Log.d(TAG,"currentHour: "+currentHour);
        currentMinute = currentTime.getMinute();
        Log.d(TAG,"currentMinute: "+currentMinute);
        firstHour = startTime.getHour();
        lastHour=endTime.getHour();
        // An end hour before the start hour means the window runs past midnight; the hour list
        // then stops at 23.
        if (lastHour<firstHour) {
            lastHour = 23;
        }
        // Hours already past are never offered.
        if (firstHour<currentHour) {
            firstHour = currentHour;
        }
        // Before opening, the list starts at the opening hour; otherwise it starts at the hour of
        // currentTime.
        if (startTime.isAfter(currentTime)){
            numHourValues = lastHour - firstHour + 1 ;
            displayedHourValues = new String[numHourValues];

            for(int i = 0; i < numHourValues; i++) {
                displayedHourValues[i] = decimalFormat.format(i+firstHour);
            }
            // Selects the slot after the opening minute's slot: a 17:15 start gives index 2, shown
            // as "20".
            pickerMinute =  startTime.getMinute()/10+1 ;

        } else if(currentTime.isBefore(endTime)) {
            numHourValues = lastHour - currentHour + 1;
            displayedHourValues = new String[numHourValues];

            for(int i = 0; i < numHourValues; i++) {
                displayedHourValues[i] = decimalFormat.format(i+currentHour);
            }
            pickerMinute =  currentMinute/10+1 ;
        }
        // Six minute labels: "00", "10", "20", "30", "40", "50".
        displayedMinuteValues = new String[6];

        for(int i = 0; i < 6; i++) {
            displayedMinuteValues[i] = decimalFormat.format(i * 10);
        }

        // Looks up the TimePicker's internal minute spinner by its platform id name; the null and
        // type checks cover layouts where no such NumberPicker is found.
        View minutePickerView = pickDeliveryTime.findViewById(Resources.getSystem().getIdentifier("minute",
                "id", "android"));
        if (minutePickerView != null) {
            // exists
            if (minutePickerView instanceof NumberPicker) {
                minutePicker = (NumberPicker)minutePickerView;
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(displayedMinuteValues.length-1);
                minutePicker.setDisplayedValues(displayedMinuteValues);
                minutePicker.setValue(pickerMinute);
            }
        }
        View hourPickerView = pickDeliveryTime.findViewById(Resources.getSystem().getIdentifier("hour",
                "id", "android"));
        if (hourPickerView != null) {
            // exists
            if (hourPickerView instanceof NumberPicker) {
                hourPicker = (NumberPicker)hourPickerView;
                hourPicker.setMinValue(0);
                // The hour spinner is re-ranged to label indexes and does not wrap, so the user
                // cannot scroll past the last open hour back to the first.
                hourPicker.setMaxValue(numHourValues-1);
                hourPicker.setDisplayedValues(displayedHourValues);
                hourPicker.setWrapSelectorWheel(false);
                if (currentHour>Integer.valueOf(displayedHourValues[0])){
                    hourPicker.setValue(1);
                } else {
                    hourPicker.setValue(0);
                }
            }
        }
    }

    /**
     * Converts the spinner index back to minutes, for example index 3 gives 30; if the internal
     * spinner was not found, the TimePicker's own minute is returned.
     */
    public int getMinute() {
        if (minutePicker != null) {
            return minutePicker.getValue() * 10;
        } else {
            return pickDeliveryTime.getMinute();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Normal dispatch runs first so the spinners and buttons still receive the touch; the
        // return value is the gesture detector's, and the result of the normal dispatch is
        // discarded.
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        float e1X=0;
        float e1Y=0;
        float e2X=0;
        float e2Y=0;
        try {
            e1X = e1.getX();
            e2X = e2.getX();
            e1Y = e1.getY();
            e2Y = e2.getY();

            // diffX is positive when the finger moved left and negative when it moved right.
            float diffX = e1X - e2X;
            float diffY = e1Y - e2Y;
            // Only mostly-horizontal flings count, so vertical scrolling of the spinners is
            // ignored.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        // Example: a fling from x 50 to x 300 gives diffX -250, beyond the
                        // 100-pixel threshold, so the activity goes back.
                        this.onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // Any exception, such as from a null first event, is printed and the fling is reported
            // as not handled.
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * The remaining gesture callbacks do nothing and report the event as not consumed.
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
}
