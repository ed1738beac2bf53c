/*
 * Shows a list of notifications loaded from Firebase Realtime Database and gives a navigation
 * drawer for moving to the app's other screens. The list merges two feeds: the app-wide node
 * notifications/appKey and the per-user node notifications/appKey:guid, each queried for its last
 * 20 children. onCreate sets up the toolbar, hides drawer entries according to feature flags in
 * shared preferences, and attaches one child listener to each feed. Each added child goes to
 * setNotificationData, which appends it to the shared list, sorts the list newest first,
 * recomputes which rows show a time label and an image, and refreshes the adapter. onDestroy
 * detaches both listeners, and the back button is consumed.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.NotificationAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Notification;

/**
 * Firebase delivers child events on the main thread, so both listeners, the sort and the adapter
 * all touch the notifications list from one thread.
 */
public class NotificationActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {

    private static final String TAG = "NotificationActivity";
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    private StorageReference imageStorageReference;
    private ImageLoader imageLoader;
    private FirebaseAuth mAuth;
    private NotificationAdapter adapter;
    /**
     * The adapter is built on this same list instance, so every change here must be followed by
     * notifyDataSetChanged for the ListView to redraw.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Kept as fields so onDestroy can remove each listener from the exact query it was added to.
     */
    private ChildEventListener allMessageListener, userMessageListener;
    private Query allMessageQuery, userMessageQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity uses the notification_view_drawer layout for its user interface
        setContentView(R.layout.notification_view_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.text_notification_title);

        DrawerLayout drawer = findViewById(R.id.notification_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.notification_nav_view);
        Menu navMenu = navigationView.getMenu();

        /**
         * Show or hide items inside the navigation drawer depending on what is enabled
         * in the preferences
         */
        SharedPreferences prefs = this.getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // Every feature flag defaults to false, so a missing preference hides the matching drawer
        // entry.
        Boolean enableTableService = prefs.getBoolean(
                getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = prefs.getBoolean(
                getString(R.string.preference_enable_vouchers), false);
        Boolean enableDelivery = prefs.getBoolean(
                getString(R.string.preference_enable_delivery), false);
        Boolean enableClickCollect = prefs.getBoolean(
                getString(R.string.preference_enable_clickcollect), false);
        Boolean enableAccessControl = prefs.getBoolean(
                getString(R.string.preference_enable_access_control), false);
        boolean enableTicketing = prefs.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean enableInfluence = prefs.getBoolean(getString(R.string.preference_enable_influence), false);
        // Used only as the drawer title of the access control item when that feature is enabled;
        // the literal is the fallback when no name is stored.
        String accessControlName = prefs.getString(
                getString(R.string.preference_access_control_name),
                "Access Control"
        );
        // Hard-coded false, so the community menu group is always hidden whatever the preferences
        // say.
        Boolean enableCommunity = false;

        // remove the table service menu item if none of these specific types of sevice is enabled
        if (enableDelivery || enableTableService || enableClickCollect) {
            // Reached when at least one of delivery, table service or click and collect is on; for
            // example, delivery alone on hides click collect and home delivery but keeps table
            // service and orders.
            navMenu.findItem(R.id.action_click_collect).setVisible(false);
            navMenu.findItem(R.id.action_home_delivery).setVisible(false);
        } else {
            // Reached only when all three flags are off; click collect and home delivery stay
            // visible in that case.
            navMenu.findItem(R.id.action_table_service).setVisible(false);
            navMenu.findItem(R.id.action_orders).setVisible(false);
        }

        // remove the voucher menu item if vouchers aren't enabled
        if (!enableVouchers)
            navMenu.findItem(R.id.action_voucher).setVisible(false);

        // remove the community menu group if not enabled
        if (!enableCommunity)
            navMenu.setGroupVisible(R.id.main_drawer_community, false);

        // remove the access control menu item if access control not enabled
        if (!enableAccessControl)
            navMenu.findItem(R.id.action_accesscontrol).setVisible(false);
        else
            navMenu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);

        Log.d(TAG, "onCreate: enable Ticket " + enableTicketing + " enableInfluence " + enableInfluence);
        // One flag controls both the ticket purchase entry and the user's own tickets entry.
        if (!enableTicketing) {
            navMenu.findItem(R.id.action_ticket).setVisible(false);
            navMenu.findItem(R.id.action_my_tickets).setVisible(false);
        }

