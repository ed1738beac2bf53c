/*
 * Shows the ordering modes a location offers as a single-choice list, built from flags saved in
 * shared preferences, and sends the user on to the next screen for the mode they tap. onCreate
 * builds the adapter over the deliveryOptions field and attaches the click listener, then fills
 * that list through loadDeliveryOptions, which relies on the adapter already existing. A tap
 * writes the chosen option's name and id back into the same preferences file. It then picks the
 * table chooser, the delivery-time screen or the menu by id, forwarding the route flag read from
 * the incoming bundle. A navigation drawer links to a few other screens.
 */
package uk.co.dortetor.activity.choose;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.delivery.DeliveryTimeActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.adapter.DeliveryOptionAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.DeliveryOption;

    public class ChooseDeliveryOptionActivity extends AppCompatActivity {

    public static final String DELIVERYOPTION_DETAIL_KEY = "deliveryoption";

    private static final String TAG = "ChooseDeliveryOptionActivity";
    private DeliveryOptionAdapter adapterDeliveryOptions;
    private ListView lvDeliveryOptions;
    // Delivery options offered by the current location
    public ArrayList<DeliveryOption> deliveryOptions = new ArrayList<DeliveryOption>();
    /**
     * Copied from the incoming bundle's "deliveryoptionroute" boolean and forwarded unchanged to
     * the table and delivery-time screens; it stays false when the intent carries no bundle.
     */
    private boolean bDeliveryOptionRoute = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_delivery_option_view_drawer);

        lvDeliveryOptions = (ListView) findViewById(R.id.which_deliveryoption);

        // Construct the data source
        // Create the adapter to convert the array to views
        adapterDeliveryOptions = new DeliveryOptionAdapter(this, deliveryOptions);
        // Attach the adapter to the ListView
        lvDeliveryOptions.setAdapter(adapterDeliveryOptions);
        // choose a single delivery option
        lvDeliveryOptions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The listener is attached before loading, and loading must come after the adapter is
        // built above, because loadDeliveryOptions ends by notifying adapterDeliveryOptions.
        setupDeliveryOptionSelectedListener();
        // The adapter was given the deliveryOptions list itself, so appending to that list and
        // then notifying the adapter is what makes the rows appear.
        loadDeliveryOptions();

        // Get the Intent that started this activity and extract the bundle
        Intent intent = getIntent();
        // The route flag is only read when a row is tapped, so setting it after the list is loaded
        // is enough.
        if (intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            {
                // Bundle.getBoolean gives false when the key is absent, so a bundle without the
                // flag behaves like no bundle.
                bDeliveryOptionRoute = Boolean.valueOf(bundle.getBoolean("deliveryoptionroute"));
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(toolbar);



        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.choose_delivery_option_drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; it takes effect once it is
        // added as a drawer listener and synced at the end of onCreate.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = (NavigationView) findViewById(R.id.choose_delivery_option_nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.choose_delivery_option_drawer_layout);
                        Intent intent;
                        // Each handled item closes the drawer before starting its screen;
                        // action_settings opens the same profile preview as action_profile, and
                        // action_shop only closes the drawer without starting anything.
                        switch (item.getItemId()) {
                            case R.id.action_home:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseDeliveryOptionActivity.this, HomeActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_points:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseDeliveryOptionActivity.this, PointsActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_profile:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseDeliveryOptionActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_settings:
                                drawer.closeDrawer(GravityCompat.START);
                                intent = new Intent(ChooseDeliveryOptionActivity.this, ProfilePreviewActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.action_shop:
                                drawer.closeDrawer(GravityCompat.START);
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
    public void setupDeliveryOptionSelectedListener() {
        lvDeliveryOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Store the selected delivery option
                SharedPreferences sharedPref = ChooseDeliveryOptionActivity.this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The display name and the numeric id are stored together under separate keys in
                // the shared preferences file.
                editor.putString(getString(R.string.preference_order_delivery_option_name), adapterDeliveryOptions.getItem(position).getDeliveryOptionName());
                editor.putInt(getString(R.string.preference_order_delivery_option_id), adapterDeliveryOptions.getItem(position).getDeliveryOptionId());
                // commit writes synchronously, so the values are saved before the next activity
                // starts and reads them.
                editor.commit();

                // Select the appropriate activity to call next
                int deliveryOptionSelected = adapterDeliveryOptions.getItem(position).getDeliveryOptionId();
                Intent intent;
                // Ids come from loadDeliveryOptions: 1 (Table Service) opens the table chooser,
                // while 2 (Delivery) and 3 (Collection) share the delivery-time screen; both
                // routes pass the route flag inside a bundle under "bundle". For example, tapping
                // "Collection" gives id 3 and starts DeliveryTimeActivity. Any other id starts the
                // menu with no bundle.
                switch(deliveryOptionSelected) {
                    case 1:
                        Bundle bundle = new Bundle();
                        {
                            bundle.putBoolean("deliveryoptionroute", bDeliveryOptionRoute);
                        }
                        intent = new Intent(ChooseDeliveryOptionActivity.this, ChooseTableActivity.class);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        break;
                    case 2:
                    case 3:
                        intent = new Intent(ChooseDeliveryOptionActivity.this, DeliveryTimeActivity.class);
                        bundle = new Bundle();
                        {
                            bundle.putBoolean("deliveryoptionroute", bDeliveryOptionRoute);
                        }
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(ChooseDeliveryOptionActivity.this, uk.co.dortetor.activity.menu.MenuCategoryActivity.class);
                        startActivity(intent);
                }
            }
        });
    }

    /**
     * Appends one row per offered mode in the fixed order Table Service (id 1), Delivery (id 2),
     * Collection (id 3). For example, a location offering only delivery and collection gets rows
     * with ids 2 and 3 at positions 0 and 1. Missing flags read as false, so with nothing saved
     * the list stays empty. Rows are appended, never cleared, so a second call would add
     * duplicates.
     */
    public void loadDeliveryOptions() {


        // Read which delivery options the location offers
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Integer iDeliveryOptionSet = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 0);
        Boolean bDeliveryOfferedCollection = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_collection), false);
        Boolean bDeliveryOfferedDelivery = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_delivery), false);
        Boolean bDeliveryOfferedTableService = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_table_service), false);

        DeliveryOption deliveryOptionService = new DeliveryOption();
        if (bDeliveryOfferedTableService == true) {
            deliveryOptionService.setDeliveryOptionId(1);
            deliveryOptionService.setDeliveryOptionNameName("Table Service");
            deliveryOptions.add(deliveryOptionService);
        }
        if (bDeliveryOfferedDelivery == true) {
            // A new object is made for each later option because the first one may already be held
            // in the list.
            deliveryOptionService = new DeliveryOption();
            deliveryOptionService.setDeliveryOptionId(2);
            deliveryOptionService.setDeliveryOptionNameName("Delivery");
            deliveryOptions.add(deliveryOptionService);
        }
        if (bDeliveryOfferedCollection == true) {
            deliveryOptionService = new DeliveryOption();
            deliveryOptionService.setDeliveryOptionId(3);
            deliveryOptionService.setDeliveryOptionNameName("Collection");
            deliveryOptions.add(deliveryOptionService);
        }

        // Without this the ListView would not redraw for the rows just added to the backing list.
        adapterDeliveryOptions.notifyDataSetChanged();
    }
}
