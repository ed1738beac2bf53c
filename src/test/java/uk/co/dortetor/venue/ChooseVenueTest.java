/*
 * Robolectric tests of the two venue-choice screens. setUp clears the state and stores a
 * last-known user position in Camden as text. The club rows are then ordered by distance from it,
 * from Camden to Leith. The drawer's screen, chosen through the Venue helper, stores the club's
 * identity, tables and the tsg settings of that club, and stays open. With a location found and
 * the clubs loaded, the same screen recomputes the close club and makes it the ordering club too.
 * The favourite screen asks for confirmation in a dialog, stores the chosen club and closes.
 */
package uk.co.dortetor.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.intentFor;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.choose.ChooseFavouriteLocationActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The ordering venue (drawer) and the favourite venue (profile): ll, distance order, confirm, what is stored. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVenueTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        // The user was last seen in Camden (stored by Home's location updates, as text).
        prefs().edit().putString(string(R.string.preference_last_location_lat), "51.5380")
                .putString(string(R.string.preference_last_location_long), "-0.1450").commit();
    }

    @Test
    public void drawerVenueChoiceStoresTheClubAndItsSettingsAndStays() throws Exception {
        ChooseLocationActivity venue = Venue.chooseVenue(intentFor(ChooseLocationActivity.class), "Illuminati Shoreditch");

        ListView list = venue.findViewById(R.id.which_club);
        // Rows run nearest first from the Camden position, so Shoreditch, the club chosen, sits
        // third and Leith comes last.
        assertEquals(Arrays.asList("Illuminati Camden", "Illuminati Soho", "Illuminati Shoreditch", "Illuminati Leith"),
                Venue.rows(list));
        SharedPreferences p = prefs();
        // Each getter is given a default that differs from the expected value, so a key that was
        // never written makes the assertion fail.
        assertEquals("Illuminati Shoreditch", p.getString(string(R.string.preference_order_club_name), ""));
        assertEquals(12, p.getInt(string(R.string.preference_order_club_id), 0));
        assertEquals(2, p.getInt(string(R.string.preference_order_club_touch_id), 0));
        assertEquals(5, p.getInt(string(R.string.preference_order_club_tables_start), 0));
        assertTrue(p.getBoolean(string(R.string.preference_order_club_set), false));
        // tsg's settings of that club
        assertEquals(2, p.getInt(string(R.string.preference_order_club_price_level), 0));
        assertEquals(2, p.getInt(string(R.string.preference_order_location_max_delivery_radius), 0));
        // The latitude is stored as a float, so it is compared within 1e-4 rather than exactly.
        assertEquals(51.5265f, p.getFloat(string(R.string.preference_order_location_lat), 0), 1e-4);
        // The default here is true, so only a stored false passes.
        assertFalse(p.getBoolean(string(R.string.preference_order_location_offer_delivery), true));
        assertTrue(p.getBoolean(string(R.string.preference_table_service), false));
        // opened from the drawer: nobody to go back to, the screen stays
        assertNull(shadowOf(venue).getNextStartedActivity());
        assertFalse(venue.isFinishing());
    }

    @Test
    public void withTheUserLocatedTheNearestClubBecomesTheCloseAndOrderClub() throws Exception {
        // Club 11 is stored as the close club beforehand. When it later reads 13, that proves the
        // screen recomputed the nearest club from the Camden position and did not keep the old
        // value.
        prefs().edit().putBoolean(string(R.string.preference_location_found), true)
                .putBoolean(string(R.string.preference_clubs_loaded), true)
                .putInt(string(R.string.preference_close_club), 11).commit();
        ChooseLocationActivity venue = Phone.open(ChooseLocationActivity.class);
        ListView list = venue.findViewById(R.id.which_club);
        // Waiting for all four rows is the sign that the club list has finished loading.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 4));
        assertEquals(13, prefs().getInt(string(R.string.preference_close_club), 0));
        assertEquals("Illuminati Camden", prefs().getString(string(R.string.preference_close_club_name), ""));
        // The nearest club, 13, is also made the ordering club without any tap.
        assertEquals(13, prefs().getInt(string(R.string.preference_order_club_id), 0));
    }

    @Test
    public void favouriteVenueIsStoredAndTheScreenCloses() throws Exception {
        ChooseFavouriteLocationActivity favourite = Phone.open(ChooseFavouriteLocationActivity.class);
        ListView list = favourite.findViewById(R.id.which_club);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 4));
        // Camden is again first, ordered by distance from the stored position.
        assertEquals("Illuminati Camden", Venue.rows(list).get(0));

        Venue.tapRow(list, "Illuminati Soho");
        // The confirmation message is the resource text followed by a space, the club name and a
        // question mark.
        assertEquals(string(R.string.text_location_choice_set_message) + " Illuminati Soho?",
                Venue.message(ShadowAlertDialog.getLatestAlertDialog()));
        Venue.positive(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals("Illuminati Soho", prefs().getString(string(R.string.preference_order_club_name), ""));
        assertEquals(11, prefs().getInt(string(R.string.preference_order_club_id), 0));
        // Confirming stores Soho's id and its table count of 20 along with its name.
        assertEquals(20, prefs().getInt(string(R.string.preference_order_club_tables), 0));
        // isFinishing shows that the screen closed itself once the choice was stored.
        assertTrue(favourite.isFinishing());
    }
}
