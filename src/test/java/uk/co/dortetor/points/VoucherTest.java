/*
 * Stores a guid and an order club in preferences, then opens the voucher list and waits for its
 * progress bar to be gone. Club 12 has one voucher; tapping it opens the voucher screen with its
 * title, message, footer and QR "%v-shoreditch-pinto?". Club 13 lists none.
 */
package uk.co.dortetor.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.voucher.VoucherActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The order club's vouchers (lv) listed; a tap opens the voucher with its QR. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /**
     * The list's title and vouchers follow the club id and name stored here, so they must be
     * written before the screen opens.
     */
    private static VoucherListActivity openList(int clubId, String clubName) throws Exception {
        Phone.prefs().edit().putString(Phone.string(R.string.preference_guid_def), "g-voucher")
                .putInt(Phone.string(R.string.preference_order_club_id), clubId)
                .putString(Phone.string(R.string.preference_order_club_name), clubName).commit();
        VoucherListActivity list = Phone.open(VoucherListActivity.class);
        // Waiting for the progress bar, not for a row count, lets the empty club finish loading
        // too.
        assertTrue(Host.idleUntil(() -> list.findViewById(R.id.vouchers_progressBar).getVisibility() == View.GONE));
        return list;
    }

    @Test
    public void listsTheOrderClubsVouchersAndOpensOneWithItsCode() throws Exception {
        VoucherListActivity list = openList(12, "Illuminati Shoreditch");
        ListView vouchers = list.findViewById(R.id.vouchers_dynamic);
        // The title is the club name followed by " Vouchers".
        assertEquals("Illuminati Shoreditch Vouchers", list.getTitle().toString());
        assertEquals(1, vouchers.getAdapter().getCount());
        View row = Phone.rowView(vouchers, 0);
        assertEquals("Half price pint", Phone.text(row, R.id.ivHeader));

        // Taps row 0, passing 0 as its item id.
        vouchers.performItemClick(row, 0, 0);
        VoucherActivity voucher = Phone.follow(list, VoucherActivity.class);
        assertEquals("Half price pint", Phone.text(voucher, R.id.voucher_title_label));
        assertEquals("Any draught beer", Phone.text(voucher, R.id.voucher_message));
        assertEquals("Before 8pm", Phone.text(voucher, R.id.voucher_footer));
        assertEquals("%v-shoreditch-pinto?", Phone.qrCode(voucher.findViewById(R.id.voucher_barcode)));
    }

    @Test
    public void aClubWithoutVouchersListsNone() throws Exception {
        VoucherListActivity list = openList(13, "Illuminati Camden");
        // Once loading is over, a club with no vouchers gives an adapter with zero rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.vouchers_dynamic)).getAdapter().getCount());
    }
}
