/*
 * Runs the ticket basket screen, from a bundle of selected tickets through payment to the order
 * confirmation. onCreate rebuilds the basket list, totals it and asks Google Pay whether the
 * device can pay. A Google Pay purchase goes payWithGoogle, onActivityResult, onGooglePayResult,
 * retrievePaymentIntent, a Stripe confirmation that returns through onActivityResult, then
 * PaymentResultCallback. A balance purchase goes choosePayBalance straight to the order endpoint.
 * Both paths end in callRequestInfoDataApi and prepareOrderDetails, which writes the order to
 * Firebase and opens TicketsConfirmActivity. orderId, orderReference, undiscountedTotal and
 * totalBalance are fields shared across these asynchronous steps.
 */
package uk.co.dortetor.activity.tickets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.GooglePayConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.TicketsConfirmActivity;
import uk.co.dortetor.adapter.TicketsSaleAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.CheckPointResponse;
import uk.co.dortetor.model.OrderReferenceResponse;
import uk.co.dortetor.model.StripResponse;
import uk.co.dortetor.model.StripSuccessResponse;
import uk.co.dortetor.model.TicketsOrder;
import uk.co.dortetor.model.UpdateInstaFollowersCountResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.Event;
import uk.co.dortetor.utils.Tickets;

/**
 * Basket Activity
 */
