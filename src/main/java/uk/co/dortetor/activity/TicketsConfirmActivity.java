/*
 * Shows the confirmation screen after a ticket order. It reads the order reference, the serialized
 * TicketsOrder and any Google Pay PaymentData from the launching intent, then fills the
 * payment-method and charge views. A navigation drawer is filtered by feature flags held in shared
 * preferences and routes taps to other screens. The Up button and system back, using whichever
 * back API the platform level supports, both go through navigate(), which restarts the task at the
 * order list. The track button leads to the tickets list instead.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.TicketsOrder;

public class TicketsConfirmActivity extends AppCompatActivity {

    /**
     * Holds the payment method description taken from the PaymentData JSON in onStart; it is empty
     * when that JSON cannot be parsed.
     */
    private String mPaymentInfo;

    private String TAG = "TicketsConfirmActivity";
    /**
     * Restored from the launch bundle in onStart and read only by selectTrack, so it is set only
     * after onStart has run.
     */
    private TicketsOrder newOrder;

    @Override
    public boolean onSupportNavigateUp() {
        // navigate clears the task and finishes this screen first; the base class then handles the
        // Up as well.
        navigate();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_view_drawer);
        Toolbar toolbar = findViewById(R.id.confirm_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("Order Confirmation");
        // Back handling is registered during creation, after the action bar is set up, so it is in
        // place before the screen is shown.
        onBackPressAction();

        NavigationView navigationView = findViewById(R.id.confirm_nav_view);
        Menu drawerMenu = navigationView.getMenu();
        // Each flag read here defaults to false when absent, which hides the matching drawer items
        // below.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Boolean enableTableService = prefs.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = prefs.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableHomeDelivery = prefs.getBoolean(getString(R.string.preference_enable_delivery), false);
        Boolean enableClickAndCollect = prefs.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        // Community section is always hidden on this screen
        Boolean enableMeet = false;
        boolean enableTicket = prefs.getBoolean(getString(R.string.preference_enable_ticketing), false);
        boolean enableInfluence = prefs.getBoolean(getString(R.string.preference_enable_influence), false);

        // Which order items show depends on whether any order mode is on. With delivery, table
        // service and click-and-collect all off, table service and order history are hidden. If at
        // least one is on, click-and-collect and home delivery are hidden instead. For example,
        // delivery on with the rest off still hides the home delivery item and shows table
        // service.
        if (!enableHomeDelivery && !enableTableService && !enableClickAndCollect) {
            drawerMenu.findItem(R.id.action_table_service).setVisible(false);
            drawerMenu.findItem(R.id.action_orders).setVisible(false);
        } else {
            drawerMenu.findItem(R.id.action_click_collect).setVisible(false);
            drawerMenu.findItem(R.id.action_home_delivery).setVisible(false);
        }

        if (!enableVouchers) {
            drawerMenu.findItem(R.id.action_voucher).setVisible(false);
        }

        if (!enableMeet) {
            drawerMenu.setGroupVisible(R.id.main_drawer_community, false);
        }
        Log.d(TAG, "onCreate: enable Ticket " + enableTicket + " enableInfluence " + enableInfluence);
        // Ticketing off hides both the ticket and my-tickets items; influence off hides only the
        // Instagram item.
        if (!enableTicket) {
            drawerMenu.findItem(R.id.action_ticket).setVisible(false);
            drawerMenu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence) {
            drawerMenu.findItem(R.id.action_instagram).setVisible(false);
        }

        navigationView.setNavigationItemSelectedListener(
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    // The drawer layout is looked up on each tap. Every handled case closes it
                    // before starting the target screen, and none of them finish this activity, so
                    // it stays below the new screen.
                    DrawerLayout mDrawerLayout = findViewById(R.id.confirm_drawer_layout);
                    int id = menuItem.getItemId();
                    Intent intent;
                    // Settings and profile both open ProfilePreviewActivity. Ids with no case
                    // here, such as the ticket, my-tickets and Instagram items, skip closing the
                    // drawer and still return true, which shows the item as selected.
                    switch (id) {
                        case R.id.action_home:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, HomeActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_settings:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, ProfilePreviewActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_profile:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, ProfilePreviewActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_points:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, PointsActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_voucher:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, VoucherListActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_notifications:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, NotificationActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_messages:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, ThreadActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_table_service:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, SelectTableServiceActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_location:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, ChooseLocationActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_click_collect:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, SelectCollectActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_home_delivery:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, SelectDeliveryActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_meet:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, MeetActivity.class);
                            startActivity(intent);
                            return true;
                        case R.id.action_orders:
                            mDrawerLayout.closeDrawer(Gravity.START);
                            intent = new Intent(TicketsConfirmActivity.this, OrderListActivity.class);
                            startActivity(intent);
                            return true;
                    }
                    return true;
                }
            }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // orderRef and newOrder come from a Bundle stored under the key "bundle" in the launch
        // intent; orderRef falls back to an empty string when that key is absent.
        Bundle extras = intent.getBundleExtra("bundle");
        String orderRef = extras.getString("orderRef", "");
        newOrder = (TicketsOrder) extras.getSerializable("newOrder");
        // getFromIntent returns null when the intent carries no PaymentData, which selects the
        // else branch below.
        PaymentData paymentData = PaymentData.getFromIntent(intent);
        TextView tvPaymentMethod = findViewById(R.id.confirm_payment_method);
        TextView tvCharge = findViewById(R.id.confirm_charge);

        if (paymentData != null) {
            // The description is read from paymentMethodData in the Google Pay JSON. If either key
            // is missing, a JSONException sets mPaymentInfo to empty, so the text becomes just the
            // start and end strings joined.
            String jsonString = paymentData.toJson();
            try {
                JSONObject obj = new JSONObject(jsonString);
                JSONObject obj2 = obj.getJSONObject("paymentMethodData");
                mPaymentInfo = obj2.getString("description");
            } catch (JSONException e) {
                mPaymentInfo = "";
                e.printStackTrace();
            }

            String text = getString(R.string.text_confirm_payment_method_start) + mPaymentInfo + getString(R.string.text_confirm_payment_method_end);
            tvPaymentMethod.setText(text);
        } else {
            tvPaymentMethod.setText(" ");
        }
        // This runs after either branch above and shows the order reference on the charge view.
        tvCharge.setText(getString(R.string.order_reference_id, orderRef));
    }

    /**
     * The single View parameter matches the signature that a layout onClick attribute calls.
     * CLEAR_TOP removes any activities above an existing MyTicketsActivity in the task. finish
     * removes this screen too, so back from the tickets list does not return here.
     */
    public void selectTrack(android.view.View view) {
        Log.d("ConfirmAct", "New Order id: " + newOrder.getOrderId() + " -- deliveryOpt: " + newOrder.getOrderDeliveryOption());
        Intent intent = new Intent(this, MyTicketsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void onBackPressAction() {
        Log.d(TAG, "onBackPressAction");
        // From API 33 (TIRAMISU) the platform OnBackInvokedDispatcher receives back at default
        // priority. Below that, the androidx dispatcher gets a callback created enabled, so it
        // handles every back press. Both paths lead to navigate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {
                        navigate();
                    }
            );
        } else {
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    navigate();
                }
            };
            getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        }
    }

    /**
     * Closes the drawer, then starts OrderListActivity with NEW_TASK and CLEAR_TASK, which empties
     * the existing task so the order list becomes its only activity. finish then ends this screen.
     */
    private void navigate() {
        Log.d(TAG, "navigate");
        DrawerLayout mDrawerLayout = findViewById(R.id.confirm_drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START);
        Intent intent;
        intent = new Intent(TicketsConfirmActivity.this, OrderListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
