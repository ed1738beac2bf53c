package uk.co.dortetor.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.voucher.VoucherActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;

/** Job 11: the order club's vouchers (lv) listed; a tap opens the voucher with its QR. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        PointsFixture.reset();
    }

    private static VoucherListActivity openList(int clubId, String clubName) throws Exception {
        PointsFixture.prefs().edit().putString(PointsFixture.key(R.string.preference_guid_def), "g-voucher")
                .putInt(PointsFixture.key(R.string.preference_order_club_id), clubId)
                .putString(PointsFixture.key(R.string.preference_order_club_name), clubName).commit();
        VoucherListActivity list = Host.launch(new Intent(PointsFixture.app(), VoucherListActivity.class));
        assertTrue(Host.idleUntil(() -> list.findViewById(R.id.vouchers_progressBar).getVisibility() == View.GONE));
        return list;
    }

    @Test
    public void listsTheOrderClubsVouchersAndOpensOneWithItsCode() throws Exception {
        VoucherListActivity list = openList(12, "Illuminati Shoreditch");
        ListView vouchers = list.findViewById(R.id.vouchers_dynamic);
        assertEquals("Illuminati Shoreditch Vouchers", list.getTitle().toString());
        assertEquals(1, vouchers.getAdapter().getCount());
        View row = vouchers.getAdapter().getView(0, null, vouchers);
        assertEquals("Half price pint", ((TextView) row.findViewById(R.id.ivHeader)).getText().toString());

        vouchers.performItemClick(row, 0, 0);
        Intent next = Host.nextStarted(list);
        assertEquals(VoucherActivity.class.getName(), next.getComponent().getClassName());
        VoucherActivity voucher = Host.launch(next);
        assertEquals("Half price pint", ((TextView) voucher.findViewById(R.id.voucher_title_label)).getText().toString());
        assertEquals("Any draught beer", ((TextView) voucher.findViewById(R.id.voucher_message)).getText().toString());
        assertEquals("Before 8pm", ((TextView) voucher.findViewById(R.id.voucher_footer)).getText().toString());
        assertEquals("%v-shoreditch-pinto?", PointsFixture.qr(voucher, R.id.voucher_barcode));
    }

    @Test
    public void aClubWithoutVouchersListsNone() throws Exception {
        VoucherListActivity list = openList(13, "Illuminati Camden");
        assertEquals(0, ((ListView) list.findViewById(R.id.vouchers_dynamic)).getAdapter().getCount());
    }
}
