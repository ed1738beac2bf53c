/*
 * Robolectric tests of the click-and-collect time screen. setUp gives club 14 a 09:00-22:00 window
 * and an advance time from Venue.minutesUntil(8), then chooses Leith, so the earliest slot reads
 * 08:00 or 08:05. The first test sets a time from the order-options screen and sees it stored as
 * 24-hour text with the as-soon-as-possible flag cleared. It then reopens the screen as the basket
 * does, switches to the earliest slot, and expects RESULT_OK and the screen closing. The second
 * test points the stored club at an id the server does not know and expects the server error on
 * screen.
 */
package uk.co.dortetor.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.intentFor;
import static uk.co.dortetor.Phone.next;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.orderoptions.ClickCollectActivity;
import uk.co.dortetor.activity.orderoptions.OrderOptionsActivity;
import uk.co.dortetor.illuminaticlub.R;

/**
 * Click and collect time at Leith (window 09:00-22:00). The club's advance order time is set so that the earliest
 * slot is 08:00-08:05 whatever the time of day the test runs at.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickCollectTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Host.start().setOrderingTimes(14, "09:00:00", "22:00:00", Venue.minutesUntil(8));
        Venue.chooseVenue("Illuminati Leith");
    }

    @Test
    public void collectionTimeIsStoredForTheMenuAndChangedFromTheBasket() throws Exception {
        OrderOptionsActivity options = Phone.open(OrderOptionsActivity.class);
        options.findViewById(R.id.btn_click_collect).performClick();
        // The fromWhere extra tells the screen where it was opened from. With OrderOptionsScreen
        // it goes on to the menu; the later BasketScreen case instead finishes with a result.
        Intent intent = next(options, ClickCollectActivity.class);
        assertEquals("OrderOptionsScreen", intent.getStringExtra("fromWhere"));
        ClickCollectActivity collect = Host.launch(intent);
        // A stored closing time of 22:00:00 shows that the club's times have loaded, so the test
        // waits for it before reading the time button.
        assertTrue("ts not stored", Host.idleUntil(() ->
                "22:00:00".equals(prefs().getString(string(R.string.preference_order_club_close), ""))));

        Button time = collect.findViewById(R.id.btn_specified_time);
        // The button shows 12-hour text, and the pattern accepts either earliest slot, 8:00 or
        // 8:05 AM.
        assertTrue(time.getText().toString(), time.getText().toString().matches("8:0[05] AM"));
        time.performClick();
        Dialog picker = Venue.dialog();
        // The clock inside the platform dialog is found by the framework's own timePicker id, not
        // by an app id.
        TimePicker clock = picker.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        clock.setHour(9);
        clock.setMinute(30);
        Venue.positive(picker);
        assertEquals("9:30 AM", time.getText().toString());
        collect.findViewById(R.id.btn_continue).performClick();
        // The choice is stored as zero-padded 24-hour text, so 9:30 AM becomes 09:30.
        assertEquals("09:30", prefs().getString(string(R.string.preference_selected_collect_time), ""));
        assertFalse(prefs().getBoolean(string(R.string.preference_is_as_soon_as_possible_selected), true));
        next(collect, MenuCategoryActivity.class);

        // later the basket asks to change it: the stored time is shown, the user takes the earliest
        ClickCollectActivity change = Host.launch(intentFor(ClickCollectActivity.class).putExtra("fromWhere", "BasketScreen"));
        // The stored 09:30 is shown again in 12-hour form when the screen is reopened from the
        // basket.
        assertEquals("9:30 AM", Phone.text(change, R.id.btn_specified_time));
        change.findViewById(R.id.rad_as_soon_as_possible).performClick();
        assertTrue(((RadioButton) change.findViewById(R.id.rad_as_soon_as_possible)).isChecked());
        change.findViewById(R.id.btn_continue).performClick();
        String stored = prefs().getString(string(R.string.preference_selected_collect_time), "");
        // Picking as soon as possible overwrites the stored time with the earliest slot and sets
        // the flag.
        assertTrue(stored, stored.matches("08:0[05]"));
        assertTrue(prefs().getBoolean(string(R.string.preference_is_as_soon_as_possible_selected), false));
        // Opened from the basket, the screen returns RESULT_OK and finishes instead of starting
        // the menu.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
    }

    @Test
    public void clubTheServerNoLongerKnowsIsReportedOnThisScreen() throws Exception {
        // Club id 99 is written over the chosen club's id, so the screen asks the server about a
        // club it does not know.
        prefs().edit().putInt(string(R.string.preference_order_club_id), 99).commit();
        ClickCollectActivity collect = Phone.open(ClickCollectActivity.class);
        String error = string(R.string.error_server_response);
        // The error may appear in any view of the window, so the whole decor view is searched
        // until the text shows up.
        assertTrue(Host.idleUntil(() -> Phone.findText(collect.getWindow().getDecorView(), error) != null));
    }
}
