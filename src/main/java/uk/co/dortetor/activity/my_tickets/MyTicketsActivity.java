/*
 * Shows the user's ticket orders in two tabs, upcoming and past, beside a navigation drawer whose
 * items are shown or hidden by feature flags in shared preferences. onCreate first sets up the
 * toolbar and drawer, which also loads the preferences the database query needs. It then finds the
 * tab and pager views, adds the two tabs and attaches a Firebase child listener to the user's
 * ticket orders. Each order that arrives is sorted by its event time into one of two lists that
 * last as long as the listener, and the pager adapter is rebuilt from both lists each time. The
 * listener is detached in onDestroy.
 */
package uk.co.dortetor.activity.my_tickets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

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
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.MyTicketsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.TicketsOrder;
import uk.co.dortetor.utils.Tickets;

public class MyTicketsActivity extends AppCompatActivity {

    private static final String TAG = "MyTicketsActivity";
    /**
     * Holds only the most recent adapter built in the child listener; the pager is given a fresh
     * adapter for every order that arrives.
     */
    private MyTicketsAdapter mMyTicketsAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept together with orderQuery so that onDestroy can detach exactly the listener that was
     * attached.
     */
    private ChildEventListener orderListener;
    private Query orderQuery;
    /**
     * Assigned in setToolbarControls. Both getTicketsOrderList and the influence drawer item read
     * it, so it must be set before either of them runs.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tickets_tabs_view_drawer);
        setTitle(R.string.text_drawer_nav_my_tickets);
        // Must run before setupDefaults, because it assigns sharedPref, which getTicketsOrderList
        // reads to build the query.
        setToolbarControls();
        // Must run before setupDefaults and setupEvents, which both use tabLayout and viewPager.
        initViews();
        setupDefaults();
        setupEvents();
    }

    private void setToolbarControls() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.tickets_list_drawer_layout);
        // The toggle draws the drawer icon on the toolbar. It only follows the drawer's state once
        // it is added as a drawer listener and synced at the end of this method.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = (NavigationView) findViewById(R.id.my_tickets_tabs_nav_view);
        Menu menu = navigationView.getMenu();

        //OPTIONAL FEATURES
        sharedPref = MyTicketsActivity.this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Every flag defaults to false when its key is missing, so on a fresh install the matching
        // drawer items are hidden.
        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableHomeDelivery = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean enableClickCollect = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean enableAccessControl = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        String accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");
        // Fixed to false rather than read from preferences, so the community group below is hidden
        // on every run.
        Boolean enableCommunity = false;
        Boolean enableTicket =sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        Boolean enableInfluence =sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);

        if(!enableCommunity){
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }

        if(!enableVouchers){
            menu.findItem(R.id.action_voucher).setVisible(false);
        }
        if(!enableAccessControl){
            // When access control is enabled, the item keeps its place and takes its title from
            // preferences, or "Access Control" if none is stored.
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        }else
            menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);

        // The two branches hide different items. With none of the three ordering features on,
        // table service and orders are hidden and click-and-collect and home delivery are left as
        // they are. With any one of them on, click-and-collect and home delivery are hidden and
        // table service and orders stay visible.
        if(!enableTableService && !enableHomeDelivery && !enableClickCollect){
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        }else{
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }

        Log.d(TAG, "onCreate: enable Ticket "+ enableTicket +" enableInfluence "+ enableInfluence);
        // Both the ticket purchase item and this screen's own item are hidden when ticketing is
        // off.
        if(!enableTicket) {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);

        }
        if(!enableInfluence){
            menu.findItem(R.id.action_instagram).setVisible(false);
        }



        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Looked up again inside the listener, because the outer drawer variable
                        // is only in scope for the setup code.
                        DrawerLayout drawer =
                                (DrawerLayout) findViewById(R.id.tickets_list_drawer_layout);

                        Intent intent;

                        // close drawer when item is tapped

                        switch (menuItem.getItemId()) {
                            case R.id.action_home:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, HomeActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_profile:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_voucher:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, VoucherListActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_table_service:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, SelectTableServiceActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_home_delivery:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, SelectDeliveryActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_click_collect:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, SelectCollectActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_orders:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, OrderListActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_location:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, ChooseLocationActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_messages:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, ThreadActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_notifications:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, NotificationActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_settings:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_meet:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, MeetActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_points:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, PointsActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_ticket:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, TicketsActivity.class);
                                startActivity(intent);
                                return true;
                            // This activity is already showing, so the item only closes the drawer
                            // and starts nothing.
                            case R.id.action_my_tickets:
                                drawer.closeDrawer(GravityCompat.START);
                                return true;
                            case R.id.action_instagram:
                                drawer.closeDrawer(GravityCompat.START);
                                // The stored screen number picks the target. A value of 2 opens
                                // the influence profile and 3 opens the followers count. Any other
                                // value, including the default 0, opens the influence login.
                                if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2)
                                    intent = new Intent(MyTicketsActivity.this, InfluenceProfileActivity.class);
                                else if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3)
                                    intent = new Intent(MyTicketsActivity.this, InfluenceFollowersCountActivity.class);
                                else
                                    intent = new Intent(MyTicketsActivity.this, InfluenceLoginActivity.class);

                                startActivity(intent);
                                return true;
                            case R.id.action_accesscontrol:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(MyTicketsActivity.this, AccessControlActivity.class);
                                startActivity(intent);
                                return true;

                        }

                        // Any item id not handled above still reports the selection as handled,
                        // but the drawer stays open.
                        return true;
                    }
                });

        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Consumes the back press without calling super, so pressing back neither closes this activity
     * nor pops back to the previous one.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops Firebase from delivering more orders after the activity is
        // gone. The null checks cover a destroy that happens before getTicketsOrderList has
        // assigned both fields.
        if (orderQuery != null && orderListener != null) {
            orderQuery.removeEventListener(orderListener);
        }
        super.onDestroy();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * The tabs must be added before getTicketsOrderList, because the adapter is sized from
     * tabLayout.getTabCount(), which is 2 here.
     */
    private void setupDefaults() {
        tabLayout.addTab(tabLayout.newTab().setText("Upcoming"));
        tabLayout.addTab(tabLayout.newTab().setText("Past"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        getTicketsOrderList();
    }
    /**
     * Builds the Firebase query for the current user's ticket orders and attaches a child
     * listener. The listener fills the two lists declared here and swaps in a new pager adapter
     * after each order.
     */
    private void getTicketsOrderList() {

        // These two lists are captured by the listener and keep growing across callbacks, so each
        // new adapter holds every order sorted so far.
        ArrayList<TicketsOrder> upComingEventsList = new ArrayList<>();
        ArrayList<TicketsOrder> pastEventsList = new ArrayList<>();
        // Both tabs show from the start, so with no orders yet each says it is empty.
        viewPager.setAdapter(new MyTicketsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), upComingEventsList, pastEventsList));

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        final DatabaseReference databaseReference = firebaseDatabase.getReference("tickets");
        // The stored user guid names the child under "tickets" that holds this user's orders.
        final String strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        // Orders are sorted by key and only the last nine keys are fetched. Firebase fires
        // onChildAdded once for each of these at load time, and again for any later child that
        // enters the window.
        orderQuery = databaseReference.child(strGuid).orderByKey().limitToLast(9);

        Log.d(TAG, "strGuid: " + strGuid);

        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        // SimpleDateFormat uses English month abbreviations and the device's default time zone,
        // so the result is read as local time. By default it
        // is lenient, so out-of-range fields roll over instead of failing.
        SimpleDateFormat formatterNew = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);