        // The influence flag controls only the Instagram entry.
        if (!enableInfluence) {
            navMenu.findItem(R.id.action_instagram).setVisible(false);
        }

        /**
         * React to the item tapped in the navigation drawer
         */
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // Each known item closes the drawer first and then starts the target activity
                    // without finishing this one, so screens stack on the back stack.
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // close the navigation drawer
                        DrawerLayout drawer = findViewById(R.id.notification_drawer_layout);

                        switch (menuItem.getItemId()) {
                            case R.id.action_accesscontrol:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent accessControlIntent = new Intent(NotificationActivity.this, AccessControlActivity.class);
                                startActivity(accessControlIntent);
                                return true;

                            case R.id.action_click_collect:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent clickCollectIntent = new Intent(NotificationActivity.this, SelectCollectActivity.class);
                                startActivity(clickCollectIntent);
                                return true;

                            case R.id.action_home:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent homeIntent = new Intent(NotificationActivity.this, HomeActivity.class);
                                startActivity(homeIntent);
                                return true;

                            case R.id.action_home_delivery:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent deliveryIntent = new Intent(NotificationActivity.this, SelectDeliveryActivity.class);
                                startActivity(deliveryIntent);
                                return true;

                            case R.id.action_instagram:
                                drawer.closeDrawer(GravityCompat.START);
                                // The stored screen number picks the destination: 2 opens the
                                // influence profile, 3 the followers count, and any other value,
                                // including the default 0, the influence login. For example, a
                                // stored 3 fails the first test and passes the second, giving
                                // InfluenceFollowersCountActivity.
                                Intent instaIntent = prefs.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2 ?
                                        new Intent(NotificationActivity.this, InfluenceProfileActivity.class) :
                                        prefs.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3 ?
                                                new Intent(NotificationActivity.this, InfluenceFollowersCountActivity.class) :
                                                new Intent(NotificationActivity.this, InfluenceLoginActivity.class);
                                startActivity(instaIntent);
                                return true;

                            case R.id.action_location:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent locationIntent = new Intent(NotificationActivity.this, ChooseLocationActivity.class);
                                startActivity(locationIntent);
                                return true;

                            case R.id.action_messages:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent threadIntent = new Intent(NotificationActivity.this, ThreadActivity.class);
                                startActivity(threadIntent);
                                return true;

                            case R.id.action_meet:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent sessionIntent = new Intent(NotificationActivity.this, MeetActivity.class);
                                startActivity(sessionIntent);
                                return true;

                            case R.id.action_orders:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent orderIntent = new Intent(NotificationActivity.this, OrderListActivity.class);
                                startActivity(orderIntent);
                                return true;

                            case R.id.action_points:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent pointsIntent = new Intent(NotificationActivity.this, PointsActivity.class);
                                startActivity(pointsIntent);
                                return true;

                            case R.id.action_profile:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent i1 = new Intent(NotificationActivity.this, ProfilePreviewActivity.class);
                                startActivity(i1);
                                return true;

                            // Settings opens the same profile preview screen as the profile item.
                            case R.id.action_settings:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent i = new Intent(NotificationActivity.this, ProfilePreviewActivity.class);
                                startActivity(i);
                                return true;

                            case R.id.action_table_service:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent tableIntent = new Intent(NotificationActivity.this, SelectTableServiceActivity.class);
                                startActivity(tableIntent);
                                return true;

                            case R.id.action_voucher:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent voucherIntent = new Intent(NotificationActivity.this, VoucherListActivity.class);
                                startActivity(voucherIntent);
                                return true;
                            case R.id.action_notifications:
                                drawer.closeDrawer(GravityCompat.START);
                                // Starts a new NotificationActivity on top of this one, so the
                                // list is rebuilt with fresh listeners in that new instance.
                                Intent myNotificationIntent = new Intent(NotificationActivity.this, NotificationActivity.class);
                                startActivity(myNotificationIntent);
                                return true;
                            case R.id.action_ticket:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent ticketIntent = new Intent(NotificationActivity.this, TicketsActivity.class);
                                startActivity(ticketIntent);
                                return true;
                            case R.id.action_my_tickets:
                                drawer.closeDrawer(GravityCompat.START);
                                Intent myTicketIntent = new Intent(NotificationActivity.this, MyTicketsActivity.class);
                                startActivity(myTicketIntent);
                                return true;
                        }

