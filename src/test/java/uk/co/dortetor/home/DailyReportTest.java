package uk.co.dortetor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** P6 job 8: Home's daily alarm reports the close club to the server as the favourite. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    private ApiServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        try {
            server = Host.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void dayLaterAlarmReportsCloseClubAsFavourite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String guid = HomeFixture.newProfile("Ada");
        prefs.edit().putString(app.getString(R.string.preference_guid_def), guid).commit();
        ShadowAlarmManager.setAutoSchedule(true);
        Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        assertTrue(Host.idleUntil(() -> prefs.getInt(app.getString(R.string.preference_close_club), 0) == 11));
        prefs.edit().putInt(app.getString(R.string.preference_close_club), 12).commit();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.profile(guid).has("favouritelocation"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(Host.idleUntil(() -> server.profile(guid).has("favouritelocation")));
        assertEquals(12, server.profile(guid).get("favouritelocation").getAsInt());
    }
}
