/*
 * Robolectric tests of first-run registration. The main test starts the app through Ui.start,
 * fills in each registration screen in order and presses Start on Finish. It then checks that the
 * profile stored on the server matches what was typed and the ids kept in the preferences. The
 * other tests open single screens directly and check the refusals: an empty first name, a date of
 * birth under 18 or with a year that is not four digits, and a profile the server will not take.
 * They also check that a date of birth already saved is skipped. refusedOn holds the shared checks
 * for a refused date.
 */
package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.click;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.type;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.AddressActivity;
import uk.co.dortetor.activity.DobActivity;
import uk.co.dortetor.activity.FinishActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.MobileNumberActivity;
import uk.co.dortetor.activity.WelcomeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** A first run registers the user (Welcome → mobile → address → date of birth → Finish → np → Home). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test keeps the returned ApiServer so it can look up the profile that np stored.
        server = Phone.reset();
    }

    @Test
    public void newUserRegistersFromTheFirstStart() throws Exception {
        // First run: init stores the server's settings (its seed asks for a date of birth) and opens Welcome.
        WelcomeActivity welcome = Host.launch(Ui.start());
        // The flag comes from the settings init stored, and it makes the date-of-birth step part
        // of this run.
        assertTrue(prefs().getBoolean(string(R.string.preference_dob_required), false));
        type(welcome, R.id.edit_first_name, "Ada");
        type(welcome, R.id.edit_last_name, "Lovelace");
        click(welcome, "Next");

        MobileNumberActivity mobile = follow(welcome, MobileNumberActivity.class);
        // The number is kept so it can be compared with the server's mobilenumber field at the
        // end.
        String number = Phone.newMobile();
        type(mobile, R.id.mobile_number_edit, number);
        // This button is matched by its resource text rather than a literal "Next".
        click(mobile, string(R.string.text_picker_next));

        AddressActivity address = follow(mobile, AddressActivity.class);
        type(address, R.id.edit_address_line_1, "12 Frith Street");
        type(address, R.id.edit_address_posttown, "London");
        type(address, R.id.edit_address_postcode, "W1D 4RH");
        click(address, "Next");

        DobActivity dob = follow(address, DobActivity.class);
        ((DatePicker) dob.findViewById(R.id.dob_Picker)).updateDate(1990, Calendar.MAY, 20);
        click(dob, "Next");

        FinishActivity finish = follow(dob, FinishActivity.class);
        click(finish, "Start");
        Phone.next(finish, HomeActivity.class);

        // The guid exists only after np has answered, and server.profile returns null for an
        // unknown guid, which the next assertion catches.
        String guid = prefs().getString(string(R.string.preference_guid_def), "");
        JsonObject profile = server.profile(guid);
        assertNotNull("the server holds no profile for the stored guid", profile);
        // The customer number kept on the phone must equal the one the server assigned in the same
        // answer.
        assertEquals(profile.get("customernumber").getAsString(), prefs().getString(string(R.string.preference_customer_number), ""));
        assertEquals("Ada", profile.get("firstname").getAsString());
        assertEquals("Lovelace", profile.get("lastname").getAsString());
        assertEquals(number, profile.get("mobilenumber").getAsString());
        // Calendar.MAY is 4 in the zero-based month field, yet the stored date reads 20/5/1990:
        // day, one-based month, year, with no zero padding.
        assertEquals("20/5/1990", profile.get("dob").getAsString());
        assertEquals("W1D 4RH", profile.get("postcode").getAsString());
        // The default "-" means a uid missing from the preferences cannot match the server's
        // value.
        assertEquals(prefs().getString(string(R.string.preference_mAuth_uid), "-"), profile.get("uid").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        WelcomeActivity welcome = Phone.open(WelcomeActivity.class);
        type(welcome, R.id.edit_first_name, "");
        type(welcome, R.id.edit_last_name, "Lovelace");
        click(welcome, "Next");
        // The error is on the first-name field. No screen was started, and the last name typed was
        // not stored either.
        assertNotNull(((EditText) welcome.findViewById(R.id.edit_first_name)).getError());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(prefs().contains(string(R.string.preference_last_name_def)));
    }

    @Test
    public void anUnder18OrInvalidDateOfBirthIsRefused() throws Exception {
        // The flag is forced on so DobActivity asks for a date, without going through init.
        prefs().edit().putBoolean(string(R.string.preference_dob_required), true).commit();
        DobActivity dob = Phone.open(DobActivity.class);
        DatePicker picker = dob.findViewById(R.id.dob_Picker);
        Calendar tooYoung = Calendar.getInstance();
        // Exactly 17 years before today, which is under 18 whatever today's date is.
        tooYoung.add(Calendar.YEAR, -17);
        picker.updateDate(tooYoung.get(Calendar.YEAR), tooYoung.get(Calendar.MONTH), tooYoung.get(Calendar.DAY_OF_MONTH));
        click(dob, "Next");
        // Only the start is compared, so any text after the error string is allowed.
        assertTrue(Phone.snackbar(dob).startsWith(string(R.string.error_too_young)));
        refusedOn(dob);

        // A year the date check cannot take (not four digits).
        DobActivity again = Phone.open(DobActivity.class);
        picker = again.findViewById(R.id.dob_Picker);
        // The minimum is lowered to about 1965 years before 1970, so updateDate can reach year
        // 999; the picker's default minimum would otherwise clamp it.
        picker.setMinDate(-62_000_000_000_000L);
        picker.updateDate(999, Calendar.JANUARY, 1);
        click(again, "Next");
        assertEquals(string(R.string.error_invalid_dob), Phone.snackbar(again));
        refusedOn(again);
    }

    @Test
    public void aSavedDateOfBirthIsNotAskedAgain() throws Exception {
        // With both flags set, DobActivity treats the date as already given and moves on without
        // any click.
        prefs().edit().putBoolean(string(R.string.preference_dob_required), true)
                .putBoolean(string(R.string.preference_setup_dob_complete), true).commit();
        DobActivity dob = Phone.open(DobActivity.class);
        // Phone.next is checked straight after opening, with no input given.
        Phone.next(dob, FinishActivity.class);
        // Back from Finish does not come back to the date of birth.
        assertTrue(dob.isFinishing());
    }

    /**
     * Shared checks for a refused date: no screen was started, the completion flag stays false,
     * and no date was stored. The "" default lets an absent value and an empty one both pass.
     */
    private static void refusedOn(Activity a) {
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(prefs().getBoolean(string(R.string.preference_setup_dob_complete), false));
        assertEquals("", prefs().getString(string(R.string.preference_date_of_birth_def), ""));
    }

    @Test
    public void aProfileTheServerRefusesKeepsTheUserOnFinish() throws Exception {
        // No last name reaches np: the server answers not "ok".
        prefs().edit().putString(string(R.string.preference_first_name_def), "Ada")
                .putString(string(R.string.preference_mobile_number_def), Phone.newMobile()).commit();
        // Only a first name and a mobile are in the preferences, so Start sends an incomplete
        // profile.
        FinishActivity finish = Phone.open(FinishActivity.class);
        click(finish, "Start");
        assertEquals(string(R.string.error_unable_to_save_profile), Phone.snackbar(finish));
        assertNull(shadowOf(finish).getNextStartedActivity());
        // The guid stays empty, so nothing from a refused answer is kept on the phone.
        assertEquals("", prefs().getString(string(R.string.preference_guid_def), ""));
    }
}
