package uk.co.dortetor.activity.order;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;

import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

//
// this screen is used to display the tracking of an order of a user
//
public class OrderTrackingActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private WindowManager.LayoutParams systemLayoutAttributes;
    /**
     * Brightness levels use a 0 to 255 scale; TARGET_BRIGHTNESS is the level set when leaving the
     * screen.
     */
    private static final int TARGET_BRIGHTNESS = 100;
    private static final int MAX_BRIGHTNESS = 255;
    private static final String TAG = "OrderTrackingActivity";
    /**
     * Swipe distance is in pixels and swipe speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetectorCompat gestureCompact;

    ImageView orderTrackingStage1;
    ImageView orderTrackingStage2;
    ImageView orderTrackingStage3;
    ImageView orderTrackingStage4;
    ImageView orderTrackingStage5;
    Button orderInformationButton;
    Button btnOrderDetail;
    TextView orderTrackingTitle;

    TextView orderTrackingSubTitle;
    TextView orderItemsTitle;
    TextView orderTotal;
    TextView orderTotalTitle;

    TextView orderStage1Title;
    TextView orderStage1SubTitle;

    TextView orderStage2Title;
    TextView orderStage2SubTitle;

    TextView orderStage3Title;
    TextView orderStage3SubTitle;

    TextView orderStage4Title;
    TextView orderStage4SubTitle;

    TextView orderStage5Title;
    TextView orderStage5SubTitle;

    private Order selectedOrder;

    /**
     * orderStatus starts from the passed Order and then follows the live value from Firebase.
     */
    private Integer orderStatus;
    private Integer orderStatusChange;

    private ListView orderItemList;

    private DatabaseReference orderFirbaseReference;
    private ValueEventListener orderStatusListener;

    private String orderName;
    private int orderQty;
    private Double orderPrice;
    private Integer delOption;

    private String orderID;

    private ArrayList<String> orderItems;
    private ArrayAdapter<String> adapter;

    private AnimationDrawable stage1Animation;
    private AnimationDrawable stage2Animation;
    private AnimationDrawable stage3Animation;
    private AnimationDrawable stage4Animation;
    private AnimationDrawable stage5Animation;


    //
    // Override method for onCreate()
    //
    // Parameters: Bundle Object
    // Result: None
    // Action: create the initial screen for order tracking
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Apply the layout.
        setContentView(R.layout.order_tracking_view_drawer);
        setTitle("Order Detail");

        gestureCompact = new GestureDetectorCompat(this, this);

        onBackPressAction();

        // The launching screen must put a Bundle extra named "bundle" holding a serialized Order
        // under "order"; without either one, this line throws.
        selectedOrder = (Order) getIntent().getBundleExtra("bundle").getSerializable("order");
        // Get the toolbar and set it as the action bar
        Toolbar toolbar = findViewById(R.id.order_tracking_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DrawerLayout drawer = findViewById(R.id.order_tracking_drawer_layout);
        NavigationView navigationView = findViewById(R.id.order_tracking_nav_view);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        DrawerLayout drawer = findViewById(R.id.order_tracking_drawer_layout);

                        switch (item.getItemId()) {
                            case R.id.action_home:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentHome = new Intent(OrderTrackingActivity.this, HomeActivity.class);
                                startActivity(intentHome);
                                return true;
                            case R.id.action_location:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentLocation = new Intent(OrderTrackingActivity.this, ChooseLocationActivity.class);
                                startActivity(intentLocation);
                                return true;
                            case R.id.action_notifications:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentNotifications = new Intent(OrderTrackingActivity.this, NotificationActivity.class);
                                startActivity(intentNotifications);
                                return true;
                            case R.id.action_messages:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentMessages = new Intent(OrderTrackingActivity.this, ThreadActivity.class);
                                startActivity(intentMessages);
                                return true;
                            case R.id.action_orders:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentOrderHistory = new Intent(OrderTrackingActivity.this, OrderListActivity.class);
                                startActivity(intentOrderHistory);
                                return true;

                            case R.id.action_voucher:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentVoucher = new Intent(OrderTrackingActivity.this, VoucherListActivity.class);
                                startActivity(intentVoucher);
                                return true;

                            case R.id.action_points:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentPoints = new Intent(OrderTrackingActivity.this, PointsActivity.class);
                                startActivity(intentPoints);
                                return true;

                            case R.id.action_click_collect:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentClickCollect = new Intent(OrderTrackingActivity.this, SelectCollectActivity.class);
                                startActivity(intentClickCollect);
                                return true;
                            case R.id.action_table_service:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentTableService = new Intent(OrderTrackingActivity.this, SelectTableServiceActivity.class);
                                startActivity(intentTableService);
                                return true;
                            case R.id.action_home_delivery:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentDelivery = new Intent(OrderTrackingActivity.this, SelectDeliveryActivity.class);
                                startActivity(intentDelivery);
                                return true;
                            case R.id.action_meet:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentMeet = new Intent(OrderTrackingActivity.this, MeetActivity.class);
                                startActivity(intentMeet);
                                return true;
                            case R.id.action_profile:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentProfile = new Intent(OrderTrackingActivity.this, ProfilePreviewActivity.class);
                                startActivity(intentProfile);
                                return true;
                            // Settings opens the same profile preview as the profile item.
                            case R.id.action_settings:
                                drawer.closeDrawer(Gravity.START);
                                Intent intentSettings = new Intent(OrderTrackingActivity.this, ProfilePreviewActivity.class);
                                startActivity(intentSettings);
                                return true;

                            // Any other item is reported as handled without doing anything.
                            default:
                                return true;
                        }
                    }
                }
        );

        // get ImageView of the stages of the order tracking status
        orderTrackingStage1 = findViewById(R.id.order_tracking_stage_1_image);
        orderTrackingStage2 = findViewById(R.id.order_tracking_stage_2_image);
        orderTrackingStage3 = findViewById(R.id.order_tracking_stage_3_image);
        orderTrackingStage4 = findViewById(R.id.order_tracking_stage_4_image);
        orderTrackingStage5 = findViewById(R.id.order_tracking_stage_5_image);


        // get reference of order information button
        orderInformationButton = findViewById(R.id.order_information_button);

        // text view for order items / order total
        orderItemsTitle = findViewById(R.id.order_items_title);
        orderTotal = findViewById(R.id.order_total_title_price);
        orderTotalTitle = findViewById(R.id.order_total_title);

        // get reference of text views for order tracking status
        orderStage1Title = findViewById(R.id.order_tracking_stage_1);
        orderStage1SubTitle = findViewById(R.id.order_tracking_stage_1_sub);
        orderStage2Title = findViewById(R.id.order_tracking_stage_2);
        orderStage2SubTitle = findViewById(R.id.order_tracking_stage_2_sub);
        orderStage3Title = findViewById(R.id.order_tracking_stage_3);
        orderStage3SubTitle = findViewById(R.id.order_tracking_stage_3_sub);
        orderStage4Title = findViewById(R.id.order_tracking_stage_4);
        orderStage4SubTitle = findViewById(R.id.order_tracking_stage_4_sub);
        orderStage5Title = findViewById(R.id.order_tracking_stage_5);
        orderStage5SubTitle = findViewById(R.id.order_tracking_stage_5_sub);


        btnOrderDetail = findViewById(R.id.order_detail_button);

        orderTrackingTitle = (TextView) findViewById(R.id.order_tracking_title);

        // order tracking subtitle with order id and order costs
        orderTrackingSubTitle = (TextView) findViewById(R.id.order_tracking_subtitle);

        orderTrackingTitle.setText("");

        // String for order tracking subtitle
        String orderStartTracking = getString(R.string.text_order_tracking_subtitle);
        // The reference is appended directly after the localized prefix. The cost is added later,
        // and only if it parses.
        String orderSubTitle = orderStartTracking.concat(selectedOrder.getOrderReference());

        Integer deliveryOption = selectedOrder.getOrderDeliveryOption();
        orderStatus = selectedOrder.getOrderStatus();

        orderID = selectedOrder.getOrderId();

        String orderDate = selectedOrder.getOrderDate();

        try {
            // get date and format to dd/MM/yy form
            LocalDateTime orderDateTime = LocalDateTime.parse(orderDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            String formattedDate = orderDateTime.format(DateTimeFormatter.ofPattern("dd/MM/yy HH:mm"));

            // assign the formatted date with stage 1 sub-title
            orderStage1SubTitle.setText(getString(R.string.text_order_tracking_date).concat(" ").concat(formattedDate));
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            orderStage1SubTitle.setText(" ");
        }

        Integer tableNo = selectedOrder.getTableNumber();

        // if user have not selected table number, then table information button is invisible
        if (tableNo == null) {
            // The order information button is shown only for orders that carry a table number.
            orderInformationButton.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < 10; i++) {
                System.out.println("Button is available ");
            }
        }

        // get order information
        Map<String, Object> orderInfo = selectedOrder.getOrderList();

        // list view for order items
        orderItemList = (ListView)findViewById(R.id.order_item_list);

        // create order item array list
        orderItems = new ArrayList<String>();

        // for each order item in this order list
        for(Map.Entry<String, Object> order : orderInfo.entrySet()) {
            // Each entry must be a map with name, qty and cost. A missing key, or a qty or cost
            // that is not numeric, throws here outside any try and stops onCreate.
            Map<String, Object> orderData = (Map<String, Object>) order.getValue();

            // get name, quantity and unit cost of the item
            orderName = orderData.get("name").toString();
            orderQty = Integer.parseInt(orderData.get("qty").toString());
            orderPrice = Double.parseDouble(orderData.get("cost").toString());

            // parse the double value to two decimal places for the order item costs
            DecimalFormat formatter = new DecimalFormat("0.00");
            formatter.format(orderPrice);
            // The line cost is quantity times unit cost, rounded HALF_EVEN by DecimalFormat in the
            // default locale. For example, qty 3 at 2.5 gives "7.50", and qty 1 at 0.125 gives
            // "0.12".
            String formattedCost = formatter.format(orderQty * orderPrice);

            // assign order information with quantity, name and price to here
            String item = orderQty + "   " + orderName + "   " + formattedCost;

            // add to orderItem array list
            orderItems.add(item);
        }

        // An order with no items hides the items heading and both total views.
        if (orderItems.isEmpty()) {
            orderItemsTitle.setVisibility(View.GONE);
            orderTotal.setVisibility(View.GONE);
            orderTotalTitle.setVisibility(View.GONE);
        } else {
            System.out.println("Order data is available");
        }


        adapter = new ArrayAdapter<String>(this, R.layout.item_ordered, orderItems) {
            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                if (cell == null) {
                    cell = getLayoutInflater().inflate(R.layout.item_ordered, parent, false);
                }

                TextView order_name = (TextView) cell.findViewById(R.id.text_view_name);
                TextView order_quantity = (TextView) cell.findViewById(R.id.text_view_quantity);
                TextView order_price = (TextView) cell.findViewById(R.id.text_view_price);

                String item = orderItems.get(position);
                String[] orderItemSeparate  = item.split("   ");

                order_quantity.setText(orderItemSeparate [0] + "x");
                // The spaces around the name are trimmed for display (an empty measure leaves one
                // in front of it); "Fish Chips" keeps its inner space.
                order_name.setText(orderItemSeparate [1].trim());
                order_price.setText("£" + orderItemSeparate [2]);

                return cell;
            }
        };

        // order item list view header
        View header = getLayoutInflater().inflate(R.layout.list_header, orderItemList, false);
        orderItemList.addHeaderView(header);
        orderItemList.setHeaderDividersEnabled(false);
        orderItemList.setAdapter(adapter);

        String orderCost = selectedOrder.getOrderCost();

        Double orderCostAmount;
        orderCostAmount = 0.00;

        try {

            // A null or non-numeric cost, or any bad item entry in the loop below, jumps to the
            // catch. The subtitle and total then stay as the layout defines them.
            Double orderTotalAmount = Double.parseDouble(orderCost);

            System.out.println("TableNumber for the order that is clicked" + tableNo);
            System.out.println("OrderList for the order that is clicked" + orderInfo);

            StringBuilder orderDetails = new StringBuilder();

            for (Map.Entry<String, Object> orderEntry : orderInfo.entrySet()) {
                Map<String, Object> orderData = (Map<String, Object>) orderEntry.getValue();

                String orderItemName = orderData.get("name").toString();
                int orderItemCount = Integer.parseInt(orderData.get("qty").toString());
                double orderItemPrice = Double.parseDouble(orderData.get("cost").toString());

                // Append order items to the StringBuilder
                orderDetails.append(orderItemCount + " x " + orderItemName + " £" + orderItemPrice + "\n");
            }

            // order total costs
            BigDecimal bd = BigDecimal.valueOf(orderTotalAmount);
            // Rounding to the value's own precision keeps all its digits, so the two-decimal
            // rounding comes from %.2f, which rounds half up: 12.345 shows as "12.35". The format
            // uses the default locale's decimal separator.
            bd = bd.round(new MathContext(bd.precision(), RoundingMode.CEILING));
            String formattedAmount = String.format("%.2f", bd);

            String displayPlus = orderSubTitle.concat(", £" + formattedAmount);

            orderTrackingSubTitle.setText(displayPlus);
            orderTotal.setText("£ " + String.format("%.2f", bd));



        } catch (Exception e) {
            orderCostAmount = 0.00;

            Log.d(TAG, String.valueOf(e));
        }



        // if order information button is clicked, display table order information
        orderInformationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // go to order information activity of this order
                Intent intent = new Intent(OrderTrackingActivity.this, OrderInformationActivity.class);
                // Here the Order goes in as a direct extra named "order", not wrapped in a
                // "bundle" extra the way this screen receives it.
                intent.putExtra("order", selectedOrder);
                startActivity(intent);


            }
        });

        // if order detail button is clicked, go to the order list
        btnOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OrderTrackingActivity.this, OrderListActivity.class);
                startActivity(intent);
            }
        });



        Log.d(TAG,"orderDeliveryOption: " + deliveryOption + " -- " + "orderStatus: " + orderStatus);

        // title of the final stage depends on the delivery option
        switch (deliveryOption) {
            case 1:
                // Without a table number, the table title shows with no number appended.
                if (tableNo != null) {
                    String textStage5Table = getString(R.string.text_order_tracking_stage_5_table);
                    textStage5Table = textStage5Table.concat(" " + tableNo.toString());
                    orderStage5Title.setText(textStage5Table);
                } else {
                    String textStage5 = getString(R.string.text_order_tracking_stage_5_table);
                    orderStage5Title.setText(textStage5);
                }

                String textStage5SubTable = getString(R.string.text_order_tracking_stage_5_sub);
                orderStage5SubTitle.setText(textStage5SubTable);
                break;

            case 2:
                String textStage5Delivery = getString(R.string.text_order_tracking_stage_5_delivery);
                orderStage5Title.setText(textStage5Delivery);
                String textStage5SubDelivery = getString(R.string.text_order_tracking_stage_5_sub);
                orderStage5SubTitle.setText(textStage5SubDelivery);
                break;

            case 3:
                String textStage5Collection = getString(R.string.text_order_tracking_stage_5_collection);
                orderStage5Title.setText(textStage5Collection);
                String textStage5SubCollection = getString(R.string.text_order_tracking_stage_5_sub);
                orderStage5SubTitle.setText(textStage5SubCollection);
                break;

            default:
                String textStage5Final = getString(R.string.text_order_tracking_stage_5_sub);
                orderStage5Title.setText(textStage5Final);
                orderStage5SubTitle.setText("");
                break;
        }


        // assign firebase instance
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference orderFirebase = firebaseDatabase.getReference("orders");

        // get shared preference
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        String user = preferences.getString(getString(R.string.preference_guid_def),
                "");

        // create a orderFirebase reference
        orderFirbaseReference = orderFirebase.child(user);
        orderFirbaseReference = orderFirbaseReference.child(orderID);

        // Initialize barcode data
        String barcode_data = selectedOrder.getOrderReference();

        // Initialize ImageView
        ImageView imageView = (ImageView)findViewById(R.id.barcodeImage);


        // The QR content is the user GUID and the order reference between fixed prefix and suffix
        // characters, drawn as a 1200 by 1200 pixel code. An encoding failure is only printed and
        // leaves the ImageView unchanged.
        String orderReference =  "%" + user + barcode_data + "a?";
        MultiFormatWriter multiformatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiformatWriter.encode(orderReference, BarcodeFormat.QR_CODE, 1200, 1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            // Set the bitmap to the ImageView
            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // listener for real time order status changes
        orderStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Both values come from the watched order node. If the orderStatus child is
                // missing, the value is null and no stage changes.
                orderStatusChange = snapshot.child("orderStatus").getValue(Integer.class);
                delOption = snapshot.child("deliveryOption").getValue(Integer.class);

                Log.d(TAG,"delOption: " + delOption + " -- " + "orderStatusChange: " + orderStatusChange);

                // This screen reads the status codes like this: 1 shows the rejection, 2 or 3
                // starts stage 2, 4 adds stage 3, 5 adds stage 4, and exactly 6 adds stage 5. Each
                // callback restarts every stage its status reaches, so status 5 starts stages 2, 3
                // and 4 again. Values of 0 or below change nothing.
                if(orderStatusChange != null && orderStatusChange == 1) {
                    cancelOrder();
                } else if(orderStatusChange != null && orderStatusChange >= 2) {
                    // After cancelOrder, this field holds the rejection drawable's animation, so a
                    // later status of 2 or more starts that one instead.
                    stage2Animation.start();

                    if(orderStatusChange >= 4) {
                        stage3Animation.start();

                        if(orderStatusChange >= 5) {
                            stage4Animation.start();

                            if(orderStatusChange == 6) {
                                stage5Animation.start();
                            }
                        }
                    }

                }

                // This keeps orderStatus in step with the latest value, even when that value is
                // null.
                orderStatus =  orderStatusChange;
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w(TAG, "orderStatusChange:onCancelled", error.toException());
            }
        };

        // Firebase runs this listener's callbacks on the main thread after onCreate returns, so
        // animateTracking below has already assigned the stage animations when onDataChange uses
        // them. The listener fires once with the current data and again on each change to the
        // node.
        orderFirbaseReference.addValueEventListener(orderStatusListener);

        // animate the tracking status
        animateTracking();
    }


    //
    // Override method for onStart()
    //
    // Parameters: None
    // Result: None
    //
    @Override
    protected void onStart() {
        super.onStart();
    }


    //
    // Override method for onResume()
    //
    // Parameters: None
    // Result: None
    // Action: change the screen brightness
    //
    @Override
    protected void onResume() {
        super.onResume();

        // raise the screen brightness gradually to full
        adjustScreenBrightness();
    }

    //
    // Override method for onDestroy()
    //
    // Parameters: None
    // Result: None
    // Action: stop following the order's status
    //
    @Override
    protected void onDestroy() {
        orderFirbaseReference.removeEventListener(orderStatusListener);
        super.onDestroy();
    }

    //
    // Method for adjustScreenBrightness()
    //
    // Parameters: None
    // Result: None
    // Action: raise the screen brightness gradually to full
    //
    private void adjustScreenBrightness()
    {
        // Get the window attributes
        systemLayoutAttributes = getWindow().getAttributes();

        // Create a ValueAnimator to incrementally change the screen brightness
        ValueAnimator animator = ValueAnimator.ofInt(50, MAX_BRIGHTNESS);

        // Set the duration of the animation (in milliseconds)
        animator.setDuration(2000);

        // Add a listener to update the screen brightness on each frame of the animation
        animator.addUpdateListener(animation -> {
            // Get the current animated value of brightness
            int animatedValue = (int) animation.getAnimatedValue();

            // Convert the brightness value from 0~255 to 0.0~1.0 scale
            systemLayoutAttributes.screenBrightness = animatedValue / 255f;

            // Apply the updated attributes to the window
            getWindow().setAttributes(systemLayoutAttributes);
        });

        // Start the animation
        animator.start();
    }



    //
    // Override method for onSupportNavigateUp()
    //
    // Parameters: None
    // Result: boolean
    // Action: up button is pressed, go back to the order list
    //
    @Override
    public boolean onSupportNavigateUp() {
        navigate();
        // By this point navigate has already finished this screen, before the default up handling
        // runs.
        return super.onSupportNavigateUp();
    }



    //
    // Private method for onBackPressAction()
    //
    // Parameters: None
    // Result: None
    // Action: create callback back methods based on SDK version
    //
    private void onBackPressAction()
    {
        // API 33 and later use the platform back callback, and older versions use the AndroidX
        // dispatcher. Both call navigate, so the brightness reset runs on back.
        Log.d(TAG, "onBackPressAction");

        // register the back callback on version 33 and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // run the following method for handling call back methods
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::navigate);
        }
        else
        {
            // runs handle on back pressed methods otherwise
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    navigate();
                }
            });
        }
    }



    //
    // Private method for navigate()
    //
    // Parameters: None
    // Result: None
    // Action: reset the brightness, close the drawer and go back to the order list
    //
    private void navigate()
    {
        // reset brightness
        backScreenBrightness();

        Log.d(TAG, "navigate");

        // Back, the up button and navigation from other handlers all end here.
        DrawerLayout drawer = findViewById(R.id.order_tracking_drawer_layout);

        drawer.closeDrawer(Gravity.START);

        // intent to go back to order list
        Intent intent = new Intent(OrderTrackingActivity.this, OrderListActivity.class);
        // CLEAR_TOP removes any activities above an existing order list instance in the task, and
        // finish() then closes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }




    // reset brightness after going back
    private void backScreenBrightness() {
        // Create a ValueAnimator to incrementally change the screen brightness
        ValueAnimator animator = ValueAnimator.ofInt(MAX_BRIGHTNESS, TARGET_BRIGHTNESS);

        // Set the duration of the animation (in milliseconds)
        animator.setDuration(100);

        // Add a listener to update the screen brightness on each frame of the animation
        animator.addUpdateListener(animation -> {
            // Get the current animated value of brightness
            int animatedValue = (int) animation.getAnimatedValue();

            // Convert the brightness value from 0~255 to 0.0~1.0 scale
            systemLayoutAttributes.screenBrightness = animatedValue / 255f;

            // Apply the updated attributes to the window
            getWindow().setAttributes(systemLayoutAttributes);
        });

        // Start the animation
        animator.start();
    }





    // order is rejected
    private void cancelOrder() {
        // The replacement must also be an AnimationDrawable or the cast below throws. It does not
        // get the 250 ms fades set in animateTracking.
        orderTrackingStage2.setBackgroundResource(R.drawable.ic_tracking_negative_animate);
        // start drawable animations
        stage2Animation = (AnimationDrawable) orderTrackingStage2.getBackground();

        orderStage2Title.setText(getString(R.string.text_order_tracking_stage_2_reject));
        orderStage2SubTitle.setText(getString(R.string.text_order_tracking_stage_2_sub_reject));
        stage2Animation.start();

        // INVISIBLE rather than GONE keeps the space of the hidden stages in the layout.
        orderTrackingStage3.setVisibility(View.INVISIBLE);
        orderStage3Title.setVisibility(View.INVISIBLE);
        orderStage3SubTitle.setVisibility(View.INVISIBLE);

        orderTrackingStage4.setVisibility(View.INVISIBLE);
        orderStage4Title.setVisibility(View.INVISIBLE);
        orderStage4SubTitle.setVisibility(View.INVISIBLE);

        orderTrackingStage5.setVisibility(View.INVISIBLE);
        orderStage5Title.setVisibility(View.INVISIBLE);
        orderStage5SubTitle.setVisibility(View.INVISIBLE);

        orderStatus = orderStatusChange;

    }


    //
    // Method for animateTracking()
    //
    // Parameters: None
    // Result: None
    // Action: set up the stage animations and start the first stage
    //
    private void animateTracking() {
        // start drawable animations
        stage1Animation = (AnimationDrawable) orderTrackingStage1.getBackground();
        // Each stage image's background in the layout must be an AnimationDrawable or these casts
        // throw. The 250 ms fades blend one frame into the next.
        stage1Animation.setEnterFadeDuration(250);
        stage1Animation.setExitFadeDuration(250);

        stage2Animation = (AnimationDrawable) orderTrackingStage2.getBackground();
        stage2Animation.setEnterFadeDuration(250);
        stage2Animation.setExitFadeDuration(250);

        stage3Animation = (AnimationDrawable) orderTrackingStage3.getBackground();
        stage3Animation.setEnterFadeDuration(250);
        stage3Animation.setExitFadeDuration(250);

        stage4Animation = (AnimationDrawable) orderTrackingStage4.getBackground();
        stage4Animation.setEnterFadeDuration(250);
        stage4Animation.setExitFadeDuration(250);

        stage5Animation = (AnimationDrawable) orderTrackingStage5.getBackground();
        stage5Animation.setEnterFadeDuration(250);
        stage5Animation.setExitFadeDuration(250);

        // Only stage 1 starts here; the later stages wait for status updates in onDataChange.
        stage1Animation.start();

    }




    // gesture capturing
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // super runs first, so the drawer, list and buttons still get every event. The gesture
        // detector then sees the same event even if a child consumed it, which lets a fling over
        // the list still register.
        super.dispatchTouchEvent(e);
        return gestureCompact.onTouchEvent(e);
    }
    // On Gesture Listener
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // capture horizontal swipes; a left swipe goes back
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean res = false;
        try {
            // diffX is start minus end, so it is negative when the finger moves right, and that is
            // the only case that goes back. For example, start x 300 and end x 450 give -150, past
            // the 100 px threshold. Velocity must also exceed 100 px/s, and horizontal travel must
            // beat vertical.
            float diffX = e1.getX() - e2.getX();
            float diffY = e1.getY() - e2.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onBackPressed();
                    }
                    res = true;
                }
            }
        } catch (Exception exception) {
            // Any exception, such as one from a null start event, is caught here, and the fling is
            // reported as unhandled.
            exception.printStackTrace();
        }
        return res;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }


}
