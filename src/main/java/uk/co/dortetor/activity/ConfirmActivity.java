/*
 * Shows the confirmation screen after an order is placed. It fills in the order reference and,
 * when Google Pay data came with the launch intent, a description of the payment method. onCreate
 * sets up the toolbar and Back handling, and hides navigation drawer items according to feature
 * flags in shared preferences. onStart then reads the order bundle, and selectTrack later forwards
 * that order to the tracking screen. Back, the toolbar's up arrow and the navigate helper all lead
 * to the same exit: a fresh task whose root is the order list.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.order.OrderTrackingActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

/**
 * Shown once an order has been placed. User is shown the order reference ID and can then either:
 * view the progress of the order
 * see all their placed orders
 *
 */


public class ConfirmActivity extends AppCompatActivity
{
    /**
     * Description text taken from the Google Pay result's paymentMethodData; set to an empty
     * string when the JSON cannot be read.
     */
    private String mPaymentInfo;
    /**
     * Order deserialised from the launch bundle in onStart and handed on unchanged by selectTrack;
     * it is null until onStart has run.
     */
    private Order newOrder;
    private String TAG = "ConfirmActivity";

    /**
     * Leaves through navigate, which finishes this activity and restarts the order list as a new
     * task, then returns whatever the superclass reports.
     */
    @Override
    public boolean onSupportNavigateUp() {
        navigate();
        return super.onSupportNavigateUp();
    }

    /**
     * Sets up the toolbar, Back handling and drawer only; the order data is read in onStart
     * instead, so it is read again each time the activity starts.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_view_drawer);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.confirm_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the layout's toolbar here because setSupportActionBar was
        // just called with it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Order Confirmation");

        // Registered during creation so that Back goes to navigate rather than to the previous
        // screen.
        onBackPressAction();

        NavigationView nv = (NavigationView) findViewById(R.id.confirm_nav_view);
        Menu menu=nv.getMenu();

        //Take the current shared preferences and decide what has been enabled or disabled
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);


        // Every flag defaults to false, so a missing preference hides its feature.
        Boolean enableTableService = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        Boolean enableVouchers = sharedPref.getBoolean(getString(R.string.preference_enable_vouchers), false);
        Boolean enableDelivery=sharedPref.getBoolean(getString( R.string.preference_enable_delivery), false);
        Boolean enableClickCollect=sharedPref.getBoolean(getString( R.string.preference_enable_clickcollect), false);
        // Community is fixed at false rather than read from preferences, so the community group
        // below is always hidden.
        Boolean enableCommunity=false;
        boolean enableTicketing=sharedPref.getBoolean(getString( R.string.preference_enable_ticketing), false);

        boolean enableInfluence=sharedPref.getBoolean(getString( R.string.preference_enable_influence), false);
        // With no ordering mode enabled, table service and order history are hidden; with any one
        // enabled, the separate click-and-collect and home delivery entries are hidden instead,
        // whatever their own flags say.
        if(!enableDelivery&&!enableTableService&&!enableClickCollect)
        {  //hide options not available
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem( R.id.action_orders).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem( R.id.action_home_delivery).setVisible(false);
        }
        if(!enableVouchers)
            menu.findItem( R.id.action_voucher).setVisible(false);
        if(!enableCommunity)
            menu.setGroupVisible(R.id.main_drawer_community,false);

        Log.d(TAG,"onCreate: enable Ticket "+enableTicketing+" enableInfluence "+enableInfluence);
        if(!enableTicketing)
        {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);

        }
        if(!enableInfluence)
            menu.findItem(R.id.action_instagram).setVisible(false);

        // Each handled item closes the drawer, then starts the matching screen on top of this one;
        // ids with no case fall through and still return true, so the item is shown as selected.
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Looked up on every selection rather than cached; the drawer lives in the layout
                // inflated in onCreate.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.confirm_drawer_layout);
                switch (menuItem.getItemId()) {
                    case R.id.action_table_service:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentSelServ=new Intent(ConfirmActivity.this,SelectTableServiceActivity.class);
                        startActivity(intentSelServ);



                        return true;

                    case R.id.action_home:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent=new Intent(ConfirmActivity.this,HomeActivity.class);
                        startActivity(intent);

                        return true;

                    case R.id.action_location:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentLocation=new Intent(ConfirmActivity.this,ChooseLocationActivity.class);
                        startActivity(intentLocation);

                        return true;
                    // Profile and settings both open the profile preview.
                    case R.id.action_profile:
                    case R.id.action_settings:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentProfile=new Intent(ConfirmActivity.this,ProfilePreviewActivity.class);
                        startActivity(intentProfile);

                        return true;
                    case R.id.action_home_delivery:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent1=new Intent(ConfirmActivity.this,SelectDeliveryActivity.class);
                        startActivity(intent1);
                        return true;
                    case R.id.action_click_collect:
                        drawer.closeDrawer(Gravity.START);

                        Intent intent2=new Intent(ConfirmActivity.this,SelectCollectActivity.class);
                        startActivity(intent2);
                        return true;
                    case R.id.action_orders:
                        drawer.closeDrawer(Gravity.START);
                        Intent intent3=new Intent(ConfirmActivity.this,OrderListActivity.class);
                        startActivity(intent3);
                        return true;

                    case R.id.action_voucher:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentvoucher=new Intent(ConfirmActivity.this,VoucherListActivity.class);
                        startActivity(intentvoucher);
                        return true;

                    case R.id.action_points:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentpoints=new Intent(ConfirmActivity.this,PointsActivity.class);
                        startActivity(intentpoints);
                        return true;

                    case R.id.action_meet:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentMeet=new Intent(ConfirmActivity.this,MeetActivity.class);
                        startActivity(intentMeet);
                        return true;

                    case R.id.action_messages:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentMessages=new Intent(ConfirmActivity.this,ThreadActivity.class);
                        startActivity(intentMessages);
                        return true;


                    case R.id.action_notifications:
                        drawer.closeDrawer(Gravity.START);

                        Intent intentNotifications=new Intent(ConfirmActivity.this,NotificationActivity.class);
                        startActivity(intentNotifications);
                        return true;


                }
                return true;
            }
        });

    }

    /**
     * Requires a "bundle" extra holding "newOrder"; "orderRef" falls back to an empty string when
     * absent, leaving the reference line with an empty id.
     */
    protected void onStart()
    {
        super.onStart();
        Intent confirmIntent=getIntent();
        Bundle bundleFromPrevious=confirmIntent.getBundleExtra("bundle");
        final String orderRef=bundleFromPrevious.getString("orderRef","");
        newOrder=(Order) bundleFromPrevious.getSerializable("newOrder");
        // getFromIntent yields null when the intent carries no Google Pay result, which selects
        // the blank payment line below.
        PaymentData pd= PaymentData.getFromIntent(confirmIntent);
        final TextView textView=(TextView)findViewById(R.id.confirm_payment_method);
        TextView chargeDesc=(TextView)findViewById(R.id.confirm_charge);
        if(pd!=null) {
            String jsonString = pd.toJson();


            JSONObject jObject;

            try {
                jObject = new JSONObject(jsonString);
                // The description is read from paymentMethodData.description in the payment JSON;
                // a missing key or malformed JSON throws JSONException.
                JSONObject paymentObject = jObject.getJSONObject("paymentMethodData");
                mPaymentInfo =paymentObject.getString("description");
            } catch (JSONException e)
            {
                e.printStackTrace();
                mPaymentInfo = "";
            }
            // After a parse failure the start and end strings are still shown, with nothing
            // between them.
            textView.setText(getString(R.string.text_confirm_payment_method_start) + mPaymentInfo + getString(R.string.text_confirm_payment_method_end));
        }
        else
            textView.setText(" ");


        // order_reference_id is a format string whose placeholder receives orderRef.
        chargeDesc.setText(getString(R.string.order_reference_id,orderRef));

    }

