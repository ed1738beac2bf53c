/*
 * Shows a screen with a navigation drawer and two order buttons, one for table service and one for
 * click-and-collect. onCreate reads feature flags from the app's private preferences file and uses
 * them to hide or retitle drawer menu items. It then wires each drawer item to close the drawer
 * and start the matching activity. Each button saves the chosen service type string and a numeric
 * option id through the shared editor, commits, and starts the next screen. Back closes an open
 * drawer before it leaves the activity.
 */
package uk.co.dortetor.activity.orderoptions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.choose.ChooseTableActivity;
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
import uk.co.dortetor.illuminaticlub.R;

public class OrderOptionsActivity extends AppCompatActivity {
    /**
     * Log tag used by the debug line that prints the ticketing and influence flags.
     */
    private static final String TAG = "OrderOptionsActivity";
    /**
     * Opened once in onCreate on the file named by preference_file_key. It is read again later by
     * the instagram drawer case, so it must be set before any menu item is tapped.
     */
    private SharedPreferences sharedPref;
    /**
     * One editor, created in onCreate and shared by both button handlers. Each handler writes its
     * two values and commits before it starts the next activity.
     */
    private SharedPreferences.Editor editor;

    /**
     * Bound from the layout in onCreate; each one gets its own click listener at the end of that
     * method.
     */
    private Button btnTableService,btnClickCollect;

