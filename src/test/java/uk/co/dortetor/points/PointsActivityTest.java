/*
 * Checks the points screen against the server. For a known profile, the stored balance of 1234 is
 * replaced by the server's 5000, shown as £50.00, along with the Gold group text. Each
 * authentication gets a new one-time code from the server, shown as a QR of "%" + guid + code +
 * "a?". For an unknown guid, the server's refusal shows an error snackbar and the stored balance
 * stays on screen.
 */
package uk.co.dortetor.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** The points screen shows the server's balance and group, and a QR of a fresh one-time code per authentication. */
@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so that the test can read the one-time code it issued for the guid.
        server = Phone.reset();
    }

    @Test
    public void showsBalanceGroupAndAFreshCodeAfterEachAuthentication() throws Exception {
        // A nanoTime-based uid makes the profile distinct on every run.
        String guid = Phone.newProfile("Pat", "Points", "uid-" + System.nanoTime(), null);
        // The stored 1234 must be overwritten: it shows as £12.34 in the other test, so 5000 maps
        // to £50.00 at 100 points per pound.
        Phone.prefs().edit().putString(Phone.string(R.string.preference_guid_def), guid)
                .putInt(Phone.string(R.string.preference_points_balance_def), 1234).commit();

        PointsActivity activity = Phone.open(PointsActivity.class);
        TextView balance = activity.findViewById(R.id.points_label);
        TextView welcome = activity.findViewById(R.id.scan_note);
        assertTrue(Host.idleUntil(() -> balance.getText().toString().equals("Balance £50.00")));
        assertEquals("Your Gold group rewards balance", welcome.getText().toString());
        assertEquals(5000, Phone.prefs().getInt(Phone.string(R.string.preference_points_balance_def), 0));

        // No QR is drawn until the user authenticates.
        assertNull(Phone.qrCode(activity.findViewById(R.id.barcode)));
        Phone.authenticate(activity);
        assertTrue(Host.idleUntil(() -> server.otac(guid) != null && Phone.qrCode(activity.findViewById(R.id.barcode)) != null));
        String first = server.otac(guid);
        assertEquals("%" + guid + first + "a?", Phone.qrCode(activity.findViewById(R.id.barcode)));

        BiometricPrompt.AuthenticationCallback firstPrompt = Phone.prompt(activity);
        activity.findViewById(R.id.button_re_generate).performClick();
        // Regenerating must build a new prompt callback, not reuse the first one.
        assertNotSame(firstPrompt, Phone.prompt(activity));
        Phone.authenticate(activity);
        // Waits until the server holds a different code and the QR shows that new code.
        assertTrue(Host.idleUntil(() -> !first.equals(server.otac(guid))
                && ("%" + guid + server.otac(guid) + "a?").equals(Phone.qrCode(activity.findViewById(R.id.barcode)))));
    }

    @Test
    public void aRefusedPointsCallShowsTheServerError() throws Exception {
        Phone.prefs().edit().putString(Phone.string(R.string.preference_guid_def), "no-such-member")
                .putInt(Phone.string(R.string.preference_points_balance_def), 1234).commit();

        Activity activity = Phone.open(PointsActivity.class);
        assertEquals(activity.getString(R.string.error_server_response), Phone.snackbar(activity));
        // With the call refused, the label still shows the stored 1234 as £12.34.
        assertEquals("Balance £12.34", Phone.text(activity, R.id.points_label));
    }
}
