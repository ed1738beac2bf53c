/*
 * Shows a contact screen inside a navigation drawer, where each item closes the drawer and opens
 * another screen of the app. Unlike the confirmation screen, this one hides no drawer items. Back
 * closes an open drawer before leaving. The toolbar's up arrow finishes the activity and then runs
 * the same Back logic.
 */
package uk.co.dortetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class ContactActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view_drawer);
        // The toolbar id comes from the Stripe UI library's R class rather than the app's own, so
        // the inflated layout must contain a view with that id for the action bar calls below to
        // work.
        final Toolbar toolbar = (Toolbar)findViewById(com.stripe.android.ui.core.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.contact_drawer_layout);

        NavigationView nv = (NavigationView) findViewById(R.id.contact_nav_view);



        // Every branch returns true, as does the fall-through for unknown ids, so any tapped item
        // is shown as the selected one.
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Fetched on each selection from the inflated layout.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.contact_drawer_layout);
                switch (menuItem.getItemId()) {

                    case R.id.action_table_service:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentSelServ = new Intent(ContactActivity.this, SelectTableServiceActivity.class);
                        startActivity(intentSelServ);


                        return true;

                    case R.id.action_home:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent = new Intent(ContactActivity.this, HomeActivity.class);
                        startActivity(intent);

                        return true;

                    case R.id.action_location:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentLocation=new Intent(ContactActivity.this,ChooseLocationActivity.class);
                        startActivity(intentLocation);

                        return true;
                    case R.id.action_home_delivery:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent1 = new Intent(ContactActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent1);
                        return true;
                    case R.id.action_click_collect:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent2 = new Intent(ContactActivity.this, SelectCollectActivity.class);
                        startActivity(intent2);
                        return true;

                    case R.id.action_orders:
                        drawer.closeDrawer(Gravity.START);
                        Intent intent3 = new Intent(ContactActivity.this, OrderListActivity.class);
                        startActivity(intent3);
                        return true;

                    case R.id.action_voucher:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentvoucher=new Intent(ContactActivity.this,VoucherListActivity.class);
                        startActivity(intentvoucher);
                        return true;

                    case R.id.action_points:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentpoints=new Intent(ContactActivity.this,PointsActivity.class);
                        startActivity(intentpoints);
                        return true;

                    case R.id.action_meet:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentMeet=new Intent(ContactActivity.this,MeetActivity.class);
                        startActivity(intentMeet);
                        return true;

                    case R.id.action_messages:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentMessages=new Intent(ContactActivity.this,ThreadActivity.class);
                        startActivity(intentMessages);
                        return true;


                    case R.id.action_notifications:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentNotifications=new Intent(ContactActivity.this,NotificationActivity.class);
                        startActivity(intentNotifications);
                        return true;

                    // Profile and settings share the profile preview screen.
                    case R.id.action_profile:
                    case R.id.action_settings:
                        drawer.closeDrawer(Gravity.START);
                        Intent intentProfile=new Intent(ContactActivity.this,ProfilePreviewActivity.class);
                        startActivity(intentProfile);

                        return true;
                }

                return true;
            }
        });
    }

    /**
     * An open start drawer absorbs the first Back press; only when the drawer is closed does the
     * default behaviour finish the activity.
     */
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.contact_drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * supportFinishAfterTransition finishes the activity, after any shared-element exit
     * transition. The onBackPressed call that follows either closes an open drawer or runs the
     * default Back. Returns true to mark the up action as handled.
     */
    public boolean onSupportNavigateUp() {
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }
}
