/*
 * Lets the user choose when to collect an order: as soon as possible, or at a picked time. The
 * picked time can be no earlier than now plus the location's advance-order delay, rounded up to
 * five minutes, and no later than the stored closing time. onCreate sets up the toolbar and
 * drawer, then finds the views, which also starts an asynchronous open-times request that
 * refreshes location settings in shared preferences. It then fills defaults and attaches
 * listeners. Shared preferences carry state between steps: the request stores the closing time and
 * delay read by the time button, and Continue stores the chosen time and mode, which a later visit
 * from the basket reads back.
 */
package uk.co.dortetor.activity.orderoptions;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.time.LocalTime;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.OpenTimesTsResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.RangeTimePickerDialog;

/**
 * Keeps the chosen time in two forms: a zero-padded "HH:mm" string for storage and a 12-hour label
 * for the button.
 */
public class ClickCollectActivity extends AppCompatActivity {

    private static final String TAG = "ClickCollectActivity";
    /**
     * btnSpecifiedTime opens the bounded time picker and shows the chosen label; btnContinue saves
     * the choice and moves on.
     */
    private Button btnSpecifiedTime, btnContinue;
    private RadioButton radAtAnytime;
    private RadioButton radAsSoonAsPossible;
    private RadioGroup radioGroup;
    private SharedPreferences sharedPref;

    /**
     * selectedTimeOption holds "HH:mm" for storage; selectedTimeWithPrefix holds the matching
     * label from getSelectedTime, such as "3:35 PM".
     */
    private String selectedTimeOption, selectedTimeWithPrefix;
    private String selectedServiceType1;
    /**
     * mHr and mMinute hold the earliest allowed time and are the picker's lower bound. mHrLocal
     * and mMinuteLocal hold the time picked or restored, and -1 means none yet. intDelayMinutes is
     * the advance-order delay in minutes.
     */
    private int mHr, mMinute, mHrLocal = -1, mMinuteLocal = -1, intDelayMinutes;
    private LocalTime currentTime;
    private SharedPreferences.Editor editor;

    /**
     * Stays a field, so a closing time parsed on an earlier click is kept if a later parse fails.
     */
    private Date closingTime = null;
    /**
     * Read from the "fromWhere" extra; the value "BasketScreen" changes both the restored defaults
     * and what Continue does.
     */
    private String fromWhereString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupDefaults depends on initViews having found the views, and setToolbarControls
        // creates sharedPref, which later steps read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.click_collect_view_drawer);

        setToolbarControls();

        initViews();

        setupDefaults();

