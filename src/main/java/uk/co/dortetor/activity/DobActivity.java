/*
 * Gates progress behind a date-of-birth check. When preferences say a birth date is required and
 * none has been saved, the user picks one, and moveNext validates it and computes the age with
 * getAge. For ages of 18 or more, the date is saved and the next screen opens. Flags from the
 * launch bundle, read in onCreate, decide in launchNewActivity whether an ordering screen or the
 * finish screen opens next. Horizontal flings are caught through dispatchTouchEvent, and one
 * direction acts as Back.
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
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.illuminaticlub.R;

/**
 * Asks the user for their date of birth and checks they are at least 18 before moving on
 *
 */

public class DobActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    /**
     * Message shown for under-age input: the error text, a space, then the app name.
     */
    private String errorTooYoung;
    /**
     * Loaded from preferences in onCreate, then replaced in moveNext by the picker date as
     * day/month/year without zero padding; that value is what gets saved.
     */
    public String strDob;
    private static final String TAG = "DOBActivity";
    /**
     * Set from the optional launch bundle; launchNewActivity checks them in the order table
     * service, delivery, collect, so the first true one wins.
     */
    private boolean returnToTableService=false;
    private boolean returnToDelivery=false;
    private boolean returnToCollect=false;
    private GestureDetectorCompat gestureCompact;
    /**
     * Minimum horizontal travel in pixels and minimum horizontal speed in pixels per second for a
     * fling to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Empty string when no date has been saved yet.
        strDob = sharedPref.getString(getString(R.string.preference_date_of_birth_def), "");
        boolean dobRequired=sharedPref.getBoolean(getString(R.string.preference_dob_required), false);
        boolean dobSetup=sharedPref.getBoolean(getString(R.string.preference_setup_dob_complete), false);


        Intent dobIntent=getIntent();
        // Without a bundle every return flag stays false and the next screen is the finish screen;
        // missing keys inside the bundle also read as false.
        if(dobIntent.hasExtra("bundle"))
        {
            Bundle dobBundle = dobIntent.getBundleExtra("bundle");
            returnToTableService=dobBundle.getBoolean("ReturnToTable");
            returnToDelivery=dobBundle.getBoolean("ReturnToDelivery");
            returnToCollect=dobBundle.getBoolean("ReturnToCollect");
        }

        // When a date of birth is not required or was already saved, the next screen starts at
        // once and this one closes, so Back does not return to it. The rest of onCreate still runs
        // and inflates this layout.
        if(!dobRequired || dobSetup)
        {
            //launch the next Activity
            launchNewActivity();
            finish();
        }

        setContentView(R.layout.dob_view);
        DatePicker dob = findViewById(R.id.dob_Picker);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.dob_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This activity is its own gesture listener; the detector receives events from
        // dispatchTouchEvent.
        gestureCompact = new GestureDetectorCompat(this, this);



    }

    protected void onStart() {
        super.onStart();
    }


    /**
     * monthOfYear is zero-based, as in Calendar. The age is the year difference, less one when
     * this year's birthday has not yet come: a year difference of 18 with birth month index 5, day
     * 20, and today month index 5, day 19, gives 17, while today day 20 gives 18.
     */
    public int getAge(int year, int monthOfYear, int dayOfMonth) {
        GregorianCalendar today = new GregorianCalendar();
        int todayYear=today.get(Calendar.YEAR);
        int todayMonth=today.get(Calendar.MONTH);
        int todayDay=today.get(Calendar.DAY_OF_MONTH);
        GregorianCalendar dob = new GregorianCalendar();
        // set changes only the date and keeps the current time of day; reading the fields back
        // returns the calendar's normalised values.
        dob.set(year,monthOfYear,dayOfMonth);

        int dobYear=dob.get(Calendar.YEAR);
        int dobMonth=dob.get(Calendar.MONTH);
        int dobDay=dob.get(Calendar.DAY_OF_MONTH);


        int diff = todayYear - dobYear;
        if (todayMonth < dobMonth || (todayMonth == dobMonth && todayDay < dobDay)) {
            diff--;
        }

        return((diff));
    }

    public void moveNext(View view)
    {

        Boolean bOK = false;

        DatePicker dob = (DatePicker) findViewById(R.id.dob_Picker);
        int dayOfMonth = dob.getDayOfMonth();
        // DatePicker months are zero-based, so one is added to store the month number a person
        // would write.
        int month = dob.getMonth() + 1;
        int year = dob.getYear();

        // Day 5, month index 2, year 2000 becomes 5/3/2000.
        strDob = String.valueOf(dayOfMonth).concat("/");
        strDob = strDob.concat(String.valueOf(month).concat("/").concat(String.valueOf(year)));

        String strCheckDate = strDob;
        String regexText = "dd/MM/yyyy";
        Boolean lenient=false;

        // turn the date format into a regex of digit groups
        regexText = Pattern.compile("d+|M+").matcher(Matcher.quoteReplacement(regexText)).replaceAll("\\\\d{1,2}");
        regexText = Pattern.compile("y+").matcher(regexText).replaceAll("\\\\d{4}");
        Pattern pattern = Pattern.compile(regexText);

        boolean ValidDate = pattern.matcher(strCheckDate).matches();

        if (ValidDate) {
            // The default date format is cast to SimpleDateFormat so its pattern can be replaced;
            // with lenient false, an impossible day or month makes parse throw ParseException
            // instead of rolling over.
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
            simpleDateFormat.applyPattern("dd/MM/yyyy");
            simpleDateFormat.setLenient(lenient);
            Date parsedDate;
            Calendar cal;
            try {
                parsedDate = simpleDateFormat.parse(strCheckDate);
                cal = new GregorianCalendar();
                cal.setTime(parsedDate);
                // Calendar fields are passed straight through, so the month stays zero-based as
                // getAge expects.
                Integer age=getAge(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                Log.d(TAG,"age:"+age);
                // An age of exactly 18 passes; below that, a styled Snackbar is shown and bOK
                // stays false, so nothing is saved.
                if(age<18) {

                    // app_name is resolved through the Dexter library's R class, as is the
                    // Snackbar text id below.
                    errorTooYoung=getString(R.string.error_too_young).concat(" ").concat(getString(com.karumi.dexter.R.string.app_name));
                    CharSequence text = errorTooYoung;
                    Snackbar mySnackbar = Snackbar.make(view,
                            text , Snackbar.LENGTH_SHORT);
                    mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorNewSecondary) );
                    TextView mainTextView = (TextView) (mySnackbar.getView()).findViewById(com.karumi.dexter.R.id.snackbar_text);
                    mainTextView.setTextColor(ContextCompat.getColor(this,R.color.colorNewPrimary));
                    mySnackbar.show();
                }
                else
                {
                    bOK=true;
                }
            } catch (ParseException e) {
                Log.d(TAG,"exception on dob:"+e);
                CharSequence text =getString(R.string.error_invalid_dob);
                Snackbar mySnackbar = Snackbar.make(view,
                        text , Snackbar.LENGTH_SHORT);
                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorNewSecondary) );
                TextView mainTextView = (TextView) (mySnackbar.getView()).findViewById(com.karumi.dexter.R.id.snackbar_text);
                mainTextView.setTextColor(ContextCompat.getColor(this,R.color.colorNewPrimary));
                mySnackbar.show();
            }
        }
        else
        {
            Log.d(TAG,"invalid dob:");
            CharSequence text = getString(R.string.error_invalid_dob);
            Snackbar mySnackbar = Snackbar.make(view,
                    text , Snackbar.LENGTH_SHORT);
            mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorNewSecondary) );
            TextView mainTextView = (TextView) (mySnackbar.getView()).findViewById(com.karumi.dexter.R.id.snackbar_text);
            mainTextView.setTextColor(ContextCompat.getColor(this,R.color.colorNewPrimary));
            mySnackbar.show();
        }

            //**** SAVES the DOB
            if (bOK)
            {
                // Runs only after a successful check. commit writes synchronously, so the
                // completion flag is stored before the next screen starts, and a later onCreate
                // skips straight on. This activity is not finished here.
                SharedPreferences sharedPref = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.preference_date_of_birth_def), strDob);
                editor.putBoolean(getString(R.string.preference_setup_dob_complete), true);
                editor.commit();
                launchNewActivity();

            }
    }

    /**
     * With no return flag set, the finish screen is the destination. This method only starts the
     * intent and leaves finishing to the caller.
     */
    private void launchNewActivity()
    {
        Intent intent;
        if(returnToTableService)
        {
            intent=new Intent(this,SelectTableServiceActivity.class);
        }
        else if(returnToDelivery)
        {
            intent=new Intent(this,SelectDeliveryActivity.class);
        }
        else if(returnToCollect)
        {
            intent=new Intent(this,SelectCollectActivity.class);
        }
        else
            intent=new Intent(this,FinishActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The event is first dispatched normally so views still get their touches, then passed to the
     * gesture detector, whose result is returned in place of the normal dispatch result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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

    /**
     * diffX is start minus end, so a positive value means the finger moved left. A fling counts
     * only when horizontal travel exceeds vertical travel and both distance and horizontal speed
     * exceed 100: start x 100, end x 300 at 500 px/s gives diffX -200 and calls onBackPressed,
     * while start 300, end 100 is only logged.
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
                        //Do nothing
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        //Left swipe: so go back to previous activity
                       Log.d(TAG, "onFling: Left Swipe");
                       onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            // Any exception during the check is printed and the fling is reported as not handled.
            exception.printStackTrace();
        }
        return result;

    }
}