        // addChildEventListener returns the same listener it was given, so the field can be used
        // later for removal.
        orderListener = orderQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The order id is the child's key, not a field inside the order.
                final String newOrderId = dataSnapshot.getKey();

                Log.d(TAG, "orderListener -- key: " + newOrderId);

                if (newOrderId != null) {

                    Log.d(TAG, "newOrderId: " + newOrderId);
                    TicketsOrder ticketsOrder = new TicketsOrder();

                    String newOrderReference = dataSnapshot.child("reference").getValue(String.class);
                    String newOrderDate = dataSnapshot.child("date").getValue(String.class);
                    String newOrderTotal = dataSnapshot.child("total").getValue(String.class);
                    // Integer wrappers are used so that a missing field comes back as null instead
                    // of failing the read.
                    Integer newOrderDeliveryOption = dataSnapshot.child("deliveryOption").getValue(Integer.class);
                    Integer newOrderStatus = dataSnapshot.child("orderStatus").getValue(Integer.class);

                    String newEventDate = dataSnapshot.child("eventDate").getValue(String.class);
                    String newStartTime = dataSnapshot.child("startTime").getValue(String.class);
                    String newEventName = dataSnapshot.child("eventName").getValue(String.class);
                    String newEventDescription = dataSnapshot.child("eventDescription").getValue(String.class);
                    String newImageUrl = dataSnapshot.child("imageUrl").getValue(String.class);
                    Integer newEventId = dataSnapshot.child("eventId").getValue(Integer.class);
                    Integer qtyTickets = dataSnapshot.child("bookedTicketsListSize").getValue(Integer.class);

                    // Joins the two fields with one space to match the "dd MMM yyyy HH:mm"
                    // pattern, for example a start time of "19:30" placed after the day, month
                    // abbreviation and year. If either field is missing, the literal text "null"
                    // ends up in the string and the parse below fails.
                    String newEventDateTime = newEventDate +" "+ newStartTime;
                    Log.d(TAG, "eventDateAndTime: " + newEventDateTime);


                    ArrayList<Tickets> newOrderTicketsList = new ArrayList<>();


                    // Each ticket child is converted on its own. One that cannot be mapped to
                    // Tickets is logged and skipped, and the rest of the order's tickets are still
                    // kept.
                    for (DataSnapshot snapshot : dataSnapshot.child("Tickets").getChildren()) {

                        try {

                            Tickets tickets = snapshot.getValue(Tickets.class);
                            newOrderTicketsList.add(tickets);

                        } catch (Exception updateEx) {
                            Log.d(TAG, "Tickets ---> " + updateEx.getMessage());
                        }
                    }

                    Log.d(TAG, "Tickets in database: "+ dataSnapshot.child("Tickets"));
                    Log.d(TAG, "newOrderReference: " + newOrderReference);
                    Log.d(TAG, "newOrderTicketsList.size: " + newOrderTicketsList.size());


                    ticketsOrder.setOrderReference(newOrderReference);
                    ticketsOrder.setOrderId(newOrderId);
                    ticketsOrder.setOrderDate(newOrderDate);
                    ticketsOrder.setOrderCost(newOrderTotal);
                    ticketsOrder.setOrderDeliveryOption(newOrderDeliveryOption);
                    ticketsOrder.setOrderStatus(newOrderStatus);
                    ticketsOrder.setEventDate(newEventDate);
                    ticketsOrder.setEventStartTime(newStartTime);
                    ticketsOrder.setEventName(newEventName);
                    ticketsOrder.setEventDescription(newEventDescription);
                    ticketsOrder.setImageURL(newImageUrl);
                    ticketsOrder.setEventId(newEventId);
                    ticketsOrder.setTicketsList(newOrderTicketsList);

                    try {

                        // If parsing throws, the order is added to neither list and does not
                        // appear in either tab, although the adapter is still rebuilt below.
                        Date eventDate = formatterNew.parse(newEventDateTime);

                        ticketsOrder.setEventDateTime(eventDate);

                        // Only an event time strictly earlier than now counts as past. For
                        // example, with the clock at 20:00, an event starting at 19:30 the same
                        // day goes to the past tab. An event starting at exactly the current
                        // millisecond stays upcoming.
                        if (System.currentTimeMillis() > eventDate.getTime()) {
                            Log.d(TAG, " if -- Past Events -- eventDate: " + eventDate);
                            pastEventsList.add(ticketsOrder);
                        } else {
                            Log.d(TAG, " ELSE -- Upcoming Events -- eventDate: " + eventDate);
                            upComingEventsList.add(ticketsOrder);
                        }

                    } catch (Exception error) {
                        Log.d(TAG, "Date Time Parse Exc: " + error.toString());
                    }

                    // A new adapter is set after every added child, so during the first load the
                    // pager is rebuilt once for each of up to nine orders. That means the shown
                    // lists update order by order.
                    mMyTicketsAdapter = new MyTicketsAdapter(getSupportFragmentManager(),
                            tabLayout.getTabCount(),
                            upComingEventsList, pastEventsList);
                    viewPager.setAdapter(mMyTicketsAdapter);

                }
            }

            // Changes to an order that was already loaded, and removed orders, are not reflected
            // in the lists while the activity is open.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A cancelled or denied read is not reported, so the tabs keep whatever was loaded
            // before, which may be nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Keeps the tabs and the pager in step both ways. A swipe in the pager selects the matching
     * tab, and a tap on a tab moves the pager to the page at that tab's position.
     */
    private void setupEvents() {
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match page indexes because the adapter is given the tab count: 0
                // is upcoming and 1 is past, in the order the tabs were added.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
