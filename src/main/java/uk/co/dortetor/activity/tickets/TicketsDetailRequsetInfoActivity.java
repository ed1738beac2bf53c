/*
 * Collects the extra details that booked tickets ask for (a name, a date or a ticked box), then
 * walks the option groups of each booked product before opening TicketsBasketActivity. initViews
 * unpacks the incoming bundle, sorts and numbers the request tickets, and binds them to a
 * RecyclerView whose adapter reports date taps and checkbox changes back through setDate and
 * setCheckbox. Pressing Next validates every required field, then calls optionsDialogBuilder for
 * the first booked ticket that is not a PLU item. Each chosen option is appended to
 * mBookedListWithPlu as a new ticket. Two shared counters, totalOptionsSize and
 * postiveBtnClickedCount, track how many groups of the current product are settled, and when they
 * match, showItemAddedPopup moves mPopupPositionCount on to the next product or sends every list
 * to the basket.
 */
package uk.co.dortetor.activity.tickets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.dortetor.adapter.TicketsDetailRequestInfoAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ListPlu;
import uk.co.dortetor.model.Plu;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.utils.CommonUtils;
import uk.co.dortetor.utils.Event;
import uk.co.dortetor.utils.Tickets;

/**
 * Implements TicketsDetailRequestInterface so that TicketsDetailRequestInfoAdapter, which receives
 * this activity in initViews, can pass date-field taps and checkbox changes back to setDate and
 * setCheckbox.
 */
public class TicketsDetailRequsetInfoActivity extends AppCompatActivity implements TicketsDetailRequestInterface {

    private static final String TAG = TicketsDetailRequsetInfoActivity.class.getSimpleName();
    private RecyclerView rvTicketsRequestInfo;
    private TicketsDetailRequestInfoAdapter mTicketsDetailRequestInfoAdapter;
    /**
     * Sorted by id in initViews and handed to the adapter, so positions reported by the adapter
     * index this list; the entered name, date and checkbox values are written onto its Tickets.
     */
    private ArrayList<Tickets> mRequestInfoList;
    /**
     * Copied before the sort, so it keeps the order the previous screen sent; the copy holds the
     * same Tickets objects, so values entered later are visible through it as well.
     */
    private ArrayList<Tickets> mRequestInfoListUnsorted;
    /**
     * Starts as the booked list from the bundle and grows by one Tickets entry for every option
     * the user picks; entries are removed again when a multi-choice item is unticked.
     */
    private ArrayList<Tickets> mBookedListWithPlu;
    /**
     * Built when Next is pressed from the booked tickets whose getIsPluItem is false;
     * mPopupPositionCount indexes into it while products are configured one after another.
     */
    private ArrayList<Tickets> mBookedTicketsListWithoutPlu;
    private ImageView imgEvent;
    private Event mEvents;
    private TextView txtEventName;
    private TextView txtEventTime;
    private Button btnNext;
    private String strURL;
    private String strSlug;
    private SharedPreferences sharedPref;
    /**
     * Price level read from shared preferences with a default of 1; getChoicePricePlu uses levels
     * 2 to 9 to pick alternate price columns and keeps the base columns for any other value.
     */
    private int intPriceLevel;
    /**
     * Scratch value used only while building menu labels, holding the choice price divided by 100.
     */
    private Double dProductPrice;
    /**
     * Index of the product in mBookedTicketsListWithoutPlu whose option dialogs are currently
     * open; reset to 0 on Next and pre-incremented in showItemAddedPopup.
     */
    private int mPopupPositionCount = 0;
    /**
     * Holds the group list parsed by the most recent optionsDialogBuilder call; a nested call
     * replaces it, while each call's callbacks keep using their own local listPlu.
     */
    private List<ListPlu> options = new ArrayList<>();
    /**
     * Number of option groups of the current product, including nested ones, that still need
     * settling; groups that need no confirmation are subtracted again, and it is reset to 0
     * between products.
     */
    private int totalOptionsSize;
    /**
     * Net count of ticked items in multi-choice dialogs; it is set back to 0 whenever a
     * multi-choice dialog is built, and the OK handler uses it to decide whether the group counts
     * as confirmed.
     */
    private int multiChoiceSelectedItemsCount;
    /**
     * Products found for a nested choice; they are drained by recursive optionsDialogBuilder calls
     * and then cleared, so each selection only opens its own nested products.
     */
    private ArrayList<Product> nestedProducts = new ArrayList<>();
    /**
     * Searched by record value when a chosen option is marked nested, to find the products whose
     * groups must be asked next.
     */
    private ArrayList<Product> productsWithNestedOptions = new ArrayList<>();
    /**
     * Counts settled groups of the current product; when it equals totalOptionsSize,
     * showItemAddedPopup is called.
     */
    private int postiveBtnClickedCount = 0;
    /**
     * Running summary of picked option names, each prefixed with ", "; showItemAddedPopup does not
     * reset it, so it keeps growing across products.
     */
    private StringBuilder strPdtName = new StringBuilder("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters: initViews assigns mEvents and the lists that
        // setupDefaults and setupEvents read, so it must run first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tickets_details_request_info_drawer);
        setTitle(R.string.text_drawer_nav_tickets);
        setToolbarControls();
        initViews();
        setupDefaults();
        setupEvents();
    }