        setupEvents();
    }

    private void setToolbarControls() {
        // Fades the window in while leaving the action bar container and status bar background out
        // of the transition.
        Fade enterFade = new Fade();
        enterFade.excludeTarget(getWindow().getDecorView().findViewById(R.id.action_bar_container), true);
        enterFade.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(enterFade);

        Toolbar toolbar = findViewById(R.id.click_collect_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.click_collect_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The editor is created once here and reused by the Continue handler.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        NavigationView navigationView = findViewById(R.id.click_collect_nav_view);
        Menu mnu = navigationView.getMenu();
        // Each flag defaults to false when the preference was never written, so its drawer item is
        // hidden until a value is stored.
        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), Boolean.FALSE);
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), Boolean.FALSE);
        Boolean enableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), Boolean.FALSE);
        Boolean enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), Boolean.FALSE);
        // Fixed to false, so the community group below is always hidden.
        Boolean enableCommunity = Boolean.FALSE;
        Boolean enableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), Boolean.FALSE);
        boolean enableTicketing = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), Boolean.FALSE);
        boolean enableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), Boolean.FALSE);
        String accessAccontName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        // With no ordering mode enabled, table service and orders are hidden. Otherwise the
        // click-and-collect and home-delivery items are hidden, so exactly one of these two pairs
        // is ever hidden.
        if (!enableDelivery && !enableTableService && !enableClickCollect) {
            mnu.findItem(R.id.action_table_service).setVisible(false);
            mnu.findItem(R.id.action_orders).setVisible(false);
        } else {
            mnu.findItem(R.id.action_click_collect).setVisible(false);
            mnu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (!enableVouchers) {
            mnu.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!enableCommunity) {
            mnu.setGroupVisible(R.id.main_drawer_community, false);
        }

        if (!enableAccessControl) {
            mnu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            // The access control item takes its title from preferences and falls back to "Access
            // Control".
            mnu.findItem(R.id.action_accesscontrol).setTitle(accessAccontName);
        }

        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing + " enableInfluence " + enableInfluence);
        if (!enableTicketing) {
            mnu.findItem(R.id.action_ticket).setVisible(false);
            mnu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence) {
            mnu.findItem(R.id.action_instagram).setVisible(false);
        }
        // Each handled item closes the drawer and starts its screen. Any other id falls through
        // and is still reported as handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        DrawerLayout drawer = findViewById(R.id.click_collect_drawer_layout);
                        switch (menuItem.getItemId()) {
                            case R.id.action_accesscontrol:
                                drawer.closeDrawer(Gravity.START);
                                Intent modInt = new Intent(ClickCollectActivity.this, AccessControlActivity.class);
                                startActivity(modInt);
                                return true;
                            case R.id.action_click_collect:
                                drawer.closeDrawer(Gravity.START);
                                Intent collectScreen = new Intent(ClickCollectActivity.this, SelectCollectActivity.class);
                                startActivity(collectScreen);
                                return true;
                            case R.id.action_home:
                                drawer.closeDrawer(Gravity.START);
                                Intent intent = new Intent(ClickCollectActivity.this, HomeActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_home_delivery:
                                drawer.closeDrawer(Gravity.START);
                                Intent deliveryScreen = new Intent(ClickCollectActivity.this, SelectDeliveryActivity.class);
                                startActivity(deliveryScreen);
                                return true;
                            case R.id.action_instagram:
                                drawer.closeDrawer(Gravity.START);
                                Intent influenceScreen;
                                // The stored screen number decides the influence screen: 2 opens
                                // the profile, 3 opens the follower count, and any other value,
                                // including the default 0, opens login.
                                if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {
                                    influenceScreen = new Intent(ClickCollectActivity.this, InfluenceProfileActivity.class);
                                } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {
                                    influenceScreen = new Intent(ClickCollectActivity.this, InfluenceFollowersCountActivity.class);
                                } else
                                    influenceScreen = new Intent(ClickCollectActivity.this, InfluenceLoginActivity.class);
                                startActivity(influenceScreen);
                                return true;
                            case R.id.action_location:
                                drawer.closeDrawer(Gravity.START);
                                Intent locationScreen = new Intent(ClickCollectActivity.this, ChooseLocationActivity.class);
                                startActivity(locationScreen);
                                return true;
                            case R.id.action_table_service:
                                drawer.closeDrawer(Gravity.START);
                                // The table-service item starts another instance of this same
                                // activity.
                                Intent serviceTypeScreen = new Intent(ClickCollectActivity.this, ClickCollectActivity.class);
                                startActivity(serviceTypeScreen);
                                return true;
                            case R.id.action_meet:
                                drawer.closeDrawer(Gravity.START);
                                Intent meetScreen = new Intent(ClickCollectActivity.this, MeetActivity.class);
                                startActivity(meetScreen);
                                return true;
                            case R.id.action_messages:
                                drawer.closeDrawer(Gravity.START);
                                Intent threadScreen = new Intent(ClickCollectActivity.this, ThreadActivity.class);
                                startActivity(threadScreen);
                                return true;
                            case R.id.action_orders:
                                drawer.closeDrawer(Gravity.START);
                                Intent orderScreen = new Intent(ClickCollectActivity.this, OrderListActivity.class);
                                startActivity(orderScreen);
                                return true;
                            case R.id.action_points:
                                drawer.closeDrawer(Gravity.START);
                                Intent pointScreen = new Intent(ClickCollectActivity.this, PointsActivity.class);
                                startActivity(pointScreen);
                                return true;
                            case R.id.action_profile:
                                drawer.closeDrawer(Gravity.START);
                                Intent profileScreen = new Intent(ClickCollectActivity.this, ProfilePreviewActivity.class);
                                startActivity(profileScreen);
                                return true;
                            case R.id.action_voucher:
                                drawer.closeDrawer(Gravity.START);
                                Intent voucherScreen = new Intent(ClickCollectActivity.this, VoucherListActivity.class);
                                startActivity(voucherScreen);
                                return true;
                            case R.id.action_ticket:
                                drawer.closeDrawer(Gravity.START);
                                Intent ticketIntent = new Intent(ClickCollectActivity.this, TicketsActivity.class);
                                startActivity(ticketIntent);
                                return true;
                            case R.id.action_my_tickets:
                                drawer.closeDrawer(Gravity.START);
                                Intent myTickets = new Intent(ClickCollectActivity.this, MyTicketsActivity.class);
                                startActivity(myTickets);
                                return true;
                            case R.id.action_settings:
                                drawer.closeDrawer(Gravity.START);
                                // Settings opens the same profile preview screen as the profile
                                // item.
                                Intent settingScreen = new Intent(ClickCollectActivity.this, ProfilePreviewActivity.class);
                                startActivity(settingScreen);
                                return true;
                            case R.id.action_notifications:
                                drawer.closeDrawer(Gravity.START);
                                Intent notificationScreen = new Intent(ClickCollectActivity.this, NotificationActivity.class);
                                startActivity(notificationScreen);
                                return true;

                        }
                        return true;
                    }
                });

    }

    private void initViews() {
        // Null when the launching intent has no "fromWhere" extra. Every later use checks for null
        // before comparing.
        fromWhereString = getIntent().getStringExtra("fromWhere");

        Log.d(TAG, "initViews -- fromWhereString: " + fromWhereString);

        radioGroup = (RadioGroup) findViewById(R.id.rad_group);
        radAsSoonAsPossible = findViewById(R.id.rad_as_soon_as_possible);
        radAtAnytime = findViewById(R.id.rad_at_anytime);
        btnSpecifiedTime = findViewById(R.id.btn_specified_time);
        btnContinue = findViewById(R.id.btn_continue);

        // enqueue returns before the reply arrives, so setupDefaults reads the advance-order time
        // saved by an earlier reply, or 90 if none was saved.
        checkOpen();
    }

    private void setupDefaults() {
        // As soon as possible is the default. A time restored from the basket, or one picked
        // later, switches to the other option.
        radAsSoonAsPossible.setChecked(true);

        // Example: at 14:03 with a delay of 90, the earliest time is 15:33, which the rounding
        // below turns into 15:35.
        intDelayMinutes = sharedPref.getInt(getString(R.string.preference_order_location_advance_order_time), 90);
        Log.d(TAG, "intDelayMinutes: " + intDelayMinutes);
        // LocalTime wraps past midnight, so a late start such as 23:50 plus 90 gives 01:20 on the
        // clock, with no date attached.
        currentTime = LocalTime.now().plusMinutes(intDelayMinutes);

        Log.d(TAG, "currentTime: " + currentTime);

        // Round up to the next multiple of five minutes.
        int elapsedTime = currentTime.getMinute() % 5;
        if (elapsedTime > 0) {
            // Example: 15:33 leaves 3, so 2 minutes are added to reach 15:35. A time already on a
            // multiple of five, such as 15:35, is unchanged.
            currentTime = currentTime.plusMinutes(5 - elapsedTime);
        }

        Log.d(TAG, "mod: " + elapsedTime + " -- curentTime -- hr: " + currentTime.getHour() + " -- min: " + currentTime.getMinute());

        // This earliest time is the picker's lower bound and the value Continue saves when as soon
        // as possible is checked.
        mHr = currentTime.getHour();
        mMinute = currentTime.getMinute();

        // Stored as "HH:mm" (LocalTime.parse reads it back); rebuilt on Continue when as soon as
        // possible is checked.
        selectedTimeOption = String.format("%02d:%02d", mHr, mMinute);
        selectedTimeWithPrefix = getSelectedTime(mHr, mMinute);
        btnSpecifiedTime.setText(selectedTimeWithPrefix);

        if (fromWhereString != null) {
            // Restores the saved time only when coming back from the basket and the last saved
            // mode was not as soon as possible. It expects the "HH:mm" string written by an
            // earlier Continue.
            if (fromWhereString.equalsIgnoreCase("BasketScreen") &&
                    !sharedPref.getBoolean(getString(R.string.preference_is_as_soon_as_possible_selected), false)) {
                radAtAnytime.setChecked(true);
                selectedTimeOption = sharedPref.getString(getString(R.string.preference_selected_collect_time), "");
                String[] selectedTime = selectedTimeOption.split(":");
                mHrLocal = Integer.parseInt(selectedTime[0]);
                mMinuteLocal = Integer.parseInt(selectedTime[1]);

                // A saved time that has fallen behind the earliest allowed time is raised to it.
                // Example: saved 15:00 with earliest 15:35 becomes "15:35".
                if (LocalTime.parse(selectedTimeOption).isBefore(currentTime)) {
                    mHrLocal = currentTime.getHour();
                    mMinuteLocal = currentTime.getMinute();
                    selectedTimeOption = String.format("%02d:%02d", mHrLocal, mMinuteLocal);
                }
                selectedTimeWithPrefix = getSelectedTime(mHrLocal, mMinuteLocal);
                btnSpecifiedTime.setText(selectedTimeWithPrefix);
            }
        }

        // Both states use the same colour, so the radio buttons look the same enabled or disabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{

                        getColor(R.color.textColorPrimary), //disabled
                        getColor(R.color.textColorPrimary) //enabled

                }
        );

        radAsSoonAsPossible.setButtonTintList(colorStateList);//set the color tint list
        radAtAnytime.setButtonTintList(colorStateList);//set the color tint list
    }

    private void setupEvents() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
            }
        });

        btnSpecifiedTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The closing time comes from the value checkOpen stores, parsed as "HH:mm:ss". An
                // empty or malformed value fails to parse, and if no earlier click parsed one, the
                // click returns without a dialog.
                String deliveryEnd = sharedPref.getString(getString(R.string.preference_order_club_close), "");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

                Log.d(TAG, "btnSpecifiedTime -- deliveryEnd: " + deliveryEnd);


                try {
                    closingTime = simpleDateFormat.parse(deliveryEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (closingTime == null) {
                    return;
                }

                // If no time has been picked or restored, the earliest time is recomputed from the
                // current clock. That way a dialog opened long after onCreate does not offer times
                // that are already too soon.
                if (mHrLocal == -1) {
                    currentTime = LocalTime.now().plusMinutes(intDelayMinutes);
                    Log.d(TAG, "btnSpecifiedTime -- currentTime: " + currentTime);

                    int mod = currentTime.getMinute() % 5;
                    if (mod > 0) {
                        currentTime = currentTime.plusMinutes(5 - mod);
                    }

                    Log.d("TAG", "mod: " + mod + " -- curentTime -- hr: " + currentTime.getHour() + " -- min: " + currentTime.getMinute());

                    mHr = currentTime.getHour();
                    mMinute = currentTime.getMinute();

                    // The picker starts at the earliest time when nothing was chosen before.
                    mHrLocal = currentTime.getHour();
                    mMinuteLocal = currentTime.getMinute();
                }
                Log.d(TAG, "btnSpecifiedTime -- closingTime.hrs: " + closingTime.getHours() + " -- mins: " + closingTime.getMinutes());
                TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour,
                                          int selectedMinute) {
                        Log.d(TAG, "timePicker -- hour: " + selectedHour + " -- min: " + selectedMinute);

                        // Stored zero-padded, so 9 and 5 become "09:05", while the button shows
                        // "9:05 AM".
                        selectedTimeOption = String.format("%02d:%02d", selectedHour, selectedMinute);
                        selectedTimeWithPrefix = getSelectedTime(selectedHour, selectedMinute);
                        btnSpecifiedTime.setText(selectedTimeWithPrefix);

                        radAtAnytime.setChecked(true);

                        // Remembered so the next opening of the picker starts at this time and
                        // skips the recompute.
                        mHrLocal = selectedHour;
                        mMinuteLocal = selectedMinute;
                    }
                };

                // Passes the starting hour and the starting minute divided by five, so a start of
                // 15:35 gives 15 and 7. The final true requests a 24-hour picker.
                RangeTimePickerDialog tp = new RangeTimePickerDialog(ClickCollectActivity.this,
                        timePickerListener, mHrLocal, mMinuteLocal/5, true);

                // A closing hour other than 0 becomes the upper bound as is, so "22:30:00" gives
                // 22:30. A closing hour of 0 is treated as midnight and gives an hour bound of 24.
                if(closingTime.getHours() != 0 && closingTime.getHours() != 0) {
                    tp.setMax(closingTime.getHours(), closingTime.getMinutes());
                }else{
                    Log.d(TAG, " Inside If" );
                    tp.setMax(24, closingTime.getMinutes());
                }
                Log.d(TAG, "After changing -- closingTime.getGrs: " + closingTime.getHours());
                // The lower bound is mHr:mMinute, which the recompute above refreshes only when no
                // time was chosen.
                tp.setMin(mHr, mMinute);
                tp.show();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In as-soon-as-possible mode, both forms are rebuilt from mHr and mMinute, which
                // replaces any time picked earlier.
                if (radAsSoonAsPossible.isChecked()) {
                    selectedTimeOption = String.format("%02d:%02d", mHr, mMinute);
                    selectedTimeWithPrefix = getSelectedTime(mHr, mMinute);
                }
                Log.d(TAG, "btnContinue onClick -- selectedTimeOption: " + selectedTimeOption);
                editor.putString(getString(R.string.preference_selected_collect_time), selectedTimeOption);
                editor.putString(getString(R.string.preference_selected_collect_time_with_prefix), selectedTimeWithPrefix);
                editor.putBoolean(getString(R.string.preference_is_as_soon_as_possible_selected), radAsSoonAsPossible.isChecked());
                // commit writes synchronously, so the next screen, or the basket after finish,
                // reads the new values.
                editor.commit();

                if (fromWhereString != null) {
                    // From the basket, this screen returns RESULT_OK and closes. Any other caller,
                    // or none, goes on to the menu categories.
                    if (fromWhereString.equalsIgnoreCase("BasketScreen")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent intent = new Intent(ClickCollectActivity.this, MenuCategoryActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ClickCollectActivity.this, MenuCategoryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Pads minutes below 10 with a leading zero, so 7 becomes "07" and 45 stays "45".
     */
    private String getSelectedMinInDualDigits(int selectedMinute) {
        String min = "";
        if (selectedMinute < 10) {
            min = "0" + selectedMinute;
        } else {
            min = "" + selectedMinute;
        }
        return min;
    }

    /**
     * Turns a 24-hour time into a 12-hour label with an unpadded hour and a two-digit minute.
     * Examples: (0, 5) gives "12:05 AM", (9, 45) gives "9:45 AM", (12, 0) gives "12:00 PM", and
     * (13, 30) gives "1:30 PM".
     */
    private String getSelectedTime(int selectedHour, int selectedMinute) {
        String timeHR = "";
        // Hour 0 has 12 added to become 12 AM.
        if (selectedHour == 0) {
            if (selectedMinute < 10) {
                timeHR = (selectedHour + 12) + ":" + "0" + selectedMinute + " AM";
            } else {
                timeHR = (selectedHour + 12) + ":" + selectedMinute + " AM";
            }
        } else if (selectedHour > 12) {
            if (selectedMinute < 10) {
                timeHR = (selectedHour - 12) + ":" + "0" + selectedMinute + " PM";
            } else {
                timeHR = (selectedHour - 12) + ":" + selectedMinute + " PM";
            }
        } else if (selectedHour == 12) {
            if (selectedMinute < 10) {
                timeHR = (selectedHour) + ":" + "0" + selectedMinute + " PM";
            } else {
                timeHR = (selectedHour) + ":" + selectedMinute + " PM";
            }
        } else {
            if (selectedMinute < 10) {
                timeHR = (selectedHour) + ":" + "0" + selectedMinute + " AM";
            } else {
                timeHR = (selectedHour) + ":" + selectedMinute + " AM";
            }
        }

        return timeHR;
    }

    /**
     * Sends customer key, user id and location id as JSON to the release URL plus "ts". An ok
     * reply stores the location's opening window, advance-order time, delivery radius, coordinates
     * and offered services in shared preferences.
     */
    private void checkOpen() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String userId = sharedPref.getString(getString(R.string.preference_guid_def), "");
        // The location id uses the order club id if stored, then the close club id, and 13 if
        // neither is stored.
        String clubId = String.valueOf(sharedPref.getInt(getString(R.string.preference_order_club_id), sharedPref.getInt(getString(R.string.preference_close_club), 13)));
        String releaseURL = getString(R.string.url_release);

        String customerKey = getString(R.string.app_key);
        String strUrlRequest = releaseURL.concat("ts");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        final JSONObject jsonObject = new JSONObject();

        try {

            Log.d(TAG, "userid:" + userId);
            Log.d(TAG, "locationid:" + clubId);
            jsonObject.put("customerkey", customerKey);
            jsonObject.put("userid", userId);
            jsonObject.put("locationid", clubId);
        } catch (Exception e) {
            // If the request body cannot be built, the exception text is shown and no request is
            // sent.
            Snackbar mySnackbar = Snackbar.make(findViewById(R.id.click_collect_drawer_layout), String.valueOf(e), Snackbar.LENGTH_LONG);
            mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mySnackbar.show();
            return;
        }

        RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Call<OpenTimesTsResponse> call = RetrofitClient.getInstance().getApi().checkOpenTimes(body);
        call.enqueue(new Callback<OpenTimesTsResponse>() {
            @Override
            public void onResponse(Call<OpenTimesTsResponse> call, Response<OpenTimesTsResponse> response) {
                Log.d(TAG, "POST response received for loadevents:" + response);
                // The reply counts as valid only with a body whose status equals "ok". Anything
                // else shows the generic server error message.
                if (response.body() != null && response.body().getStatus().equals("ok")) {

                    Integer maxdeliveryradius = response.body().getMaxdeliveryradius();
                    Integer advanceOrderTime = response.body().getAdvanceordertime();
                    Boolean offercollection = response.body().getOffercollection();
                    Boolean offerdelivery = response.body().getOfferdelivery();
                    Boolean offertableservice = response.body().getOffertableservice();
                    response.body().getDelivery();
                    response.body().getTableservice();
                    Double lat = response.body().getLat();
                    Double lng = response.body().getLong();

                    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(getString(R.string.preference_order_club_open), response.body().getDeliverystarttime());
                    editor.putInt(getString(R.string.preference_order_club_advance), response.body().getAdvanceordertime());
                    // This delivery end time is the "HH:mm:ss" string the time button parses to
                    // bound the picker.
                    editor.putString(getString(R.string.preference_order_club_close), response.body().getDeliveryendtime());
                    editor.putInt(getString(R.string.preference_order_location_max_delivery_radius), maxdeliveryradius);
                    editor.putFloat(getString(R.string.preference_order_location_lat), lat.floatValue());
                    editor.putFloat(getString(R.string.preference_order_location_long), lng.floatValue());
                    // Stores the advance-order time that setupDefaults and the time button use as
                    // the delay, so it takes effect on the next visit or the next recompute.
                    editor.putInt(getString(R.string.preference_order_location_advance_order_time), advanceOrderTime);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_collection), offercollection);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_delivery), offerdelivery);
                    editor.putBoolean(getString(R.string.preference_order_location_offer_table_service), offertableservice);
                    // apply writes in the background. That is enough here, because nothing on this
                    // screen needs the values at once.
                    editor.apply();
                } else {
                    Snackbar mySnackbar = Snackbar.make(findViewById(R.id.click_collect_drawer_layout), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ClickCollectActivity.this, R.color.colorPrimary));
                    mySnackbar.show();
                }
            }

            @Override
            public void onFailure(Call<OpenTimesTsResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                // Network failures show the throwable's text in a long snackbar.
                Snackbar mySnackbar = Snackbar.make(findViewById(R.id.click_collect_drawer_layout), t.toString(), Snackbar.LENGTH_LONG);
                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(ClickCollectActivity.this, R.color.colorPrimary));
                mySnackbar.show();


            }
        });
    }

    /**
     * Enables the time button only while the specific-time option is checked.
     */
    private void enableSpinnerClick() {
        if (radAtAnytime.isChecked()) {
            btnSpecifiedTime.setEnabled(true);
        } else {
            btnSpecifiedTime.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.click_collect_drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Starts the finish with the exit transition and then runs the same back handling as the
        // system back button.
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }
}
