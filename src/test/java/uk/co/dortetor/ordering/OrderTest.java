/*
 * Robolectric tests for order confirmation, live tracking, the member's order list and the review
 * screen's registration. setUp stores a member and keeps a Firebase reference to orders/<guid>.
 * record writes an order there in the shape these tests give it, and order builds the matching
 * Order that screens receive by intent. The tracking tests then change orderStatus under that
 * record and check that the stage animations and texts follow it, or no longer react once the
 * screen is destroyed. Both fields are set anew before each test and shared by the helpers.
 */
package uk.co.dortetor.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.app;
import static uk.co.dortetor.Phone.rowView;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.ordering.Shop.member;
import static uk.co.dortetor.ordering.Shop.tapRow;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.ConfirmActivity;
import uk.co.dortetor.activity.ReviewActivity;
import uk.co.dortetor.activity.order.OrderInformationActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.order.OrderTrackingActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

/** Confirmation and live tracking, my orders, the orphan review screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private String guid;
    private DatabaseReference mine;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        // The guid is returned by member so the records below are written under this member's
        // orders.
        guid = member(11, 1, "Illuminati Soho", 1);
        // Every record and every status change in these tests goes through this reference.
        mine = FirebaseDatabase.getInstance().getReference("orders").child(guid);
    }

    /** An order's lines as the basket records them: "0" -> {name, qty, cost}. */
    private static Map<String, Object> lines() {
        // The name's leading space is why the information screen shows "2 x  Espresso Martini"
        // with two spaces; qty 2 at cost "11.00" gives the £22.00 line price on the tracking
        // screen.
        Map<String, Object> line = new HashMap<>();
        line.put("name", " Espresso Martini");
        line.put("qty", 2);
        line.put("cost", "11.00");
        Map<String, Object> list = new HashMap<>();
        list.put("0", line);
        return list;
    }

    /** orders/&lt;guid&gt;/&lt;key&gt; as the basket writes it after a payment; returns the key. */
    private String record(String reference, String date, int status) {
        // push() makes a new unique key without writing anything; the key becomes the order's ID.
        String key = mine.push().getKey();
        Map<String, Object> post = new HashMap<>();
        post.put("reference", reference);
        post.put("date", date);
        post.put("tableNumber", 7);
        // 19.80 is the two lines' 22.00 less the member's 10% Gold discount, kept as a string.
        post.put("total", "19.80");
        post.put("deliveryOption", 1);
        post.put("orderStatus", status);
        post.put("orderList", lines());
        // updateChildren writes all fields of the record in one update.
        mine.child(key).updateChildren(post);
        return key;
    }

    /** The Order that the app builds from such a record. */
    private static Order order(String reference, String key, int status) {
        // Builds the object without a date or table; tests that need them set them afterwards.
        Order order = new Order();
        order.setOrderReference(reference);
        order.setOrderId(key);
        order.setOrderCost("19.80");
        order.setOrderDeliveryOption(1);
        order.setOrderStatus(status);
        order.setOrderList(lines());
        return order;
    }

    @Test
    public void confirmationTracksTheOrderLiveAndShowsItsInformation() throws Exception {
        // Same minute format as the other tests' fixed dates, using the current time for this
        // order.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        String key = record("ORD-20001", now, 2);
        // The order the basket hands to the confirmation.
        Order order = order("ORD-20001", key, 4);
        order.setOrderDate(now);
        order.setTableNumber(7);
        Intent intent = Phone.intentFor(ConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newOrder", order);
        bundle.putString("orderRef", "ORD-20001");
        intent.putExtra("bundle", bundle);
        ConfirmActivity confirm = Host.launch(intent);
        assertEquals("Your order reference is ORD-20001", text(confirm, R.id.confirm_charge));

        // Phone.click presses the view with this text, and Phone.follow runs the screen it
        // started.
        Phone.click(confirm, "Track order");
        OrderTrackingActivity tracking = Phone.follow(confirm, OrderTrackingActivity.class);

        assertEquals("Order ORD-20001, £19.80", text(tracking, R.id.order_tracking_subtitle));
        ListView items = tracking.findViewById(R.id.order_item_list);
        // Position 0 is the list's header row, so the first order line is at 1.
        View item = rowView(items, 1); // after the header
        assertEquals("2x", text(item, R.id.text_view_quantity));
        assertEquals("Espresso Martini", text(item, R.id.text_view_name));
        assertEquals("£22.00", text(item, R.id.text_view_price));
        assertTrue(((ImageView) tracking.findViewById(R.id.barcodeImage)).getDrawable() instanceof BitmapDrawable);

        // The stages follow the status in orders/<guid>/<key>.
        assertTrue(stage(tracking, R.id.order_tracking_stage_2_image).isRunning());
        assertFalse(stage(tracking, R.id.order_tracking_stage_3_image).isRunning());
        // Status 5 moves the running animation to stage 4, with stage 5 not yet running.
        mine.child(key).child("orderStatus").setValue(5);
        Host.idleUntil(() -> true);
        assertTrue(stage(tracking, R.id.order_tracking_stage_4_image).isRunning());
        assertFalse(stage(tracking, R.id.order_tracking_stage_5_image).isRunning());
        // An order without a status leaves the stages as they are.
        mine.child(key).child("orderStatus").removeValue();
        Host.idleUntil(() -> true);
        assertTrue(stage(tracking, R.id.order_tracking_stage_4_image).isRunning());
        // Status 1 marks the order declined: stage 2's text changes and stage 3's image is hidden.
        mine.child(key).child("orderStatus").setValue(1);
        assertTrue(Host.idleUntil(() -> "Order declined".equals(text(tracking, R.id.order_tracking_stage_2))));
        assertEquals(View.INVISIBLE, tracking.findViewById(R.id.order_tracking_stage_3_image).getVisibility());

        tracking.findViewById(R.id.order_information_button).performClick();
        OrderInformationActivity info = Phone.follow(tracking, OrderInformationActivity.class);
        ListView infoList = info.findViewById(R.id.order_item_list);
        // Checks with contains because the item text holds more than the quantity and name.
        assertTrue(infoList.getAdapter().getItem(0).toString().contains("2 x  Espresso Martini"));
        assertEquals("Total: £19.80", text(info, R.id.order_info_total_cost));
    }

    @Test
    public void aClosedTrackingScreenNoLongerFollowsTheOrder() throws Exception {
        String key = record("ORD-20002", "2024-06-01 19:00", 2);
        Order order = order("ORD-20002", key, 2);
        Intent intent = Phone.intentFor(OrderTrackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtra("bundle", bundle);
        // Built through a controller rather than Host.launch so the test can drive the screen
        // through pause, stop and destroy.
        ActivityController<OrderTrackingActivity> screen = Robolectric.buildActivity(OrderTrackingActivity.class, intent).setup();
        OrderTrackingActivity tracking = screen.get();
        Host.idleUntil(() -> true);
        // Saved before closing, to show the text is left unchanged afterwards.
        String stage2 = text(tracking, R.id.order_tracking_stage_2);
        screen.pause().stop().destroy();
        // In the live test this status turns stage 2 into "Order declined"; here it must have no
        // effect.
        mine.child(key).child("orderStatus").setValue(1);
        Host.idleUntil(() -> true);
        assertEquals(stage2, text(tracking, R.id.order_tracking_stage_2));
    }

    @Test
    public void myOrdersListsTheLastOrdersNewestFirstAndOpensTracking() throws Exception {
        // Written out of date order, so newest first has to come from sorting by date, not from
        // write order.
        record("ORD-OLD", "2024-01-05 20:15", 6);
        record("ORD-NEW", "2024-06-01 19:00", 4);
        record("ORD-MID", "2024-03-10 21:30", 6);
        OrderListActivity orders = Phone.open(OrderListActivity.class);
        ListView list = orders.findViewById(R.id.order_List);
        // All three records are shown, whatever their statuses.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals("ORD-NEW", text(rowView(list, 0), R.id.item_order_reference));
        assertEquals("ORD-MID", text(rowView(list, 1), R.id.item_order_reference));
        assertEquals("£19.80", text(rowView(list, 0), R.id.item_order_cost));

        tapRow(list, 0);
        Intent toTracking = Phone.started(orders, OrderTrackingActivity.class);
        Order picked = (Order) toTracking.getBundleExtra("bundle").getSerializable("order");
        assertEquals("ORD-NEW", picked.getOrderReference());
    }

    @Test
    public void theReviewScreenStaysRegistered() throws Exception {
        // getActivityInfo throws if the activity is not registered, so a missing entry fails the
        // test before the assertion.
        assertNotNull(app().getPackageManager().getActivityInfo(new ComponentName(app(), ReviewActivity.class), 0));
    }

    private static AnimationDrawable stage(OrderTrackingActivity tracking, int id) {
        return (AnimationDrawable) tracking.findViewById(id).getBackground();
    }
}
