package uk.co.dortetor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.InitialActivity;
import uk.co.dortetor.activity.SplashActivity;
import uk.co.dortetor.activity.WelcomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** The start: Splash → Initial → the backend's init → the screen its answer names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private Intent startFromSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent initial = Host.nextStarted(splash);
        assertEquals(InitialActivity.class.getName(), initial.getComponent().getClassName());
        return Host.nextStarted(Host.launch(initial));
    }

    @Test
    public void firstRunOpensWelcome() throws Exception {
        Intent next = startFromSplash();
        assertNotNull("init answered nothing", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().contains(app.getString(R.string.preference_contact_name)));
    }

    @Test
    public void completedSetupOpensHome() throws Exception {
        prefs().edit().putBoolean(app.getString(R.string.preference_setup_complete), true).commit();
        assertEquals(HomeActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void refusedAccessShowsTheMessage() throws Exception {
        JsonObject settings = server.settings(app.getString(R.string.app_key));
        settings.addProperty("allowaccess", false);
        try {
            Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
            String message = app.getString(R.string.error_app_no_access);
            assertTrue(Host.idleUntil(() -> shows(initial.getWindow().getDecorView(), message)));
        } finally {
            settings.addProperty("allowaccess", true);
        }
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
