package uk.co.dortetor.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** Job 9: the points screen shows the server's balance and group, and a QR of a fresh one-time code per authentication. */
@RunWith(RobolectricTestRunner.class)
public class PointsActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        PointsFixture.reset();
    }

    /** The callback of the device-authentication prompt the screen raised last. */
    @SuppressWarnings("unchecked")
    static BiometricPrompt.AuthenticationCallback prompt(FragmentActivity activity) throws Exception {
        Class<? extends ViewModel> vmClass = (Class<? extends ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Method callback = vmClass.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        return (BiometricPrompt.AuthenticationCallback) callback.invoke(new ViewModelProvider(activity).get(vmClass));
    }

    /** Plays the user's successful device authentication on that prompt. */
    static void authenticate(FragmentActivity activity) throws Exception {
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        prompt(activity).onAuthenticationSucceeded(
                result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL));
    }

    @Test
    public void showsBalanceGroupAndAFreshCodeAfterEachAuthentication() throws Exception {
        String guid = PointsFixture.newMember();
        PointsFixture.prefs().edit().putString(PointsFixture.key(R.string.preference_guid_def), guid)
                .putInt(PointsFixture.key(R.string.preference_points_balance_def), 1234).commit();

        PointsActivity activity = Host.launch(new Intent(PointsFixture.app(), PointsActivity.class));
        TextView balance = activity.findViewById(R.id.points_label);
        TextView welcome = activity.findViewById(R.id.scan_note);
        assertTrue(Host.idleUntil(() -> balance.getText().toString().equals("Balance £50.00")));
        assertEquals("Your Gold group rewards balance", welcome.getText().toString());
        assertEquals(5000, PointsFixture.prefs().getInt(PointsFixture.key(R.string.preference_points_balance_def), 0));

        assertNull(PointsFixture.qr(activity, R.id.barcode));
        authenticate(activity);
        assertTrue(Host.idleUntil(() -> server.otac(guid) != null && PointsFixture.qr(activity, R.id.barcode) != null));
        String first = server.otac(guid);
        assertEquals("%" + guid + first + "a?", PointsFixture.qr(activity, R.id.barcode));

        BiometricPrompt.AuthenticationCallback firstPrompt = prompt(activity);
        activity.findViewById(R.id.button_re_generate).performClick();
        assertNotSame(firstPrompt, prompt(activity));
        authenticate(activity);
        assertTrue(Host.idleUntil(() -> !first.equals(server.otac(guid))
                && ("%" + guid + server.otac(guid) + "a?").equals(PointsFixture.qr(activity, R.id.barcode))));
    }

    @Test
    public void aRefusedPointsCallShowsTheServerError() throws Exception {
        PointsFixture.prefs().edit().putString(PointsFixture.key(R.string.preference_guid_def), "no-such-member")
                .putInt(PointsFixture.key(R.string.preference_points_balance_def), 1234).commit();

        Activity activity = Host.launch(new Intent(PointsFixture.app(), PointsActivity.class));
        assertTrue(Host.idleUntil(() -> PointsFixture.snackbar(activity) != null));
        assertEquals(activity.getString(R.string.error_server_response), PointsFixture.snackbar(activity));
        assertEquals("Balance £12.34", ((TextView) activity.findViewById(R.id.points_label)).getText().toString());
    }
}
