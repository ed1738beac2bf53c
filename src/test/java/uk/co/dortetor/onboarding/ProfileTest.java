/*
 * Robolectric tests of the profile preview page and the ProfileActivity it opens, on top of a user
 * registered by Ui.registered. The tests check that the page shows the registered details and the
 * club details, and that each row opens the right screen. They also check that an edited address
 * reaches both the preferences and the server, and that a profile missing a last name is neither
 * sent nor saved. The last test confirms an account deletion and checks that the server profile,
 * the Firebase user and the stored preferences are gone before Welcome opens.
 */
package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.click;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.Phone.type;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.ContactActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.WelcomeActivity;
import uk.co.dortetor.activity.choose.ChooseFavouriteLocationActivity;
import uk.co.dortetor.activity.profile.ProfileActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** The profile page, editing the name or address, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ApiServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        // The ApiServer returned by reset is kept so each test can compare the server's stored
        // profile with the screen and the preferences.
        server = Phone.reset();
        // Every test starts signed in as Ada Lovelace, with the address 1 Dean Street, Soho,
        // London, W1D 3RB saved both on the server and in the preferences.
        guid = Ui.registered("Ada", "Lovelace");
    }

    @Test
    public void profilePageShowsTheStoredDetailsAndOpensItsRows() throws Exception {
        // The app's start stores the club's contact details from init; the favourite club was chosen earlier.
        assertEquals(HomeActivity.class.getName(), Ui.start().getComponent().getClassName());
        // The favourite club name is written straight into the preferences, so the page has a
        // value for tv_favoriteLocation.
        prefs().edit().putString(string(R.string.preference_order_club_name), "Illuminati Soho").commit();
        ProfilePreviewActivity page = Phone.open(ProfilePreviewActivity.class);

        assertEquals("Ada Lovelace", text(page, R.id.tv_name));
        assertEquals("1 Dean Street, Soho, London, W1D 3RB", text(page, R.id.tv_address));
        // The expected mobile is read back from the preferences, because Ui.registered takes a
        // fresh number from Phone.newMobile on each run.
        assertEquals(prefs().getString(string(R.string.preference_mobile_number_def), "-"), text(page, R.id.tv_mobile_number));
        assertEquals("020 7946 0000", text(page, R.id.tv_phone));
        assertEquals("hello@illuminati.example", text(page, R.id.tv_email));
        assertEquals("12 Greek Street", text(page, R.id.tv_address_our));
        // The terms link is a loopback address, so it comes from the local test setup that init
        // reads.
        assertEquals("http://127.0.0.1:8181/terms", text(page, R.id.tv_term));
        assertEquals("1.0.23", text(page, R.id.tv_app_version));
        assertEquals("Illuminati Soho", text(page, R.id.tv_favoriteLocation));

        // The rows sit inside the included profile_view layout, so they are looked up through it
        // and not directly on the activity.
        tap(page.findViewById(R.id.profile_view).findViewById(R.id.ll_name));
        Intent edit = Phone.next(page, ProfileActivity.class);
        // The same ProfileActivity serves both rows: TAG is true for the name row and false for
        // the address row. The two checks use opposite defaults, so a missing extra fails either
        // one.
        assertTrue(edit.getBooleanExtra("TAG", false));
        tap(page.findViewById(R.id.profile_view).findViewById(R.id.ll_address));
        edit = Phone.next(page, ProfileActivity.class);
        assertFalse(edit.getBooleanExtra("TAG", true));
        tap(page.findViewById(R.id.profile_view).findViewById(R.id.ll_favoriteLocation));
        Phone.next(page, ChooseFavouriteLocationActivity.class);
        click(page, "Contact");
        Phone.next(page, ContactActivity.class);
    }

    @Test
    public void editedAddressIsSavedOnTheServerAndThePhone() throws Exception {
        ProfilePreviewActivity page = Phone.open(ProfilePreviewActivity.class);
        tap(page.findViewById(R.id.profile_view).findViewById(R.id.ll_address));
        ProfileActivity edit = follow(page, ProfileActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.address_table).getVisibility());
        type(edit, R.id.pr_address_line_1, "7 Old Compton Street");
        type(edit, R.id.pr_address_postcode, "W1D 5JE");
        click(edit, "Save");

        // Saving is asynchronous. idleUntil keeps running until the screen starts finishing, and
        // the message covers the case where it gives up.
        assertTrue("the screen did not close", Host.idleUntil(edit::isFinishing));
        // The snackbar is still read from the finishing activity, which shows the saved
        // confirmation before it closes.
        assertEquals(string(R.string.text_profile_saved), Phone.snackbar(edit));
        assertEquals("7 Old Compton Street", prefs().getString(string(R.string.preference_address_line_1), ""));
        assertEquals("W1D 5JE", prefs().getString(string(R.string.preference_address_postcode), ""));
        assertEquals("7 Old Compton Street", server.profile(guid).get("addressline1").getAsString());
        // lastname is still Lovelace, so saving the address does not clear the name fields on the
        // server.
        assertEquals("Lovelace", server.profile(guid).get("lastname").getAsString());
    }

    @Test
    public void aProfileWithoutBothNamesIsNotSent() throws Exception {
        // Launched with TAG true, so the name fields are the ones in play.
        ProfileActivity edit = Host.launch(Phone.intentFor(ProfileActivity.class).putExtra("TAG", true));
        type(edit, R.id.edit_first_name, "Augusta");
        type(edit, R.id.edit_last_name, "");
        click(edit, "Save");
        // The error sits on the last-name field, and the screen stays open. Neither the server nor
        // the preferences take the new first name Augusta; both still say Ada.
        assertNotNull(((EditText) edit.findViewById(R.id.edit_last_name)).getError());
        assertFalse(edit.isFinishing());
        assertEquals("Ada", server.profile(guid).get("firstname").getAsString());
        assertEquals("Ada", prefs().getString(string(R.string.preference_first_name_def), ""));
    }

    @Test
    public void deletedAccountIsForgottenAndTheAppStartsOver() throws Exception {
        ProfilePreviewActivity page = Phone.open(ProfilePreviewActivity.class);
        click(page, "Delete account");
        // btn_yes is the confirm button of the dialog that "Delete account" opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));

        // This waits until the latest dialog has a btn_ok, meaning the success popup has replaced
        // the confirmation.
        assertTrue("no success popup", Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null));
        assertNull("the server still holds the profile", server.profile(guid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The default here is true, so a removed key also fails; only a stored false passes.
        // Likewise the "-" defaults below mean the names and the mobile must be stored as empty
        // strings, not removed.
        assertFalse(prefs().getBoolean(string(R.string.preference_setup_complete), true));
        assertEquals("", prefs().getString(string(R.string.preference_first_name_def), "-"));
        assertEquals("", prefs().getString(string(R.string.preference_mobile_number_def), "-"));

        Dialog done = ShadowDialog.getLatestDialog();
        // Tapping OK dismisses the popup, and only then does the page start WelcomeActivity.
        tap(done.findViewById(R.id.btn_ok));
        assertFalse(done.isShowing());
        Phone.next(page, WelcomeActivity.class);
    }
}
