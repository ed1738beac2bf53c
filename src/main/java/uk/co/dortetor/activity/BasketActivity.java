/*
 * Shows the customer's basket, lets lines be deleted, and takes payment either by Google Pay
 * through Stripe or from a stored balance. Either way it ends by recording the order in Firebase
 * and opening ConfirmActivity. onCreate and onStart load shared preferences and the incoming
 * bundle into fields, and calcBasketTotal turns the basket, price level and discount into totals,
 * labels and a countdown to closing time. The card path runs payWithGoogle, onActivityResult,
 * onGooglePayResult, retrievePaymentIntent, Stripe confirmation and PaymentResultCallback before
 * prepareOrderDetails; the balance path goes from choosePayBalance to prepareOrderDetails.
 * checkPoints refreshes the balance and discount asynchronously and then recalculates, so totals
 * can change after the screen appears.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.choose.ChooseTableActivity;
import uk.co.dortetor.activity.delivery.DeliveryTimeActivity;
import uk.co.dortetor.activity.menu.MenuActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.orderoptions.ClickCollectActivity;
import uk.co.dortetor.adapter.SaleAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.CheckPointResponse;
import uk.co.dortetor.model.Order;
import uk.co.dortetor.model.OrderReferenceResponse;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.model.StripResponse;
import uk.co.dortetor.model.StripSuccessResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.SwipeableAlertDialog;

/**
 * Implements the gesture listener itself so that dispatchTouchEvent can hand every touch to
 * gestureCompact; of the listener methods only onFling acts, and the rest return false or do
 * nothing.
 */
