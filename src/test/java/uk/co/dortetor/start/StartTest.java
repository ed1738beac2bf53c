/*
 * Drives the start sequence: Splash opens Initial, and Initial's init call decides the next
 * screen. A first run opens Welcome and stores a contact name preference. A setup-complete flag
 * opens Home instead. When the server's settings for the app key have allowaccess set to false,
 * Initial shows the no-access message and starts nothing.
 */
package uk.co.dortetor.start;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.string;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.InitialActivity;
import uk.co.dortetor.activity.SplashActivity;
import uk.co.dortetor.activity.WelcomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** The start: Splash → Initial → the backend's init → the screen its answer names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The server is kept so that a test can change the settings it returns.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    /** Splash → Initial → init, whose answer must open the expected screen; answers Initial. */
    private static Activity startFromSplash(Class<? extends Activity> expected) throws Exception {
        // setup() takes the splash through create, start and resume, as a normal launch would.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity initial = Phone.follow(splash, InitialActivity.class);
        // The expected class is checked against the screen that Initial starts.
        Phone.next(initial, expected);
        return initial;
    }

    @Test
    public void firstRunOpensWelcome() throws Exception {
        Activity initial = startFromSplash(WelcomeActivity.class);
        // Welcome must be the only screen that Initial starts.
        assertNull("a second screen opened", shadowOf(initial).getNextStartedActivity());
        assertTrue(Phone.prefs().contains(string(R.string.preference_contact_name)));
    }

    @Test
    public void completedSetupOpensHome() throws Exception {
        // With setup marked complete, the same start path must lead to Home.
        Phone.prefs().edit().putBoolean(string(R.string.preference_setup_complete), true).commit();
        startFromSplash(HomeActivity.class);
    }

    @Test
    public void refusedAccessShowsTheMessage() throws Exception {
        // The settings object is changed in place, and the finally block sets allowaccess back to
        // true even when an assertion fails.
        JsonObject settings = server.settings(string(R.string.app_key));
        settings.addProperty("allowaccess", false);
        try {
            // Opens Initial directly, skipping Splash, since only its answer to the refusal
            // matters here.
            Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
            String message = string(R.string.error_app_no_access);
            // Looks for the message anywhere in the window's view tree.
            assertTrue(Host.idleUntil(() -> Phone.findText(initial.getWindow().getDecorView(), message) != null));
            assertNull(shadowOf(initial).getNextStartedActivity());
        } finally {
            settings.addProperty("allowaccess", true);
        }
    }
}
