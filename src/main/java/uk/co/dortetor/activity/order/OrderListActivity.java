/*
 * Lists the current user's recent orders from the Firebase Realtime Database and gives drawer
 * navigation to the app's other screens. onCreate first sets up the drawer, showing or hiding menu
 * entries according to feature flags read from shared preferences. It then calls loadOrders, which
 * binds an OrderAdapter to the ListView, attaches the tap handler and registers a child listener
 * on the user's order node. Each order delivered by the listener is rebuilt into an Order, added
 * to the adapter and re-sorted newest first. The query and listener are kept in fields so
 * onDestroy can detach them.
 */
package uk.co.dortetor.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.OrderAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

public class OrderListActivity extends AppCompatActivity {

    private static final String TAG = "OrderListActivity";
    private ListView lvOrders;
    private OrderAdapter adapterOrders;
    /**
     * Set by loadOrders and read by onDestroy; only the listener from the most recent loadOrders
     * call is kept here.
     */
    private ChildEventListener orderListener;
    private Query orderQuery;
    /**
     * Passed to the ListView as its empty view, so it shows while the adapter holds no orders.
     */
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_view_drawer);

        setTitle(R.string.text_order_list_title);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout = findViewById(R.id.order_list_drawer_layout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Menu navigation initialise
        final NavigationView nvDrawer = (NavigationView) findViewById(R.id.order_list_nav_view);
        // find our drawer view
        Menu nvMenu = nvDrawer.getMenu();

        // get information from settings
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Hide or display particular modes depending on user preference
        Boolean mPrefEnableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice),false);
        Boolean mPrefEnableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers),false);
        Boolean mPrefEnableDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery),false);
        Boolean mPrefEnableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect),false);
        Boolean mPrefEnableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        String mPrefAccessControlName =sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        // Hard-coded to false, so the community group below is always hidden whatever the
        // preferences say.
        Boolean mPrefEnableCommunity = false;

        // ticket
        boolean mPrefEnableTicket = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean mPrefEnableInfluence = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);

        // If no ordering mode is enabled, the table service and orders entries are hidden.
        // Otherwise the click-collect and home-delivery entries are hidden, so any enabled mode is
        // reached through the table service and orders entries.
        if (!mPrefEnableDelivery && !mPrefEnableTableService && !mPrefEnableClickCollect) {
            nvMenu.findItem(R.id.action_table_service).setVisible(false);
            nvMenu.findItem(R.id.action_orders).setVisible(false);
        } else {
            nvMenu.findItem(R.id.action_click_collect).setVisible(false);
            nvMenu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (!mPrefEnableVouchers) {
            nvMenu.findItem(R.id.action_voucher).setVisible(false);
        }
        // hide group community menu
        if (!mPrefEnableCommunity) {
            nvMenu.setGroupVisible(R.id.main_drawer_community, false);
        }
        if (!mPrefEnableAccessControl) {
            nvMenu.findItem(R.id.action_accesscontrol).setVisible(false);
        }else{
            // With access control on, the entry takes its title from preferences, falling back to
            // "Access Control" when no name is stored.
            nvMenu.findItem(R.id.action_accesscontrol).setTitle(mPrefAccessControlName);
        }

        // set menu visibility for ticketing
        Log.d(TAG, "onCreate: enable Ticket "+mPrefEnableTicket+" enableInfluence "+mPrefEnableInfluence);

        if (!mPrefEnableTicket) {
            // hide menu if not enabled
            nvMenu.findItem(R.id.action_ticket).setVisible(false);
            nvMenu.findItem(R.id.action_my_tickets).setVisible(false);
        }

        if (!mPrefEnableInfluence) {
            // hide menu if not enabled
            nvMenu.findItem(R.id.action_instagram).setVisible(false);
        }

        // Each known item closes the drawer before starting its target activity and returns true
        // so the item counts as handled. Choosing orders starts a fresh instance of this same
        // activity, and the settings item opens the same profile preview screen as the profile
        // item.
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        DrawerLayout drawerLayout = findViewById(R.id.order_list_drawer_layout);
                        switch (menuItem.getItemId()) {
                            case R.id.action_home:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentHome = new Intent(OrderListActivity.this, HomeActivity.class);
                                startActivity(intentHome);
                                return true;
                            case R.id.action_click_collect:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentClickCollect = new Intent(OrderListActivity.this, SelectCollectActivity.class);
                                startActivity(intentClickCollect);
                                return true;
                            case R.id.action_home_delivery:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentDelivery = new Intent(OrderListActivity.this, SelectDeliveryActivity.class);
                                startActivity(intentDelivery);
                                return true;
                            case R.id.action_table_service:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentTableService = new Intent(OrderListActivity.this, SelectTableServiceActivity.class);
                                startActivity(intentTableService);
                                return true;
                            case R.id.action_ticket:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentTickets = new Intent(OrderListActivity.this, TicketsActivity.class);
                                startActivity(intentTickets);
                                return true;

                            case R.id.action_orders:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentOrders = new Intent(OrderListActivity.this, OrderListActivity.class);
                                startActivity(intentOrders);
                                return true;
                            case R.id.action_points:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentPoints = new Intent(OrderListActivity.this, PointsActivity.class);
                                startActivity(intentPoints);
                                return true;
                            case R.id.action_voucher:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentVoucher = new Intent(OrderListActivity.this, VoucherListActivity.class);
                                startActivity(intentVoucher);
                                return true;
                            case R.id.action_messages:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentMessages = new Intent(OrderListActivity.this, ThreadActivity.class);
                                startActivity(intentMessages);
                                return true;
                            case R.id.action_accesscontrol:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentAccessControl = new Intent(OrderListActivity.this, AccessControlActivity.class);
                                startActivity(intentAccessControl);
                                return true;
                            case R.id.action_meet:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentMeet = new Intent(OrderListActivity.this, MeetActivity.class);
                                startActivity(intentMeet);
                                return true;
                            case R.id.action_profile:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentProfile = new Intent(OrderListActivity.this, ProfilePreviewActivity.class);
                                startActivity(intentProfile);
                                return true;
                            case R.id.action_notifications:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentNotifications = new Intent(OrderListActivity.this, NotificationActivity.class);
                                startActivity(intentNotifications);
                                return true;
                            case R.id.action_location:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentSettings = new Intent(OrderListActivity.this, ChooseLocationActivity.class);
                                startActivity(intentSettings);
                                return true;
                            case R.id.action_settings:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentSettingsHome = new Intent(OrderListActivity.this, ProfilePreviewActivity.class);
                                startActivity(intentSettingsHome);
                                return true;
                            case R.id.action_my_tickets:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                Intent intentMyTickets = new Intent(OrderListActivity.this, MyTicketsActivity.class);
                                startActivity(intentMyTickets);
                                return true;
                            case R.id.action_instagram:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                // pick the influence screen stored in preferences
                                int screen_to_open = sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0);
                                Intent intentInfluence = null;
                                if (screen_to_open == 2) {
                                     intentInfluence = new Intent(OrderListActivity.this, InfluenceProfileActivity.class);
                                } else if (screen_to_open == 3) {
                                    intentInfluence = new Intent(OrderListActivity.this, InfluenceFollowersCountActivity.class);
                                } else {
                                    // if not set
                                    intentInfluence = new Intent(OrderListActivity.this, InfluenceLoginActivity.class);
                                }
                                startActivity(intentInfluence);
                                return true;
                            // Unmatched items are still reported as handled, but nothing happens.
                            default:
                                return true;
                        }
                    }
                });

        // Ensure we hook the Navigation Drawer event to the Toggle
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        /* React on toggle events */
        mDrawerToggle.syncState();

        lvOrders = findViewById(R.id.order_List);
        emptyText = findViewById(R.id.order_list_empty);

        // Must run after lvOrders and emptyText are looked up, because loadOrders binds the
        // adapter and empty view to them.
        loadOrders();
    }

    /**
     * Needs adapterOrders to be set first, which is why loadOrders calls it only after creating
     * the adapter; the position from the tap indexes straight into the adapter.
     */
    public void setupOrdersSelectedListener(){
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Order orderSelected = adapterOrders.getItem(i);

                Intent orderTrackingIntent = new Intent(OrderListActivity.this, OrderTrackingActivity.class);
                Bundle bundle = new Bundle();
                // The Order is nested inside a Bundle stored under the "bundle" extra, so the
                // receiver has to read that Bundle first and then take "order" from it.
                bundle.putSerializable("order", orderSelected);
                orderTrackingIntent.putExtra("bundle", bundle);
                startActivity(orderTrackingIntent);
            }
        });
    }

    /**
     * Each call builds a new empty list and adapter, so earlier rows are dropped and the Firebase
     * listener refills the list from scratch.
     */
    public void loadOrders() {

        // Final so the anonymous listener can sort this same list, which is the one handed to the
        // adapter.
        final ArrayList<Order> orders = new ArrayList<Order>();
        adapterOrders = new OrderAdapter(this, orders);
        lvOrders.setAdapter(adapterOrders);
        lvOrders.setEmptyView(emptyText);

        // Access the Realtime Database instance
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        final DatabaseReference mFirebaseReference = database.getReference("orders");
        SharedPreferences settings = getSharedPreferences(
                getString(R.string.preference_file_key)
                , Context.MODE_PRIVATE);
        String strGuid = settings.getString(
                getString(R.string.preference_guid_def)
                ,"");

        // Reads the orders/<guid> node for the GUID saved in preferences, ordered by child key and
        // limited to the last 30 keys, so at most 30 orders are ever delivered.
        Query mQuery = mFirebaseReference.child(strGuid).orderByKey().limitToLast(30);
        orderQuery = mQuery;

        Log.d(TAG, "strGuid: " + strGuid);

        setupOrdersSelectedListener();

        // Each order's "date" string must match this pattern; the sort comparator parses it, and a
        // null or differently formatted date throws there.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

        // Firebase calls onChildAdded once for each child already in the query's window and again
        // for each child added later, so this listener builds the initial list and keeps
        // appending.
        orderListener = mQuery.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                String newOrderId = dataSnapshot.getKey();

                if (newOrderId != null) {
                    Log.d(TAG, "newOrderId: " + newOrderId);
                    Order order = new Order();

                    // A missing child gives null here, so reference, date and total may be null,
                    // and the three Integer fields may be null rather than zero.
                    String newOrderReference = dataSnapshot.child("reference").getValue(String.class);
                    String newOrderDate = dataSnapshot.child("date").getValue(String.class);
                    String newOrderTotal = dataSnapshot.child("total").getValue(String.class);
                    Integer newOrderDeliveryOption = dataSnapshot.child("deliveryOption").getValue(Integer.class);
                    Integer newOrderStatus = dataSnapshot.child("orderStatus").getValue(Integer.class);
                    Integer newOrderTableNumber = dataSnapshot.child("tableNumber").getValue(Integer.class);

                    // The item list is read as a JSON array of maps; if the node is missing or
                    // cannot be read as an array, the result is null and the order keeps no item
                    // list.
                    ArrayList<Map<String, Object>> arrayListType = dataSnapshot.child("orderList").getValue(new GenericTypeIndicator<ArrayList<Map<String, Object>>>() {
                    });
                    if (arrayListType != null) {
                        // Re-keys the array by index text, so two items become entries "0" and
                        // "1", matching the map shape Order.setOrderList takes.
                        Map<String, Map<String, Object>> newObject = new HashMap<>();
                        for (int i = 0; i < arrayListType.size(); i++) {
                            newObject.put(String.valueOf(i), arrayListType.get(i));
                        }
                        order.setOrderList(newObject);
                        for (Map.Entry<String, Map<String, Object>> entry : newObject.entrySet()) {
                            Map<String, Object> innerMap = entry.getValue();
                            for (Map.Entry<String, Object> innerEntry : innerMap.entrySet()) {
                                String innerKey = innerEntry.getKey();
                                Object innerValue = innerEntry.getValue();
                                Log.d(TAG, innerKey + ": " + innerValue);
                            }
                        }
                    } else {
                        Log.d(TAG, "orderList is null.");
                    }

                    Log.d(TAG, "newOrderReference: " + newOrderReference);
                    Log.d(TAG, "newOrderDate: " + newOrderDate);

                    order.setOrderReference(newOrderReference);
                    order.setOrderId(newOrderId);
                    order.setOrderDate(newOrderDate);
                    order.setOrderCost(newOrderTotal);
                    order.setOrderDeliveryOption(newOrderDeliveryOption);
                    order.setOrderStatus(newOrderStatus);
                    order.setTableNumber(newOrderTableNumber);

                    // Adding and then sorting the whole list keeps it in date order whatever order
                    // Firebase delivers the children in.
                    adapterOrders.add(order);
                    // newest orders first
                    Collections.sort(orders, new Comparator<Order>() {
                        @Override
                        public int compare(final Order gr1, final Order gr2) {
                            // The arguments are swapped (gr2 before gr1), which sorts in
                            // descending time: an order at 10:30 comes before one at 09:15 on the
                            // same day.
                            LocalDateTime time1 = LocalDateTime.parse(gr2.getOrderDate(), formatter);
                            LocalDateTime time2 = LocalDateTime.parse(gr1.getOrderDate(), formatter);
                            return time1.compareTo(time2);
                        }
                    });
                    // The sort rearranges the list directly, outside the adapter, so this call is
                    // what makes the ListView redraw in the new order.
                    adapterOrders.notifyDataSetChanged();

                }
            }

            // Changed, removed and moved children are ignored, so rows already shown are never
            // updated or taken out while the listener stays attached.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            // Errors are ignored, so a cancelled query just leaves the list as it is.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the child listener so Firebase stops sending callbacks into this activity once
        // it is destroyed.
        if (orderQuery != null && orderListener != null) {
            orderQuery.removeEventListener(orderListener);
        }
        super.onDestroy();
    }

    /**
     * Leaving super.onBackPressed uncalled makes the back button do nothing here, so this screen
     * can only be left through the drawer.
     */
    @Override
    public void onBackPressed() {
        // Disable back button selection by overriding back button
    }

}
