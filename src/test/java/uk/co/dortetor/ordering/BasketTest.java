/*
 * Robolectric tests of BasketActivity. Each test sets the member state with Shop.member, then
 * launches the basket with rows built by Shop.row, usually through open, which waits for the
 * balance. The tests check row prices, the subtotal, the discount and the total; removing a
 * product together with its option rows; dismissing the remove dialog with a swipe; and the price
 * for a second measure at price level 2. They also check the service summary and its Change Table
 * button, and a closing countdown that disables both pay buttons once it runs out.
 */
package uk.co.dortetor.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.rowView;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.ordering.Shop.basketIntent;
import static uk.co.dortetor.ordering.Shop.basketOf;
import static uk.co.dortetor.ordering.Shop.member;
import static uk.co.dortetor.ordering.Shop.row;
import static uk.co.dortetor.ordering.Shop.tapRow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.choose.ChooseTableActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

/** The basket's rows, removal, totals with the group discount, service summary, closing countdown. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    @Before
    public void setUp() throws Exception {
        // Run before each test, so each basket starts from the state Phone.reset gives.
        Phone.reset();
    }

    /**
     * open returns only after the pay button shows the £50.00 balance, so the later total checks
     * run on a fully loaded screen.
     */
    private static BasketActivity open(List<Sale> rows, int priceLevel) throws Exception {
        BasketActivity basket = Host.launch(basketIntent(rows, 1001, priceLevel));
        // cpg has answered: the member's balance is on the pay button.
        assertTrue(Host.idleUntil(() -> text(basket, R.id.balancepay_button).contains("£50.00")));
        return basket;
    }

    @Test
    public void rowsAndTotalsCarryTheGroupDiscountFromCpg() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        // The Espresso Martini is 1100 × 2, and its Large option row is 200 × 2.
        BasketActivity basket = open(Arrays.asList(
                row("Espresso Martini", "2001", "", 1100, 2, false, -1), row("Large", "7002", "", 200, 2, true, 1)), 1);

        ListView list = basket.findViewById(R.id.basket_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows 1100 × 2 = 2200 pence, or £22.00.
        assertEquals("£22.00", text(rowView(list, 0), R.id.isProductPrice));
        // The subtotal is 2200 + 400 from the option row, which is 2600 pence, or £26.00.
        assertEquals("£26.00", text(basket, R.id.subtotal_amount));
        assertEquals("Discount (Gold):", text(basket, R.id.discount_title));
        // The discount is 10% of £26.00, which is £2.60.
        assertEquals("£2.60", text(basket, R.id.discount_amount));
        // The total is £26.00 − £2.60 = £23.40.
        assertEquals("£23.40", text(basket, R.id.total_amount));
    }

    @Test
    public void aProductGoesWithItsOptionsAndRemovingTheLastRowReturnsToTheMenu() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        // The burger is followed by two option rows, Medium at 0 and Cheese at 100, with a
        // separate Mojito at 950 after them.
        BasketActivity basket = open(Arrays.asList(
                row("Club Burger", "2201", "", 1450, 1, false, -1),
                row("Medium", "7101", "", 0, 1, true, 1),
                row("Cheese", "7103", "", 100, 1, true, 0),
                row("Mojito", "2002", "", 950, 1, false, -1)), 1);
        ListView list = basket.findViewById(R.id.basket_list);

        // Row 1 is the Medium option. Tapping it opens no remove dialog, so it cannot be removed
        // on its own.
        tapRow(list, 1);
        assertNull("a required option is not removed on its own", ShadowAlertDialog.getLatestAlertDialog());

        tapRow(list, 0);
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Club Burger?", shadowOf(remove).getMessage().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
        // Removing the burger also takes both of its option rows, leaving 4 − 3 = 1 row and a
        // subtotal of 950 pence, or £9.50.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mojito", ((Sale) list.getAdapter().getItem(0)).getName());
        assertEquals("£9.50", text(basket, R.id.subtotal_amount));

        tapRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the last row starts MenuCategoryActivity with an empty basket and finishes the
        // basket screen.
        Intent menu = Phone.next(basket, MenuCategoryActivity.class);
        assertTrue(basketOf(menu).isEmpty());
        assertTrue(basket.isFinishing());
    }

    @Test
    public void aDownwardFlingClosesTheRemoveDialogAndKeepsTheRow() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        BasketActivity basket = open(Arrays.asList(row("Mojito", "2002", "", 950, 1, false, -1)), 1);
        tapRow(basket.findViewById(R.id.basket_list), 0);
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(remove.isShowing());

        long t = SystemClock.uptimeMillis();
        // The drag goes from y=100 to y=400 at a fixed x=100, with events 10 ms apart, so it
        // covers 300 px in 30 ms.
        float[] ys = {100, 200, 300, 400};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP, and the ones in between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10L * i, action, 100, ys[i], 0);
            remove.onTouchEvent(e);
            // MotionEvent.obtain takes events from a shared pool, so each one is recycled after
            // use.
            e.recycle();
        }
        Host.idleUntil(() -> true);
        assertFalse(remove.isShowing());
        // The dialog is gone but the only row remains, so the swipe closed it without removing the
        // row.
        assertEquals(1, ((ListView) basket.findViewById(R.id.basket_list)).getAdapter().getCount());
    }

    @Test
    public void aSecondMeasureIsChargedAtItsOwnPriceOnTheClubLevel() throws Exception {
        // Shoreditch, price level 2: a half of lager (price shift 2) costs 330, the pint 600.
        member(12, 2, "Illuminati Shoreditch", 2);
        // The row starts at 330, and the setters below fill both price levels. The expected £3.30
        // matches price and price2l2 (330), not price2 (300) or pricel2 (600).
        Sale half = row("House Lager", "2501", "Half", 330, 1, false, -1);
        half.setPrice(330);
        half.setPrice2(300);
        half.setPricel2(600);
        half.setPrice2l2(330);
        half.setSalePriceShift(2);
        half.setPriceLevel(2);
        BasketActivity basket = open(Arrays.asList(half), 2);
        assertEquals("£3.30", text(basket, R.id.subtotal_amount));
    }

    @Test
    public void theServiceSummaryAndItsChangeButton() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        Intent intent = basketIntent(Arrays.asList(row("Mojito", "2002", "", 950, 1, false, -1)), 1001, 1);
        // The bundle extra is changed after the intent is built but before launch, so the gift
        // message reaches the basket.
        intent.getBundleExtra("bundle").putString("gift_message", "Happy birthday");
        BasketActivity basket = Host.launch(intent);
        assertEquals("Table service to Illuminati Soho table 7", text(basket, R.id.options_title));
        assertEquals("Change Table", text(basket, R.id.choose_table_button));
        assertEquals("Happy birthday", text(basket, R.id.basket_gift_message));

        basket.findViewById(R.id.choose_table_button).performClick();
        Intent change = Phone.next(basket, ChooseTableActivity.class);
        // The request to change the table asks to return to the basket and carries the gift
        // message on.
        assertTrue(change.getBundleExtra("bundle").getBoolean("ReturnToBasket"));
        assertEquals("Happy birthday", change.getBundleExtra("bundle").getString("gift_message"));
    }

    @Test
    public void theClosingCountdownWarnsAndThenStopsPayment() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        // The basket counts down to a closing time on the same day, so none is two minutes away just before midnight.
        while (LocalTime.now().isAfter(LocalTime.of(23, 57))) {
            // Sleeping in real time is needed because the closing time below is built from the
            // wall clock.
            Thread.sleep(1000);
        }
        // Click & collect's ts answer stores the closing time; here the kitchen closes in two minutes.
        Phone.prefs().edit()
                .putString(string(R.string.preference_order_club_close),
                        LocalTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                .putInt(string(R.string.preference_order_club_advance), 15)
                .commit();
        // The closing time is two minutes ahead of real time when the basket opens.
        BasketActivity basket = open(Arrays.asList(row("Mojito", "2002", "", 950, 1, false, -1)), 1);

        // This moves the paused main looper's clock forward two seconds, so the countdown has
        // ticked and shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.basket_closing).getVisibility());
        // The pattern allows 00:00:ss or 00:01:ss, since some real time passes during setup and
        // the shown time is then under two minutes.
        assertTrue(text(basket, R.id.basket_closing).matches("Kitchen closes in: 00:0[01]:\\d\\d"));
        assertTrue(basket.findViewById(R.id.balancepay_button).isEnabled());

        // Three minutes of looper time carries the countdown past the closing time, after which
        // both pay buttons are disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(basket.findViewById(R.id.balancepay_button).isEnabled());
        assertFalse(basket.findViewById(R.id.gpay_button).isEnabled());
    }
}