    /**
     * Order matters here: the layout must be set before any findViewById call, and sharedPref must
     * be opened before the menu flags are read and the listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_options_view_drawer);

        // A fade enter transition that leaves the action bar container and the system status bar
        // background out of the animation, so those two don't fade in with the rest of the window.
        Transition transition = new Fade();
        transition.excludeTarget(getWindow().getDecorView()
                        .findViewById(R.id.action_bar_container)
                , true);
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(transition);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.order_options_toolbar);
        setSupportActionBar(toolbar);


        // setting up the drawer hamburger toggle
        DrawerLayout drawerLayout = findViewById(R.id.order_options_drawer_layout);
        // Linking the toggle to the toolbar shows the hamburger icon. addDrawerListener lets the
        // icon animate as the drawer slides, and syncState sets the icon to match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        btnTableService = findViewById(R.id.btn_table_service);
        btnClickCollect = findViewById(R.id.btn_click_collect);

        NavigationView navigationView = findViewById(R.id.order_options_nav_view);
        Menu menu = navigationView.getMenu();

        // MODE_PRIVATE keeps the file readable only by this app. The flags below fall back to
        // false when a key is missing, so a fresh install hides every optional menu item.
        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Toggle display of menu options based on which services are enabled
        final Boolean tableServiceEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        final Boolean voucherEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        final Boolean deliveryEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        final Boolean clickCollectEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        // Community features are always switched off here
        final Boolean communityEnabled = false;

        final Boolean accessControlEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        final boolean ticketingEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        final boolean influenceEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);
        // Used only as the title of the access control item; "Access Control" applies when no name
        // has been stored.
        final String accessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");

        // Hide ordering menu items depending on whether any ordering service is enabled
        if (!deliveryEnabled && !tableServiceEnabled && !clickCollectEnabled) {
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        } else {
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }

        if (!voucherEnabled) {
            menu.findItem(R.id.action_voucher).setVisible(false);
        }

        // Hides the whole main_drawer_community group in a single call instead of item by item.
        if (!communityEnabled) {
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }

        // When enabled, the item stays visible and takes the stored display name as its title.
        if (!accessControlEnabled) {
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }
        Log.d(TAG, "onCreate: enable Ticket "+ticketingEnabled + " enableInfluence "+influenceEnabled);
        // The ticketing flag controls two items together: browsing tickets and the user's own
        // tickets.
        if (!ticketingEnabled) {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!influenceEnabled) {
            menu.findItem(R.id.action_instagram ).setVisible(false);
        }
        //navigation item click
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The drawer is looked up again inside the listener because drawerLayout from
                // onCreate is a local variable there.
                DrawerLayout drawer = findViewById(R.id.order_options_drawer_layout);
                // Every handled case follows the same order: close the drawer, start the target
                // activity, then return true.
                switch (menuItem.getItemId()) {

                    case R.id.action_accesscontrol:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentAccess = new Intent(OrderOptionsActivity.this, AccessControlActivity.class);
                        startActivity(intentAccess);
                        return true;

                    case R.id.action_click_collect:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentCC = new Intent(OrderOptionsActivity.this, SelectCollectActivity.class);
                        startActivity(intentCC);
                        return true;

                    case R.id.action_home:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentH = new Intent(OrderOptionsActivity.this, HomeActivity.class);
                        startActivity(intentH);
                        return true;

                    case R.id.action_home_delivery:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentHD = new Intent(OrderOptionsActivity.this, SelectDeliveryActivity.class);
                        startActivity(intentHD);
                        return true;

                    case R.id.action_instagram:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentInstagramStart = null;
                        // The stored screen number picks the destination: 2 opens the influence
                        // profile and 3 opens the follower count. Any other value, including the
                        // default 0 when the key is missing, opens the influence login.
                        if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2)
                            intentInstagramStart = new Intent(OrderOptionsActivity.this, InfluenceProfileActivity.class);
                        else if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3)
                            intentInstagramStart = new Intent(OrderOptionsActivity.this, InfluenceFollowersCountActivity.class);
                        else
                            intentInstagramStart = new Intent(OrderOptionsActivity.this, InfluenceLoginActivity.class);
                        startActivity(intentInstagramStart);
                        return true;

                    case R.id.action_location:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentL = new Intent(OrderOptionsActivity.this, ChooseLocationActivity.class);
                        startActivity(intentL);
                        return true;

                    case R.id.action_meet:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMeet = new Intent(OrderOptionsActivity.this, MeetActivity.class);
                        startActivity(intentMeet);
                        return true;

                    case R.id.action_messages:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentM = new Intent(OrderOptionsActivity.this, ThreadActivity.class);
                        startActivity(intentM);
                        return true;

                    case R.id.action_my_tickets:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMyTickets = new Intent(OrderOptionsActivity.this, MyTicketsActivity.class);
                        startActivity(intentMyTickets);
                        return true;

                    case R.id.action_notifications:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentN = new Intent(OrderOptionsActivity.this, NotificationActivity.class);
                        startActivity(intentN);
                        return true;

                    case R.id.action_orders:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentO = new Intent(OrderOptionsActivity.this, OrderListActivity.class);
                        startActivity(intentO);
                        return true;

                    case R.id.action_points:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentPoint = new Intent(OrderOptionsActivity.this, PointsActivity.class);
                        startActivity(intentPoint);
                        return true;

                    case R.id.action_profile:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentP = new Intent(OrderOptionsActivity.this, ProfilePreviewActivity.class);
                        startActivity(intentP);
                        return true;

                    // Settings opens the same ProfilePreviewActivity as the profile item.
                    case R.id.action_settings:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentS = new Intent(OrderOptionsActivity.this, ProfilePreviewActivity.class);
                        startActivity(intentS);
                        return true;

                    case R.id.action_table_service:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentTS = new Intent(OrderOptionsActivity.this, SelectTableServiceActivity.class);
                        startActivity(intentTS);
                        return true;

                    case R.id.action_ticket:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentTicket = new Intent(OrderOptionsActivity.this, TicketsActivity.class);
                        startActivity(intentTicket);
                        return true;

                    case R.id.action_voucher:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentV = new Intent(OrderOptionsActivity.this, VoucherListActivity.class);
                        startActivity(intentV);
                        return true;
                }
                // Ids that match no case are still reported as handled. Returning true makes
                // NavigationView show that item as the selected one.
                return true;
            }
        });
        btnTableService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Service type text and option id 1 are written together. commit() writes
                // synchronously, so both values are on disk before ChooseTableActivity starts.
                editor.putString(getString(R.string.preference_selected_service_type),getString(R.string.str_tableservice));
                editor.putInt(getString(R.string.preference_order_delivery_option_id), 1);
                editor.commit();
                Intent intent = new Intent(OrderOptionsActivity.this, ChooseTableActivity.class);
                // The ReturnToMenu flag sits inside a nested Bundle stored under the extra key
                // "bundle", not directly in the intent extras. The receiving side has to fetch
                // that bundle first and then read the flag from it.
                Bundle args = new Bundle();
                args.putBoolean("ReturnToMenu", true);
                intent.putExtra("bundle", args);
                startActivity(intent);
            }
        });

        btnClickCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the table service handler, but with the click-and-collect string
                // and option id 3. It commits synchronously before the next screen opens.
                editor.putString(getString(R.string.preference_selected_service_type),getString(R.string.str_clickandcollect));
                editor.putInt(getString(R.string.preference_order_delivery_option_id), 3);
                editor.commit();
                Intent intent = new Intent(OrderOptionsActivity.this, ClickCollectActivity.class);
                // The "fromWhere" extra tells ClickCollectActivity it was reached from this
                // screen.
                intent.putExtra("fromWhere", "OrderOptionsScreen");
                startActivity(intent);
            }
        });
    }

    /**
     * The first back press only closes an open drawer. The activity is left through the default
     * back handling only when the drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.order_options_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }
}