public class  BasketActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private static final String TAG = "BasketActivity";
    /**
     * Passed to AutoResolveHelper when the Google Pay sheet opens; onActivityResult sends results
     * carrying this code to the Google Pay branch and every other request code to Stripe's
     * onPaymentResult.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;
    /**
     * Basket lines in display order, replaced by the incoming bundle's list in onCreate before the
     * adapter is built. The delete handler treats condiment lines that directly follow a removed
     * line as part of it, so their order matters.
     */
    private List<Sale> basket = new ArrayList<>();
    /**
     * Menu categories carried through unchanged so the menu screens can be rebuilt when navigating
     * away.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<>();
    /**
     * Pounds, recomputed from zero each time calcBasketTotal runs: the sum of line prices before
     * any discount.
     */
    private Double undiscountedTotal = 0.0;
    /**
     * Pounds after the percentage discount on each line and the fixed discountAmount on the whole
     * basket; choosePayBalance compares it with totalBalance and prepareOrderDetails records it.
     */
    private Double discountedTotal = 0.0;
    /**
     * Pounds taken off, undiscountedTotal minus discountedTotal; the discount row is hidden when
     * this is 0.01 or less.
     */
    private Double discountProvided = 0.0;
    /**
     * Spendable balance in pounds, set from the points figure by checkPoints (points divided by
     * 100) or from the quick checkout bundle.
     */
    private Double totalBalance = 0.0;
    private TextView discountCharge, discountTitle, totalCharge, deliveryOptions, orderPreparationTime;
    private TextView subTotalCharge, basketClosing;
    private Button changeClickCollectBtn;
    /**
     * Set from the server reply in retrievePaymentIntent or choosePayBalance, then written to
     * Firebase and to the Order passed to ConfirmActivity.
     */
    private  String orderReference;
    /**
     * Set only from retrievePaymentIntent's reply; sent back in the payment success body and the
     * balance payment body, and stored in Firebase as id.
     */
    private Integer orderId;
    private View mGooglePayButton;
    private IsReadyToPayRequest request;
    private PaymentsClient paymentsClient;
    private Stripe stripe;
    private String giftMessage;
    private String fromWhere;
    private Integer iEPOSID;
    private ProgressBar waitIndicator;
    private ListView lvProducts;
    private SaleAdapter adapterSales;
    /**
     * 1 table service, 2 delivery, 3 collection, going by the texts onStart shows for each;
     * re-read from preferences in several places before use.
     */
    private Integer intDeliveryOptionId = 1;
    /**
     * Minutes: setCloseTime shows the closing banner once the whole minutes left until deliveryEnd
     * are at most this value.
     */
    private Integer deliveryAdvance;
    /**
     * discountedTotal as a BigDecimal, set by calcBasketTotal and used as the Google Pay total, so
     * calcBasketTotal must have run before createPaymentDataRequest.
     */
    private BigDecimal discountedTotalnew;
    /**
     * Rebuilt on every createPaymentDataRequest call; when a JSON step throws, the previous value
     * stays in place.
     */
    private JSONObject paymentDataRequest;
    private PaymentMethodCreateParams paymentMethodCreateParams;
    private Button chooseTable, payWithBalance;
    private String strGuid, strFirstName, strLastName, customerName;
    private String strKey, strMAuthUID;
    /**
     * Loaded by serviceTypeUIVisibility; onStart shows the stored delivery details only when it is
     * true.
     */
    private Boolean deliveryOptionSet = false;
    /**
     * Taken from the incoming bundle; navigate opens MenuCategoryActivity when the id is -1 or
     * less and MenuActivity otherwise.
     */
    private Integer currentCategoryID, currentCategoryIndex;
    /**
     * deliveryEnd is parsed as HH:mm:ss by calcBasketTotal and counted down to; an empty or
     * unparsable value starts no countdown.
     */
    private String deliveryStart, deliveryEnd;
    /**
     * Address parts are loaded only in onStart's option 2 branch; otherwise they stay empty
     * strings and are sent empty in the sale and Firebase data.
     */
    private String strAddressLine1 = "", strAddressLine2 = "", strAddressLine3 = "";
    private String strAddressPosttown = "", strAddressPostcode = "", strAddress = "";
    private String selectedServiceType;
    private int locationId;
    private Boolean inGroupOrOffer = false;
    /**
     * Percent taken off every line price: 10 means each line costs 90 percent of its price.
     */
    private Double discountPercentage = 0d;
    /**
     * Fixed pounds taken once off the whole basket, after the percentage.
     */
    private Double discountAmount = 0d;
    /**
     * Starts false, copying inGroupOrOffer's initial value; when true, calcBasketTotal titles the
     * discount row with discountName.
     */
    private Boolean discountOrOffer = inGroupOrOffer;
    private String discountName = "";
    private String subCategoryProductName = "";
    /**
     * Chooses which price columns calcBasketTotal reads; 1 and any value outside 2 to 9 use the
     * base prices.
     */
    private Integer intPriceLevel=1;
    /**
     * Becomes true on the first tick of the countdown; onFinish disables payment only if it is
     * true, then clears it.
     */
    private boolean timerStart = false;
    /**
     * At most one countdown runs: calcBasketTotal cancels the previous timer before starting
     * another, and onDestroy cancels the last one.
     */
    private CountDownTimer textTimer;
    private String moveBackScreen = "";
    private GestureDetectorCompat gestureCompact;
    /**
     * Minimum horizontal travel in pixels, and with the next constant the minimum speed in pixels
     * per second, for onFling to act.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Filled only when the bundle says the screen to go back to is UpsellActivity.
     */
    protected  List<Product> upsellProductsList = new ArrayList<Product>();
    private String upsellPdtName;
    private JSONObject cardPaymentMethod, tokenizationSpec;
    /**
     * Opened in onCreate and reassigned in onStart; serviceTypeUIVisibility, prepareOrderDetails
     * and getSaleObjectData read through it.
     */
    private SharedPreferences sharedPref;

    /**
     * Preferences are read first and the incoming bundle second, so bundle values such as the
     * price level replace the defaults. adapterSales must exist before calcBasketTotal runs,
     * because that method ends by notifying the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket_view);
        // Set the title
        setTitle(R.string.text_basket_title);
        // This activity is the listener; dispatchTouchEvent feeds the detector.
        gestureCompact = new GestureDetectorCompat(this, this);
        // Registers back handling so the system back gesture goes through navigate.
        onBackPressAction();

        // Get the Toolbar from the view
        Toolbar toolbar = findViewById(R.id.basket_toolbar);

        // Set the support action bar
        setSupportActionBar(toolbar);
        // Get the support action bar ready
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        waitIndicator = findViewById(R.id.basket_progressBar);

        // Get the intent which called this activity
        Intent intent = getIntent();

        // Reset to the base price level; the bundle's pricelevel, when present, replaces it
        // further down.
        intPriceLevel = 1;
        Log.d(TAG, "For temporary  -- intPriceLevel: " + intPriceLevel);

        // Get shared preferences
        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Sent to the server as site in the sale data; 2 when unset.
        iEPOSID = sharedPref.getInt(getString(R.string.preference_order_club_touch_id), 2);
        strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        strFirstName = sharedPref.getString(getString(R.string.preference_first_name_def), "");
        strLastName = sharedPref.getString(getString(R.string.preference_last_name_def), "");
        // With both names unset this is a single space.
        customerName = strFirstName + " " + strLastName;
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        locationId = sharedPref.getInt(getString(R.string.preference_order_club_id), 1);
        deliveryAdvance = sharedPref.getInt(getString(R.string.preference_order_club_advance), 0);
        deliveryStart = sharedPref.getString(getString(R.string.preference_order_club_open), "");
        deliveryEnd = sharedPref.getString(getString(R.string.preference_order_club_close), "");
        selectedServiceType = sharedPref.getString(getString(R.string.preference_selected_service_type), "");
        // Sent as key or customerkey in the server requests.
        strKey = getString(R.string.app_key);
        // Sent as uid in the sale data and the payment success body.
        strMAuthUID = sharedPref.getString(getString(R.string.preference_mAuth_uid), "");

        EditText editText = findViewById(R.id.basket_gift_message);
        // giftMessage is still null here, so the box starts empty; the bundle's message is written
        // in later.
        editText.setText(giftMessage);

        totalCharge = findViewById(R.id.total_amount);
        basketClosing = findViewById(R.id.basket_closing);
        discountCharge = findViewById(R.id.discount_amount);
        discountTitle = findViewById(R.id.discount_title);
        subTotalCharge = findViewById(R.id.subtotal_amount);
        orderPreparationTime = findViewById(R.id.order_preparation_time);
        changeClickCollectBtn = findViewById(R.id.change_click_collect_btn);

        lvProducts = findViewById(R.id.basket_list);

        // Tapping a line offers to delete it. Lines whose getMinVaule is above zero cannot be
        // removed from here, because the handler returns before any dialog.
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                // Final copy of the index for the dialog listener, which runs later. position
                // stays fixed while lines are removed, because each removal shifts the next line
                // into that slot.
                final int position = i;
                Log.d(TAG, "basket.get(i).getMinVaule() : " + basket.get(i).getMinVaule() + " -- i: " + i + " -- basket.size: " + basket.size());
                if (basket.get(i).getMinVaule() > 0)
                    return;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "position: " + position + ", basket.size: " + basket.size());
                        // A min value of -1, which onCreate also gives to lines with none, removes
                        // the line and every directly following condiment up to the first
                        // non-condiment. Example: Burger, Sauce (condiment), Fries; deleting
                        // Burger at 0 removes it, then Sauce, now at 0, and stops at Fries.
                        if (basket.get(position).getMinVaule() == -1) {
                            basket.remove(position);
                            // Remove the condiments that follow the removed item
                            while (position < basket.size()) {
                                Log.d(TAG, "position: " + position + ", basket.size: " + basket.size() + " -- basket.get(position).getCondiment(): " + basket.get(position).getCondiment());
                                if (basket.get(position) != null && basket.get(position).getCondiment()) {
                                    Log.d(TAG, "next position is condiment");
                                    basket.remove(position);
                                } else {
                                    Log.d(TAG, "next position is not condiment, breaking");
                                    break;
                                }
                            }
                        } else {
                            Log.d(TAG, "ELSE After removal befor Loop -- basket.get(i).getMinVaule(): " +
                                    basket.get(position).getMinVaule() + "--basket.size: " + basket.size() + "-- positiom: " + position
                                    + " -- i: " + position + " -- IsCondiment: " + basket.get(position).getCondiment());
                            // Reached when the min value is neither above zero nor -1. A
                            // non-condiment line is removed along with its following condiments,
                            // as in the branch above.
                            if (basket.get(position).getCondiment() == false) {
                                basket.remove(position);
                                while (position < basket.size()) {
                                    Log.d(TAG, "position: " + position + ", basket.size: " + basket.size() + " -- basket.get(position).getCondiment(): " + basket.get(position).getCondiment() + " -- minValue: " + basket.get(position).getMinVaule());
                                    if (basket.get(position) != null && basket.get(position).getCondiment()) {
                                        Log.d(TAG, "next position is condiment");
                                        basket.remove(position);
                                    } else {
                                        Log.d(TAG, "next position is not condiment, breaking");
                                        break;
                                    }
                                }
                            } else {
                                // A condiment whose min value is nonzero (here below zero and not
                                // -1) also removes the following condiments, but only those whose
                                // min value is above zero. A condiment with min value 0 is removed
                                // alone.
                                if (basket.get(position).getMinVaule() != 0) {
                                    basket.remove(position);
                                    while (position < basket.size()) {
                                        Log.d(TAG, "position: " + position + ", basket.size: " + basket.size() + " -- basket.get(position).getCondiment(): " + basket.get(position).getCondiment() + " -- minValue: " + basket.get(position).getMinVaule());
                                        if (basket.get(position) != null && basket.get(position).getCondiment() && basket.get(position).getMinVaule() > 0) {
                                            Log.d(TAG, "next position is condiment");
                                            basket.remove(position);
                                        } else {
                                            Log.d(TAG, "next position is not condiment, breaking");
                                            break;
                                        }
                                    }
                                } else
                                    basket.remove(position);
                            }
                        }
                        Log.d(TAG, "AFter Deletion -- Basket size: " + basket.size());
                        adapterSales.notifyDataSetChanged();
                        // An emptied basket returns to MenuCategoryActivity, clearing the task and
                        // passing the current message, categories and discount state. This relies
                        // on the incoming bundle having set currentCategoryID and
                        // currentCategoryIndex.
                        if (basket.size() == 0) {
                            Intent intent = new Intent(BasketActivity.this, MenuCategoryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Bundle bundle = new Bundle();
                            // The basket passed on is the now empty list.
                            bundle.putSerializable("basket", (ArrayList) basket);
                            EditText editText = findViewById(R.id.basket_gift_message);
                            giftMessage = editText.getText().toString();
                            bundle.putString("gift_message", giftMessage);
                            bundle.putSerializable("categories", categories);
                            bundle.putInt("categoryid", currentCategoryID.intValue());
                            bundle.putInt("categoryindex", currentCategoryIndex.intValue());
                            bundle.putDouble("discountPercentage", discountPercentage);
                            bundle.putDouble("discountAmount", discountAmount);
                            bundle.putBoolean("discountOrOffer", discountOrOffer);
                            bundle.putInt("pricelevel", intPriceLevel);
                            bundle.putString("discountName", discountName);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            // finish does not end this listener, so calcBasketTotal below still
                            // runs on the empty basket.
                            finish();
                        }
                        calcBasketTotal();
                    }
                }; //Dialog Listeners


                // The positive button runs the removal above; the negative listener is empty.
                SwipeableAlertDialog builder = new SwipeableAlertDialog(BasketActivity.this);

                builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), dialogClickListener);
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(com.stripe.android.payments.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setTitle(R.string.text_delete_title);
                // Uses i, the tapped index, which equals position.
                builder.setMessage("Remove " + basket.get(i).getName() + "?");
                builder.create();
                builder.show();
            }
        });

        // Stripe is configured before isReadyToPay and before any payment can start.
        PaymentConfiguration.init(this, getString(R.string.stripe_live_publishable_key));
        // Google Pay client in the production environment, used by both the readiness check and
        // payWithGoogle.
        paymentsClient = Wallet.getPaymentsClient(this,
                new com.google.android.gms.wallet.Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build());

        // Creates payment methods, confirms payments and routes their results back through
        // onActivityResult.
        stripe = new Stripe(this, getString(R.string.stripe_live_publishable_key));

        // Runs asynchronously; the button appears only once the answer arrives.
        isReadyToPay();

        if (intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            // Replaces the empty starting list; the adapter created below uses this one.
            basket = (ArrayList) bundle.getSerializable("basket");
            categories = (ArrayList) bundle.getSerializable("categories");
            // Bundle.getInt returns 0 for a missing key, so a bundle without categoryid later
            // sends navigate to MenuActivity.
            currentCategoryID = bundle.getInt("categoryid");
            currentCategoryIndex = bundle.getInt("categoryindex");
            giftMessage = bundle.getString("gift_message","");
            editText.setText(giftMessage);
            discountPercentage = bundle.getDouble("discountPercentage", 0);
            discountAmount = bundle.getDouble("discountAmount", 0);
            discountOrOffer = bundle.getBoolean("discountOrOffer", false);
            intPriceLevel = bundle.getInt("pricelevel",1);
            discountName = bundle.getString("discountName","");
            Log.d(TAG, "Has Bundle -- intPriceLevel: " + intPriceLevel);
            // Check for quick checkout
            if (bundle.getBoolean("quickCheckout", false)) {
                // Quick checkout starts payment straight away. Posting to lvProducts defers the
                // call until after onCreate returns, by which time calcBasketTotal has set
                // discountedTotalnew, which the Google Pay request needs.
                String payWithGpay = bundle.getString("paywithGpay", "");
                String payWithBalance = bundle.getString("paywithBalance", "");
                if (!payWithGpay.isEmpty()) {
                    lvProducts.post(this::payWithGoogle);}
                if (!payWithBalance.isEmpty()) {

                    // choosePayBalance compares against totalBalance before its own checkPoints
                    // request returns, so this bundled balance, or an earlier checkPoints result,
                    // decides whether the payment goes ahead.
                    totalBalance = bundle.getDouble("totalBalance", 0);
                    lvProducts.post(this::choosePayBalance);
                }
            }

            if(bundle.containsKey("move_back_screen") && !bundle.getString("move_back_screen").isEmpty() ){
                // Only a return to UpsellActivity stores these values; any other move_back_screen
                // value is ignored.
                if(bundle.getString("move_back_screen").equalsIgnoreCase("UpsellActivity")){
                    moveBackScreen = bundle.getString("move_back_screen");
                    fromWhere  = bundle.getString("from_where");
                    upsellProductsList = (ArrayList) bundle.getSerializable("upsellPdts");
                    upsellPdtName  = bundle.getString("upsellPdtName");
                }
            }

            if(bundle.containsKey("subCategory") && !bundle.getString("subCategory").isEmpty() ) {
                // Passed back to MenuActivity as productName by navigate.
                subCategoryProductName = bundle.getString("subCategory");
            }
        }
        // Built after the bundle has replaced basket, so the list shown is the incoming one.
        adapterSales = new SaleAdapter(this, basket);
        lvProducts.setAdapter(adapterSales);
        Log.d(TAG, "Basket.size: " + basket.size());
        for (int i = 0; i < basket.size(); i++) {
            Log.d(TAG, "name: " + basket.get(i).getName() + " -- minVa: " + basket.get(i).getMinVaule() + " -- i: " + i);
            // A null min value would throw when the delete handler unboxes it for a comparison; -1
            // makes such lines removable together with their condiments.
            if (basket.get(i).getMinVaule() == null)   // For Safety Purpose we need to add.
                basket.get(i).setMinValue(-1);
        }
        // First totals; the checkPoints call in onStart may change the discount and recompute
        // them.
        calcBasketTotal();

        changeClickCollectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasketActivity.this, ClickCollectActivity.class);
                intent.putExtra("fromWhere", "BasketScreen");
                // The result comes back to clickCollectIntentLauncher, which refreshes the service
                // type.
                clickCollectIntentLauncher.launch(intent);
            }
        });

    }
    /**
     * Registered as a field so registration happens before the activity starts, as the result API
     * requires. On RESULT_OK it re-reads the selected service type and redraws the service rows;
     * any other result leaves them unchanged.
     */
    private ActivityResultLauncher<Intent> clickCollectIntentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                        selectedServiceType = sharedPref.getString(getString(R.string.preference_selected_service_type), "");
                        serviceTypeUIVisibility();
                    }
                }
            });
    /**
     * Rebuilds the bundle the menu screens expect from the current basket, message, categories and
     * discount state. It opens MenuCategoryActivity when currentCategoryID is -1 or less,
     * otherwise MenuActivity with the category, index and product name. Both branches clear the
     * task and finish this screen.
     */
    private void navigate(){
        Log.d("BasketAct", "NavigateSacr -- moveBackScreen: "+ moveBackScreen);
        Bundle bundle = new Bundle();
        bundle.putSerializable("basket", (ArrayList) basket);
        EditText editText = findViewById(R.id.basket_gift_message);
        bundle.putString("gift_message", editText.getText().toString());
        bundle.putSerializable("categories", categories);
        bundle.putDouble("discountPercentage", discountPercentage);
        bundle.putDouble("discountAmount", discountAmount);
        bundle.putBoolean("discountOrOffer", discountOrOffer);
        bundle.putInt("pricelevel", intPriceLevel);
        bundle.putString("discountName", discountName);

            if (currentCategoryID <= -1) {
                Intent intent = new Intent(this, MenuCategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                bundle.putInt("categoryid", currentCategoryID);
                bundle.putInt("categoryindex", currentCategoryIndex);
                bundle.putString("productName",subCategoryProductName);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
            }
    }
    /**
     * Runs on every return to this screen. It refreshes preferences, starts a balance and discount
     * refresh, and rewrites the delivery line and button text.
     */
    @Override
    protected void onStart() {
        super.onStart();

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // Falls back to the close club name when the order club name is unset.
        String strLocationName = sharedPref.getString(getString(R.string.preference_order_club_name), sharedPref.getString(getString(R.string.preference_close_club_name), ""));
        String mobileNumber    = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        selectedServiceType = sharedPref.getString(getString(R.string.preference_selected_service_type), "");
        // Defaults to 1 and appears in the option 1 text.
        Integer tableNumber = sharedPref.getInt(getString(R.string.preference_order_table), 1);

        deliveryOptions = findViewById(R.id.options_title);
        payWithBalance = findViewById(R.id.balancepay_button);
        chooseTable = findViewById(R.id.choose_table_button);
        // A tap pays with whatever balance totalBalance holds at that moment.
        payWithBalance.setOnClickListener(button -> choosePayBalance());

        // Asynchronous; when it answers, the balance button text, discount fields and totals
        // change.
        checkPoints();
        // Must run before deliveryOptionSet is tested below, because it is what loads that flag
        // from preferences.
        serviceTypeUIVisibility();
        if (deliveryOptionSet) {
            // The option id is read again from preferences before the text is chosen.
            intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
            Integer preOrderCutofDelay = sharedPref.getInt(getString(R.string.preference_order_location_accept_preorders), 0);
            Integer advanceTime = sharedPref.getInt(getString(R.string.preference_order_location_advance_order_time), 90);
            String collectionTime = sharedPref.getString(getString(R.string.preference_delivery_collection_time), "");

            DateTimeFormatter srcFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
            DateTimeFormatter dstFormat = DateTimeFormatter.ofPattern("HH:mm");
            // Takes the HH:mm part of a yyyy-MM-dd'T'HH:mm value. An empty stored time leaves
            // the time blank.
            String formatedTime = collectionTime.isEmpty() ? "" : LocalTime.parse(collectionTime, srcFormat).format(dstFormat);
            Log.d(TAG, "deliveryOptionId: " + intDeliveryOptionId);


            // Example for option 3 with location Central and time 18:30: "Collection from Central
            // (at 18:30)". With no stored time, options 2 and 3 show "(at )".
            switch (intDeliveryOptionId) {
                case 1:
                    deliveryOptions.setText("Table service to " + strLocationName + " table " + tableNumber.toString());
                    chooseTable.setText("Change Table");
                    break;
                case 2:
                    strAddressLine1 = sharedPref.getString(getString(R.string.preference_delivery_address_line_1), "");
                    strAddressLine2 = sharedPref.getString(getString(R.string.preference_delivery_address_line_2), "");
                    strAddressLine3 = sharedPref.getString(getString(R.string.preference_delivery_address_line_3), "");
                    strAddressPosttown = sharedPref.getString(getString(R.string.preference_delivery_address_posttown), "");
                    strAddressPostcode = sharedPref.getString(getString(R.string.preference_delivery_address_postcode), "");

                    if (!strAddressLine1.isEmpty())
                        strAddress = strAddressLine1.trim();
                    if (!strAddressLine2.isEmpty())
                        strAddress = strAddress.concat(", ").concat(strAddressLine2);
                    if (!strAddressLine3.isEmpty())
                        strAddress = strAddress.concat(", ").concat(strAddressLine3);
                    if (!strAddressPosttown.isEmpty())
                        strAddress = strAddress.concat(", ").concat(strAddressPosttown.trim());
                    if (!strAddressPostcode.isEmpty())
                        strAddress = strAddress.concat(", ").concat(strAddressPostcode.trim());

                    deliveryOptions.setText("Delivery from " + strLocationName + " (at " + formatedTime + ") to ".concat(strAddress));
                    chooseTable.setText("Change Delivery");
                    break;
                case 3:
                    deliveryOptions.setText("Collection from " + strLocationName + " (at " + formatedTime + ")");
                    chooseTable.setText("Change Collection");
                    break;
                default:
                    deliveryOptions.setText("No Delivery Option Set");
                    chooseTable.setText("Set Delivery Option");
            }
        } else {
            deliveryOptions.setText("No Delivery Option Set");
            chooseTable.setText("Set Delivery Option");
        }
    }

    /**
     * Reloads deliveryOptionSet and intDeliveryOptionId from preferences. It then shows either the
     * click-and-collect rows (preparation time and change button) or the delivery rows
     * (description and choose-table button), and hides the other pair.
     */
    private void serviceTypeUIVisibility() {
        deliveryOptionSet = sharedPref.getBoolean(getString(R.string.preference_order_delivery_option_set), false);
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        // Compared case-insensitively with the click-and-collect service string.
        if(selectedServiceType.equalsIgnoreCase(getString(R.string.str_clickandcollect))) {
            orderPreparationTime.setVisibility(View.VISIBLE);
            changeClickCollectBtn.setVisibility(View.VISIBLE);
            deliveryOptions.setVisibility(View.GONE);
            chooseTable.setVisibility(View.GONE);
            // Shows the stored collect time in bold; when "as soon as possible" was chosen, that
            // phrase replaces it just below.
            String prepTime = getString(R.string.order_preparation_time) + " " + "<b>" + sharedPref.getString(getString(R.string.preference_selected_collect_time_with_prefix), "") + "</b> ";
            orderPreparationTime.setText(Html.fromHtml(prepTime));

            Log.d(TAG, "PayWithBalance -- asSoonisSelected: " + sharedPref.getBoolean(getString(R.string.preference_is_as_soon_as_possible_selected), false));
            if (sharedPref.getBoolean(getString(R.string.preference_is_as_soon_as_possible_selected), false)) {
                prepTime = getString(R.string.order_preparation_time) + " " + "<b>" + getString(R.string.as_soon_as_possible) + "</b> ";
                orderPreparationTime.setText(Html.fromHtml(prepTime));
            }
        } else {
            orderPreparationTime.setVisibility(View.GONE);
            changeClickCollectBtn.setVisibility(View.GONE);
            deliveryOptions.setVisibility(View.VISIBLE);
            chooseTable.setVisibility(View.VISIBLE);

        }
    }
    /**
     * The Google Pay button stays hidden unless the readiness query completes successfully with
     * the answer true.
     */
    private void isReadyToPay() {
        try {
            request = createIsReadyToPayRequest();
        } catch (JSONException e) {
            e.printStackTrace();
            waitIndicator.setVisibility(View.GONE);
        }
        // On failure or a false answer the spinner is hidden and a short snackbar shows the
        // text_no_gpay message.
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Boolean.TRUE.equals also treats a null result as not ready.
                if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                    // The click listener is attached only once readiness is confirmed.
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
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.text_no_gpay), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Builds the Google Pay API version 2.0 readiness query: card payments on four networks with
     * PAN_ONLY and CRYPTOGRAM_3DS. The payment request built later allows PAN_ONLY only, on the
     * same networks.
     */
    private IsReadyToPayRequest createIsReadyToPayRequest() throws JSONException {

        JSONArray allowedCardAuthMethods = new JSONArray()
                .put("PAN_ONLY")
                .put("CRYPTOGRAM_3DS");

        JSONArray allowedCardNetworks = new JSONArray()
                .put("AMEX")
                .put("DISCOVER")
                .put("MASTERCARD")
                .put("VISA");

        JSONObject cardParams = new JSONObject()
                .put("allowedAuthMethods", allowedCardAuthMethods)
                .put("allowedCardNetworks", allowedCardNetworks);

        JSONObject cardPaymentMethod = new JSONObject()
                .put("type", "CARD")
                .put("parameters", cardParams);

        JSONArray allowedPaymentMethods = new JSONArray().put(cardPaymentMethod);

        JSONObject isReadyToPayRequestJson = new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", allowedPaymentMethods);

        return IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString());
    }

    /**
     * Assembles the Google Pay request: a card method limited to PAN_ONLY with Stripe's
     * tokenization specification, a FINAL GBP total from discountedTotalnew, and the app name as
     * merchant name. Any JSON step that fails is only printed, leaving that field's previous value
     * in place.
     */
    private PaymentDataRequest createPaymentDataRequest() {
        try {
            // Tokenization specification supplied by Stripe's GooglePayConfig.
            tokenizationSpec = new GooglePayConfig(this).getTokenizationSpecification();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            cardPaymentMethod = new JSONObject()
                    .put("type", "CARD")
                    .put(
                            "parameters",
                            new JSONObject()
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

        try {
            paymentDataRequest = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods",
                            new JSONArray().put(cardPaymentMethod))
                    .put("transactionInfo", new JSONObject()
                            .put("totalPrice", String.format("%.2f", discountedTotalnew))
                            .put("totalPriceStatus", "FINAL")
                            .put("currencyCode", "GBP"))
                    .put("merchantInfo", new JSONObject()
                            .put("merchantName", getString(R.string.app_name)))
                    .put("emailRequired", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PaymentDataRequest.fromJson(String.valueOf(paymentDataRequest));
    }

    /**
     * Shows the spinner, then resolveTask opens the Google Pay sheet; its outcome reaches
     * onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    private void payWithGoogle() {
        waitIndicator.setVisibility(View.VISIBLE);
        final Task<PaymentData> task = paymentsClient.loadPaymentData(createPaymentDataRequest());
        AutoResolveHelper.resolveTask(task, this, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Turns the Google Pay result into Stripe payment method params and creates the payment
     * method. Success continues with retrievePaymentIntent; a creation error only hides the
     * spinner.
     */
    private void onGooglePayResult(@Nullable Intent data) {
        PaymentData paymentData = PaymentData.getFromIntent(data);
        if (paymentData == null) {
            waitIndicator.setVisibility(View.GONE);
            return; // If no payment result, we can't process payment.
        }
        try {
            paymentMethodCreateParams = PaymentMethodCreateParams.createFromGooglePay(
                    new JSONObject(paymentData.toJson()));
        } catch (JSONException e) {
            waitIndicator.setVisibility(View.GONE);
            e.printStackTrace();
        }

        stripe.createPaymentMethod(
                paymentMethodCreateParams,
                new ApiResultCallback<PaymentMethod>() {
                    @Override
                    public void onSuccess(@NonNull PaymentMethod result) {
                        // Contains the created payment method
                        Log.d("BasketActivity", "calling retrievePaymentIntent");
                        retrievePaymentIntent(result);
                    }

                    @Override
                    public void onError(@NonNull Exception e) {
                        waitIndicator.setVisibility(View.GONE);
                    }
                });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Every event first goes through normal dispatch, so the list and buttons still get touches;
     * the value returned is the gesture detector's, not the views'.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        super.dispatchTouchEvent(e);
        return gestureCompact.onTouchEvent(e);
    }
    /**
     * Google Pay outcomes: OK with data continues to onGooglePayResult, cancel and error hide the
     * spinner, and any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult -- requestCode: " + requestCode + " -- resultCode: " + resultCode);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            onGooglePayResult(data);
                        }
                        break;
                    case RESULT_CANCELED:
                        waitIndicator.setVisibility(View.GONE);
                        // The user cancelled the payment attempt
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        waitIndicator.setVisibility(View.GONE);
                        AutoResolveHelper.getStatusFromIntent(data);
                        // Generally there is no need to show an error to
                        // the user as the Google Payment API will do that.
                        break;
                    default:
                        // Do nothing.
                }
                break;
            default:
                Log.d(TAG, "OnActivity -- Default -- Stripe.onPayment");
                // Any other request code is handed to Stripe. This is how the confirmation started
                // by stripe.confirmPayment in retrievePaymentIntent reports back, through a new
                // PaymentResultCallback.
                stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
                break;
        }
    }

    /**
     * Listener stubs: only flings are acted on.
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
        return false;    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Acts only on a mostly horizontal fling over 100 px and 100 px/s. diffX is start minus end,
     * so a fling from x 100 to x 300 gives -200 and opens the menu through onSupportNavigateUp,
     * while 300 to 100 gives 200 and is only logged. Any exception leaves the result false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();

            //getting the difference out of  x axis and y axis
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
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

    // PaymentResultCallback is used to consume the token
    private final class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        /**
         * Held weakly so a callback outliving the activity does not keep it; a cleared reference
         * ends the callback after hiding the spinner.
         */
        @NonNull
        private final WeakReference<BasketActivity> activityRef;

        PaymentResultCallback(@NonNull BasketActivity activity) {
            activityRef = new WeakReference<>(activity);
            Log.d(TAG, "PaymentResultCallback");
        }

        /**
         * Only a Succeeded intent counts as paid. The code then reserves a Firebase order key and
         * reports the order id, reference, key, customer key, uid and payment intent id to the
         * server. An "Authorised" result leads to prepareOrderDetails; every other status or
         * result shows the not-authorised message.
         */
        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            Log.d(TAG, "PaymentResultCallback -- onSuccees");
            final BasketActivity activity = activityRef.get();
            if (activity == null) {
                Log.d(TAG, "PaymentResultCallback -- onSuccees -- Activity null");
                waitIndicator.setVisibility(View.GONE);
                return;
            }
            PaymentIntent paymentIntent = result.getIntent();
            String paymentIntentId= paymentIntent.getId();
            StripeIntent.Status status = paymentIntent.getStatus();
            if (status == StripeIntent.Status.Succeeded) {
                // Payment completed successfully
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                SharedPreferences sharedPref = activity.getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                // push().getKey() makes a new unique child key on the device without writing
                // anything; the order is written under it later in prepareOrderDetails.
                DatabaseReference databaseReferenceOrders = firebaseDatabase.getReference("orders").child(strGuid);
                String newOrderID = databaseReferenceOrders.push().getKey();
                String strUrlRequest = getString(R.string.url_release).concat("pay/stripe/apr.php");

                JSONObject requestJSON = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    // orderId and orderReference come from the reply handled in
                    // retrievePaymentIntent.
                    jsonObject.put("orderId",orderId);
                    jsonObject.put("orderRef",orderReference);
                    jsonObject.put("orderKey",newOrderID);
                    jsonObject.put("key",strKey);
                    jsonObject.put("uid",strMAuthUID);
                    jsonObject.put("piId",paymentIntentId);

                }
                catch (Exception e) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }

                requestJSON = jsonObject;
                Log.d(TAG,"PaymentResultCallback -- json for /pay/stripe/apr prepared");

                // JSON body sent with a UTF-8 content type.
                RequestBody requestBody = RequestBody.create(requestJSON.toString(), MediaType.parse("application/json; charset=utf-8"));

                RetrofitClient.getInstance().getApi().successPayment(requestBody).enqueue(new Callback<StripSuccessResponse>() {
                    @Override
                    public void onResponse(Call<StripSuccessResponse> call, retrofit2.Response<StripSuccessResponse> response) {
                        Log.d(TAG,"POST response received for PaymentResultCallback:" + response);
                        // A missing body counts as not authorised.
                        String resultCode = response.body() != null ? response.body().getResultCode() : null;
                        Log.d(TAG," Confirmed resultCode:" + resultCode);
                        // Only the exact result code "Authorised" lets the order proceed.
                        if ("Authorised".equals(resultCode)) {
                            Log.d(TAG, "PaymentResultCallback onSucc Response -- selectedServiceType: " + selectedServiceType);
                            waitIndicator.setVisibility(View.GONE);
                            // paywithgoogle is recorded as the payment method.
                            prepareOrderDetails(newOrderID, "paywithgoogle", databaseReferenceOrders);
                        }
                        else {
                            waitIndicator.setVisibility(View.GONE);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), R.string.error_payment_not_authorised, Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StripSuccessResponse> call, Throwable t) {
                        Log.d(TAG,t.toString());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), t.toString(), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                });

            } else {
                // Payment failed - allow retrying using a different payment method
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.error_payment_not_authorised), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            final BasketActivity activity = activityRef.get();
            Log.d(TAG, "PaymentResultCallback -- onError");
            if (activity == null) {
                Log.d(TAG, "PaymentResultCallback -- onError - -activity null");
                waitIndicator.setVisibility(View.GONE);
                return;
            }
            // Payment request failed - allow retrying using the same payment method
            waitIndicator.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), String.valueOf(e.getLocalizedMessage()), Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
            snackbar.show();
        }
    }
    /**
     * Final step for both payment paths. It writes the order under orders/<guid>/<newOrderID> in
     * Firebase, builds the Order passed to ConfirmActivity and finishes this screen. The Firebase
     * write is started but not awaited before the confirmation screen opens.
     */
    private void prepareOrderDetails(String newOrderID, String paymentType, DatabaseReference databaseReferenceOrders) {
        waitIndicator.setVisibility(View.VISIBLE);
        Log.d(TAG,"prepareOrderDetails -- newOrderID:"+newOrderID);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime localOrderDate=LocalDateTime.now();
        // Local time as "yyyy-MM-dd HH:mm", used in both Firebase and the Order.
        String timeStamp = localOrderDate.format(fmt).toString();

        Log.d(TAG,"newOrderID:"+newOrderID);
        Integer tableNumber = sharedPref.getInt(getString(R.string.preference_order_table), 1);
        Map<String, Object> orderList = new HashMap<>();
        for (int j = 0; j < basket.size(); j++) {
            // Each item's base price in pence becomes a pounds string, so 250 gives "2.50".
            // Quantity travels separately as qty, so cost is per unit.
            Double price =  (double) basket.get(j).getPrice() / 100;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String orderCost = decimalFormat.format(price);
            String strQuantity = basket.get(j).getSaleMeasure();
            Map<String, Object> singleItem = new HashMap<>();
            // The name is prefixed by the sale measure, joined with a space.
            singleItem.put("name", strQuantity.concat(" ").concat(basket.get(j).getName()));
            singleItem.put("qty", basket.get(j).getSaleQuantity());
            singleItem.put("cost", orderCost);
            // Keyed by position as strings: "0", "1" and so on.
            orderList.put(String.valueOf(j), singleItem);
        }

        Map<String, Object> firebasePost = new HashMap<>();
        firebasePost.put("reference", orderReference);
        firebasePost.put("date", timeStamp);
        firebasePost.put("tableNumber", tableNumber);
        // Put the actual discounted total in here
        BigDecimal discountedTotalBigDecimalnew = BigDecimal.valueOf(discountedTotal);
        // Rounding a BigDecimal to its own precision keeps every digit, so the two decimals come
        // from String.format, which rounds a BigDecimal half up: 3.505 gives "3.51".
        BigDecimal roundedTotal = discountedTotalBigDecimalnew.round(new MathContext(discountedTotalBigDecimalnew.precision(), RoundingMode.CEILING));
        firebasePost.put("total", String.format("%.2f", roundedTotal));
        firebasePost.put("id", orderId);
        firebasePost.put("paymentMethod", paymentType);
        firebasePost.put("deliveryOption", intDeliveryOptionId);
        firebasePost.put("orderStatus", 6);
        firebasePost.put("addressLine1", strAddressLine1);
        firebasePost.put("addressLine2", strAddressLine2);
        firebasePost.put("addressLine3", strAddressLine3);
        firebasePost.put("addressPosttown", strAddressPosttown);
        firebasePost.put("addressPostcode", strAddressPostcode);
        firebasePost.put("orderList", orderList);
        // Push here
        if (newOrderID != null) {
            // updateChildren sets only the listed fields under the new key; it runs asynchronously
            // and is not waited on.
            databaseReferenceOrders.child(newOrderID).updateChildren(firebasePost);
        }


        // The Order carries the Firebase key as its id, while the server's orderId goes to
        // Firebase as id.
        Order newOrder = new Order();
        newOrder.setOrderReference(orderReference);
        newOrder.setOrderId(newOrderID);
        newOrder.setOrderDate(timeStamp);
        BigDecimal totalBigDecimal = BigDecimal.valueOf(discountedTotal);
        BigDecimal roundedTotal2 = totalBigDecimal.round(new MathContext(totalBigDecimal.precision(), RoundingMode.CEILING));
        newOrder.setOrderCost(String.format("%.2f", roundedTotal2));
        newOrder.setOrderDeliveryOption(intDeliveryOptionId);
        newOrder.setOrderStatus(4);
        newOrder.setTableNumber(tableNumber);
        newOrder.setOrderList(orderList);
        Log.d(TAG,"newOrderID: "+newOrder.getOrderId());
        // Launch confirmation page.
        Intent intent = new Intent(this, ConfirmActivity.class);

        Bundle bundle = new Bundle();
        // ConfirmActivity receives the Order and the reference in a bundle under "bundle".
        bundle.putSerializable("newOrder", newOrder);
        bundle.putString("orderRef", orderReference);
        intent.putExtra("bundle", bundle);
        waitIndicator.setVisibility(View.GONE);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the sale data to the server, whose reply holds a client secret, order reference and
     * order id. The reference and id are stored for PaymentResultCallback, then the payment is
     * confirmed with the Stripe payment method id and that secret.
     */
    private void retrievePaymentIntent(PaymentMethod result) {

        waitIndicator.setVisibility(View.VISIBLE);

        String strUrlRequest = getString(R.string.url_release);
        strUrlRequest = strUrlRequest.concat("pay/stripe/aps.php");
        Log.d(TAG," Sale URL for Retrieve Payment:" + strUrlRequest);
        JSONObject saleObjectData = getSaleObjectData("paywithgoogle");

        // A null sale object is sent as an empty body.
        RequestBody requestBody = RequestBody.create(saleObjectData != null ? saleObjectData.toString() : "", MediaType.parse("application/json; charset=utf-8"));

        RetrofitClient.getInstance().getApi().retrievePayment(requestBody).enqueue(new Callback<StripResponse>() {
            @Override
            public void onResponse(Call<StripResponse> call, retrofit2.Response<StripResponse> response) {
                Log.d(TAG,"POST response received for RetrievePayment:" + response);
                // No body means no client secret, so the flow stops here with a server error
                // message.
                if (response.body() == null) {
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    return;
                }
                final String strClientSecret = response.body().getClientSecret();
                orderReference = response.body().getOrderRef();
                orderId = response.body().getOrderId();
                Log.d(TAG, "orderId:"+String.valueOf(orderId));
                ConfirmPaymentIntentParams confirmPaymentIntentParams = null;
                // Without a payment method id, no confirmation starts.
                if (result.id !=null) {
                    confirmPaymentIntentParams =
                            ConfirmPaymentIntentParams.createWithPaymentMethodId(result.id, strClientSecret);
                }

                if (confirmPaymentIntentParams != null) {
                    // The outcome arrives through onActivityResult and stripe.onPaymentResult.
                    stripe.confirmPayment(BasketActivity.this, confirmPaymentIntentParams,null);
                }

            }

            @Override
            public void onFailure(Call<StripResponse> call, Throwable t) {
                Log.d(TAG,t.toString());
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), t.toString(), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }
    /**
     * Builds the JSON body for a sale. It also refreshes the totals fields through calcBasketTotal,
     * and choosePayBalance compares the balance against
     * those figures. Example: 250 pence × 2 with 10% and 1.00 off gives an undiscounted 5.00, a
     * discounted 4.50 − 1.00 = 3.50 and a discount of 1.50.
     */
    private JSONObject getSaleObjectData(String strPaymentMethod) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Integer tableNumber = sharedPref.getInt(getString(R.string.preference_order_table), 1);
        // Read again so the delivery option sent matches the latest choice in preferences.
        intDeliveryOptionId = sharedPref.getInt(getString(R.string.preference_order_delivery_option_id), 1);
        String strDeliveryTime = sharedPref.getString(getString(R.string.preference_delivery_collection_time), "");
        EditText editText = findViewById(R.id.basket_gift_message);
        // Captures the message as typed at the moment of payment.
        giftMessage = editText.getText().toString();

        // One JSON item per basket line, condiments included and flagged by condiment.
        for (int i = 0; i < basket.size(); i++) {
            JSONObject jsonObjectItem = new JSONObject();
            try {
                String strQuantity = basket.get(i).getSaleMeasure();
                jsonObjectItem.put("pluId", basket.get(i).getRecord());
                // Quantity as a decimal string: 2 becomes "2.0".
                jsonObjectItem.put("quantity", String.valueOf(basket.get(i).getSaleQuantity().doubleValue()));
                // Per-unit base price in pounds after the percentage only; discountAmount,
                // quantity, price level and price shift do not enter it. 250 pence with 10% gives
                // "2.25".
                jsonObjectItem.put("value", String.valueOf((double) basket.get(i).getPrice() * (1D - discountPercentage / 100D) / 100D));
                jsonObjectItem.put("name", strQuantity.concat(" ").concat(basket.get(i).getName()));
                jsonObjectItem.put("pricelevel", String.valueOf(basket.get(i).getPriceLevel()));
                jsonObjectItem.put("priceshift", String.valueOf(basket.get(i).getSalePriceShift()));
                jsonObjectItem.put("condiment", String.valueOf(basket.get(i).getCondiment()));
                jsonArray.put(jsonObjectItem);
            } catch (Exception e) {
                e.printStackTrace();
                waitIndicator.setVisibility(View.GONE);
                // An item failure returns the object with no top-level fields rather than null.
                return jsonObject;
            }

        }
        // Recomputes discountedTotal here so the total sent matches the current basket and
        // discount.
        calcBasketTotal();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        try {
            // DecimalFormat rounds half even, so 3.125 would become "3.12".
            jsonObject.put("total", decimalFormat.format(discountedTotal));
            jsonObject.put("customer", customerName);
            jsonObject.put("message", giftMessage);
            // Site id from preferences, default 2.
            jsonObject.put("site", iEPOSID);
            jsonObject.put("order", jsonArray);
            jsonObject.put("paymentMethod", strPaymentMethod);
            jsonObject.put("addressLine1", strAddressLine1);
            jsonObject.put("addressLine2", strAddressLine2);
            jsonObject.put("addressLine3", strAddressLine3);
            jsonObject.put("addressPosttown", strAddressPosttown);
            jsonObject.put("addressPostcode", strAddressPostcode);
            // Add UID here
            jsonObject.put("uid", strMAuthUID);
            // A balance payment sends key and mobilenumber; any other method sends customerkey
            // instead.
            if (strPaymentMethod.equalsIgnoreCase("paywithbalance") ) {
                String mobileNumber    = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
                jsonObject.put("key", strKey);
                jsonObject.put("mobilenumber", mobileNumber);
            }
            else
                jsonObject.put("customerkey", strKey);
            Log.d(TAG, "getSaleObjectData -- selectedServiceType: " + selectedServiceType);
            // Table service sends option 1 and the table. Click and collect sends table 0, option
            // 3 and the stored collect time unchanged. Any other service type sends the stored
            // option and table. In both non-collect branches the T between date and time becomes a
            // space.
            if (selectedServiceType.equalsIgnoreCase(getString(R.string.str_tableservice))) {
                jsonObject.put("deliverytime",strDeliveryTime.replace("T"," "));
                jsonObject.put("deliveryOption", 1);
                jsonObject.put("table", tableNumber);
            } else if(selectedServiceType.equalsIgnoreCase(getString(R.string.str_clickandcollect))) {
                jsonObject.put("table", 0);
                jsonObject.put("deliveryOption", 3);
                jsonObject.put("deliverytime", sharedPref.getString(getString(R.string.preference_selected_collect_time), ""));
                Log.d(TAG, "retrievePaymentIntent -- asSoonisSelected: " + sharedPref.getBoolean(getString(R.string.preference_is_as_soon_as_possible_selected), false));
            } else {
                jsonObject.put("deliverytime",strDeliveryTime.replace("T"," "));
                jsonObject.put("deliveryOption", intDeliveryOptionId);
                jsonObject.put("table", tableNumber);
            }

        }catch (Exception e){
            // Any failure while filling the top-level fields returns null, which callers turn into
            // an empty body.
            e.printStackTrace();
            waitIndicator.setVisibility(View.GONE);
            return null;
        }
        return jsonObject;
    }

    /**
     * Hands the current state to the screen for the chosen option, with ReturnToBasket set to
     * true. Option 1 opens ChooseTableActivity, 2 and 3 both open DeliveryTimeActivity, and any
     * other id opens nothing. This screen stays open.
     */
    public void changeDeliveryOptions(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("basket", (ArrayList) basket);
        EditText editText = findViewById(R.id.basket_gift_message);
        bundle.putString("gift_message", editText.getText().toString());
        bundle.putSerializable("categories", categories);
        bundle.putInt("categoryid", currentCategoryID);
        bundle.putInt("categoryindex", currentCategoryIndex);
        bundle.putBoolean("ReturnToBasket", true);
        bundle.putDouble("discountPercentage", discountPercentage);
        bundle.putDouble("discountAmount", discountAmount);
        bundle.putBoolean("discountOrOffer", discountOrOffer);
        bundle.putInt("pricelevel", intPriceLevel);
        bundle.putString("discountName", discountName);

        switch (intDeliveryOptionId) {
            case 1:
                Intent tableServiceIntent = new Intent(this, ChooseTableActivity.class);
                tableServiceIntent.putExtra("bundle", bundle);
                startActivity(tableServiceIntent);
                break;
            case 2:
                Intent deliveryIntent = new Intent(this, DeliveryTimeActivity.class);
                deliveryIntent.putExtra("bundle", bundle);
                startActivity(deliveryIntent);
                break;
            case 3:
                Intent collectionIntent = new Intent(this, DeliveryTimeActivity.class);
                collectionIntent.putExtra("bundle", bundle);
                startActivity(collectionIntent);
                break;
        }
    }

    /**
     * Checks discountedTotal, refreshed inside getSaleObjectData, against totalBalance. Example: a
     * 12.40 total against a 10.00 balance shows the not-enough-balance message. An 8.00 total goes
     * ahead: it posts the sale with the order id, method and a new Firebase key, and a reply with
     * a body sets the order reference and calls prepareOrderDetails.
     */
    public void choosePayBalance() {
        // Asynchronous, so its answer updates totalBalance only after the comparison below.
        checkPoints();
        JSONObject saleObjectData = getSaleObjectData("paywithbalance");
        String strUrlRequest = getString(R.string.url_release).concat("pay/balance/pay");
        if (discountedTotal > totalBalance) {
            Log.d(TAG, "choosePayBalance: Discount Total " + discountedTotal);
            Log.d(TAG, "choosePayBalance: Total Balance " + totalBalance);
            Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.error_not_enough_balance), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
            snackbar.show();
        } else {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            // Orders are grouped under the customer's guid.
            DatabaseReference databaseReferenceOrders = firebaseDatabase.getReference("orders").child(strGuid);
            waitIndicator.setVisibility(View.VISIBLE);
            Log.d(TAG, "choosePayBalance --  Sale URL:" + strUrlRequest);

            // New Firebase key made on the device; prepareOrderDetails writes the order under it.
            String newOrderID = databaseReferenceOrders.push().getKey();
            if (saleObjectData != null) {
                try {
                    saleObjectData.put("orderId", String.valueOf(orderId));
                    saleObjectData.put("paymentMethod", "paywithbalance");
                    saleObjectData.put("orderKey", newOrderID);
                } catch (Exception e) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), String.valueOf(e), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                    waitIndicator.setVisibility(View.GONE);
                    return;
                }
            }

            RequestBody requestBody = RequestBody.create(saleObjectData != null ? saleObjectData.toString() : "", MediaType.parse("application/json; charset=utf-8"));

            RetrofitClient.getInstance().getApi().orderReference(requestBody).enqueue(new Callback<OrderReferenceResponse>() {
                @Override
                public void onResponse(Call<OrderReferenceResponse> call, retrofit2.Response<OrderReferenceResponse> response) {
                    Log.d(TAG, "POST response received for payWithBalance:" + response);
                    waitIndicator.setVisibility(View.GONE);
                    // Without a body there is no order reference, so the order is not recorded.
                    if (response.body() == null) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                        snackbar.show();
                        return;
                    }
                    orderReference = response.body().getOrderReference();
                    prepareOrderDetails(newOrderID, "paywithbalance", databaseReferenceOrders);
                }

                @Override
                public void onFailure(Call<OrderReferenceResponse> call, Throwable t) {
                    Log.d(TAG, t.toString());
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), t.toString(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            });
        }
    }

    /**
     * On Android 13 and later, back goes through OnBackInvokedDispatcher; earlier versions use the
     * AndroidX dispatcher with an always-enabled callback. Both end in onBackClicked.
     */
    private void onBackPressAction() {
        Log.d("TAG", "onBackPressAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final OnBackInvokedDispatcher dispatcher = this.getOnBackInvokedDispatcher();
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackClicked);
        } else{
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackClicked();
                }
            });
        }
    }

    /**
     * Leaves through navigate, which opens a menu screen and finishes this one.
     */
    private void onBackClicked() {
        navigate();
       finish();
    }

    /**
     * Reached from the toolbar up arrow and from onFling; returning true reports the up navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Log.d(TAG, "onSupportNavigateUp --  currentCategoryID: " + currentCategoryID + " -- intPriceLevel: " + intPriceLevel);
       navigate();
        finish();
        return true;
    }

    /**
     * Posts the customer key, guid and mobile number through the checkPoint call. An "ok" reply
     * stores the points in preferences, updates totalBalance and the balance button, replaces the
     * discount settings and recalculates the totals. Any other reply, including one with no body,
     * shows a server error.
     */
    private void checkPoints() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        String mobileNumber    = sharedPref.getString(getString(R.string.preference_mobile_number_def), "");
        String strUrlRequest = getString(R.string.url_release);
        strUrlRequest = strUrlRequest.concat("cpg");
        Log.d(TAG, "strUrlRequest: "+strUrlRequest);
        JSONObject send = new JSONObject();
        Log.d(TAG,"userid:"+strGuid);
        Log.d(TAG,"mobilenumber:"+mobileNumber);
        try {
            send.put("customerkey", strKey);
            send.put("userid", strGuid);
            send.put("mobilenumber", mobileNumber);

        }

        catch (Exception e){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
            snackbar.show();
            return;
        }

        RequestBody requestBody = RequestBody.create(send.toString(), MediaType.parse("application/json; charset=utf-8"));

        RetrofitClient.getInstance().getApi().checkPoint(requestBody).enqueue(new Callback<CheckPointResponse>() {
            @Override
            public void onResponse(Call<CheckPointResponse> call, retrofit2.Response<CheckPointResponse> response) {
                Log.d(TAG,"POST response received for checkpoints:" + response);
                // A missing body gives a null status and takes the error branch.
                String responseStatus = response.body() != null ? response.body().getStatus() : null;
                Log.d(TAG," Confirmed responseStatus:" + responseStatus);

                if("ok".equals(responseStatus)) {
                    Integer totalPoints = response.body().getPoints();

                    // Write the balance back to shared prefs
                    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(getString(R.string.preference_points_balance_def), totalPoints);
                    // commit writes synchronously, so the balance is stored before the totals are
                    // recomputed.
                    editor.commit();

                    // Points are pence: 1234 points give a balance of 12.34.
                    totalBalance = (double) totalPoints / 100d;

                    // Builds the pounds text with integer maths: 1205 gives 12 and 5, padded to
                    // "05", so the button reads "Buy using balance (£12.05)".
                    Integer totalBalanceInt = totalPoints / 100;
                    String strTotalPenceNumber = Integer.toString(totalPoints % 100);
                    String strTotalPence = (strTotalPenceNumber.length() == 1) ? "0".concat(strTotalPenceNumber) : strTotalPenceNumber;
                    String strButtonText = "Buy using balance (\u00A3".concat(Integer.toString(totalBalanceInt)).concat(".").concat(strTotalPence).concat(")");
                    payWithBalance.setText(strButtonText);

                    // The server's group-or-offer flag decides the discount; when it is false, the
                    // name, amount and percentage reset to none.
                    discountOrOffer = response.body().getGrouporoffer();
                    if (discountOrOffer) {
                        discountName=response.body().getGrouporoffername();
                        discountAmount=response.body().getDiscountamount();
                        discountPercentage=response.body().getDiscountpercentage();
                    }
                    else{
                        discountName="";
                        discountAmount=0.0;
                        discountPercentage=0.0;
                    }
                    // Applies the new discount at once.
                    calcBasketTotal();
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), getString(R.string.error_server_response), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(Call<CheckPointResponse> call, Throwable t) {
                Log.d(TAG,t.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.basket_view), t.toString(), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(BasketActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
    }

    /**
     * Recomputes the three totals from every line, updates the subtotal, discount and total
     * labels, restarts the closing countdown and refreshes the list. Example: price2 of 350 pence,
     * price shift 2 and quantity 3 give 1050 pence, so 10.50 undiscounted; 20% leaves 8.40, 0.50
     * off gives 7.90, and the discount is 2.60.
     */
    private void calcBasketTotal() {
        undiscountedTotal = 0.0d;
        discountedTotal = 0.0d;
        discountProvided = 0.0d;
        for (int i = 0; i < basket.size(); i++) {
            Integer appropriatePrice = 0;
            // Base prices in pence, used unless the price level picks another set.
            Integer price = basket.get(i).getPrice();
            Integer price2 = basket.get(i).getPrice2();
            Integer price3 = basket.get(i).getPrice3();
            Integer priceShift = basket.get(i).getSalePriceShift();
            // Levels 2 to 9 swap in that level's three price columns; any other level keeps the
            // base ones.
            switch (intPriceLevel) {
                case 2:
                    price = basket.get(i).getPricel2();
                    price2 = basket.get(i).getPrice2l2();
                    price3 = basket.get(i).getPrice3l2();
                    break;
                case 3:
                    price = basket.get(i).getPricel3();
                    price2 = basket.get(i).getPrice2l3();
                    price3 = basket.get(i).getPrice3l3();
                    break;
                case 4:
                    price = basket.get(i).getPricel4();
                    price2 = basket.get(i).getPrice2l4();
                    price3 = basket.get(i).getPrice3l4();
                    break;
                case 5:
                    price = basket.get(i).getPricel5();
                    price2 = basket.get(i).getPrice2l5();
                    price3 = basket.get(i).getPrice3l5();
                    break;
                case 6:
                    price = basket.get(i).getPricel6();
                    price2 = basket.get(i).getPrice2l6();
                    price3 = basket.get(i).getPrice3l6();
                    break;
                case 7:
                    price = basket.get(i).getPricel7();
                    price2 = basket.get(i).getPrice2l7();
                    price3 = basket.get(i).getPrice3l7();
                    break;
                case 8:
                    price = basket.get(i).getPricel8();
                    price2 = basket.get(i).getPrice2l8();
                    price3 = basket.get(i).getPrice3l8();
                    break;
                case 9:
                    price = basket.get(i).getPricel9();
                    price2 = basket.get(i).getPrice2l9();
                    price3 = basket.get(i).getPrice3l9();
                    break;
            }

            // Price shift 3 uses price3, 2 uses price2, and any other value uses the first price.
            // Only that last branch checks for null, leaving 0 when the price is missing.
            switch (priceShift) {
                case 3:
                    appropriatePrice = price3 * basket.get(i).getSaleQuantity();
                    break;
                case 2:
                    appropriatePrice = price2 * basket.get(i).getSaleQuantity();
                    break;
                default:
                    if (price != null)
                        appropriatePrice = price * basket.get(i).getSaleQuantity();
            }

            // Pence to pounds, before and after the percentage discount.
            undiscountedTotal = undiscountedTotal + appropriatePrice.doubleValue() / 100d;
            discountedTotal = discountedTotal + appropriatePrice.doubleValue() * (1D - discountPercentage / 100D) / 100D;
        }
        // The fixed amount comes off once, after all lines.
        discountedTotal = discountedTotal - discountAmount;
        discountProvided = undiscountedTotal - discountedTotal;
        BigDecimal undiscountedTotalBigDecimal = BigDecimal.valueOf(undiscountedTotal);
        // Labels get a pound sign and two decimals; String.format rounds the BigDecimal half up.
        BigDecimal roundedUndiscountedTotal = undiscountedTotalBigDecimal.round(new MathContext(undiscountedTotalBigDecimal.precision(), RoundingMode.CEILING));
        String strUndiscountedTotal=Character.toString('\u00A3') + String.format("%.2f", roundedUndiscountedTotal);
        subTotalCharge.setText(strUndiscountedTotal);
        BigDecimal discountProvidedBigDecimal = BigDecimal.valueOf(discountProvided);
        BigDecimal roundedDiscountProvided= discountProvidedBigDecimal.round(new MathContext(discountProvidedBigDecimal.precision(), RoundingMode.CEILING));
        String strRoundedDiscountProvided=Character.toString('\u00A3') + String.format("%.2f", roundedDiscountProvided);
        discountCharge.setText(strRoundedDiscountProvided);
        // Order matters: the row is shown for an active offer, then hidden again when the discount
        // is 0.01 or less, so a tiny or zero discount stays hidden even during an offer.
        if (discountOrOffer) {
            discountTitle.setText("Discount (" + discountName + "):");
            discountTitle.setVisibility(View.VISIBLE);
            discountCharge.setVisibility(View.VISIBLE);
        }
        if (discountProvided <= 0.01D) {
            discountTitle.setText("Discount:");
            discountTitle.setVisibility(View.INVISIBLE);
            discountCharge.setVisibility(View.INVISIBLE);
        }
        BigDecimal discountedTotalBigDecimal = BigDecimal.valueOf(discountedTotal);
        // Kept for the Google Pay request total.
        discountedTotalnew=discountedTotalBigDecimal.round(new MathContext(discountedTotalBigDecimal.precision(), RoundingMode.CEILING));
        String strDiscountedTotal = Character.toString('\u00A3') + String.format("%.2f", discountedTotalnew);
        totalCharge.setText(strDiscountedTotal);
        // Set time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // Both times are parsed as HH:mm:ss on the same day, so their difference is the
        // milliseconds left until closing: now 21:30:00 and close 23:00:00 give 5,400,000.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        Date dateFinal = null;
        Date dateTested = null;
        try {
            // An empty or unparsable deliveryEnd throws here, leaves dateFinal null and skips the
            // countdown.
            dateFinal = simpleDateFormat.parse(deliveryEnd);
            dateTested = simpleDateFormat.parse(hour + ":" + min + ":" + second);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateFinal != null && dateTested != null) {
            long nowMillis = dateTested.getTime();
            long closingMillis = dateFinal.getTime();
            // calcBasketTotal runs after every deletion and every checkPoints reply, so the old
            // timer is stopped before a new one starts.
            if (textTimer != null)
                textTimer.cancel();
            // Ticks once a second, refreshing the closing banner.
            textTimer = new CountDownTimer(closingMillis - nowMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setCloseTime(millisUntilFinished);
                    timerStart = true;
                }

                @Override
                public void onFinish() {
                    // Acts only when at least one tick ran; either way timerStart is cleared for
                    // the next timer.
                    if(timerStart)
                        new Handler().postDelayed(() -> {
                            // A second after the countdown ends, the Google Pay button and the
                            // balance button are disabled and the balance button is dimmed to half
                            // opacity.
                            findViewById(R.id.gpay_button).setEnabled(false);
                            payWithBalance.setEnabled(false);
                            payWithBalance.setAlpha(0.5f);
                        }, 1000);
                    timerStart = false;
                }
            }.start();
        }

        adapterSales.notifyDataSetChanged();

    }

    /**
     * Stops the countdown so it no longer updates this screen's views.
     */
    @Override
    protected void onDestroy() {
        if (textTimer != null)
            textTimer.cancel();
        super.onDestroy();
    }

    /**
     * Formats the milliseconds left as " HH:MM:SS" after the business_close text. Example:
     * 3,725,000 gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so " 01:02:05".
     */
    private void setCloseTime(long firstTime) {

        String strTimeOpen = String.format(" %02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(firstTime),
                TimeUnit.MILLISECONDS.toMinutes(firstTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(firstTime)),
                TimeUnit.MILLISECONDS.toSeconds(firstTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(firstTime)));
        Spannable mySpannable = new SpannableString(getString(R.string.business_close) + strTimeOpen);
        // Everything from character index 18 to the end is drawn in red.
        mySpannable.setSpan(new ForegroundColorSpan(Color.RED),
                18, mySpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        View dummyview = findViewById(R.id.dummy_view);

        // Compares whole minutes: with deliveryAdvance 30, 29 minutes 59 seconds counts as 29 and
        // shows the banner in place of dummy_view, while 31 minutes hides it.
        if (TimeUnit.MILLISECONDS.toMinutes(firstTime) <= deliveryAdvance) {
            basketClosing.setVisibility(View.VISIBLE);
            dummyview.setVisibility(View.GONE);
            basketClosing.setText(mySpannable);
        } else {
            basketClosing.setVisibility(View.GONE);
            dummyview.setVisibility(View.VISIBLE);
        }

    }
}