    /**
     * Shows the toolbar's up arrow; pressing it reaches onSupportNavigateUp below.
     */
    private void setToolbarControls() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the activity returns to the previous screen, and nothing entered here is passed
        // back.
        finish();
        return true;
    }

    private void initViews() {
        // Opens the private preference file before the bundle is read, because the price level
        // comes from it.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        imgEvent = findViewById(R.id.img_event);
        txtEventName = findViewById(R.id.txt_event_name);
        txtEventTime = findViewById(R.id.txt_event_time);
        rvTicketsRequestInfo = findViewById(R.id.rv_tickets_request_info);
        btnNext = findViewById(R.id.btn_next);
        // Empty lists are the defaults for when the intent carries no bundle or no booked-tickets
        // entry, so the sort below always has a list to work on.
        mRequestInfoList = new ArrayList<>();
        mRequestInfoListUnsorted = new ArrayList<>();
        mBookedListWithPlu = new ArrayList<>();
        strURL = getResources().getString(R.string.url_uploads);
        strSlug = getResources().getString(R.string.app_slug);

        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            mEvents = (Event) bundle.getSerializable(getString(R.string.preference_tickets_events_list));
            mBookedListWithPlu = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list_with_plu));
            // The price level is read only when a bundle is present; otherwise intPriceLevel stays
            // 0, which getChoicePricePlu treats like level 1 and uses the base columns.
            intPriceLevel = sharedPref.getInt(getString(R.string.preference_order_club_price_level), 1);

            if (bundle.containsKey(getString(R.string.preference_booked_tickets_list))) {
                mRequestInfoList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list));
                // The unsorted copy must be taken before Collections.sort below reorders
                // mRequestInfoList.
                mRequestInfoListUnsorted = new ArrayList<>(mRequestInfoList);
            }
        }

        // Sorting by id puts tickets of the same type next to each other, which the numbering loop
        // below relies on.
        Collections.sort(mRequestInfoList, new Comparator<Tickets>() {
            @Override
            public int compare(Tickets o1, Tickets o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });

        // Number the tickets sharing the same id; a ticket that is alone in its group gets -1
        int prevTktId = mRequestInfoList.get(0).getId();
        // The numbering reads element 0, so at least one request ticket is required. Example: ids
        // 5, 5, 7 give dummy ids 1 and 2 to the two 5s, and 1 to the 7; after the loop the counter
        // is 1, so the 7 is changed to -1.
        int sameTktCounter = 0;

        for (int k = 0; k < mRequestInfoList.size(); k++) {

            if (prevTktId == mRequestInfoList.get(k).getId()) {
                sameTktCounter++;
                mRequestInfoList.get(k).setDummyId(sameTktCounter);
            } else {
                // The group that just ended held a single ticket, so its number is replaced by -1.
                if (sameTktCounter == 1) {
                    mRequestInfoList.get(k - 1).setDummyId(-1);
                }
                sameTktCounter = 0;
                prevTktId = mRequestInfoList.get(k).getId();
                // Stepping back makes the next iteration look at this same ticket again, now as
                // the first member of the new group, so it receives the number 1.
                k--;
            }
        }
        // The last group never meets a different id inside the loop, so a single-ticket final
        // group is marked here.
        if (sameTktCounter == 1) {
            mRequestInfoList.get(mRequestInfoList.size() - 1).setDummyId(-1);
        }

        // The entry fields start blank on every visit; the Next validation treats an empty name or
        // date and an unticked box as missing.
        for (int i = 0; i < mRequestInfoList.size(); i++) {
            mRequestInfoList.get(i).setEnteredRequestName("");
            mRequestInfoList.get(i).setEnteredRequestDate("");
            mRequestInfoList.get(i).setIsInfoChecked(false);
        }

        rvTicketsRequestInfo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The activity is passed as the callback interface, so the adapter's date and checkbox
        // events write back into mRequestInfoList.
        mTicketsDetailRequestInfoAdapter = new TicketsDetailRequestInfoAdapter(this, mRequestInfoList, this);
        rvTicketsRequestInfo.setAdapter(mTicketsDetailRequestInfoAdapter);
    }

    private void setupDefaults() {

        // The image URL is the uploads base plus the app slug, a slash and the trimmed image path;
        // the logo is shown until the image loads, and the image gets 25-pixel rounded corners.
        Glide.with(this)
                .load(strURL.concat(strSlug).concat("/").concat(mEvents.getImageURL().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(imgEvent);
        txtEventName.setText(mEvents.getName());

        try {
            // The event date is parsed as "dd MMM yyyy" with English month names, then
            // re-formatted as weekday, day and short month in the device's default locale,
            // followed by the start time and location on a second line.
            Date cdt = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(mEvents.getDate());
            String strDate = new SimpleDateFormat("EEEE dd, MMM").format(cdt);
            txtEventTime.setText(strDate + "\n" + mEvents.getStartTime() + " " + mEvents.getLocationName());
        } catch (Exception e) {
            // A date that cannot be parsed only gets logged, and the time text keeps whatever the
            // layout shows.
            Log.d(TAG, "setupDefaults -- Date Exc: " + e.toString());
        }
    }

    private void setupEvents() {

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mBookedListWithPlu.size: " + mBookedListWithPlu.size() );

                boolean isValid = true;

                // Tickets are checked in list order, and for each one the name is checked first,
                // then the date, then the checkbox; the first failure shows a single message and
                // stops the loop.
                for (Tickets tickets : mRequestInfoList) {
                    Log.d(TAG, "btnNextCLick -- tickets.getEnteredRequestName().isEmpty(): " + tickets.getEnteredRequestName() + " --tickets.getIsInfoChecked(): " + tickets.getIsInfoChecked());

                    // A name counts as missing only when the ticket both asks for it and marks it
                    // required; the literal text "null" in any case is treated the same as an
                    // empty name.
                    if (tickets.isRequestName() && tickets.isRequestNameRequired()
                            && (tickets.getEnteredRequestName().isEmpty() || tickets.getEnteredRequestName().equalsIgnoreCase("null") || tickets.getEnteredRequestName().equalsIgnoreCase(""))) {
                        isValid = false;
                        showSnackbar("Please fill the Required Information for " + tickets.getRequiredInformationTitle());
                        break;
                    } else if (tickets.isRequestDate() && tickets.isRequestDateRequired()
                            && (tickets.getEnteredRequestDate().isEmpty() || tickets.getEnteredRequestDate().equalsIgnoreCase("null") || tickets.getEnteredRequestDate().equalsIgnoreCase(""))) {
                        isValid = false;
                        showSnackbar("Please fill the Required Date for " + tickets.getRequiredInformationTitle());
                        break;
                    } else if (tickets.isRequestCheck() && tickets.isRequestCheckRequired() && !tickets.getIsInfoChecked()) {
                        isValid = false;
                        showSnackbar("Please check the Checkbox for " + tickets.getRequiredInformationTitle());
                        break;
                    }
                }

                // Options are configured only after every required field passes.
                if (isValid) {

                    // Restarts the walk through products at the first one each time Next is
                    // pressed.
                    mPopupPositionCount = 0;
                    mBookedTicketsListWithoutPlu = new ArrayList<>();
                    // Tickets already flagged as PLU items are options, not products, so only the
                    // other tickets get option dialogs.
                    for (int i = 0; i < mBookedListWithPlu.size(); i++) {
                        if (!mBookedListWithPlu.get(i).getIsPluItem()) {
                            mBookedTicketsListWithoutPlu.add(mBookedListWithPlu.get(i));
                        }
                    }

                    // At least one non-PLU ticket is required here; the remaining products are
                    // opened later from showItemAddedPopup.
                    Product product = mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getPlu();
                    optionsDialogBuilder(product, mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getId(), mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getTypeName());
                }
            }
        });
    }

    private void showSnackbar(String message) {
        // The keyboard is hidden before the message appears; the snackbar is anchored to the
        // ticket list and coloured with the primary colour.
        CommonUtils.hideKeyboard(this);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rv_tickets_request_info), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Parses the product's listplus JSON and handles each option group in turn. A group with one
     * choice is booked at once, and any other group opens its own dialog. All dialogs of one
     * product are shown in a single pass, so they stack with the last group on top. Completion is
     * counted: totalOptionsSize gains the group count of this product and of every nested product
     * opened from a choice, postiveBtnClickedCount gains one per confirmed dialog or one-choice
     * group, and any other group that needs no confirmation is taken off the total. When the two
     * counts are equal, showItemAddedPopup moves on.
     */
    private void optionsDialogBuilder(Product product, final Integer productId, final String productName) {
        Type type = new TypeToken<List<ListPlu>>() {}.getType();
        // Every backslash is stripped before parsing, so escaped quotes in the stored listplus
        // text become plain JSON quotes that Gson can read.
        String str = product.getListplus().replaceAll("\\\\","");
        Log.d(TAG,"optionsDialogBuilder -- listPlusReplaced: "+str);
        final List<ListPlu> listPlu = new Gson().fromJson(str, type);
        // Recursive calls for nested products overwrite this field; the dialogs created below
        // capture listPlu instead.
        options = listPlu;
        // The count is added to, not replaced, because nested products opened from a choice add
        // their groups to the same running total. Example: a product with 3 groups raises the
        // total from 0 to 3.
        totalOptionsSize = totalOptionsSize + (listPlu != null ? listPlu.size() : 0);
        Log.d(TAG,"optionsDialogBuilder totalOptionsSize: "+totalOptionsSize);

        // A listplus that parses to JSON null creates no dialogs and never calls
        // showItemAddedPopup.
        if(listPlu != null) {
            Log.d(TAG,"optionsDialogBuilder -- list PLU is not null -- options.size: "+options.size());

            boolean dialogShown = false;

            // All dialogs are created and shown in this loop without waiting for answers, so they
            // stack up and their callbacks run later, after this call has returned.
            for (int i = 0; i < options.size(); i++) {

                // These two lists are kept parallel for one group: position o in both refers to
                // the same ticked item and the Tickets entry it created, which is how an untick
                // finds what to remove.
                final ArrayList<Integer> checkedItemsList = new ArrayList<>();
                final ArrayList<Tickets> checkedTicketsList = new ArrayList<>();
                final List<Plu> choices = options.get(i).getPlus();
                // A group with exactly one choice needs no question: its only choice is booked
                // straight away and counted as settled.
                if (choices.size() == 1) {
                    // Do not create Dialog
                    Tickets bookedList = new Tickets();
                    bookedList.setId(productId);
                    bookedList.setTypeName(choices.get(0).getName());
                  bookedList.setTicketsCount(1);
                  bookedList.setIsPluItem(true);
                  // The value -1 marks an entry that did not come from a multi-choice list.
                  bookedList.setIdForMultiSelect(-1);
                  bookedList.setRecord(choices.get(0).getRecord().toString());

                  // The price comes from getChoicePrice, which applies the group's price shift to
                  // its first choice; the amount is divided by 100 for display, so 250 shows as
                  // £2.50.
                  if (listPlu != null && listPlu.size() != 0) {
                    bookedList.setDisplaydPriceWithEuro("£" + String.format("%.2f", getChoicePrice(listPlu.get(i)) / 100.0));
                    bookedList.setPriceAmt((double) getChoicePrice(listPlu.get(i)));
                  } else {
                    bookedList.setDisplaydPriceWithEuro("£" + getChoicePricePlu(choices.get(0), 0));
                    bookedList.setPriceAmt((double) getChoicePricePlu(choices.get(0), 0));
                  }
                  mBookedListWithPlu.add(bookedList);
                  // Counted as settled, matching the group it added to totalOptionsSize.
                  postiveBtnClickedCount++;
                } else {
                    String optionName = options.get(i).getName();
                    Log.d(TAG, "optionName:" + optionName);
                    // One label per choice, built as "name + £price", or just the name when the
                    // price is 0 or less.
                    final CharSequence[] menu = new CharSequence[choices.size()];

                    for (int k = 0; k < choices.size(); k++) {
                        Log.d(TAG, "Number of choices :" + choices.size());
                        // A choice priced at 0 or less shows its name only.
                        if(choices != null && choices.size() != 0 && getChoicePricePlu(choices.get(k), 0) > 0){
                            try {
                                // The cast to double happens before the division, so 150 becomes
                                // 1.5 rather than 1.
                                dProductPrice = (double) getChoicePricePlu(choices.get(k), 0) / 100;
                            }catch (NumberFormatException e){
                                dProductPrice = 0.0;
                            }

                            // Formatted with two decimals, so a price of 150 yields the label
                            // suffix " + £1.50".
                            BigDecimal bigDecimal = BigDecimal.valueOf(dProductPrice);
                            bigDecimal = bigDecimal.round(new MathContext(bigDecimal.precision(), RoundingMode.CEILING));
                            String strFormattedPrice = " + £" + String.format("%.2f", bigDecimal);
                            menu[k] = choices.get(k).getName().toString().concat(strFormattedPrice);
                        }else{
                            menu[k] = choices.get(k).getName();
                            dProductPrice = 0.0;
                        }
                    }

                    // The title names both the group and the product, for example "Size for
                    // Adult".
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle(optionName+" for "+productName);

                    final AlertDialog dialog;

                    // Copied into a final local so the listeners, which run after the loop has
                    // moved on, still refer to this group.
                    final int finalI = i;

                    Log.d(TAG,"optionDialogBuilder -- listPlu.get(i).getMaximum(): "+listPlu.get(i).getMaximum() + " -- listPlu.get(i).getMini: "+listPlu.get(i).getMinimum());

                    // A group allowing more than one pick becomes a checkbox list; groups allowing
                    // at most one become single-choice lists below.
                    if (listPlu.get(i).getMaximum() > 1) {
                        Log.d(TAG,"optionDialogBuilder -- listPlu.get(i).getMaximum() Inside checkbox: "+listPlu.get(i).getMaximum() + " -- listPlu.get(i).getMini: "+listPlu.get(i).getMinimum());

                        boolean[] allUnCheckedItems = new boolean[menu.length];
                        // The shared counter starts again at 0 for each multi-choice dialog built.
                        multiChoiceSelectedItemsCount = 0;

                        builder.setMultiChoiceItems(menu, allUnCheckedItems , new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which, boolean isChecked) {
                                // Ticking books the choice immediately, and unticking removes that
                                // exact booking, so mBookedListWithPlu always matches the boxes
                                // currently ticked.
                                if (isChecked) {

                                    // When the group maximum has already been reached, the new
                                    // tick is reverted both in the backing array and in the
                                    // ListView, and a toast is shown. Example: with a maximum of 2
                                    // and two boxes ticked, a third tap is undone.
                                    if(checkedItemsList.size() == listPlu.get(finalI).getMaximum()){
                                        //max selection reached
                                        Log.d(TAG,"optionDialogBuilder -- listPlu.get(i).getMaximum() Inside checkbox REACHED the max limit -- checkedItemsList.size(): "+checkedItemsList.size());
                                        allUnCheckedItems[which] = false;
                                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                                        Toast.makeText(TicketsDetailRequsetInfoActivity.this, "Sorry, You've reached your maximum selection count.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        multiChoiceSelectedItemsCount++;

                                        // A nested choice pulls in every product in
                                        // productsWithNestedOptions whose record equals the
                                        // choice's record.
                                        if (choices.get(which).getNested()){
                                            Log.d(TAG,"Choice is nested :"+choices.get(which).getName().toString());
                                            for(Product product : productsWithNestedOptions){
                                                if (Integer.valueOf(product.getRecord()).equals(choices.get(which).getRecord())){
                                                    Log.d(TAG,"Need to insert into choices:"+ product.getName());
                                                    nestedProducts.add(product);
                                                }
                                            }
                                        }

                                        // The price uses shift 0, so getChoicePricePlu returns the
                                        // base price of the current price level, shown divided by
                                        // 100 with two decimals.
                                        Tickets bookedList = new Tickets();
                                        bookedList.setId(productId);
                                        bookedList.setTypeName(choices.get(which).getName());
                                        int priceShift = 0;
                                        bookedList.setDisplaydPriceWithEuro("£" + String.format("%.2f", getChoicePricePlu(choices.get(which), priceShift) / 100.0));
                                        bookedList.setPriceAmt((double) getChoicePricePlu(choices.get(which), priceShift));
                                        bookedList.setTicketsCount(1);
                                        bookedList.setIsPluItem(true);
                                        // The choice index is kept on the booked entry.
                                        // Single-choice entries use -1 instead.
                                        bookedList.setIdForMultiSelect(which);
                                        bookedList.setRecord(choices.get(which).getRecord().toString());
                                        mBookedListWithPlu.add(bookedList);
                                        // The index and the Tickets object are stored at the same
                                        // position in both lists for the untick branch.
                                        checkedItemsList.add(which);
                                        checkedTicketsList.add(bookedList);

                                        // Each nested product runs its own optionsDialogBuilder,
                                        // which adds its groups to totalOptionsSize and shows its
                                        // dialogs on top of this one.
                                        if (nestedProducts.size() > 0){
                                            for (int x = 0; x < nestedProducts.size(); x++){
                                                optionsDialogBuilder(nestedProducts.get(x), productId, productName);
                                            }
                                            nestedProducts.clear();
                                        }
                                        // The ", name" form is what the untick branch searches for
                                        // and removes.
                                        strPdtName =  strPdtName.append(", ").append(bookedList.getTypeName());
                                    }
                                } else {
                                    // On untick, the ticked index is looked up, the exact Tickets
                                    // object created for it is removed from mBookedListWithPlu by
                                    // reference, and both parallel lists drop that position.
                                    Log.d(TAG,"optionDialogBuilder -- listPlu.get(i).getMaximum() Inside Checkbox Uncheck part");
                                    //code for remove from list
                                    for(int o = 0; o < checkedItemsList.size(); o++) {
                                        if(checkedItemsList.get(o) == which){
                                            for(int l = 0; l < mBookedListWithPlu.size(); l++){
                                                // The comparison is by reference, so another entry
                                                // with the same name or record is never removed by
                                                // mistake.
                                                if(mBookedListWithPlu.get(l) == checkedTicketsList.get(o)){
                                                    multiChoiceSelectedItemsCount--;

                                                    //for strPdtName
                                                    String removalStr = ", "+mBookedListWithPlu.get(l).getTypeName();
                                                    Log.d(TAG,"OptionsDialogBuilder -- removalSTr: "+removalStr);
                                                    // String.replace removes every occurrence of ",
                                                    // name" from the summary.
                                                    strPdtName = new StringBuilder(strPdtName.toString().replace(removalStr, ""));
                                                    mBookedListWithPlu.remove(l);
                                                    break;
                                                }
                                            }
                                            checkedTicketsList.remove(o);
                                            checkedItemsList.remove(o);
                                            break;
                                        }
                                    }
                                }
                            }
                        });

                        // The button is added with a null listener, and its real listener is
                        // attached after show(), because the button only exists once the dialog is
                        // shown; a listener set this way does not close the dialog on its own, so
                        // it can stay open when the minimum is not met.
                        builder.setPositiveButton("OK", null);
                        dialog = builder.create();
                        // The dialog cannot be closed by back or by an outside touch, so each
                        // group must be answered with the button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        dialogShown = true;
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d(TAG,"optionDialogBuilder -- Inside checkbox Positive btn clicked -- checkedItemsList.size: "+checkedItemsList.size() + " -- listPlu.get(finalI).getMini: "+listPlu.get(finalI).getMinimum());

                                // Below the group minimum, the dialog stays open and a toast gives
                                // the required count.
                                if(checkedItemsList.size() >= listPlu.get(finalI).getMinimum() ) {

                                    // A group confirmed with at least one ticked item counts as
                                    // settled; one confirmed with nothing ticked is taken off the
                                    // total instead, so both counters still end up matching.
                                    if (multiChoiceSelectedItemsCount > 0) {
                                        postiveBtnClickedCount++;
                                    } else {
                                        totalOptionsSize--;
                                    }

                                    dialog.dismiss();
                                    Log.d(TAG, "optionsDialogBuilder -- max greater than 1 positivetnCount: " + postiveBtnClickedCount + " -- options.size: " + options.size() + " -- totalOptionsSize: " + totalOptionsSize + " -- multiChoiceSelectedItemsCount: " + multiChoiceSelectedItemsCount);
                                    // The check is made after every settlement, so whichever
                                    // dialog is answered last triggers the move to the next
                                    // product.
                                    if (postiveBtnClickedCount == totalOptionsSize) {
                                        showItemAddedPopup(strPdtName, product);
                                    }


                                }else {
                                    Toast.makeText(TicketsDetailRequsetInfoActivity.this, "Sorry, You need to choose atleast "+listPlu.get(finalI).getMinimum()+" items to continue." , Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {

                        // Default for the single-choice list: -1 means nothing is preselected.
                        int checkedItem = -1;
                        if (listPlu.get(i).getMaximum() == 1) {

                            int minimum = listPlu.get(i).getMinimum();
                            // An optional group (minimum 0) starts with nothing selected and is
                            // taken off the total in advance; if the user picks something, it is
                            // added back when Next is pressed.
                            if(listPlu.get(i).getMinimum() == 0){
                                checkedItem = -1;
                                totalOptionsSize--;
                            }else{
                                checkedItem = 0;
                            }

                            // The click listener is empty because the ListView keeps the checked
                            // position, which the Next handler reads.
                            builder.setSingleChoiceItems(menu, checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // A listener given to setPositiveButton closes the dialog after it
                            // runs, so each single-choice group is answered exactly once.
                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        AlertDialog alertDialog = (AlertDialog) dialog;
                                        ListView lv = alertDialog.getListView();

                                        // An optional group answered with nothing selected skips
                                        // straight to the count check below.
                                        if(lv != null && lv.getCheckedItemCount() > 0) {

                                            lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                            // Position of the selected choice, which indexes
                                            // choices directly because menu was built in the same
                                            // order.
                                            int checked = lv.getCheckedItemPosition();

                                            // Nested products are collected before the booking,
                                            // matching the multi-choice path.
                                            if (choices.get(checked).getNested()){
                                                for(Product product : productsWithNestedOptions){
                                                    if (Integer.valueOf(product.getRecord()).equals(choices.get(checked).getRecord())){
                                                        nestedProducts.add(product);
                                                    }
                                                }
                                            }

                                            Tickets bookedList = new Tickets();
                                            bookedList.setId(productId);
                                            bookedList.setTypeName(choices.get(checked).getName());
                                            int priceShift = 0;
                                            bookedList.setDisplaydPriceWithEuro("£" + String.format("%.2f", getChoicePricePlu(choices.get(checked), priceShift) / 100.0));
                                            bookedList.setPriceAmt((double) getChoicePricePlu(choices.get(checked), 0));
                                            bookedList.setTicketsCount(1);
                                            bookedList.setIsPluItem(true);
                                            bookedList.setIdForMultiSelect(-1);
                                            bookedList.setRecord(choices.get(checked).getRecord().toString());
                                            mBookedListWithPlu.add(bookedList);

                                            // Nested dialogs are opened before this group is
                                            // counted, so their groups are already in
                                            // totalOptionsSize when the counts are compared, and
                                            // the move to the next product waits for them.
                                            if (nestedProducts.size() > 0){
                                                Log.d(TAG,"Yes, we have nest options, number :"+nestedProducts.size());
                                                for (int x = 0; x < nestedProducts.size(); x++){
                                                    Log.d(TAG,"Adding product for options :"+nestedProducts.get(x).getOptions());
                                                    optionsDialogBuilder(nestedProducts.get(x), productId, productName);
                                                }
                                                nestedProducts.clear();
                                            }
                                            postiveBtnClickedCount++;
                                            strPdtName = strPdtName.append(", ").append(bookedList.getTypeName());

                                            // Puts back the group that was subtracted for an
                                            // optional group, now that it has been answered.
                                            // Example: groups A (required) and B (optional) give a
                                            // total of 2 − 1 = 1; picking in B makes the counts 1
                                            // and 2, and confirming A then makes both 2.
                                            if(minimum == 0){
                                                totalOptionsSize++;
                                            }

                                            Log.d(TAG,"optionsDialogBuilder -- max as 1 -- positivetnCount: "+postiveBtnClickedCount + " -- options.size: "+options.size() + " -- strPdtName: "+strPdtName);
                                            if (postiveBtnClickedCount == totalOptionsSize) {
                                                showItemAddedPopup(strPdtName, product);
                                            }
                                        } else {
                                            // With nothing picked in an optional group, the counts
                                            // are still compared, because this may be the last
                                            // dialog left to answer.
                                            Log.d(TAG,"optionsDialogBuilder -- max as 1 and min as 0  -- No option is selected -- positivetnCount: "+postiveBtnClickedCount + " -- options.size: "+options.size() + " -- totalOptionsize: "+totalOptionsSize + " -- strPdtName: "+strPdtName);
                                            if (postiveBtnClickedCount == totalOptionsSize) {
                                                showItemAddedPopup(strPdtName, product);
                                            }
                                        }
                                    }
                            });

                                dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                dialogShown = true;
                        }else if(listPlu.get(i).getMinimum() == 1){

                            // Reached when the maximum is 0 or less but the minimum is 1; the
                            // minimum here is always 1, so the first choice starts selected and
                            // Next always finds a selection.
                            int mini = listPlu.get(i).getMinimum();
                            int requiredCheckedItem;

                            if(listPlu.get(i).getMinimum() == 0){
                                requiredCheckedItem = -1;
                            }else{
                                requiredCheckedItem = 0;
                            }

                            // As in the branch above, the ListView holds the selection and the
                            // empty listener does nothing.
                            builder.setSingleChoiceItems(menu, requiredCheckedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    AlertDialog alertDialog = (AlertDialog) dialog;
                                    ListView lv = alertDialog.getListView();

                                    if(lv != null && lv.getCheckedItemCount() > 0) {

                                        lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                        int checked = lv.getCheckedItemPosition();

                                        if (choices.get(checked).getNested()){
                                            for(Product product : productsWithNestedOptions){
                                                if (Integer.valueOf(product.getRecord()).equals(choices.get(checked).getRecord())){
                                                    Log.d(TAG,"Need to insert into choices:"+ product.getName());
                                                    nestedProducts.add(product);
                                                }
                                            }
                                        }

                                        Tickets bookedList = new Tickets();
                                        bookedList.setId(productId);
                                        bookedList.setTypeName(choices.get(checked).getName());
                                        bookedList.setDisplaydPriceWithEuro("£" + String.format("%.2f", getChoicePricePlu(choices.get(checked), 0) / 100.0));
                                        bookedList.setPriceAmt((double) getChoicePricePlu(choices.get(checked), 0));
                                        bookedList.setTicketsCount(1);
                                        bookedList.setIsPluItem(true);
                                        bookedList.setIdForMultiSelect(-1);
                                        bookedList.setRecord(choices.get(checked).getRecord().toString());
                                        mBookedListWithPlu.add(bookedList);

                                        Log.d(TAG,"Let us check if we have nested products :"+nestedProducts.size());
                                        if (nestedProducts.size() > 0){
                                            Log.d(TAG,"Yes, we have nest options, number :"+nestedProducts.size());
                                            for (int x = 0; x < nestedProducts.size(); x++){
                                                Log.d(TAG,"Adding product for options :"+nestedProducts.get(x).getOptions());
                                                optionsDialogBuilder(nestedProducts.get(x), productId, productName);
                                            }
                                            nestedProducts.clear();
                                        }

                                        postiveBtnClickedCount++;
                                        strPdtName = strPdtName.append(", ").append(bookedList.getTypeName());
                                        Log.d(TAG,"optionsDialogBuilder -- min as 1 -- positivetnCount: "+postiveBtnClickedCount + " -- options.size: "+options.size() + " -- strPdtName: "+strPdtName);
                                        if (postiveBtnClickedCount == totalOptionsSize) {
                                            showItemAddedPopup(strPdtName, product);
                                        }
                                    }
                                }
                            });

                            dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                            dialogShown = true;
                        }else{
                            totalOptionsSize--;
                            Log.d(TAG,"optionsDialogBuilder -- ELSE PART -- min as 0 and MAx as 0-- positivetnCount: "+postiveBtnClickedCount + " -- options.size: "+options.size() + " -- strPdtName: "+strPdtName + "  -- totalOptionsSize: "+totalOptionsSize);
                        }
                    }
                }
            }
            // options refers to the same list as listPlu, so this branch is taken only when the
            // product's listplus parsed to an empty list.
            if (options.size() <= 0) {
                for (int i = 0; i < listPlu.size(); i++) {
                    if (listPlu.size() == 1) {
                        Log.d(TAG, "Only 1 option in list!");
                        Tickets bookedList = new Tickets();
                        bookedList.setId(productId);
                        bookedList.setTypeName(listPlu.get(0).getName());
                        bookedList.setDisplaydPriceWithEuro("£" + getChoicePrice(listPlu.get(i)));
                        bookedList.setPriceAmt((double) getChoicePrice(listPlu.get(i)));
                        bookedList.setTicketsCount(1);
                        bookedList.setIsPluItem(true);
                        bookedList.setIdForMultiSelect(-1);
                        bookedList.setRecord(listPlu.get(0).getId().toString());
                        mBookedListWithPlu.add(bookedList);

                    } else {
                        String optionName = options.get(i).getName();
                        Log.d(TAG, "optionName:" + optionName);
                        final CharSequence[] menu = new CharSequence[listPlu.size()];

                        for (int k = 0; k < listPlu.size(); k++) {
                            Log.d(TAG, "Number of choices :" + listPlu.size());
                            if(listPlu != null && listPlu.size() != 0 && getChoicePrice(listPlu.get(i)) > 0) {
                                try {
                                    dProductPrice = (double) getChoicePrice(listPlu.get(i)) / 100;
                                } catch (NumberFormatException e) {
                                    dProductPrice = 0.0;
                                }
                                BigDecimal bigDecimal = BigDecimal.valueOf(dProductPrice);
                                bigDecimal = bigDecimal.round(new MathContext(bigDecimal.precision(), RoundingMode.CEILING));
                                String strFormattedPrice = " + £" + String.format("%.2f", bigDecimal);
                                menu[k] = listPlu.get(k).getName().toString().concat(strFormattedPrice);
                            }else{
                                menu[k] = listPlu.get(k).getName();
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        builder.setTitle(optionName)
                                .setItems(menu, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Tickets bookedList = new Tickets();
                                        bookedList.setId(productId);
                                        bookedList.setTypeName(listPlu.get(which).getName());
                                        bookedList.setDisplaydPriceWithEuro("£" + getChoicePrice(listPlu.get(which)));
                                        bookedList.setPriceAmt((double) getChoicePrice(listPlu.get(which)));
                                        bookedList.setTicketsCount(1);
                                        bookedList.setIsPluItem(true);
                                        bookedList.setIdForMultiSelect(-1);
                                        bookedList.setRecord(listPlu.get(which).getId().toString());
                                        mBookedListWithPlu.add(bookedList);

                                        Log.d(TAG,"Let us check if we have nested products :"+nestedProducts.size());
                                        if (nestedProducts.size() > 0){
                                            Log.d(TAG,"Yes, we have nest options, number :"+nestedProducts.size());
                                            for (int x = 0; x < nestedProducts.size(); x++){
                                                Log.d(TAG,"Adding product for options :"+nestedProducts.get(x).getOptions());
                                                optionsDialogBuilder(nestedProducts.get(x), productId, productName);
                                            }
                                            nestedProducts.clear();
                                        }
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                // A product with no option groups has nothing to ask, so the flow moves on to the
                // next product at once.
                if (options.size() == 0) {
                    Log.d(TAG,"optionsDialogBuilder -- Outer if since listPlu and option size is zero -- listPlu.size:"+listPlu.size());
                    showItemAddedPopup(strPdtName, product);
                }
            }
            // No dialog was opened and every group is settled: nothing to confirm, so move on now.
            if (!dialogShown && listPlu.size() > 0 && postiveBtnClickedCount == totalOptionsSize) {
                showItemAddedPopup(strPdtName, product);
            }
        }
    }

    /**
     * Called when every group of the current product is settled; it either starts the next product
     * or finishes the booking flow.
     */
    private void showItemAddedPopup(StringBuilder strSelectedOption, final Product product) {
        Log.d(TAG,"showItemAddedPopup -- mPopupPositionCount: "+mPopupPositionCount + " --mBookedTicketsListWithoutPlu.size: "+mBookedTicketsListWithoutPlu.size());

        // The pre-increment moves the index first, so the comparison asks whether another product
        // remains after the one just finished.
        if(++mPopupPositionCount < mBookedTicketsListWithoutPlu.size()) {

            // The counters and pending nested products are reset so the next product starts from
            // zero; strPdtName is left as it is.
            postiveBtnClickedCount = 0;
            totalOptionsSize = 0;
            multiChoiceSelectedItemsCount = 0;
            nestedProducts.clear();

            // The next product's id and type name label its option dialogs and become the id on
            // every option entry it creates.
            optionsDialogBuilder(mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getPlu(), mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getId(), mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getTypeName());

        } else {
        for(int i = 0; i < mRequestInfoList.size(); i++ ){
            Log.d(TAG,"Next Clicked -- pos: "+i + " -- Name: "+ mRequestInfoList.get(i).getEnteredRequestName() + " -- Date: "+mRequestInfoList.get(i).getEnteredRequestDate() + " -- checkBox: "+mRequestInfoList.get(i).getIsInfoChecked());
             }
        // The last product is done, so every list goes to the basket screen in a bundle.
        Intent intent = new Intent(TicketsDetailRequsetInfoActivity.this, TicketsBasketActivity.class);
        intent.putExtra("bundle", prepareBundleData());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the basket skips
        // it.
        finish();
    }
    }

    /**
     * Packs the event, both booked lists and the request-info lists under the same string-resource
     * keys that initViews reads, plus the price level.
     */
    private Bundle prepareBundleData() {

        Log.d(TAG, "prepareBundleData -- mBookedListWithPlu.count: " + mBookedListWithPlu.size());
        Bundle bundle = new Bundle();
        // The booked list with PLU now also holds every option entry added by the dialogs.
        bundle.putSerializable(getString(R.string.preference_tickets_events_list), mEvents);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_with_plu), mBookedListWithPlu);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_without_plu), mBookedTicketsListWithoutPlu);
        // Send the unsorted list and the list with the entered request info
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list), mRequestInfoListUnsorted);
        // The request tickets go out twice: in their original order under the key they arrived
        // with, and sorted, with the entered values, under a separate key.
        bundle.putSerializable(getString(R.string.preference_request_info_with_added_data), mRequestInfoList);
        // The price level uses a literal key, unlike the resource-based keys above.
        bundle.putInt("pricelevel", intPriceLevel);
        return bundle;
    }

    /**
     * Prices a whole group by its first choice, using the group's own price shift.
     */
    private Integer getChoicePrice(ListPlu listplu) {
        return getChoicePricePlu((Plu) listplu.getPlus().get(0), listplu.getPriceshift());
    }

    /**
     * First picks the base, second and third prices for the current price level (levels 2 to 9;
     * any other level keeps the plain columns), then applies the shift.
     */
    private Integer getChoicePricePlu(Plu plu, Integer intPriceShift) {
        Integer choicePrice = plu.getPrice();
        Integer choicePrice2 = plu.getPrice2();
        Integer choicePrice3 = plu.getPrice3();
        Log.d(TAG,"getChoicePricePlu intPriceLevel: "+intPriceLevel + " -- intPriceShift: "+intPriceShift);
        switch (intPriceLevel){
            case 2:
                choicePrice = plu.getPricel2();
                choicePrice2 = plu.getPrice2l2();
                choicePrice3 = plu.getPrice3l2();
                break;
            case 3:
                choicePrice = plu.getPricel3();
                choicePrice2 = plu.getPrice2l3();
                choicePrice3 = plu.getPrice3l3();
                break;
            case 4:
                choicePrice = plu.getPricel4();
                choicePrice2 = plu.getPrice2l4();
                choicePrice3 = plu.getPrice3l4();
                break;
            case 5:
                choicePrice = plu.getPricel5();
                choicePrice2 = plu.getPrice2l5();
                choicePrice3 = plu.getPrice3l5();
                break;
            case 6:
                choicePrice = plu.getPricel6();
                choicePrice2 = plu.getPrice2l6();
                choicePrice3 = plu.getPrice3l6();
                break;
            case 7:
                choicePrice = plu.getPricel7();
                choicePrice2 = plu.getPrice2l7();
                choicePrice3 = plu.getPrice3l7();
                break;
            case 8:
                choicePrice = plu.getPricel8();
                choicePrice2 = plu.getPrice2l8();
                choicePrice3 = plu.getPrice3l8();
                break;
            case 9:
                choicePrice = plu.getPricel9();
                choicePrice2 = plu.getPrice2l9();
                choicePrice3 = plu.getPrice3l9();
                break;
        }
        Integer choiceFinalPrice = 0;
        // Shift 3 returns the third price directly. Shift 2 holds the second price as a fallback,
        // which is used only when the base price is null; for any other shift, a null base price
        // becomes 0.
        switch (intPriceShift) {
            case 2:
                choiceFinalPrice = choicePrice2;
                break;
            case 3:
                return choicePrice3;
        }
        // Example: at level 2 with shift 2, a pricel2 of 300 is returned as 300; if pricel2 were
        // null, price2l2 would be returned instead.
        if(choicePrice == null) {
            choicePrice = choiceFinalPrice;
        }
        return choicePrice;
    }

    /**
     * Called by the adapter when a date field is tapped; Pos must be the ticket's position in
     * mRequestInfoList, because the picked date is written to that entry.
     */
    @Override
    public void setDate(View view, int Pos) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // The tapped field is kept in a field so the picker callback can fill it; it is set back
        // to null once used so a later pick cannot write into an old view.
        currentEditText = (EditText) view;
        /**
         * Picking date from calendar.
         */
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,R.style.timePickerDialogTheme,
                (view1, year, monthOfYear, dayOfMonth) -> {
                    // The picker gives a zero-based month, which formatDate passes straight to
                    // Calendar.
                    String dateText = formatDate(year, monthOfYear, dayOfMonth);
                    if (currentEditText != null) {
                        currentEditText.setText(dateText);
                        // The date is stored on the ticket as well as in the view, because the
                        // Next validation reads the ticket, not the EditText.
                        mRequestInfoList.get(Pos).setEnteredRequestDate(dateText);
                        currentEditText = null; // Reset the reference
                        // Rebinding the whole list makes the adapter redraw every row from the
                        // updated tickets.
                        rvTicketsRequestInfo.getAdapter().notifyDataSetChanged();
                    }
                },mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * The first argument is the checked state and the second is the ticket's position in
     * mRequestInfoList; the Next validation reads the stored flag.
     */
    @Override
    public void setCheckbox(boolean pos, int item){
        mRequestInfoList.get(item).setIsInfoChecked(pos);
    }

    /**
     * Formats a picked date as day/month/year with two-digit day and month, using US locale
     * symbols.
     */
    private String formatDate(int year, int month, int dayOfMonth) {
        SimpleDateFormat month_date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, matching the picker, so month 0 prints as 01.
        cal.set(year, month, dayOfMonth);
        return month_date.format(cal.getTime());
    }

    /**
     * Holds the date field that is waiting for a pick from the DatePickerDialog opened in setDate;
     * it is null when no pick is pending.
     */
    private EditText currentEditText; // Class-level reference
}