    /**
     * Expects onStart to have set newOrder. The order is repackaged under the key "order" inside a
     * "bundle" extra for the tracking screen, and this screen is finished so Back does not return
     * to it.
     */
    public void selectTrack(View view)
    {
        Log.d("ConfirmAct","New Order id: "+newOrder.getOrderId()+" -- deliveryOpt: "+newOrder.getOrderDeliveryOption());
        Intent testIntent=new Intent(this,OrderTrackingActivity.class);
        Bundle bundleTest=new Bundle();
        bundleTest.putSerializable("order",newOrder);
        testIntent.putExtra("bundle",bundleTest);
        startActivity(testIntent);
        finish();
    }


    /**
     * From API 33 the platform dispatcher is used at default priority; on older versions an
     * always-enabled AndroidX callback does the same, so either way Back runs navigate instead of
     * the default finish.
     */
    private void onBackPressAction(){
        Log.d(TAG, "onBackPressAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::navigate);
        }else
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true){

                @Override
                public void handleOnBackPressed() {
                    navigate();
                }
            });
    }

    /**
     * Closes the drawer, then starts the order list with NEW_TASK and CLEAR_TASK, which clears
     * every activity in the current task so the order list becomes its root; finish also ends this
     * instance.
     */
    private void navigate(){
        Log.d(TAG, "navigate");
        DrawerLayout drawer = findViewById(R.id.confirm_drawer_layout);
        drawer.closeDrawer(Gravity.START);
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