                        // Ids not matched above are still reported as handled.
                        return true;
                    }
                });
        // Registering the toggle and then syncing it keeps the toolbar's drawer icon in step with
        // the drawer's open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Ignores the url and payload arguments and always loads the bundled logo with corners
        // rounded by 25 pixels.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                Glide.with(NotificationActivity.this)
                        .load(R.drawable.logo)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                        .into(imageView);
            }
        };

        // The stored user GUID is needed both for the per-user feed key below and for the unread
        // reference.
        String guid = prefs.getString(getString(R.string.preference_guid_def), "");
        final ListView listView = findViewById(R.id.notification_list);
        // The adapter field is assigned inline so the click listener and setNotificationData use
        // this same instance.
        listView.setAdapter(adapter = new NotificationAdapter(this, notifications));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The notification type picks the destination: 2 opens vouchers, 3 home, 4 to 6
                // the order list, 7 points; any other type does nothing on tap.
                switch (adapter.getItem(i).getType()) {
                    case 2:
                        // move to vouchers screen
                        Intent voucherIntent = new Intent(NotificationActivity.this, VoucherListActivity.class);
                        startActivity(voucherIntent);
                        break;

                    case 3:
                        // move to HomeActivity
                        Intent homeIntent = new Intent(NotificationActivity.this, HomeActivity.class);
                        startActivity(homeIntent);
                        break;

                    case 4:
                        // move to oder list
                        Intent OrderListIntent = new Intent(NotificationActivity.this, OrderListActivity.class);
                        startActivity(OrderListIntent);
                        break;

                    case 5:
                        // move to oder list
                        Intent OrderListIntent1 = new Intent(NotificationActivity.this, OrderListActivity.class);
                        startActivity(OrderListIntent1);
                        break;

                    case 6:
                        // move to oder list
                        Intent OrderListIntent2 = new Intent(NotificationActivity.this, OrderListActivity.class);
                        startActivity(OrderListIntent2);
                        break;

                    case 7:
                        // move to points screen
                        Intent pointsIntent = new Intent(NotificationActivity.this, PointsActivity.class);
                        startActivity(pointsIntent);
                        break;

                    default:
                        break;
                }
            }
        });

        String appKey = getString(R.string.app_key);
        getString(R.string.app_name);
        // For example, app key "abc" and GUID "g1" give "abc:g1".
        String userKey = appKey.concat(":").concat(guid);

        FirebaseDatabase notificationDB = FirebaseDatabase.getInstance();
        // The group node is keyed by the app key alone, so every user of the app reads the same
        // children there.
        DatabaseReference groupNotificationDBRef = notificationDB.getReference("notifications").child(appKey);
        // The user node sits beside the group node under notifications, keyed by the composite
        // user key.
        DatabaseReference userNotificationDBRef = notificationDB.getReference("notifications").child(userKey);
        // composite key for the user: the app key followed by the GUID
        Log.d(TAG, "appKey:" + appKey);
        notificationDB.getReference("unread").child(guid).child(userKey);

        // Setup firebase access to the app
        mAuth = FirebaseAuth.getInstance();

        // On attach, onChildAdded fires once for each of up to 20 existing children and then for
        // each new child; when a new child pushes an old one past the limit, Firebase reports the
        // old one through onChildRemoved.
        allMessageQuery = groupNotificationDBRef.limitToLast(20);
        // addChildEventListener returns the listener it was given, so the field holds the object
        // needed later for removal.
        allMessageListener = allMessageQuery
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                        String key = snapshot.getKey();
                        // Children with a key are passed on; the key itself is only logged.
                        if (key != null) {
                            Log.d(TAG, "allMessageListener -- key:" + key);
                            setNotificationData(snapshot);
                        }
                    }

                    // Changes, removals, moves and cancellations are ignored, so an edited child
                    // (such as its read flag) or one dropped from the last-20 window stays in the
                    // list as first added, and a cancelled query leaves the list unchanged with
                    // nothing logged.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Mirrors the group query; both feed the same list, so after sorting, app-wide and
        // personal notifications are mixed in one time order.
        userMessageQuery = userNotificationDBRef.limitToLast(20);
        userMessageListener = userMessageQuery
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                        // Same handling as the group listener; only the log tag differs, which
                        // tells the two feeds apart in logcat.
                        String key = snapshot.getKey();
                        if (key != null) {
                            Log.d(TAG, "userMessageListener -- key:" + key);
                            setNotificationData(snapshot);
                        }
                    }

                    // As with the group listener, only additions update the list.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        Map<String, Object> timeStampUpdate = new HashMap<>();
    }

    /**
     * Reads the text, timeStamp, type, url and read children of one notification; an absent child
     * yields null for that field. The result is always appended, so the same child delivered again
     * would appear twice.
     */
    private void setNotificationData(@NonNull DataSnapshot snapshot) {
        String text = snapshot.child("text").getValue(String.class);
        Long timeStamp = snapshot.child("timeStamp").getValue(Long.class);
        Integer type = snapshot.child("type").getValue(Integer.class);
        String logoURL = snapshot.child("url").getValue(String.class);
        Boolean isRead = snapshot.child("read").getValue(Boolean.class);
        Notification notification = new Notification(text, timeStamp, isRead, true, type, logoURL, false);
        notifications.add(notification);
        // Sorts newest first by comparing the second argument's creation time with the first's;
        // for example, times 100 and 200 sort as 200 then 100. The whole list is re-sorted on each
        // add because children from the two feeds arrive in no common order.
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification notification, Notification t1) {
                return Long.compare(t1.getCreatedAt(), notification.getCreatedAt());
            }
        });

        // Display flags are recomputed on every add because sorting can give any row a new
        // neighbour.
        if (notifications.size() > 1) {
            Log.d(TAG, "notifications.size():" + notifications.size());
            // Starting at 1 lets each row compare against the row above it; row 0 has no
            // neighbour, and its time-label flag is not changed here.
            for (int i = 1; i < notifications.size(); i++) {
                Log.d(TAG, "notifications.get(" + (i - 1) + ").getCreatedAt():" + TimeAgo.using(notifications.get(i - 1).getCreatedAt()));
                Log.d(TAG, "notifications.get(" + i + ").getCreatedAt():" + TimeAgo.using(notifications.get(i).getCreatedAt()));
                // Rows are grouped by their relative-time text, so a row shows its time only when
                // that text differs from the row above; for example, two rows both reading "5
                // minutes ago" leave only the upper one labelled.
                if (TimeAgo.using(notifications.get(i - 1).getCreatedAt()).equals(TimeAgo.using(notifications.get(i).getCreatedAt()))) {
                    Log.d(TAG, "notifications.get(" + i + ").setDisplayCreatedAt(false);");
                    notifications.get(i).setDisplayCreatedAt(false);
                } else {
                    notifications.get(i).setDisplayCreatedAt(true);
                }
                // Types 2 and 3 get an image; the flag is only ever set to true here, never
                // cleared.
                if (notifications.get(i).getType() == 2 ||
                        notifications.get(i).getType() == 3)
                    notifications.get(i).setDisplayImage(true);
            }
            // The loop starts at 1, so row 0 gets the same image rule separately.
            if (notifications.get(0).getType() == 2 ||
                    notifications.get(0).getType() == 3)
                notifications.get(0).setDisplayImage(true);
        } else {
            // With a single notification there are no neighbours to compare, so only the image
            // rule is applied to it.
            if (notifications.get(0).getType() == 2 ||
                    notifications.get(0).getType() == 3)
                notifications.get(0).setDisplayImage(true);
        }
        // Redraws the whole list, as every row's order and flags may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Required by the chatkit selection interface; no behaviour is attached.
     */
    @Override
    public void onSelectionChanged(int count) {

    }

    /**
     * Required by the chatkit load-more interface; the list only grows through the Firebase
     * listeners.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    /**
     * Removing both listeners stops Firebase from calling back into this destroyed activity and
     * updating its list and adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        allMessageQuery.removeEventListener(allMessageListener);
        userMessageQuery.removeEventListener(userMessageListener);
    }

    /**
     * The empty body does not call super, so the back button neither finishes this screen nor
     * returns to the previous one; leaving goes through the drawer.
     */
    @Override
    public void onBackPressed() { }
}
