/*
 * Robolectric tests that open the contact screen, the settings screen and the allergen list, and
 * check that each shows the expected title or visible text. For the two drawer screens, each test
 * also picks a drawer menu entry and expects the profile preview to be started next. The allergen
 * list gets its names through an intent extra, so that screen is launched from a built intent
 * rather than opened bare. The private helpers choose and shows reach the views through the
 * activity and Phone.find.
 */
package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.string;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.AllergenActivity;
import uk.co.dortetor.activity.ContactActivity;
import uk.co.dortetor.activity.SettingsActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The contact page, the settings screen and the allergen list open and show their content. */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingsAllergenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins from whatever Phone.reset sets up and not
        // from the previous test's screens or preferences.
        Phone.reset();
    }

    @Test
    public void contactPageShowsAndItsDrawerLeadsToTheProfile() throws Exception {
        ContactActivity contact = Phone.open(ContactActivity.class);
        assertTrue(shows(contact.findViewById(R.id.contact_drawer_layout), "Contact us"));
        // On the contact screen the entry chosen is action_settings, and the screen expected next
        // is the profile preview; the test pins that routing as the code has it.
        choose(contact, R.id.contact_nav_view, R.id.action_settings);
        Phone.next(contact, ProfilePreviewActivity.class);
    }

    @Test
    public void settingsScreenShowsAndItsDrawerLeadsToTheProfile() throws Exception {
        SettingsActivity settings = Phone.open(SettingsActivity.class);
        assertEquals(string(R.string.text_settings_title), settings.getTitle().toString());
        assertTrue(shows(settings.findViewById(R.id.settings_drawer_layout), "Open the menu"));
        choose(settings, R.id.settings_nav_view, R.id.action_profile);
        Phone.next(settings, ProfilePreviewActivity.class);
    }

    @Test
    public void allergenListShowsEachAllergen() throws Exception {
        ArrayList<String> allergens = new ArrayList<>(Arrays.asList("Milk", "Peanuts", "Sulphites"));
        // Host.launch with an explicit intent is used here because the list only arrives as the
        // string-array-list extra under the key "allergen".
        AllergenActivity screen = Host.launch(Phone.intentFor(AllergenActivity.class).putStringArrayListExtra("allergen", allergens));
        assertEquals(string(R.string.allergen_information), screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.allergen_list);
        // Three names were passed in, so the adapter must report exactly three rows; the loop then
        // checks that each name is visible.
        assertEquals(3, list.getCount());
        for (String a : allergens) {
            // The failure message names the missing allergen. Because shows compares by prefix, a
            // row that begins with the name also passes.
            assertTrue(a + " not shown", shows(list, a));
        }
    }

    /** Taps a drawer entry. */
    private static void choose(Activity a, int navId, int itemId) {
        NavigationView nav = a.findViewById(navId);
        // Menu.performIdentifierAction returns false when no item with that id is found, so a
        // drawer without the entry fails here and not at the next-screen check.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
    }

    /** Whether a visible text of the view tree starts with the given text. */
    private static boolean shows(View root, String text) {
        // A view counts only if it is a TextView that isShown reports as visible, and its text is
        // compared with startsWith rather than equals. Phone.find returns null when nothing
        // matches, which makes this false.
        return Phone.find(root, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().startsWith(text)) != null;
    }
}