public class TicketsBasketActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * Log tag used by every Log call in the activity, including the nested callback classes.
     */
    private static final String TAG = TicketsBasketActivity.class.getSimpleName();
    /**
     * Two-decimal formatter created in onCreate; the total shown, sent to Google Pay, sent in the
     * sale JSON and stored in Firebase all pass through it, so it must exist before any of those
     * run.
     */
    private DecimalFormat decim;
    /**
     * Minimum horizontal travel, in pixels, that onFling needs before it treats a fling as a
     * swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum horizontal speed, in pixels per second, that onFling needs alongside
     * SWIPE_THRESHOLD.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetectorCompat gestureCompact;
    /**
     * Basket total in pounds, summed once in onCreate from each line's displayed price times its
     * count; no discount is applied to it anywhere in this class.
     */
    private Double undiscountedTotal = 0.0;
    /**
     * Customer balance in pounds, set by checkPoints from the server's points value divided by
     * 100; it stays 0.0 until the first balance check succeeds.
     */
    public Double totalBalance = 0.0;
    private BigDecimal discountedTotalnew;
    /**
     * Same bundle entry as ticketsList; kept so navigate can hand the tickets back to the detail
     * screen.
     */
    private ArrayList<Tickets> ticketsListUnsorted = null;
    /**
     * Ticket list without PLU entries, carried only so navigate can return it to the detail
     * screen.
     */
    private ArrayList<Tickets> ticketsListWithoutPlu = null;
    /**
     * Per-ticket request answers (name, date, checkbox) from the previous screen;
     * getJsonRequestInfoData matches them to tickets by id.
     */
    private ArrayList<Tickets> mRequestInfoWithAddedDataList = null;
    /**
     * Tickets as received, sorted by id in onCreate before the PLU counts are copied across.
     */
    private ArrayList<Tickets> ticketsList = null;
    /**
     * Event being booked; supplies name, date, id, image and the PLU records sent in the
     * request-info JSON and stored with the order.
     */
    private Event mEvents;
    /**
     * Booked-ticket list passed through untouched and returned to the detail screen by navigate.
     */
    private ArrayList<Tickets> mRequestInfoList = new ArrayList<>();
    /**
     * Site id from preferences (defaults to 2), sent as "site" in the sale JSON.
     */
    private Integer iEPOSID;
    private SharedPreferences sharedPref;
    /**
     * Rows actually shown and charged: every entry of ticketsList, in sorted order, after PLU
     * entries have taken their partner's count.
     */
    private ArrayList<Tickets> bookedTicketsList = new ArrayList<>();
    private TextView totalCharge, discountCharge, discountTitle, subTotalCharge;

    private TicketsSaleAdapter adapterSales;
    private ListView lvProducts;
    /**
     * Price level sent with each sale item; onCreate forces it to 1 after reading the bundle.
     */
    private Integer intPriceLevel = 1;
    /**
     * Delivery option id read from preferences in onCreate, onStart and getSaleObjectData; stored
     * with the order in prepareOrderDetails.
     */
    private Integer intDeliveryOptionId = 1;

    /**
     * Order reference returned by the server, from retrievePaymentIntent on the Google Pay path or
     * choosePayBalance on the balance path; null until then.
     */
    private String orderReference;
    private String customerName;
    private String deliveryStart, deliveryEnd;
    private int locationId;
    private Integer deliveryAdvance;
    private String strGuid, strKey, strMAuthUID;
    private String strFirstName, strLastName;
    private String strAddressLine1 = "";
    private String strAddressLine2 = "";
    private String strAddressLine3 = "";
    private String strAddressPosttown = "";
    private String strAddressPostcode = "";
    private String strAddress = "";
    /**
     * Server order id, set only by retrievePaymentIntent; on the balance path it is still null, so
     * choosePayBalance sends the text "null" and getJsonRequestInfoData sends 0.
     */
    private Integer orderId;
    /**
     * Google Pay client built in onCreate; used for both the readiness check and loading payment
     * data.
     */
    private PaymentsClient paymentsClient;
    private ProgressBar waitIndicator;
    private Button payWithBalance;
    private JSONObject cardPaymentMethod;
    private IsReadyToPayRequest request;
    private View mGooglePayButton;
    private JSONObject tokenizationSpec;
    /**
     * Stripe client built in onCreate; creates the payment method, confirms the payment intent and
     * decodes the confirmation result in onActivityResult.
     */
    private Stripe stripe;

    /**
     * Last parameters built from a Google Pay result, passed to stripe.createPaymentMethod.
     */
    private PaymentMethodCreateParams paymentMethodCreateParams;
    //here set LOAD_PAYMENT_DATA_REQUEST_CODE- unique requstCode
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;

    /**
     * Full Google Pay request JSON rebuilt on each payWithGoogle call from the current total.
     */
    private JSONObject paymentDataRequest;
    /**
     * Group or offer flag from the last successful checkPoints response, with the name, amount and
     * percentage below; reset to empty values when the server reports none.
     */
    private Boolean discountOrOffer = false;
    private Double discountPercentage = 0.0;
    private Double discountAmount = 0.0;
    private String discountName = "";
    private Boolean deliveryOptionSet = false;


    /**
     * <p>
     * This method is called when activity is created
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, title, back handling and toolbar are set up before the bundle is read so the
        // screen and its up button exist even while the basket is still being built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_basket_view);
        setTitle(R.string.text_ticket_basket_title);
        onBackPressAction();
        Toolbar mToolbar = findViewById(R.id.basket_toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is only non-null after setSupportActionBar on the line above, so
        // this order must be kept.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Spinner shown during payment calls; each failure branch in the activity hides it again.
        waitIndicator = findViewById(R.id.basket_progressBar);
        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        gestureCompact = new GestureDetectorCompat(this, this);

        // The launching intent must carry a "bundle" extra holding the ticket lists and event; the
        // code from the size log onwards reads ticketsList without a null check.
        Bundle bundle;
        Intent intent = getIntent();
        if (intent.hasExtra("bundle")) {
            bundle = intent.getBundleExtra("bundle");

            ticketsListUnsorted = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list_with_plu));
            ticketsList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list_with_plu));
            ticketsListWithoutPlu = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list_without_plu));
            mRequestInfoWithAddedDataList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_request_info_with_added_data));

            // Sorts by ticket id so a PLU entry and its partner entry with the same id sit next to
            // each other in the basket list.
            Collections.sort(ticketsList, new Comparator<Tickets>() {
                @Override
                public int compare(Tickets t1, Tickets t2) {
                    return t1.getId().compareTo(t2.getId());
                }
            });

            mEvents = (Event) bundle.getSerializable(getString(R.string.preference_tickets_events_list));
            // Price level from the bundle, defaulting to 1; it is only logged, because the next
            // assignment replaces it.
            intPriceLevel = bundle.getInt("pricelevel", 1);
            Log.d(TAG, "Has Bundle -- intPriceLevel: " + intPriceLevel);
            // The booked-ticket list is optional; without it mRequestInfoList keeps its empty list
            // so navigate can still put it in the bundle.
            if (bundle.containsKey(getString(R.string.preference_booked_tickets_list))) {
                mRequestInfoList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list));
            }
        }
        // Forces price level 1 whatever the bundle held, so every sale item built by
        // getSaleObjectData carries "1".
        intPriceLevel = 1;

        // orderId is always null here; it is only filled by the server response in
        // retrievePaymentIntent.
        Log.d(TAG, "For temporary  -- intPriceLevel: " + intPriceLevel + " -- orderId: " + orderId);

        // All order settings below come from the shared preference file written by earlier
        // screens; empty strings and small integer defaults stand in when a key is absent.
        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Get the value from shared preferences
        iEPOSID = sharedPref.getInt(getString(R.string.preference_order_club_touch_id), 2);
        strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");

        strFirstName = sharedPref.getString(getString(R.string.preference_first_name_def), "");
        strLastName = sharedPref.getString(getString(R.string.preference_last_name_def), "");
        // With no stored names this becomes a single space, which is what getSaleObjectData then
        // sends as the customer.
        customerName = strFirstName + " " + strLastName;

        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        locationId = sharedPref.getInt(getString(R.string.preference_order_club_id), 1);
        // Club advance, opening and closing values are read for the order but nothing later in
        // this class reads them.
        deliveryAdvance = sharedPref.getInt(getString(R.string.preference_order_club_advance), 0);
        deliveryStart = sharedPref.getString(getString(R.string.preference_order_club_open), "");
        deliveryEnd = sharedPref.getString(getString(R.string.preference_order_club_close), "");
        strKey = getString(R.string.app_key);
        strMAuthUID = sharedPref.getString(getString(R.string.preference_mAuth_uid), "");
        lvProducts = findViewById(R.id.basket_list);

        // decimal format Display 2 decimal places
        decim = new DecimalFormat("0.00");
        // Throws if the intent had no "bundle", since ticketsList is still null then.
        Log.d(TAG, "ticketsList.size(): " + ticketsList.size());

        // Each PLU entry takes the ticket count of the non-PLU entry with the same id; e.g. sorted
        // [id 5 PLU count 0, id 5 normal count 2] gives the PLU row count 2. If several normal
        // rows share the id, the last one scanned wins. Every row, PLU or not, is then added to
        // bookedTicketsList.
        for (int j = 0; j < ticketsList.size(); j++) {
            if (ticketsList.get(j).getIsPluItem()) {
                for (int k = 0; k < ticketsList.size(); k++) {
                    if ((ticketsList.get(j).getId().equals(ticketsList.get(k).getId())) && !ticketsList.get(k).getIsPluItem()) {
                        ticketsList.get(j).setTicketsCount(ticketsList.get(k).getTicketsCount());
                    }
                }
            }
            bookedTicketsList.add(ticketsList.get(j));
        }

        // The adapter shares bookedTicketsList, so the list must be complete before it is
        // attached.
        adapterSales = new TicketsSaleAdapter(this, bookedTicketsList);
        lvProducts.setAdapter(adapterSales);

        totalCharge = findViewById(R.id.total_amount);
        discountCharge = findViewById(R.id.discount_amount);
        discountTitle = findViewById(R.id.discount_title);
        subTotalCharge = findViewById(R.id.subtotal_amount);
        payWithBalance = findViewById(R.id.balancepay_button);


        // Each line price comes from the displayed text with "£" removed, multiplied by the count,
        // and rounded to two places before it is added; e.g. "£ 12.50" times 3 gives 37.5,
        // formatted "37.50", parsed back to 37.5. The text must parse as a number or parseDouble
        // throws.
        for (int k = 0; k < bookedTicketsList.size(); k++) {
            String strPricetoDisplay = bookedTicketsList.get(k).getDisplaydPriceWithEuro();
            String key = strPricetoDisplay.replaceAll("£", "").trim();
            Log.d(TAG, "Price:  " + strPricetoDisplay + "replaced Price value" + Double.parseDouble(key) / 100);
            Double dLinePrice = Double.parseDouble(key) * bookedTicketsList.get(k).getTicketsCount();
            undiscountedTotal = undiscountedTotal + Double.parseDouble(decim.format(dLinePrice));
        }

        // Subtotal and total show the same figure because no discount is subtracted here.
        subTotalCharge.setText("£ " + decim.format(undiscountedTotal));
        totalCharge.setText("£ " + decim.format(undiscountedTotal));

        // Configure the SDK with your Stripe publishable key so it can make requests to Stripe
        PaymentConfiguration.init(this, getString(R.string.stripe_test_publishable_key));

        // Google Pay runs in its test environment; the Stripe client uses the same publishable key
        // that PaymentConfiguration was initialised with just above, which GooglePayConfig later
        // relies on in createPaymentDataRequest.
        paymentsClient = Wallet.getPaymentsClient(this, new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build());
        stripe = new Stripe(this, getString(R.string.stripe_test_publishable_key));

        // Starts the asynchronous readiness check; the Google Pay button only gets its click
        // handler if that check succeeds.
        isReadyToPay();
    }

    /**
     * Rebuilds the bundle the detail screen expects from the lists received here, then clears the
     * task so only that screen remains, and closes the basket.
     */
    private void navigate() {
        Intent ticketDetailsIntent = new Intent(this, TicketsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(getString(R.string.preference_tickets_events_list), mEvents);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_with_plu), ticketsListUnsorted);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_without_plu), ticketsListWithoutPlu);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list), mRequestInfoList);

        // CLEAR_TASK with NEW_TASK absent still clears the back stack above the target together
        // with CLEAR_TOP, so back from the detail screen does not return here.
        ticketDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ticketDetailsIntent.putExtra("bundle", bundle);
        startActivity(ticketDetailsIntent);
        finish();
    }

    /**
     * <p>
     * This method is used to get touch event when items are touched
     *
     * @param event the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Leaves touch handling to the base class; gestures are fed from dispatchTouchEvent
        // instead, so list rows and buttons still see them.
        return super.onTouchEvent(event);
    }

    /**
     * <p>
     * This method is used to get touch event when items are touched
     *
     * @param ev the touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to the normal view hierarchy first so taps and scrolls reach child views,
        // then to the gesture detector, whose result becomes the return value in place of the
        // hierarchy's.
        super.dispatchTouchEvent(ev);
        return gestureCompact.onTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so the balance and delivery option are refreshed
        // even if another screen changed them.
        super.onStart();
        // Get the value from shared preferences

        String strClubName = sharedPref.getString(getString(R.string.preference_order_club_name), sharedPref.getString(getString(R.string.preference_close_club_name), ""));
        String mobileNumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        Integer iIndicatedTable;
        iIndicatedTable = sharedPref.getInt(getString(R.string.preference_order_table), 1);

        // Get (Re-check points) balance
        checkPoints();

        // Re-read here because another screen may have changed the delivery choice while this one
        // was stopped.
        deliveryOptionSet = sharedPref.getBoolean(getString(R.string.preference_order_delivery_option_set), false);
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);

    }

    /**
     * Returns false; with GestureDetectorCompat a fling is still reported to onFling after onDown
     * returns false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Builds the readiness request and asks Google Pay whether the device can pay; on a yes the
     * Google Pay button is wired and shown, on a no or a failed task a snackbar explains and the
     * spinner is hidden.
     */
    private void isReadyToPay() {
        // A JSONException here leaves request as it was before the call, which on first use is
        // null.
        try {
            request = createIsReadyToPayRequest();
        } catch (JSONException e) {
            e.printStackTrace();
            waitIndicator.setVisibility(View.GONE);
        }

        paymentsClient.isReadyToPay(request).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NotNull Task<Boolean> task) {
                // Both success and a true result are required; a task that completes with an
                // exception or a false answer falls into the else branch.
                if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                    mGooglePayButton = findViewById(R.id.gpay_button);
                    mGooglePayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payWithGoogle();
                        }
                    });
                    mGooglePayButton.setVisibility(View.VISIBLE);
                } else {
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), getString(R.string.text_no_gpay), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        });
    }


    /**
     * Builds the Google Pay API version 2.0 readiness JSON: card payments with PAN_ONLY and
     * CRYPTOGRAM_3DS authentication on four networks, parsed into an IsReadyToPayRequest.
     */
    private IsReadyToPayRequest createIsReadyToPayRequest() throws JSONException {

        //***IS READY TO PAY REQUEST DATA***
        JSONArray allowedAuthMethods = new JSONArray();
        allowedAuthMethods.put("PAN_ONLY");
        allowedAuthMethods.put("CRYPTOGRAM_3DS");

        JSONArray allowedCardNetworks = new JSONArray();
        allowedCardNetworks.put("AMEX");
        allowedCardNetworks.put("DISCOVER");
        allowedCardNetworks.put("MASTERCARD");
        allowedCardNetworks.put("VISA");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", allowedAuthMethods);
        parameters.put("allowedCardNetworks", allowedCardNetworks);

        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");
        cardPaymentMethod.put("parameters", parameters);

        JSONArray allowedPaymentMethods = new JSONArray();
        allowedPaymentMethods.put(cardPaymentMethod);

        JSONObject isReadyToPayRequest = new JSONObject();
        isReadyToPayRequest.put("apiVersion", 2);
        isReadyToPayRequest.put("apiVersionMinor", 0);
        isReadyToPayRequest.put("allowedPaymentMethods", allowedPaymentMethods);

        return IsReadyToPayRequest.fromJson(isReadyToPayRequest.toString());
    }

    /**
     * Builds the payment sheet request: card method with only PAN_ONLY, no billing address,
     * Stripe's tokenization specification, and the basket total in GBP marked FINAL; e.g.
     * undiscountedTotal 37.5 is sent as totalPrice "37.50".
     */
    private PaymentDataRequest createPaymentDataRequest() {

        try {
            // GooglePayConfig reads the Stripe publishable key set by PaymentConfiguration.init in
            // onCreate, so this must run after onCreate.
            tokenizationSpec = new GooglePayConfig(TicketsBasketActivity.this).getTokenizationSpecification();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            cardPaymentMethod = new JSONObject()
                    .put("type", "CARD")
                    .put("parameters", new JSONObject()
                            .put("allowedAuthMethods", new JSONArray()
                                    .put("PAN_ONLY"))
                            .put("allowedCardNetworks",
                                    new JSONArray()
                                            .put("AMEX")
                                            .put("DISCOVER")
                                            .put("MASTERCARD")
                                            .put("VISA"))
                            .put("billingAddressRequired", false))
                    .put("tokenizationSpecification", tokenizationSpec);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //*** PAYMENTS DATA REQUEST ***
        try {
            // Each JSON block has its own catch, so a failure leaves the field from any earlier
            // call in place rather than stopping the method.
            paymentDataRequest = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                    .put("transactionInfo", new JSONObject()
                            .put("totalPrice", decim.format(undiscountedTotal))
                            .put("totalPriceStatus", "FINAL")
                            .put("currencyCode", "GBP"))
                    .put("merchantInfo", new JSONObject()
                            .put("merchantName", getString(R.string.app_name)))
                    .put("emailRequired", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // String.valueOf turns a null request into the text "null" instead of throwing here.
        return PaymentDataRequest.fromJson(String.valueOf(paymentDataRequest));
    }

    /**
     * Shows the spinner and opens the Google Pay sheet; AutoResolveHelper delivers the outcome to
     * onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    private void payWithGoogle() {
        waitIndicator.setVisibility(View.VISIBLE);
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(createPaymentDataRequest()),
                this, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Turns the Google Pay result into Stripe payment-method parameters and asks Stripe to create
     * the payment method; on success retrievePaymentIntent continues the purchase, on error the
     * spinner is hidden.
     */
    private void onGooglePayResult(@NonNull Intent data) {
        PaymentData paymentData = PaymentData.getFromIntent(data);
        // A result with no payment data ends the flow here with the spinner hidden.
        if (paymentData == null) {
            waitIndicator.setVisibility(View.GONE);
            return;
        }
        try {
            paymentMethodCreateParams = PaymentMethodCreateParams.createFromGooglePay(
                    new JSONObject(paymentData.toJson())
            );

        } catch (JSONException e) {
            waitIndicator.setVisibility(View.GONE);
            e.printStackTrace();
        }
        stripe.createPaymentMethod(paymentMethodCreateParams, new ApiResultCallback<PaymentMethod>() {
            @Override
            public void onSuccess(@Nullable PaymentMethod result) {
                Log.d(TAG, "calling retrievePaymentIntent");
                // The created PaymentMethod is passed on so its id can be paired with the server's
                // client secret.
                retrievePaymentIntent(result);
            }

            @Override
            public void onError(@NotNull Exception e) {
                waitIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Routes two kinds of result: Google Pay sheet results by LOAD_PAYMENT_DATA_REQUEST_CODE, and
     * every other request code to Stripe, which covers the confirmation started in
     * retrievePaymentIntent.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult -- requestCode: " + requestCode + " -- resultCode: " + resultCode);

        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A RESULT_OK without data is ignored, leaving the spinner visible.
                        if (data != null) {
                            onGooglePayResult(data);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // User cancelled the process
                        waitIndicator.setVisibility(View.GONE);
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // Reads the error status from the intent only to consume it; the spinner
                        // is hidden and no message is shown.
                        AutoResolveHelper.getStatusFromIntent(data);
                        waitIndicator.setVisibility(View.GONE);
                        break;
                }
                break;
            default:
                Log.d(TAG, "OnActivity -- Default -- Stripe.onPayment");
                // Stripe decodes the confirmation result itself and reports back through
                // PaymentResultCallback.
                stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(TicketsBasketActivity.this));
        }
    }

    /**
     * Receives the outcome of stripe.confirmPayment. On a Succeeded intent it reserves a Firebase
     * order key, asks the server to approve the order, and on "Authorised" hands over to
     * callRequestInfoDataApi; every other outcome shows a not-authorised or error snackbar.
     */
    private final class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {

        /**
         * Holds the activity weakly so a result that arrives late does not keep a finished
         * activity in memory.
         */
        private final WeakReference<TicketsBasketActivity> activityRef;

        @SuppressLint("LongLogTag")
        PaymentResultCallback(TicketsBasketActivity activity) {
            activityRef = new WeakReference<>(activity);
            Log.d(TAG, "PaymentResultCallback");
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            Log.d(TAG, "PaymentResultCallback -- onSuccees");
            final TicketsBasketActivity activity = activityRef.get();
            if (activity == null) {
                Log.d(TAG, "PaymentResultCallback -- onSuccees -- Activity null");
                waitIndicator.setVisibility(View.GONE);
                return;
            }

            final PaymentIntent paymentIntent = result.getIntent();
            final String strPaymentIntentId = paymentIntent.getId();
            final StripeIntent.Status status = paymentIntent.getStatus();
            // Any status other than Succeeded, such as one still needing action or cancelled, goes
            // to the not-authorised snackbar.
            if (status == StripeIntent.Status.Succeeded) {
                final DatabaseReference orderFirebaseReference = FirebaseDatabase.getInstance().getReference("tickets").child(strGuid);
                // push().getKey() makes a new unique child key locally without writing anything;
                // the same key is sent to the server as orderKey and later used as the Firebase
                // node in prepareOrderDetails.
                String newOrderID = orderFirebaseReference.push().getKey();
                final String strUrlRequest = getString(R.string.url_release).concat("pay/stripe/apr.php");

                // orderId and orderReference here are the values retrievePaymentIntent stored from
                // the server's earlier response.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("orderId", orderId);
                    jsonData.put("orderRef", orderReference);
                    jsonData.put("orderKey", newOrderID);
                    jsonData.put("key", strKey);
                    jsonData.put("uid", strMAuthUID);
                    jsonData.put("piId", strPaymentIntentId);
                } catch (Exception e) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }

                Log.d(TAG, "PaymentResultCallback -- json for /pay/stripe/apr:" + jsonData.toString());
                RequestBody requestBody = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
                final RetrofitClient retrofitClient = RetrofitClient.getInstance();
                Call<StripSuccessResponse> call = retrofitClient.getApi().successPayment(requestBody);
                call.enqueue(new Callback<StripSuccessResponse>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(Call<StripSuccessResponse> call, Response<StripSuccessResponse> response) {
                        Log.d(TAG, "POST response received for PaymentResultCallback:" + response);
                        // A missing body is treated like any other non-"Authorised" code, since
                        // the comparison is written with the constant first.
                        String responseResultCode = response.body() != null ? response.body().getResultCode() : null;
                        Log.d(TAG, " Confirmed resultCode:" + responseResultCode);
                        if ("Authorised".equals(responseResultCode)) {
                            waitIndicator.setVisibility(View.GONE);
                            // Passes "paywithgoogle" so the stored order records how it was paid.
                            callRequestInfoDataApi(newOrderID, "paywithgoogle", orderFirebaseReference);
                        } else {
                            waitIndicator.setVisibility(View.GONE);
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.ticket_basket_view), R.string.error_payment_not_authorised, Snackbar.LENGTH_SHORT);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailure(Call<StripSuccessResponse> call, Throwable t) {
                        Log.d(TAG, t.toString());
                        waitIndicator.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.ticket_basket_view), t.toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                });
            } else {
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_payment_not_authorised), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onError(@NonNull Exception e) {
            final TicketsBasketActivity activity = activityRef.get();
            Log.d(TAG, "PaymentResultCallback -- onError");
            if (activity == null) {
                Log.d(TAG, "PaymentResultCallback -- onError - -activity null");
                waitIndicator.setVisibility(View.GONE);
                return;
            }
            waitIndicator.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.ticket_basket_view), String.valueOf(e.getLocalizedMessage()), Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
            snackbar.show();
        }
    }

    /**
     * Treats a mostly horizontal fling of more than 100 px at more than 100 px/s as a swipe. diffX
     * is start minus end: e.g. start x 300, end x 100 gives 200 and only logs; start x 100, end x
     * 350 gives -250 and goes back to the detail screen through onSupportNavigateUp. Exceptions
     * are caught so a bad event returns false.
     */
    @SuppressLint("LongLogTag")
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Vertical flings are ignored so list scrolling does not trigger navigation.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe");
                    } else {
                        Log.d(TAG, "onFling: Left Swipe");
                        onSupportNavigateUp();
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the per-ticket request answers to the order server; a body with status "ok" (any case)
     * moves on to prepareOrderDetails, otherwise the server's error text or the failure is shown
     * in a snackbar.
     */
    @SuppressLint("LongLogTag")
    private void callRequestInfoDataApi(final String newOrderID, final String strPaymentMethod, final DatabaseReference orderFirebaseReference) {

        Log.d(TAG, "callRequestInfoDataApi -- newOrderID:" + newOrderID + " -- orderId: " + orderId);

        JSONObject orderData;
        orderData = getJsonRequestInfoData();
        // null means getJsonRequestInfoData hit an exception while building the JSON.
        if (orderData == null) {
            waitIndicator.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
            snackbar.show();
            return;
        }
        Log.d(TAG, "callRequestInfoDataApi -- orderData: " + orderData.toString());
        final String strUrlRequest = getString(R.string.url_release).concat("pay/ts");
        Log.d(TAG, " callRequestInfoDataApi -- strUrlRequest: " + strUrlRequest);

        RequestBody requestBody = RequestBody.create(orderData.toString(), MediaType.parse("application/json; charset=utf-8"));

        final RetrofitClient retrofitClient = RetrofitClient.getInstance();
        Call<UpdateInstaFollowersCountResponse> call = retrofitClient.getApi().updateRequestInfo(requestBody);

        call.enqueue(new Callback<UpdateInstaFollowersCountResponse>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(@NonNull Call<UpdateInstaFollowersCountResponse> call, @NonNull Response<UpdateInstaFollowersCountResponse> response) {
                // Spinner is hidden only in this branch; the "ok", error-status and failure
                // branches leave it as it is.
                if (response.body() == null) {
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                Log.d(TAG, "POST response received for callRequestInfoDataApi:" + response.body().getStatus());
                String responseStatus = response.body().getStatus();
                if (responseStatus.equalsIgnoreCase("ok")) {
                    prepareOrderDetails(newOrderID, strPaymentMethod, orderFirebaseReference);
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), response.body().getError(), Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(@NonNull Call<UpdateInstaFollowersCountResponse> call, @NonNull Throwable t) {
                Log.d(TAG, "callRequestInfoDataApi -- onFailure: " + t.toString());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), t.toString(), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Records the finished order: writes a map of order, address, event and ticket details under
     * tickets/<guid>/<newOrderID> in Firebase, builds a TicketsOrder for the confirmation screen,
     * opens it and closes the basket.
     */
    private void prepareOrderDetails(final String newOrderID, final String strPaymentMethod, final DatabaseReference orderFirebaseReference) {
        String oCreated;
        //Instantiating an instance to get CurrentDate Time
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

        //Getting the orderCreatedDate(CurrentTime)
        oCreated = LocalDateTime.now().format(format).toString();

        // Total is the formatted undiscounted basket total, the same figure charged.
        Map<String, Object> storeOrdersData = new HashMap<>();
        storeOrdersData.put("reference", orderReference);
        storeOrdersData.put("date", oCreated);
        storeOrdersData.put("total", decim.format(undiscountedTotal));
        storeOrdersData.put("id", orderId);
        // Status value stored in Firebase; the TicketsOrder below is given a different value, 4.
        storeOrdersData.put("orderStatus", 6);

        //Set the Payment Method
        storeOrdersData.put("paymentMethod", strPaymentMethod);
        //Set the Delivery Option
        storeOrdersData.put("deliveryOption", intDeliveryOptionId);
        //Provide the Customer Shipping Address
        storeOrdersData.put("addressLine1", strAddressLine1);
        storeOrdersData.put("addressLine2", strAddressLine2);
        storeOrdersData.put("addressLine3", strAddressLine3);
        storeOrdersData.put("addressPostTown", strAddressPosttown);
        storeOrdersData.put("addressPostCode", strAddressPostcode);

        Log.d(TAG, "bookedTicketsList.size: " + bookedTicketsList.size());
        //Store the Event Details
        storeOrdersData.put("eventDate", mEvents.getDate());
        storeOrdersData.put("startTime", mEvents.getStartTime());
        storeOrdersData.put("eventDescription", mEvents.getDescription());
        storeOrdersData.put("eventId", mEvents.getId());
        storeOrdersData.put("eventName", mEvents.getName());
        storeOrdersData.put("imageUrl", mEvents.getImageURL());

        storeOrdersData.put("bookedTicketsListSize", bookedTicketsList.size());
        // The Tickets objects themselves are stored, so Firebase serialises them from their own
        // fields.
        storeOrdersData.put("Tickets", bookedTicketsList);

        for (Map.Entry<String, Object> entry : storeOrdersData.entrySet()) {
            Log.d("Firebase Store", "Key==>" + entry.getKey() + "  Value==> " + entry.getValue());
        }
        // The Firebase write is skipped only if no key was made; it is not awaited, so the
        // confirmation screen opens whether or not the write succeeds.
        if (newOrderID != null) {
            orderFirebaseReference.child(newOrderID).updateChildren(storeOrdersData);
        }


        TicketsOrder newTicketsOrder = new TicketsOrder();
        newTicketsOrder.setOrderReference(orderReference);
        // The confirmation order carries the Firebase key as its id, not the server's numeric
        // orderId.
        newTicketsOrder.setOrderId(newOrderID);
        newTicketsOrder.setOrderDate(oCreated);
        newTicketsOrder.setOrderCost(decim.format(undiscountedTotal));
        newTicketsOrder.setOrderDeliveryOption(intDeliveryOptionId);
        newTicketsOrder.setOrderStatus(4);
        newTicketsOrder.setEventDate(mEvents.getDate());
        newTicketsOrder.setEventStartTime(mEvents.getStartTime());
        newTicketsOrder.setEventId(mEvents.getId());
        newTicketsOrder.setEventName(mEvents.getName());
        newTicketsOrder.setImageURL(mEvents.getImageURL());

        Log.d(TAG, "prepareOrderDetails -- newOrderID: " + newTicketsOrder.getOrderId());

        //  Show the order confirmation
        Intent orderDisplay = new Intent(this, TicketsConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newOrder", newTicketsOrder);
        bundle.putString("orderRef", orderReference);
        orderDisplay.putExtra("bundle", bundle);
        startActivity(orderDisplay);

        // Closing the basket means back from the confirmation screen does not return to a paid
        // basket.
        finish();
    }

    /**
     * Builds {appkey, userid, locationid, orderid, Events:[{Name, Date, ID, Tickets:[...]}]}. Only
     * non-PLU tickets are listed, each with its count, the PLU record of the first event ticket
     * with the same id, and a Requests array of matching answers. Any exception returns null.
     */
    private JSONObject getJsonRequestInfoData() {

        JSONObject requestItems = new JSONObject();
        JSONArray arrEvents = new JSONArray();
        JSONObject jsonEvents = new JSONObject();
        JSONArray arrTickets = new JSONArray();

        try {

            // Add the App key
            requestItems.put("appkey", strKey);
            requestItems.put("userid", strGuid);
            requestItems.put("locationid", locationId);
            Log.d(TAG, "getJsonRequestInfoData -- orderId:" + orderId);
            // A null orderId, as on the balance path, is sent as 0.
            if (orderId == null) {
                requestItems.put("orderid", 0);
            } else {
                requestItems.put("orderid", orderId);
            }
            jsonEvents.put("Name", mEvents.getName());
            jsonEvents.put("Date", mEvents.getDate());
            jsonEvents.put("ID", mEvents.getId());

            for (Tickets mTickets : bookedTicketsList) {
                if (!mTickets.getIsPluItem()) {
                    JSONObject jsonTickets = new JSONObject();
                    jsonTickets.put("ID", mTickets.getId());
                    jsonTickets.put("TypeName", mTickets.getTypeName());
                    jsonTickets.put("TicketsPurchased", mTickets.getTicketsCount());

                    // break stops at the first event ticket with a matching id, so at most one PLU
                    // object is attached per ticket.
                    for (int i = 0; i < mEvents.getTickets().size(); i++) {
                        Log.d(TAG, "mTickets.getId(): " + mTickets.getId() + " -- i: " + i + " -- mEvents.getTickets().id: " + mEvents.getTickets().get(i).getId());
                        if (Objects.equals(mTickets.getId(), mEvents.getTickets().get(i).getId())) {
                            Log.d(TAG, "PLU adding");
                            JSONObject jsonPlu = new JSONObject();
                            jsonPlu.put("record", mEvents.getTickets().get(i).getPlu().getRecord());
                            jsonPlu.put("name", mEvents.getTickets().get(i).getPlu().getName());
                            jsonPlu.put("shortdesc", mEvents.getTickets().get(i).getPlu().getShortdesc());
                            jsonPlu.put("site", mEvents.getTickets().get(i).getPlu().getSite());
                            jsonPlu.put("price", mEvents.getTickets().get(i).getPlu().getPrice());
                            jsonPlu.put("price2", mEvents.getTickets().get(i).getPlu().getPrice2());
                            jsonPlu.put("price3", mEvents.getTickets().get(i).getPlu().getPrice3());
                            jsonPlu.put("pricel2", mEvents.getTickets().get(i).getPlu().getPricel2());
                            jsonPlu.put("price2l2", mEvents.getTickets().get(i).getPlu().getPrice2l2());
                            jsonPlu.put("price3l2", mEvents.getTickets().get(i).getPlu().getPrice3l2());
                            jsonPlu.put("pricel3", mEvents.getTickets().get(i).getPlu().getPricel3());
                            jsonPlu.put("price2l3", mEvents.getTickets().get(i).getPlu().getPrice2l3());
                            jsonPlu.put("price3l3", mEvents.getTickets().get(i).getPlu().getPrice3l3());
                            jsonPlu.put("pricel4", mEvents.getTickets().get(i).getPlu().getPricel4());
                            jsonPlu.put("price2l4", mEvents.getTickets().get(i).getPlu().getPrice2l4());
                            jsonPlu.put("price3l4", mEvents.getTickets().get(i).getPlu().getPrice3l4());
                            jsonPlu.put("pricel5", mEvents.getTickets().get(i).getPlu().getPricel5());
                            jsonPlu.put("price2l5", mEvents.getTickets().get(i).getPlu().getPrice2l5());
                            jsonPlu.put("price3l5", mEvents.getTickets().get(i).getPlu().getPrice3l5());
                            jsonPlu.put("pricel6", mEvents.getTickets().get(i).getPlu().getPricel6());
                            jsonPlu.put("price2l6", mEvents.getTickets().get(i).getPlu().getPrice2l6());
                            jsonPlu.put("price3l6", mEvents.getTickets().get(i).getPlu().getPrice3l6());
                            jsonPlu.put("pricel7", mEvents.getTickets().get(i).getPlu().getPricel7());
                            jsonPlu.put("price2l7", mEvents.getTickets().get(i).getPlu().getPrice2l7());
                            jsonPlu.put("price3l7", mEvents.getTickets().get(i).getPlu().getPrice3l7());
                            jsonPlu.put("pricel8", mEvents.getTickets().get(i).getPlu().getPricel8());
                            jsonPlu.put("price2l8", mEvents.getTickets().get(i).getPlu().getPrice2l8());
                            jsonPlu.put("price3l8", mEvents.getTickets().get(i).getPlu().getPrice3l8());
                            jsonPlu.put("pricel9", mEvents.getTickets().get(i).getPlu().getPricel9());
                            jsonPlu.put("price2l9", mEvents.getTickets().get(i).getPlu().getPrice2l9());
                            jsonPlu.put("price3l9", mEvents.getTickets().get(i).getPlu().getPrice3l9());
                            jsonPlu.put("webcategory", mEvents.getTickets().get(i).getPlu().getWebcategory());
                            jsonPlu.put("listlinkflag", mEvents.getTickets().get(i).getPlu().getListlinkflag());
                            jsonPlu.put("options", mEvents.getTickets().get(i).getPlu().getOptions());
                            jsonPlu.put("qty1", mEvents.getTickets().get(i).getPlu().getQty1());
                            jsonPlu.put("qty2", mEvents.getTickets().get(i).getPlu().getQty2());
                            jsonPlu.put("qty3", mEvents.getTickets().get(i).getPlu().getQty3());
                            jsonPlu.put("qty4", mEvents.getTickets().get(i).getPlu().getQty4());
                            jsonPlu.put("altmodtext1", mEvents.getTickets().get(i).getPlu().getAltmodtext1());
                            jsonPlu.put("altmodtext2", mEvents.getTickets().get(i).getPlu().getAltmodtext2());
                            jsonPlu.put("listplus", mEvents.getTickets().get(i).getPlu().getListplus());

                            jsonTickets.put("PLU", jsonPlu);
                            break;
                        }

                    }

                    // A ticket is only added to the Tickets array when the request-info list
                    // exists; with a null list the Tickets array stays empty.
                    JSONArray arrRequestInfo = new JSONArray();
                    if (mRequestInfoWithAddedDataList != null) {
                        for (int r = 0; r < mRequestInfoWithAddedDataList.size(); r++) {
                            if (Objects.equals(mTickets.getId(), mRequestInfoWithAddedDataList.get(r).getId())) {
                                Log.d(TAG, "Entered Name: " + mRequestInfoWithAddedDataList.get(r).getEnteredRequestName() +
                                        " -- Entered Date: " + mRequestInfoWithAddedDataList.get(r).getEnteredRequestDate() +
                                        " -- isChecked: " + mRequestInfoWithAddedDataList.get(r).getIsInfoChecked() + " -- getId: " + mRequestInfoWithAddedDataList.get(r).getId());

                                JSONObject jsonRequestInfo = new JSONObject();
                                // Each field sends the entered value when that request type is
                                // enabled and false when it is not, so the server sees either a
                                // value or false.
                                if (mRequestInfoWithAddedDataList.get(r).isRequestName()) {
                                    jsonRequestInfo.put("RequestName", mRequestInfoWithAddedDataList.get(r).getEnteredRequestName());
                                } else {
                                    jsonRequestInfo.put("RequestName", mRequestInfoWithAddedDataList.get(r).isRequestName());
                                }

                                if (mRequestInfoWithAddedDataList.get(r).isRequestDate()) {
                                    jsonRequestInfo.put("RequestDate", mRequestInfoWithAddedDataList.get(r).getEnteredRequestDate());
                                } else {
                                    jsonRequestInfo.put("RequestDate", mRequestInfoWithAddedDataList.get(r).isRequestDate());
                                }

                                if (mRequestInfoWithAddedDataList.get(r).isRequestCheck()) {
                                    jsonRequestInfo.put("RequestCheck", mRequestInfoWithAddedDataList.get(r).getIsInfoChecked());
                                } else {
                                    jsonRequestInfo.put("RequestCheck", mRequestInfoWithAddedDataList.get(r).isRequestCheck());
                                }
                                arrRequestInfo.put(jsonRequestInfo);
                            }
                        }

                        jsonTickets.put("Requests", arrRequestInfo);
                        arrTickets.put(jsonTickets);
                    }

                }
            }
            jsonEvents.put("Tickets", arrTickets);
            arrEvents.put(jsonEvents);
            requestItems.put("Events", arrEvents);


        } catch (Exception e) {
            Log.d(TAG, "UpdateRequestInfoData Exc: " + e.toString());
            return null;
        }

        return requestItems;
    }

    /**
     * Posts the sale to the server, which returns a client secret, order reference and order id.
     * The first two are stored on the activity; the secret and the payment method id are then
     * passed to stripe.confirmPayment, whose result comes back through onActivityResult.
     */
    @SuppressLint("LongLogTag")
    private void retrievePaymentIntent(PaymentMethod result) {
        /* retrieve id posted from app to be processed on server */
        waitIndicator.setVisibility(View.VISIBLE);
        // getSaleObjectData returns null if building the sale fails, and the toString on the next
        // line would then throw.
        JSONObject jsonData = getSaleObjectData("paywithgoogle");
        Log.d(TAG, "retrievePaymentIntent --  Sale Array:" + jsonData.toString());
        String strUrlRequest = getString(R.string.url_release).concat("pay/stripe/aps.php");
        Log.d(TAG, " Sale URL for Retrieve Payment:" + strUrlRequest);
        RequestBody requestBody = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
        final RetrofitClient retrofitClient = RetrofitClient.getInstance();
        Call<StripResponse> call = retrofitClient.getApi().retrievePayment(requestBody);
        call.enqueue(new Callback<StripResponse>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<StripResponse> call, Response<StripResponse> response) {
                Log.d(TAG, "POST response received for RetrievePayment:" + response);
                if (response.body() == null) {
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                String clientSecret = response.body().getClientSecret();
                orderReference = response.body().getOrderRef();
                orderId = response.body().getOrderId();
                Log.d(TAG, "orderId:" + orderId);
                ConfirmPaymentIntentParams confirmParams = null;
                // With no payment-method id no confirmation is started and the spinner stays
                // visible.
                if (result.id != null) {
                    confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                            result.id,
                            clientSecret);
                }
                if (confirmParams != null) {
                    // A null third argument means no extra Stripe request options are passed.
                    stripe.confirmPayment(TicketsBasketActivity.this, confirmParams, null);
                }

            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call<StripResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), t.toString(), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }

        });
    }

    /**
     * Builds the sale JSON for both payment paths. Each basket row becomes an item with its record
     * as pluId, count as a decimal string (2 becomes "2.0"), displayed price without "£", name,
     * price level, zero price shift and its PLU flag as "condiment". Table 0 and delivery option 3
     * are fixed values.
     */
    private JSONObject getSaleObjectData(String paymentMethod) {
        JSONArray jsArray = new JSONArray();
        JSONObject sale = new JSONObject();

        // Re-read from preferences although this value is not written into the sale JSON below.
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);

        for (Tickets mTickets : bookedTicketsList) {
            JSONObject itemJson = new JSONObject();
            try {
                Log.d(TAG, "retrievePaymentIntent --sale.getRecord():  " + mTickets.getRecord());
                itemJson.put("pluId", mTickets.getRecord());
                itemJson.put("quantity", String.valueOf(mTickets.getTicketsCount().doubleValue()));

                String strPricetoDisplay = mTickets.getDisplaydPriceWithEuro();
                String key = strPricetoDisplay.replaceAll("£", "").trim();
                itemJson.put("value", key);

                itemJson.put("name", mTickets.getTypeName());
                itemJson.put("pricelevel", String.valueOf(intPriceLevel));
                itemJson.put("priceshift", String.valueOf(0));
                itemJson.put("condiment", String.valueOf(mTickets.getIsPluItem()));
                jsArray.put(itemJson);
            } catch (Exception e) {
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        }

        try {
            sale.put("total", decim.format(undiscountedTotal));
            sale.put("customer", customerName);
            sale.put("site", iEPOSID);
            sale.put("order", jsArray);
            sale.put("paymentMethod", paymentMethod);
            sale.put("addressLine1", strAddressLine1);
            sale.put("addressLine2", strAddressLine2);
            sale.put("addressLine3", strAddressLine3);
            sale.put("addressPosttown", strAddressPosttown);
            sale.put("addressPostcode", strAddressPostcode);
            sale.put("uid", strMAuthUID);
            sale.put("table", 0);
            sale.put("deliveryOption", 3);
            sale.put("deliverytime", sharedPref.getString(getString(R.string.preference_selected_collect_time), ""));

            // Balance payments carry the customer key as "key" plus the mobile number; other
            // methods carry it as "customerkey".
            if (paymentMethod.equalsIgnoreCase("paywithbalance")) {
                String mobileNumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
                sale.put("key", strKey);
                sale.put("mobilenumber", mobileNumber);
            } else {
                sale.put("customerkey", strKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
            waitIndicator.setVisibility(View.GONE);
            // Returns null on failure, which the two callers do not check before using the result.
            return null;
        }
        return sale;
    }

    /**
     * Pays from the customer's balance. It starts a fresh balance check but compares against the
     * balance from the last completed check, since checkPoints returns before its response. If the
     * total fits, it reserves a Firebase key, posts the sale and continues to
     * callRequestInfoDataApi with the returned reference.
     */
    @SuppressLint("LongLogTag")
    public void choosePayBalance(View view) {
        // Get (Re-check points) balance
        checkPoints();
        final JSONObject jsonData = getSaleObjectData("paywithbalance");
        // Example: total 37.50 against balance 30.00 shows the not-enough-balance snackbar and
        // sends nothing; equal amounts are allowed.
        if (undiscountedTotal > totalBalance) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_not_enough_balance), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
            snackbar.show();
        } else {
            final DatabaseReference orderFirebaseReference = FirebaseDatabase.getInstance().getReference("tickets").child(strGuid);
            waitIndicator.setVisibility(View.VISIBLE);
            final String strUrlRequest = getString(R.string.url_release).concat("pay/balance/pay");
            Log.d(TAG, "choosePayBalance --  Sale URL:" + strUrlRequest);
            final String newOrderID = orderFirebaseReference.push().getKey();
            try {
                // orderId is null on this path unless a Google Pay attempt set it, so the text
                // "null" is usually sent.
                jsonData.put("orderId", String.valueOf(orderId));
                jsonData.put("paymentMethod", "paywithbalance");
                jsonData.put("orderKey", newOrderID);
            } catch (Exception e) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
                waitIndicator.setVisibility(View.GONE);
                return;
            }

            Log.d(TAG, "choosePayBalance -- Sale Array:" + jsonData.toString());
            RequestBody requestBody = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
            final RetrofitClient retrofitClient = RetrofitClient.getInstance();
            Call<OrderReferenceResponse> call = retrofitClient.getApi().orderReference(requestBody);
            call.enqueue(new Callback<OrderReferenceResponse>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(@NonNull Call<OrderReferenceResponse> call, @NonNull Response<OrderReferenceResponse> response) {
                    Log.d(TAG, "POST response received for payWithBalance:" + response);
                    waitIndicator.setVisibility(View.GONE);
                    if (response.body() == null) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                        snackbar.show();
                        return;
                    }
                    // The returned reference replaces any earlier one and is what
                    // prepareOrderDetails stores.
                    orderReference = response.body().getOrderReference();
                    callRequestInfoDataApi(newOrderID, "paywithbalance", orderFirebaseReference);
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(@NonNull Call<OrderReferenceResponse> call, @NonNull Throwable t) {
                    Log.d(TAG, t.toString());
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), t.toString(), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            });
        }
    }

    /**
     * Registers one back handler for the API level in use: the platform dispatcher on Android 13
     * and above, the AndroidX dispatcher below it. Both send the user to the detail screen through
     * navigate.
     */
    @SuppressLint("LongLogTag")
    private void onBackPressAction() {
        Log.d(TAG, "onBackPressAction");
        // Only one of the two dispatchers is registered, so back is never handled twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                navigate();
                finish();
            });
        } else {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    navigate();
                    finish();
                }
            });
        }
    }

    /**
     * Toolbar up and a rightward fling both land here and return to the detail screen; returning
     * true marks the event handled.
     */
    @SuppressLint("LongLogTag")
    @Override
    public boolean onSupportNavigateUp() {
        Log.d(TAG, "onSupportNavigateUp -- intPriceLevel: " + intPriceLevel);
        navigate();
        finish();
        return true;
    }

    /**
     * Posts the customer key, user id and mobile number to the balance endpoint. On status "ok" it
     * saves the points in preferences, sets totalBalance, updates the balance button label and
     * stores any group or offer discount; otherwise it shows an error snackbar.
     */
    private void checkPoints () {
        String mobileNumber = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        final String strUrlRequest = getString(R.string.url_release).concat("cpg");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        JSONObject jsonData = new JSONObject();
        Log.d(TAG, "customerkey:" + strKey);
        Log.d(TAG, "userid:" + strGuid);
        Log.d(TAG, "mobilenumber:" + mobileNumber);
        try {
            jsonData.put("customerkey", strKey);
            jsonData.put("userid", strGuid);
            jsonData.put("mobilenumber", mobileNumber);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.ticket_basket_view), String.valueOf(e) , Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
            snackbar.show();
            return;
        }
        RequestBody requestBody = RequestBody.create(jsonData.toString(), MediaType.parse("application/json; charset=utf-8"));
        final RetrofitClient retrofitClient = RetrofitClient.getInstance();

        Call<CheckPointResponse> call = retrofitClient.getApi().checkPoint(requestBody);
        call.enqueue(new Callback<CheckPointResponse>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<CheckPointResponse> call, Response<CheckPointResponse> response) {
                Log.d(TAG, "POST response received for checkpoints:" + response);
                // A missing body yields null and takes the error branch.
                String responseStatus = response.body() != null ? response.body().getStatus() : null;
                Log.d(TAG, " Confirmed responseStatus:" + responseStatus);
                if ("ok".equals(responseStatus)) {
                    Integer points_balance = response.body().getPoints();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(getString(R.string.preference_points_balance_def), points_balance);
                    // commit writes synchronously, so the stored points are on disk before the
                    // label changes.
                    editor.commit();
                    // Points are pence: e.g. 1205 points gives totalBalance 12.05, rand 12 and
                    // pence "5", padded to "05", so the label reads "(£12.05)".
                    totalBalance = points_balance.doubleValue() / 100;
                    Integer rand = points_balance / 100;
                    String pence = Integer.toString(points_balance % 100);
                    if (pence.length() == 1) {
                        pence = "0".concat(pence);
                    }
                    String balanceText = "Buy using balance (£".concat(Integer.toString(rand)).concat(".").concat(pence).concat(")");
                    payWithBalance.setText(balanceText);


                    //Store the Group or Offer if exists
                    discountOrOffer = response.body().getGrouporoffer();
                    // getGrouporoffer must return a non-null value here, since it is unboxed by
                    // the if.
                    if (discountOrOffer) {
                        discountName = response.body().getGrouporoffername();
                        discountAmount = response.body().getDiscountamount();
                        discountPercentage = response.body().getDiscountpercentage();
                    } else {
                        discountName = "";
                        discountAmount = 0.0;
                        discountPercentage = 0.0;
                    }
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.ticket_basket_view), getString(R.string.error_server_response) , Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call<CheckPointResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.ticket_basket_view), t.toString(), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(TicketsBasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }

        });
    }
}
