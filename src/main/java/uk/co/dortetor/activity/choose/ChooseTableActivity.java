/*
 * Offers a numbered list of tables, saves the tapped table in shared preferences, and then goes on
 * to the menu or the basket according to flags in the incoming bundle. onCreate reads the table
 * range from preferences and builds the rows through setUpTables. It unpacks basket, categories,
 * category position, gift message and return flags from the bundle. It then sets up a navigation
 * drawer whose items are shown or hidden by feature flags in the same preferences file. The click
 * listener set in setupTableSelectedListener reads those unpacked fields only when a row is
 * tapped, and passes them on unchanged when it returns to the basket.
 */
package uk.co.dortetor.activity.choose;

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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.TablesAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.model.Table;

    /**
     * Holds the basket and menu position only so they can be handed back to the basket screen
     * after a table is chosen.
     */
    public class ChooseTableActivity extends AppCompatActivity {


    public static final String TABLE_DETAIL_KEY = "table";

    private static final String TAG = "ChooseTableActivity";
    private TablesAdapter adapterTables;
    /**
     * Holds the highest table number listed rather than a count; with start 5 and 12 here, tables
     * 5 to 12 are shown.
     */
    public Integer numTables;
    /**
     * The first table number; it must be set before setUpTables runs, because that method reads
     * this field directly.
     */
    public Integer startTables;
    public TextView chooseTableTitle;
    /**
     * setUpTables adds each Table both to this list and through adapterTables.add, while the
     * adapter itself was built over a separate local list.
     */
    public ArrayList<Table> tables = new ArrayList<Table>();
    private ListView lvTables;
    /**
     * Replaced by the bundle's "basket" value when a bundle arrives, and sent on to the basket
     * screen on that route.
     */
    public ArrayList<Sale> basket = new ArrayList<Sale>();
    // Where to go after a table has been chosen
    private boolean bReturnToBasket = false;
    /**
     * Checked before bReturnToBasket, so it wins when both are true; when both are false a tap
     * only saves the table and this screen stays open.
     */
    private boolean bReturnToMenu = false;
    public Integer currentCategoryID;
    public Integer currentCategoryIndex;
    public ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();;
    /**
     * Empty when the bundle lacks the key, but null when no bundle arrives at all.
     */
    private String giftMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_table_view_drawer);

        lvTables = (ListView) findViewById(R.id.which_table);
        chooseTableTitle = (TextView) findViewById(R.id.choose_table_title);
        // Construct the data source
        ArrayList<Table> arrayOfTables = new ArrayList<Table>();
        // Create the adapter to convert the array to views
        adapterTables = new TablesAdapter(this, arrayOfTables);
        // Attach the adapter to the ListView
        lvTables.setAdapter(adapterTables);

        setupTableSelectedListener();

        // Get number of tables from settings
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The count falls back first to the close-club table setting, then to 10. The start falls
        // back to 1.
        Integer numClubTables = sharedPref.getInt(getString(R.string.preference_order_club_tables), sharedPref.getInt(getString(R.string.preference_close_club_tables),10));
        numTables = numClubTables;
        Integer startClubTables = sharedPref.getInt(getString(R.string.preference_order_club_tables_start), 1);
        startTables = startClubTables;
        // With no saved values the title reads the activity title followed by "1-10".
        chooseTableTitle.setText(getString(R.string.title_activity_choosetable) + " " + String.format("%d-%d",startTables, numTables));

        // numTables is passed in, but the start of the range comes from the startTables field set
        // just above.
        setUpTables(numTables);

        // Get the Intent that started this activity and extract the bundle
        Intent intent = getIntent();
        if (intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            // getSerializable gives null for a missing key, so a bundle without "basket" leaves
            // basket null rather than an empty list.
            basket = (ArrayList<Sale>) bundle.getSerializable("basket");
            categories = (ArrayList<ProductCategory>) bundle.getSerializable("categories");
            // getInt gives 0 for missing keys; without any bundle these Integer fields stay null.
            currentCategoryID = bundle.getInt("categoryid");
            currentCategoryIndex = bundle.getInt("categoryindex");
            giftMessage = bundle.getString("gift_message", "");
            // Both return flags default to false when their keys are missing from the bundle.
            bReturnToBasket = Boolean.valueOf(bundle.getBoolean("ReturnToBasket"));
            bReturnToMenu = Boolean.valueOf(bundle.getBoolean("ReturnToMenu"));
        }

        final Toolbar toolbar = (Toolbar) findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(toolbar);



        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.choose_table_view_drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = (NavigationView) findViewById(R.id.choose_table_nav_view);
        final Menu menu = navigationView.getMenu();

        Boolean bClubTableServiceEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean bClubVouchersEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean bClubDeliveryEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean bClubClickCollectEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean bClubCommunityEnabled = false;
        Boolean bClubAccessControlEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_access_control), false);
        boolean bClubTicketingEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean bClubInfluenceEnabled = sharedPref.getBoolean(getString(R.string.preference_enable_influence), false);
        String strAccessControlName = sharedPref.getString(getString(R.string.preference_access_control_name), "Access Control");

        // When any ordering mode is enabled, the click-and-collect and home-delivery items are
        // hidden and table service and orders stay visible. When none is enabled, table service
        // and orders are hidden instead.
        if ((bClubDeliveryEnabled == true) || (bClubTableServiceEnabled == true) || (bClubClickCollectEnabled == true)) {
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        } else {
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        }

        if (bClubVouchersEnabled == false) {
            menu.findItem(R.id.action_voucher).setVisible(false);
        }

        if (bClubCommunityEnabled == false) {
            // bClubCommunityEnabled is fixed to false above, so the community group is hidden
            // every time.
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }

        // hide / show access control option towards Club.
        if (bClubAccessControlEnabled == false) {
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            // When enabled, the item is renamed to the saved name, which falls back to "Access
            // Control".
            menu.findItem(R.id.action_accesscontrol).setTitle(strAccessControlName);
        }

        // hide / show ticketing option towards Club.
        Log.d(TAG, "onCreate: enable Ticket "+bClubTicketingEnabled +" enableInfluence "+bClubInfluenceEnabled);
        // The enabled branch is empty, so the items simply keep their visibility from the menu
        // resource.
        if (bClubTicketingEnabled == true) {
        } else {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }


        // hide / show Influence option towards Club.
        if (bClubInfluenceEnabled == true) {
        } else {
            menu.findItem(R.id.action_instagram).setVisible(false);
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // sharedPref is captured from onCreate; the drawer is looked up again here
                        // by id.
                        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.choose_table_view_drawer_layout);
                        Intent intent;
                        // Each matched case closes the drawer before starting its screen;
                        // action_settings opens the same profile preview as action_profile.
                        switch (item.getItemId()) {
                            case R.id.action_click_collect:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, SelectCollectActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_home_delivery:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, SelectDeliveryActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_instagram:
                                drawer.closeDrawer(GravityCompat.START);

                                // Instagram integration
                                if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0) == 2) {
                                    intent = new Intent(ChooseTableActivity.this, InfluenceProfileActivity.class);
                                }else if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0) == 3){
                                    intent = new Intent(ChooseTableActivity.this, InfluenceFollowersCountActivity.class);
                                }else{
                                    intent = new Intent(ChooseTableActivity.this, InfluenceLoginActivity.class);
                                }
                                startActivity(intent);                            return true;
                            case R.id.action_home:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, HomeActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_location:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, ChooseLocationActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_messages:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, ThreadActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_notifications:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, NotificationActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_orders:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, OrderListActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_points:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, PointsActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_profile:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_settings:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_table_service:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, SelectTableServiceActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_meet:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, MeetActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_ticket:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, TicketsActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_my_tickets:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, MyTicketsActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_voucher:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseTableActivity.this, VoucherListActivity.class);
                                startActivity(intent);
                                return true;
                        }
                        // Ids not matched above are still reported as handled.
                        return true;
                    }
                });

        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    // Attaches a click listener to the listview
    public void setupTableSelectedListener() {
        lvTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Store the selected table ID
                SharedPreferences sharedPref = ChooseTableActivity.this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The table id and a flag marking that a table is set are saved together in one
                // commit.
                editor.putInt(getString(R.string.preference_order_table), adapterTables.getItem(position).getTableID());
                editor.putBoolean(getString(R.string.preference_order_table_set), true);
                // commit writes synchronously, so the saved table is in place before the next
                // screen starts.
                editor.commit();

                Intent intent;
                Bundle bundle;

                // Going to the menu passes no bundle; only the basket route carries the saved
                // order state forward.
                if (bReturnToMenu == true) {
                    intent = new Intent(ChooseTableActivity.this, MenuCategoryActivity.class);
                    startActivity(intent);
                } else if (bReturnToBasket == true) {
                    intent = new Intent(ChooseTableActivity.this, BasketActivity.class);
                    bundle = new Bundle();
                    {
                        // The basket, gift message, categories and category position go back as
                        // they arrived, while move_back_screen and subCategory are sent as empty
                        // strings.
                        bundle.putSerializable("basket", basket);
                        bundle.putString("gift_message", giftMessage);
                        bundle.putSerializable("categories", categories);
                        bundle.putInt("categoryid", currentCategoryID);
                        bundle.putInt("categoryindex", currentCategoryIndex);
                        bundle.putString("move_back_screen", "");
                        bundle.putString("subCategory", "");
                    }
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loops i from startTables - 1 to numTables - 1 and numbers each table i + 1, so ids run from
     * startTables to numTables inclusive. For example, start 1 and numTables 3 give i = 0, 1, 2
     * and tables 1, 2 and 3. A start greater than numTables yields no rows, and each call appends
     * rather than replacing.
     */
    public void setUpTables(Integer numTables) {
        // Tables are numbered from startTables up to numTables
        for (int i = startTables - 1; i <= (numTables - 1); i++) {
            Table tableService = new Table();
            tableService.setTableId(i + 1);
            tableService.setTableName("Table " + String.valueOf(i + 1));
            tables.add(tableService);
            adapterTables.add(tableService);
        }
        // Redraws the list once after all rows have been added.
        adapterTables.notifyDataSetChanged();
    }

}
