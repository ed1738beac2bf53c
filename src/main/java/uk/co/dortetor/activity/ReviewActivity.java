/*
 * Shows the customer's basket for review, adds up the item prices in pence into a pounds total,
 * and sends the order when the place-order button is pressed. onCreate reads the basket, gift
 * message, payment method, category position and order id from the intent's "bundle" extra and
 * fills the list and total text. onStart reads table, site, delivery option and address from
 * shared preferences and fills the delivery and payment texts. placeOrder reuses the fields both
 * of them set. For any method other than "paywithgoogle" it posts a JSON order to the balance
 * endpoint, writes the confirmed order under the user's node in the Firebase "orders" tree, and
 * opens the confirmation screen.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dortetor.adapter.SaleAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;

public class ReviewActivity extends AppCompatActivity {

    private static final String TAG = "ReviewActivity";
    private static final int REQUEST_CODE_REDIRECT = 11145;
    /**
     * Static, so one queue outlives this activity and serves every later order; placeOrder creates
     * it on first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Replaced in onCreate by the list passed in the bundle; each Sale price is taken as pence,
     * since every total here divides by 100.
     */
    public ArrayList<Sale> basket = new ArrayList<>();
    public ArrayList<ProductCategory> categories = new ArrayList<>();
    public Integer currentCategoryID;
    public Integer currentCategoryIndex;
    /**
     * Pound-prefixed total built once in onCreate; onStart reuses it for the "Deduct ... from
     * balance." text.
     */
    public String strTotalCost;
    private SaleAdapter adapterSales;
    private String giftMessage;
    /**
     * Total in pounds; placeOrder recomputes it, and the response callback reads it later to write
     * the Firebase total.
     */
    private Double dTotalCost;
    /**
     * Set in onStart from preferences (default 1) and sent as "table" in the order.
     */
    private Integer iTableNumber;
    private Integer iTotalCost;
    /**
     * Set in onStart from preferences (default 2) and sent as "site" in the order.
     */
    private Integer iEPOSID;
    /**
     * The address fields stay empty until onStart meets delivery option 2, and placeOrder sends
     * whatever they hold.
     */
    private String strAddressLine1 = "";
    private String strAddressLine2 = "";
    private String strAddressLine3 = "";
    private String strAddressPosttown = "";
    private String strAddressPostcode = "";
    private String strAddress = "";
    private String customerName;
    private String paymentToken;
    private String strPaymentMethod;
    private ListView lvProducts;
    private ProgressBar waitIndicator;
    private JSONArray productArray;
    private PaymentData paymentData;
    private String mPaymentInfo;
    private String orderReference;
    /**
     * Points at orders/<preference GUID>; each balance order adds a new child under it.
     */
    private DatabaseReference orderFirebaseReference;
    /**
     * Comes from the bundle's "orderId"; Bundle.getInt gives 0 when the key is absent.
     */
    private Integer orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_view);
        setTitle(R.string.title_activity_review);

        //
        // Add the toolbar to the UI
        //
        Toolbar tbToolbar = findViewById(R.id.review_toolbar);
        setSupportActionBar(tbToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //
        // Get the basket from the intent
        //
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The caller must supply a "basket" list, because the total loop below iterates it with no
        // null check.
        basket = (ArrayList<Sale>) bundle.getSerializable("basket");
        giftMessage = bundle.getString("gift_message", "");
        // When the caller names no method this falls back to "paywithgoogle", which makes onStart
        // read Google Pay data from the intent.
        strPaymentMethod = bundle.getString("payment_method", "paywithgoogle");
        categories = (ArrayList<ProductCategory>) bundle.getSerializable("categories");
        currentCategoryID = bundle.getInt("categoryid");
        currentCategoryIndex = bundle.getInt("categoryindex");
        Log.d(TAG, " Payment method onCreate: " + strPaymentMethod);
        if (strPaymentMethod.equals("paywithgoogle")) {
        } else {

        }
        orderId = bundle.getInt("orderId");
        orderReference = bundle.getString("orderRef");

        //
        // Set the contents of the Gift Message Text View
        //
        TextView tvGiftMessage = findViewById(R.id.review_gift_message);
        tvGiftMessage.setText(giftMessage);
        //
        // Refer to the adapter and set the contents of the adapter list view
        //
        lvProducts = findViewById(R.id.review_list);
        // The adapter starts empty and is filled one sale at a time in the loop below.
        List<Sale> saleList = new ArrayList<>();
        adapterSales = new SaleAdapter(this, (ArrayList<Sale>) saleList);
        lvProducts.setAdapter(adapterSales);
        //
        // Loop through the end products which make the sale
        // adding them to the adapter so they are displayed in
        // the basket.
        //
        dTotalCost = 0.0d;
        iTotalCost = 0;
        // Summing whole pence avoids per-item floating error; prices of 250 and 399 give 649.
        for (Sale sale_instance : basket) {
            //
            // Add the sale to the adapter which drives the
            // sale list.
            //
            adapterSales.add(sale_instance);
            //
            // Add the price held in the Sale to the running total
            //
            @NonNull Integer iPrice = sale_instance.getPrice();
            iTotalCost += iPrice;

        }
        //
        // Notify the adapter of the data change so it can update
        // the UI.
        //
        adapterSales.notifyDataSetChanged();

        // Converts pence to pounds, so 649 becomes 6.49.
        dTotalCost = (double) iTotalCost / 100d;
        //
        // Update the total below the Review display.
        //
        TextView tvTotalAmount = findViewById(R.id.review_total_amount);
        BigDecimal bigDecimalTotal = BigDecimal.valueOf(dTotalCost);
        // BigDecimal.valueOf goes through the double's shortest decimal form, so 6.49 stays 6.49,
        // and CEILING only moves a value that has more than two decimals.
        bigDecimalTotal = bigDecimalTotal.setScale(2, RoundingMode.CEILING);
        // %.2f pads to two places, so a total of 6.5 shows as "£6.50".
        strTotalCost = "£" + String.format("%.2f", bigDecimalTotal);
        tvTotalAmount.setText(strTotalCost);
        //
        // Progress Indicator
        //
        waitIndicator = findViewById(R.id.review_progressBar);
        //
        // Preferences
        //
        SharedPreferences preferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strUID = preferences.getString(getString(R.string.preference_guid_def), "");
        // The same reference is used in placeOrder to generate the order key and to store the
        // confirmation.
        orderFirebaseReference = FirebaseDatabase.getInstance().getReference("orders").child(strUID);
        if (strPaymentMethod.equals("paywithgoogle")) {
        } else {

        }

    }

    /**
     * Takes a View so a layout button can call it on click. Each call rebuilds the totals and JSON
     * from the basket, then takes the Google Pay path or the balance path.
     */
    public void placeOrder(View view) {
        //
        // Hold the sale information
        //
        dTotalCost = 0.0d;
        iTotalCost = 0;
        productArray = new JSONArray();
        JSONObject saleArray = new JSONObject();
        //
        // Get the user information from the preferences
        //
        SharedPreferences preferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strFirstName = preferences.getString(getString(R.string.preference_first_name_def), "");
        String strLastName = preferences.getString(getString(R.string.preference_last_name_def), "");
        String strUID = preferences.getString(getString(R.string.preference_guid_def), "");
        customerName = strFirstName + " " + strLastName;
        // Delivery option 1 is assumed when none is stored, which onStart shows as table service.
        Integer iDeliveryOptionId = preferences.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        String strKey = getString(R.string.app_key);
        String strMAuthUID = preferences.getString(getString(R.string.preference_mAuth_uid), "");
        String strMobileNumber = preferences.getString(getString(R.string.preference_mobile_number_def), "");
        for (Sale sale_instance : basket) {
            @NonNull Integer iPrice = sale_instance.getPrice();
            iTotalCost += iPrice;
            // Recomputed on every pass, so after the loop it holds the full basket total in
            // pounds.
            dTotalCost = (double) iTotalCost / 100d;
            // Sale item information
            JSONObject salePost = new JSONObject();
            // One JSON line per sale. With measure "Half" and name "Cider" the line name is "Half
            // Cider", and a 250 pence price is sent as value 2.5.
            try {
                String strShift = sale_instance.getSaleMeasure();
                salePost.put("pluId", sale_instance.getRecord());
                // The quantity goes to the server as a string, not a number.
                salePost.put("quantity", String.valueOf(sale_instance.getSaleQuantity()));
                salePost.put("value", (double) iPrice / 100d);
                salePost.put("name", strShift.concat(" ").concat(sale_instance.getName()));
                salePost.put("pricelevel", sale_instance.getPriceLevel());
                salePost.put("priceshift", sale_instance.getSaleMeasure());
                salePost.put("condiment", sale_instance.getCondiment());
                productArray.put(salePost);
            } catch (Exception e) {
                waitIndicator.setVisibility(View.GONE);
                Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                View snackbar_view = Snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                Snackbar.show();
            }
        }

        //
        // Order information
        //
        try {
            // Order header; the total is in pounds as a double.
            saleArray.put("total", dTotalCost);
            saleArray.put("customer", customerName);
            saleArray.put("table", iTableNumber);
            saleArray.put("message", giftMessage);
            saleArray.put("site", iEPOSID);
            saleArray.put("order", productArray);
            // Placeholder method; the balance branch overwrites it with strPaymentMethod before
            // sending.
            saleArray.put("paymentMethod", "paywithbalance");
            saleArray.put("deliveryOption", iDeliveryOptionId);
            saleArray.put("addressLine1", strAddressLine1);
            saleArray.put("addressLine2", strAddressLine2);
            saleArray.put("addressLine3", strAddressLine3);
            saleArray.put("addressPostTown", strAddressPosttown);
            saleArray.put("addressPostCode", strAddressPostcode);
            saleArray.put("key", strKey);
            saleArray.put("uid", strMAuthUID);
            saleArray.put("mobilenumber", strMobileNumber);

        } catch (Exception e) {
            waitIndicator.setVisibility(View.GONE);
            Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
            View snackbar_view = Snackbar.getView();
            snackbar_view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            Snackbar.show();
        }

        // Only the order lines are logged; the request also carries the app key
        Log.d(TAG, " Sale Array:" + productArray);
        Log.d(TAG, " Payment method placeOrder: " + strPaymentMethod);

        // Only "paywithgoogle" takes this branch, where the token is added to the order; every
        // other method goes to the balance request below.
        if (strPaymentMethod.equals("paywithgoogle")) {
            try {
                saleArray.put("token", paymentToken);
            } catch (Exception e) {
                waitIndicator.setVisibility(View.GONE);
                Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                View snackbar_view = Snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                Snackbar.show();
            }
        } else {
            //
            // Set the visibility of the wait indicator
            //
            waitIndicator.setVisibility(View.VISIBLE);
            //
            // Code block for making a sale
            //
            String strURL = getString(R.string.url_release).concat("pay/balance/pay");
            Log.d(TAG, " Sale URL:" + strURL);
            //
            // Generate a new order key in firebase
            //
            String newOrderID = orderFirebaseReference.push().getKey();
            try {
                saleArray.put("orderId", String.valueOf(orderId));
                saleArray.put("paymentMethod", strPaymentMethod);
                saleArray.put("orderKey", newOrderID);
            } catch (Exception e) {
                Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                View snackbar_view = Snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                Snackbar.show();
                waitIndicator.setVisibility(View.GONE);
                return;
            }
            // Volley calls both listeners on the main thread, which lets them change views
            // directly.
            JsonObjectRequest jsonOrderPost = new JsonObjectRequest(Request.Method.POST, strURL, saleArray, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "POST response received for sale:" + response);
                    try {
                        //
                        // Hide the wait indicator
                        //
                        waitIndicator.setVisibility(View.GONE);
                        // The response must carry "orderReference"; if it doesn't, getString
                        // throws, the catch below runs, and nothing is written to Firebase and no
                        // screen opens.
                        orderReference = response.getString("orderReference");
                        //
                        // Carry on with the Confirm store information and move to
                        // order confirm activity
                        //
                        Log.d(TAG, "newOrderID:" + newOrderID);
                        //
                        // Add the order confirmation to firebase
                        //
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
                        LocalDateTime orderDate = LocalDateTime.now();
                        String formattedDate = orderDate.format(formatter).toString();
                        Map<String, Object> orderConfirmedMap = new HashMap<>();
                        orderConfirmedMap.put("reference", orderReference);
                        orderConfirmedMap.put("date", formattedDate);
                        // Rounding to the number's own precision leaves it unchanged, so the
                        // stored string comes from %.2f alone; 6.5 is stored as "6.50".
                        BigDecimal bigDecimalTotalFirebase = BigDecimal.valueOf(dTotalCost);
                        orderConfirmedMap.put("total", String.format("%.2f",
                                bigDecimalTotalFirebase.round(new MathContext(bigDecimalTotalFirebase.precision(), RoundingMode.CEILING))));
                        orderConfirmedMap.put("id", orderId);
                        orderConfirmedMap.put("paymentMethod", "paywithbalance");
                        orderConfirmedMap.put("deliveryOption", iDeliveryOptionId);
                        // New confirmations start at status 0.
                        orderConfirmedMap.put("orderStatus", 0);
                        orderConfirmedMap.put("addressLine1", strAddressLine1);
                        orderConfirmedMap.put("addressLine2", strAddressLine2);
                        orderConfirmedMap.put("addressLine3", strAddressLine3);
                        orderConfirmedMap.put("addressPosttown", strAddressPosttown);
                        orderConfirmedMap.put("addressPostcode", strAddressPostcode);
                        // updateChildren merges these fields into orders/<uid>/<newOrderID>
                        // without removing other fields already there.
                        orderFirebaseReference.child(newOrderID).updateChildren(orderConfirmedMap);
                        //
                        // Move to the order success activity
                        //
                        Intent orderIntent = new Intent(ReviewActivity.this, ConfirmActivity.class);
                        Bundle orderBundle = new Bundle();
                        orderBundle.putString("orderRef", orderReference);
                        orderIntent.putExtra("bundle", orderBundle);
                        startActivity(orderIntent);
                    } catch (Exception e) {
                        Log.d(TAG, String.valueOf(e));
                        //
                        // Hide the wait indicator
                        //
                        waitIndicator.setVisibility(View.GONE);
                        Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                        View snackbar_view = Snackbar.getView();
                        snackbar_view.setBackgroundColor(ContextCompat.getColor(ReviewActivity.this, R.color.colorPrimary));
                        Snackbar.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, String.valueOf(error));
                    //
                    // Hide the wait indicator
                    //
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar Snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(error), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                    View snackbar_view = Snackbar.getView();
                    snackbar_view.setBackgroundColor(ContextCompat.getColor(ReviewActivity.this, R.color.colorPrimary));
                    Snackbar.show();
                }
            });

            // One request queue on the application context is shared by all orders placed.
            if (requestQueue == null) {
                // The application context keeps the static queue from holding on to this activity.
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonOrderPost);
        }

    }

    /**
     * Runs after onCreate and again whenever the screen returns, so preference changes made on
     * other screens show up here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //
        // Set the proposed collection date and
        // delivery address to the user
        //
        SharedPreferences preferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The order club name falls back to the close-club-name preference, then to an empty
        // string.
        String strPreferenceKeyClubName =
                preferences.getString(getString(R.string.preference_order_club_name), preferences.getString(getString(R.string.preference_close_club_name), ""));
        iTableNumber = preferences.getInt(getString(R.string.preference_order_table), 1);
        iEPOSID = preferences.getInt(getString(R.string.preference_order_club_touch_id), 2);
        TextView tvClubName = findViewById(R.id.choose_table_text);
        Boolean bDeliveryOptionSet = preferences.getBoolean(getString(R.string.preference_order_delivery_option_set), false);
        // The option id is only used when the "set" flag is true; otherwise the text says no
        // option is set.
        if (bDeliveryOptionSet) {
            Integer iDeliveryOption =
                    preferences.getInt(getString(R.string.preference_order_delivery_option_id), 1);
            Integer iLocationAcceptPreorders =
                    preferences.getInt(getString(R.string.preference_order_location_accept_preorders), 0);
            Integer iLocationAdvancePreorders =
                    preferences.getInt(getString(R.string.preference_order_location_advance_order_time), 90);
            String strCollectionTime =
                    preferences.getString(getString(R.string.preference_delivery_collection_time), "");
            DateTimeFormatter longFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
            DateTimeFormatter shortFormatter = DateTimeFormatter.ofPattern("HH:mm");
            // The collection time must match yyyy-MM-dd'T'HH:mm, and only its time part is kept,
            // so a stored value ending in T18:30 shows as 18:30. An empty value leaves the time
            // blank, and a differently shaped value throws here.
            String strLocalTime = strCollectionTime.isEmpty() ? ""
                    : LocalTime.parse(strCollectionTime, longFormatter).format(shortFormatter);
            Log.d(TAG, "deliveryOptionId: " + iDeliveryOption);
            // Option 1 is table service, 2 is delivery, 3 is collection, and any other id shows
            // the not-set text.
            switch (iDeliveryOption) {
                case 1:
                    tvClubName.setText("Table service to " + strPreferenceKeyClubName + " table " + iTableNumber.toString());
                    break;
                case 2:
                    //
                    // Read the delivery address from the user preferences
                    // so the customer knows where the order goes.
                    //
                    strAddressLine1 =
                            preferences.getString(getString(R.string.preference_delivery_address_line_1), "");
                    strAddressLine2 =
                            preferences.getString(getString(R.string.preference_delivery_address_line_2), "");
                    strAddressLine3 =
                            preferences.getString(getString(R.string.preference_delivery_address_line_3), "");
                    strAddressPosttown =
                            preferences.getString(getString(R.string.preference_delivery_address_posttown), "");
                    strAddressPostcode =
                            preferences.getString(getString(R.string.preference_delivery_address_postcode), "");
                    // Parts are joined with ", " and empty parts are skipped; "1 High St", "Leeds"
                    // and "LS1" give "1 High St, Leeds, LS1".
                    if (!strAddressLine1.isEmpty()) {
                        strAddress = strAddressLine1.trim();
                    }
                    if (!strAddressLine2.isEmpty()) {
                        strAddress = strAddress.concat(", ").concat(strAddressLine2);
                    }
                    if (!strAddressLine3.isEmpty()) {
                        strAddress = strAddress.concat(", ").concat(strAddressLine3);
                    }
                    if (!strAddressPosttown.isEmpty()) {
                        strAddress = strAddress.concat(", ").concat(strAddressPosttown.trim());
                    }
                    if (!strAddressPostcode.isEmpty()) {
                        strAddress = strAddress.concat(", ").concat(strAddressPostcode.trim());
                    }
                    tvClubName.setText("Delivery from " + strPreferenceKeyClubName + " (at " + strLocalTime + ") to ".concat(strAddress));
                    break;
                case 3:
                    tvClubName.setText("Collection from " + strPreferenceKeyClubName + " (at " + strLocalTime + ")");
                    break;
                default:
                    tvClubName.setText("No Delivery Option Set");
                    break;
            }
        } else {
            tvClubName.setText("No Delivery Option Set");
        }

        if (strPaymentMethod.equals("paywithgoogle")) {
            // Reads the Google Pay result from the current intent, which onNewIntent replaces
            // whenever a new one arrives.
            paymentData = PaymentData.getFromIntent(getIntent());
            String payload = paymentData.toJson();

            // You can get some data on the user's card, such as the brand and last 4 digits
            try {
                JSONObject paymentMethodData = new JSONObject(payload).getJSONObject("paymentMethodData");
                mPaymentInfo = paymentMethodData.getString("description");
            } catch (JSONException e) {
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.review_view), String.valueOf(e), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
                View snackbar_view = snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(ReviewActivity.this, R.color.colorPrimary));
                snackbar.show();
                mPaymentInfo = "";
            }
            TextView tvPaymentInfo = findViewById(R.id.choose_gpay_text);
            tvPaymentInfo.setText(getString(R.string.action_google_pay_confirmation) + mPaymentInfo);
        } else {
            TextView tvPaymentInfo = findViewById(R.id.choose_gpay_text);
            // With a total of £6.49 this reads "Deduct £6.49 from balance.".
            tvPaymentInfo.setText("Deduct ".concat(strTotalCost).concat(" from balance."));
        }

    }

    /**
     * Starts a new basket screen and passes back the same bundle keys onCreate read, so the basket
     * and category position are kept. Returning true marks the Up press as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        //
        // Send the user back to the basket
        //
        Intent basketIntent = new Intent(ReviewActivity.this, BasketActivity.class);
        Bundle basketBundle = new Bundle();
        basketBundle.putSerializable("basket", basket);
        basketBundle.putString("gift_message", giftMessage);
        basketBundle.putSerializable("categories", categories);
        basketBundle.putInt("categoryid", currentCategoryID);
        basketBundle.putInt("categoryindex", currentCategoryIndex);
        basketIntent.putExtra("bundle", basketBundle);
        startActivity(basketIntent);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the Google Pay read in onStart, see this
        // new intent rather than the one that first started the activity.
        setIntent(intent);
        Uri redirectUri = intent.getData();
    }

}
