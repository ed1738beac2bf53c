/*
 * Settings screen built around a navigation drawer that is opened by the toolbar's toggle. Picking
 * a drawer item closes the drawer and starts the matching screen on top of this one, without
 * finishing this one. The settings item only closes the drawer, as this screen is already showing.
 * Ids with no case are consumed and nothing happens.
 */
package uk.co.dortetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_drawer);
        setTitle(R.string.text_settings_title);
        Toolbar tbToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(tbToolbar);
        DrawerLayout dlDrawerLayout = findViewById(R.id.settings_drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; the two strings describe
        // the open and close actions for accessibility.
        ActionBarDrawerToggle autoToggle = new ActionBarDrawerToggle(this, dlDrawerLayout, tbToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navView = findViewById(R.id.settings_nav_view);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is looked up by id again each time an item is picked, rather than
                // using the local from onCreate.
                DrawerLayout dlDrawerLayout = findViewById(R.id.settings_drawer_layout);
                // Every case returns true, so the listener always reports the item as handled and
                // the drawer shows it as selected.
                switch (item.getItemId()) {
                    case R.id.action_home:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent homeIntent = new Intent(SettingsActivity.this, HomeActivity.class);
                        // This activity is not finished, so Back from the new screen comes back to
                        // settings.
                        startActivity(homeIntent);
                        return true;
                    case R.id.action_profile:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent profilePreviewIntent = new Intent(SettingsActivity.this, ProfilePreviewActivity.class);
                        startActivity(profilePreviewIntent);
                        return true;
                    case R.id.action_orders:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent ordersIntent = new Intent(SettingsActivity.this, OrderListActivity.class);
                        startActivity(ordersIntent);
                        return true;
                    case R.id.action_points:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent pointsIntent = new Intent(SettingsActivity.this, PointsActivity.class);
                        startActivity(pointsIntent);
                        return true;
                        case R.id.action_messages:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent messagesIntent = new Intent(SettingsActivity.this, ThreadActivity.class);
                        startActivity(messagesIntent);
                        return true;
                    case R.id.action_notifications:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent notificationsIntent = new Intent(SettingsActivity.this, NotificationActivity.class);
                        startActivity(notificationsIntent);
                        return true;
                    case R.id.action_voucher:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent voucherIntent = new Intent(SettingsActivity.this, VoucherListActivity.class);
                        startActivity(voucherIntent);
                        return true;
                    case R.id.action_location:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent locationIntent = new Intent(SettingsActivity.this, ChooseLocationActivity.class);
                        startActivity(locationIntent);
                        return true;
                    case R.id.action_meet:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent meetIntent = new Intent(SettingsActivity.this, MeetActivity.class);
                        startActivity(meetIntent);
                        return true;
                    case R.id.action_table_service:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent tableServiceIntent = new Intent(SettingsActivity.this, SelectTableServiceActivity.class);
                        startActivity(tableServiceIntent);
                        return true;
                    case R.id.action_click_collect:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent collectIntent = new Intent(SettingsActivity.this, SelectCollectActivity.class);
                        startActivity(collectIntent);
                        return true;
                    case R.id.action_home_delivery:
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent homeDeliveryIntent = new Intent(SettingsActivity.this, SelectDeliveryActivity.class);
                        startActivity(homeDeliveryIntent);
                        return true;
                    case R.id.action_settings:
                        // This is already the settings screen, so nothing new is started.
                        dlDrawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    default:
                        // Unknown ids are still reported as handled, but the drawer stays open.
                        return true;
                }

            }
        });
        // Registering the toggle as a listener makes its icon follow the drawer as it slides.
        dlDrawerLayout.addDrawerListener(autoToggle);
        // syncState sets the icon to match the drawer's current open or closed state once the
        // listener is set up.
        autoToggle.syncState();
    }

}
