/*
 * Drives HomeActivity under Robolectric against the ApiServer from Phone.reset, with a new member
 * profile whose guid and first name are written to shared preferences before each test. Most tests
 * choose a club by writing its id and name to the order-club preferences, start the activity, then
 * wait with Host.idleUntil for asynchronous loads to reach views or preferences before asserting.
 * Location arrives as simulated network fixes through moveTo, swipes as synthetic touch sequences
 * through fling, and authentication through Phone.authenticate. Server-side effects are read
 * through server.profile, server.club, server.otac and Phone.read.
 */
package uk.co.dortetor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.snackbarView;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.text;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;
import uk.co.dortetor.utils.EventDetail;

/** Home: greeting and balance, club events, swipe, event detail, nearest club, presence, rewards QR. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ApiServer server;
    private SharedPreferences prefs;
    /**
     * Guid of the profile made in setUp; server-side records checked below are keyed by it.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
        prefs = Phone.prefs();
        guid = Phone.newProfile("Ada", "Tester", null, null);
        // The guid is how the activity names the member to the server; the first name is what the
        // greeting shows.
        prefs.edit().putString(string(R.string.preference_guid_def), guid)
                .putString(string(R.string.preference_first_name_def), "Ada").commit();
    }

    @Test
    public void greetsAndShowsServerBalance() {
        // A cached 1205 is stored first, so reading back 5000 proves the balance was replaced from
        // the server and not just shown from the cache.
        prefs.edit().putInt(string(R.string.preference_points_balance_def), 1205).commit();
        HomeActivity home = start();
        TextView balance = home.findViewById(R.id.balance_id);
        assertEquals("Hi Ada", text(home, R.id.welcome_label));
        // 5000 points show as £50.00 and the cached 1205 would show as £12.05, so the display is
        // points divided by 100 in pounds.
        assertTrue(Host.idleUntil(() -> balance.getText().toString().equals("\u00A350.00")));
        assertEquals(5000, prefs.getInt(string(R.string.preference_points_balance_def), 0));
    }

    @Test
    public void refusedPointsShowErrorAndKeepCachedBalance() {
        // An unknown guid makes the server refuse the points request, which must leave the cached
        // 1205 both on screen and in preferences.
        prefs.edit().putString(string(R.string.preference_guid_def), "no-such-member")
                .putInt(string(R.string.preference_points_balance_def), 1205).commit();
        HomeActivity home = start();
        assertTrue(Host.idleUntil(() -> snackbarView(home) != null));
        TextView first = snackbarView(home);
        assertEquals(string(R.string.error_server_response), first.getText().toString());
        assertEquals("\u00A312.05", text(home, R.id.balance_id));
        assertEquals(1205, prefs.getInt(string(R.string.preference_points_balance_def), 0));

        home.findViewById(R.id.fab).performClick();   // cpg refused too: error, no rewards sheet
        // Waiting for a snackbar other than the first proves a second error was shown for the
        // rewards request, not the one left over from the points request.
        assertTrue(Host.idleUntil(() -> snackbarView(home) != null && snackbarView(home) != first));
        assertEquals(string(R.string.error_server_response), snackbarView(home).getText().toString());
        // No dialog at all means the rewards sheet never opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void listsOrderClubEventsAndStoresItsSettings() {
        // Selecting Soho (11) before start makes the events and ordering settings below load for
        // that club.
        orderClub(11, "Illuminati Soho");
        HomeActivity home = start();
        RecyclerView list = home.findViewById(R.id.events_dynamic);
        // Waiting on both the three events and the stored delivery radius of 5 makes sure the
        // settings asserted below are stored before they are read.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3
                && prefs.getInt(string(R.string.preference_order_location_max_delivery_radius), 0) == 5));
        assertEquals("Welcome to Illuminati Soho", text(home, R.id.club_name_label));
        assertEquals("Soul Fridays", text(row(list, 0), R.id.ivEventTitle));
        assertEquals("Every Friday", text(row(list, 0), R.id.ivEventDate));
        // The second event has a one-off date, shown 20 days ahead in UK English with the weekday
        // and month written out.
        assertEquals(LocalDate.now().plusDays(20).format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.UK)),
                text(row(list, 1), R.id.ivEventDate));
        // The third event has no date, so its date view is hidden, not left empty.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ivEventDate).getVisibility());
        // tsg: Soho's ordering settings
        assertEquals(15, prefs.getInt(string(R.string.preference_order_location_advance_order_time), 0));
        // The latitude is stored as a float, hence the 1e-4 tolerance.
        assertEquals(51.5136f, prefs.getFloat(string(R.string.preference_order_location_lat), 0), 1e-4);
        assertTrue(prefs.getBoolean(string(R.string.preference_delivery), false));
        assertTrue(prefs.getBoolean(string(R.string.preference_table_service), false));
    }

    @Test
    public void swipesToNextAndPreviousClub() {
        orderClub(11, "Illuminati Soho");
        HomeActivity home = start();
        RecyclerView list = home.findViewById(R.id.events_dynamic);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3));

        fling(home, 600, 100);   // right to left: next club
        assertEquals("Welcome to Illuminati Shoreditch", text(home, R.id.club_name_label));
        // The club name changes as soon as the fling ends, but the new club's events load
        // asynchronously, so the list is waited on.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.ivEventTitle).equals("Jazz Sundays")));

        fling(home, 100, 600);   // left to right: back
        assertEquals("Welcome to Illuminati Soho", text(home, R.id.club_name_label));
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3));
    }

    @Test
    public void tappingAnEventOpensItsDetail() throws Exception {
        orderClub(11, "Illuminati Soho");
        HomeActivity home = start();
        RecyclerView list = home.findViewById(R.id.events_dynamic);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3));
        row(list, 0).performClick();
        // Phone.follow opens the activity that the row click started, so its views can be read.
        EventDetail detail = Phone.follow(home, EventDetail.class);
        assertEquals("Soul Fridays", text(detail, R.id.event_detail_name));
        assertEquals("Live soul band from 9pm", text(detail, R.id.event_detail_description));
        // The detail's date line joins the recurrence, the time and the club name with commas.
        assertEquals("Every Friday, 21:00, Illuminati Soho", text(detail, R.id.event_detail_date));
    }

    @Test
    public void locationPicksNearestClubAndReportsFirstClubOnce() {
        HomeActivity home = start();
        // The user allows location in the system's dialog (precise and approximate, as SDK 31+ asks for both).
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // assertArrayEquals also checks order, so fine location must be requested before coarse.
        assertArrayEquals(both, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        // The grant is applied to the application and also delivered to the activity, as the
        // system dialog would do both.
        home.onRequestPermissionsResult(asked.requestCode, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView list = home.findViewById(R.id.events_dynamic);
        // The club list must be loaded before a location fix can be matched to the nearest club.
        assertTrue(Host.idleUntil(() -> prefs.getBoolean(string(R.string.preference_clubs_loaded), false)));

        moveTo(51.5262, -0.0790);   // by Shoreditch
        // Three results of one fix are waited on together: the order club switched to 12,
        // Shoreditch's single event listed, and firstlocation reported to the server.
        assertTrue(Host.idleUntil(() -> prefs.getInt(string(R.string.preference_order_club_id), 0) == 12
                && list.getAdapter().getItemCount() == 1 && server.profile(guid).has("firstlocation")));
        assertEquals(12, prefs.getInt(string(R.string.preference_close_club), 0));
        assertEquals("Illuminati Shoreditch", prefs.getString(string(R.string.preference_order_club_name), ""));
        assertEquals("Welcome to Illuminati Shoreditch", text(home, R.id.club_name_label));
        assertEquals("Jazz Sundays", text(row(list, 0), R.id.ivEventTitle));
        assertEquals(12, server.profile(guid).get("firstlocation").getAsInt());
        assertTrue(Host.idleUntil(() -> prefs.getBoolean(string(R.string.preference_first_location), false)));

        moveTo(51.5378, -0.1452);   // by Camden: the new nearest club and its events
        assertTrue(Host.idleUntil(() -> prefs.getInt(string(R.string.preference_close_club), 0) == 13
                && list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.ivEventTitle).equals("Members' Lounge")));
        assertEquals(13, prefs.getInt(string(R.string.preference_order_club_id), 0));
        assertEquals("Welcome to Illuminati Camden", text(home, R.id.club_name_label));
        // After the move to Camden, firstlocation still holds 12, so the first club is reported
        // only once.
        assertEquals(12, server.profile(guid).get("firstlocation").getAsInt());
    }

    @Test
    public void drawerShowsMeetOnlyWhenTheClubAllowsIt() {
        try {
            // The same check runs with the club's meet flag on and then off.
            for (boolean meet : new boolean[]{true, false}) {
                server.club(11).addProperty("LocationMeet", meet);
                // Removing the loaded flag makes the wait below see this pass's load and not the
                // one left from the previous pass.
                prefs.edit().remove(string(R.string.preference_clubs_loaded)).commit();
                HomeActivity home = start();
                Menu drawer = ((NavigationView) home.findViewById(R.id.home_nav_view)).getMenu();
                assertTrue(Host.idleUntil(() -> prefs.getBoolean(string(R.string.preference_clubs_loaded), false)));
                assertEquals(meet, drawer.findItem(R.id.action_meet).isVisible());
                // The messages item follows the same club flag as meet.
                assertEquals(meet, drawer.findItem(R.id.action_messages).isVisible());
            }
        } finally {
            // Restored even if an assertion fails, so club 11 is left allowing meet.
            server.club(11).addProperty("LocationMeet", true);
        }
    }

    @Test
    public void pausedHomeTakesNoLocationUpdate() {
        // Permission is granted before start, so no permission result has to be delivered to the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity is paused right after setup, before any fix arrives.
        Robolectric.buildActivity(HomeActivity.class).setup().visible().pause();
        assertTrue(Host.idleUntil(() -> prefs.getBoolean(string(R.string.preference_clubs_loaded), false)));
        moveTo(51.5262, -0.0790);
        // Running the main looper's pending work first means any handling of the fix has already
        // happened when the check runs.
        shadowOf(Looper.getMainLooper()).idle();
        // No stored last location shows the paused screen ignored the fix.
        assertFalse(prefs.contains(string(R.string.preference_last_location_lat)));
    }

    @Test
    public void presenceInClubFollowsItsMeetDistance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These profile fields are what the presence entry under inclub/12/<guid> must carry.
        prefs.edit().putString(string(R.string.preference_profile_name_def), "Ada T")
                .putString(string(R.string.preference_profile_id), "42")
                .putString(string(R.string.preference_profile_bio_def), "Jazz fan").commit();
        start();
        assertTrue(Host.idleUntil(() -> prefs.getBoolean(string(R.string.preference_clubs_loaded), false)));

        moveTo(51.5274, -0.0786);   // 100 m from Shoreditch, whose meet distance is 150 m
        // Presence is stored under the club id and then the member's guid, and it appears
        // asynchronously.
        assertTrue(Host.idleUntil(() -> Phone.read("inclub/12/" + guid) != null));
        Map<?, ?> entry = (Map<?, ?>) Phone.read("inclub/12/" + guid);
        assertEquals("Ada T", entry.get("name"));
        assertEquals("42", entry.get("id"));
        // The image name is the guid with ".jpg" appended.
        assertEquals(guid + ".jpg", entry.get("img"));
        assertEquals("Jazz fan", entry.get("bio"));
        assertTrue(prefs.getBoolean(string(R.string.preference_in_club), false));

        moveTo(51.52803, -0.0786);   // 170 m away: outside Shoreditch's 150 m
        // Leaving the meet distance removes the entry and clears the in-club preference.
        assertTrue(Host.idleUntil(() -> Phone.read("inclub/12/" + guid) == null));
        assertFalse(prefs.getBoolean(string(R.string.preference_in_club), true));
    }

    @Test
    public void rewardsSheetShowsQrAfterAuthentication() throws Exception {
        HomeActivity home = start();
        // Waiting for the loaded balance means the sheet opened next shows £50.00 and not a cached
        // amount.
        assertTrue(Host.idleUntil(() -> text(home, R.id.balance_id).equals("\u00A350.00")));
        home.findViewById(R.id.fab).performClick();
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The sheet title appends the member's group in parentheses to the scan text.
        assertEquals(string(R.string.text_scan_rewards) + " (Gold group)", text(sheet, R.id.scan_rewards_tv));
        assertEquals("\u00A350.00", text(sheet, R.id.amount_tv));
        // No one-time code exists before authentication, so the code in the QR below must come
        // from the authenticated request.
        assertNull(server.otac(guid));

        Phone.authenticate(home);   // the user authenticates: the prompt reports success to the screen's callback

        ImageView qr = sheet.findViewById(R.id.barcode_iv);
        // The QR bitmap only appears once the authenticated request has returned.
        assertTrue(Host.idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable));
        // The decoded QR text is "%", then the guid, then the code the server now holds for it,
        // then the fixed tail in the expected string.
        assertEquals("%" + guid + server.otac(guid) + "a?", Phone.qrCode(qr));
    }

    // ---- helpers ----

    private HomeActivity start() {
        // setup runs the activity to resumed; visible attaches its window, so views are laid out
        // and can take touches.
        return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
    }

    /**
     * Both id and name are written, because the tests check the club's name as well as its events.
     */
    private void orderClub(int id, String name) {
        prefs.edit().putInt(string(R.string.preference_order_club_id), id)
                .putString(string(R.string.preference_order_club_name), name).commit();
    }

    /** A horizontal finger fling across the screen, from x0 to x1. */
    private static void fling(HomeActivity home, float x0, float x1) {
        // Every event shares down time t, and moves come 10 ms apart. With x0 600 and x1 100, the
        // four moves land at 475, 350, 225 and 100, and the up comes at 40 ms, always at y 800.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 800, 0));
        for (int i = 1; i <= 4; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, 800, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, 800, 0));
    }

    /** The phone's network location moves here (after the app's minimum update interval). */
    private void moveTo(double lat, double lng) {
        // Without the 10 s step, a second fix in one test could come within the interval of the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy, wall time and elapsed realtime are all set, so the fix is a complete, current
        // reading.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
