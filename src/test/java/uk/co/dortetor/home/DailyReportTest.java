/*
 * Checks that the home screen, started with a stored member guid, schedules a wake-up alarm about
 * a day ahead, and that firing that alarm sends the stored close club to the server as the
 * member's favourite location. The activity first records club 11 as close. The test then
 * overwrites that preference with 12 before firing, so the reported 12 shows the alarm uses the
 * preference as it stands when it fires. The receiver export check is switched on before each test
 * and cleared after it.
 */
package uk.co.dortetor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.string;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.AlarmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** Home's daily alarm reports the close club to the server as the favourite. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    private ApiServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The returned server is where the test later reads the member's profile.
        server = Phone.reset();
        prefs = Phone.prefs();
        // As on a phone with SDK 34: a runtime receiver must say whether other apps may reach it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so this must be cleared or it would reach
        // later test classes.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void dayLaterAlarmReportsCloseClubAsFavourite() throws Exception {
        String guid = Phone.newProfile("Ada", "Tester", null, null);
        prefs.edit().putString(string(R.string.preference_guid_def), guid).commit();
        Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Waiting until the activity has stored 11 matters: writing 12 earlier could be
        // overwritten by that store.
        assertTrue(Host.idleUntil(() -> prefs.getInt(string(R.string.preference_close_club), 0) == 11));
        prefs.edit().putInt(string(R.string.preference_close_club), 12).commit();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger must be 24 h, that is 86,400,000 ms, after now, give or take 60,000 ms for
        // the time spent starting the activity.
        assertEquals(24 * 3600_000L, alarm.triggerAtTime - System.currentTimeMillis(), 60_000);
        // No favourite before firing, so the wait below can only pass because of the alarm.
        assertFalse(server.profile(guid).has("favouritelocation"));

        alarms.fireAlarm(alarm);   // a day later
        assertTrue(Host.idleUntil(() -> server.profile(guid).has("favouritelocation")));
        assertEquals(12, server.profile(guid).get("favouritelocation").getAsInt());
    }
}
