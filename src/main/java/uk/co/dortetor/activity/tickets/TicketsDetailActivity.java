/*
 * Shows one event with its ticket types and keeps a running booking as the user changes counts
 * through the list adapter. Each add or reduce callback recomputes that type's amount and the
 * grand total on the book button, and keeps mBookedTicketsList in step with the counts. Pressing
 * book either hands the bundle to the request-info screen, or walks the booked ticket types one by
 * one through option dialogs built from each type's product JSON. Every chosen option joins
 * mBookedTicketsList as its own entry, and after the last ticket type the basket screen opens. The
 * counters postiveBtnClickedCount, totalOptionsSize and mPopupPositionCount are shared by the
 * dialog callbacks and decide when the walk moves on; a leftward-to-rightward fling acts as back.
 */
package uk.co.dortetor.activity.tickets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import uk.co.dortetor.adapter.TicketsDetailViewAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ListPlu;
import uk.co.dortetor.model.Plu;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.utils.CustomDividerDecorator;
import uk.co.dortetor.utils.Event;
import uk.co.dortetor.utils.Tickets;

/**
 * Implements the adapter's count callbacks and the gesture listener, so list rows report count
 * changes straight to this activity and the detector calls back into the swipe methods at the end.
 */
public class TicketsDetailActivity extends AppCompatActivity implements TicketsAddReduceCountInterface, GestureDetector.OnGestureListener  {

    private static final String TAG = TicketsDetailActivity.class.getSimpleName();
    /**
     * Private preference file opened in initViews; only read here, for the club price level.
     */
    private SharedPreferences sharedPref;
    private ImageView imgEvent;
    private TextView txtEventDate, txtEventName;
    private TextView txtPriceAmount, txtEventTime, txtEventDesc;
    private TextView txtPriceRange;
    private Button btnBook;
    /**
     * Event deserialized from the intent bundle. Its ticket list backs the adapter and is also
     * changed in place, because each count change writes a new price amount back into it.
     * setupDefaults reads it without a null check, so the activity needs the "bundle" extra.
     */
    private Event mEvents;
    private TicketsDetailViewAdapter mTicketsDetailViewAdapter;
    /**
     * Formats totals with exactly two decimals, e.g. 15.5 becomes "15.50".
     */
    private DecimalFormat decim;
    private String strURL, strSlug;
    /**
     * mBookedTicketsList holds ticket types whose count is above zero plus one entry per chosen
     * option (isPluItem true). mBookedTicketsListWithoutPlu is rebuilt on each book press from the
     * non-option entries and is the queue the option dialogs walk.
     */
    private ArrayList<Tickets> mBookedTicketsList, mBookedTicketsListWithoutPlu;
    /**
     * One copy of a ticket type per add, removed one per reduce; it is sent to the request-info
     * screen when a booked type asks for a name, date or check.
     */
    private ArrayList<Tickets> mRequestInfoList;
    private RecyclerView rvTicketsTypes;



    //Swipe - start

    private GestureDetectorCompat gestureCompact;
    //Swipe - end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews loads mEvents and binds the views that setupDefaults and
        // setupEvents use straight away, and the detector exists before any touch reaches
        // dispatchTouchEvent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_detail_view);
        setTitle(R.string.text_drawer_nav_tickets);

        gestureCompact = new GestureDetectorCompat(this, this); // Swipe
        setToolbarControls();
        initViews();
        setupDefaults();
        setupEvents();
    }

    /**
     * The toolbar's up arrow closes this screen; returning true marks the navigation as handled.
     */
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    private void setToolbarControls() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is used unchecked, which relies on setSupportActionBar having just
        // installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews(){
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        decim = new DecimalFormat("0.00");
        imgEvent = findViewById(R.id.img_event);
        txtEventDate = findViewById(R.id.txt_event_date);
        txtEventName = findViewById(R.id.txt_event_name);
        txtEventTime = findViewById(R.id.txt_event_time);
        txtEventDesc = findViewById(R.id.txt_event_desc);
        rvTicketsTypes = findViewById(R.id.rv_tickets_types);
        txtPriceRange = findViewById(R.id.txt_price_range);
        txtPriceAmount = findViewById(R.id.txt_price_amount);
        btnBook = findViewById(R.id.btn_book_tickets);

        strURL = getResources().getString(R.string.url_uploads);
        strSlug = getResources().getString(R.string.app_slug);
        // Empty lists by default, so size() calls in the click handler and callbacks work even
        // when the bundle carries no earlier booking.
        mBookedTicketsList = new ArrayList<>();
        mRequestInfoList = new ArrayList<>();

        // Everything from the bundle, including the adapter setup, happens only when the intent
        // carries the "bundle" extra; without it the list stays empty.
        if(getIntent().hasExtra("bundle")){
            Bundle bundle = getIntent().getBundleExtra("bundle");
            mEvents = (Event) bundle.getSerializable(getString(R.string.preference_tickets_events_list));
            // Missing preference gives level 1. The level picks which set of price columns
            // getChoicePricePlu and the add callback read.
            intPriceLevel = sharedPref.getInt(getString(R.string.preference_order_club_price_level), 1);

            if(bundle.containsKey(getString(R.string.preference_booked_tickets_list_with_plu)))
                mBookedTicketsList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list_without_plu));

            if(bundle.containsKey(getString(R.string.preference_booked_tickets_list)))
                mRequestInfoList = (ArrayList<Tickets>) bundle.getSerializable(getString(R.string.preference_booked_tickets_list));

            Log.d(TAG, "initViews -- mBookedTicketsList.size: "+mBookedTicketsList.size());

            rvTicketsTypes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // The adapter gets this activity twice: as context and as the listener for
            // setTicketsAddCountListener and setTicketsReduceCountListener, plus the price level
            // for its own display.
            mTicketsDetailViewAdapter = new TicketsDetailViewAdapter(this, mEvents.getTickets(), this, intPriceLevel);
            rvTicketsTypes.setAdapter(mTicketsDetailViewAdapter);
            CustomDividerDecorator mDividerItemDecoration = new CustomDividerDecorator(this, DividerItemDecoration.VERTICAL);
            rvTicketsTypes.addItemDecoration(mDividerItemDecoration);

        }
    }

    //Swipe - start
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Left with default behaviour; swipes are caught in dispatchTouchEvent instead, because
        // child views such as the list would consume the touches before this method sees them.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first so buttons and the list still get every event; its result is dropped
        // and the detector's result is returned in its place.
        super.dispatchTouchEvent(event);
        return gestureCompact.onTouchEvent(event);
    }
    //Swipe - end

    private void setupDefaults(){

        // Image URL is the uploads URL, then the slug, a slash and the trimmed image path, e.g.
        // base "U", slug "S", path " a.jpg " gives "US/a.jpg". The logo shows until it loads and
        // corners are rounded by 25 pixels.
        Glide.with(this)
                .load(strURL.concat(strSlug).concat("/").concat(mEvents.getImageURL().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(imgEvent);

        String eventDesc = mEvents.getDescription();
        txtEventDesc.setText(eventDesc);

        try{
            // The event date text must be a two-digit day, an English month abbreviation and a
            // four-digit year; any other shape throws and lands in the catch below.
            Date date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(mEvents.getDate());
            // Output is the full weekday name, day and short month, in the device's default locale
            // because no locale is given here.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd, MMM");
            String eventDate = formatter.format(date);
            // Second line combines start time and location name after the formatted date.
            txtEventTime.setText(eventDate+"\n"+mEvents.getStartTime()+" "+mEvents.getLocationName());

            //Day, Month Text size changed.
            //set text size in DP
            txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            //Shrink the first 3 characters
            Spannable sText = new SpannableString(formatter.format(date)); // Day, Month
            // Span covers characters 0 to 3, which is the start of the weekday name that opens the
            // formatted text, drawn at 60% of the 20 dp size.
            sText.setSpan(new RelativeSizeSpan(0.6f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtEventDate.setText(sText);
        } catch (Exception e){
            Log.d(TAG, "setupDefaults -- Date Exc: "+e.toString());
        }

        // Set outside the try so a bad date never hides the event name.
        txtEventName.setText(mEvents.getName());

        setPriceRangeTextAndPriceAmt();
    }

    /**
     * Builds the first summary from every ticket type, whatever its count: each contributes "count
     * typeName" to the range text and its stored price amount to the total. Also called from
     * setOverallPriceAndTicketCountValues when no type has a count above zero.
     */
    private void setPriceRangeTextAndPriceAmt(){
        String strForPriceRange = "";
        Double price = 0.00;
        for(int i=0; i<mEvents.getTickets().size(); i++){
            strForPriceRange += ", "+mEvents.getTickets().get(i).getTicketsCount()+" "+mEvents.getTickets().get(i).getTypeName();
            // Each getPriceAmt is unboxed into the sum, e.g. amounts 10.0 and 5.5 give 15.5.
            price += mEvents.getTickets().get(i).getPriceAmt();
        }
        // Every entry was appended with a leading ", "; removing the first one leaves "1 Adult, 2
        // Child" rather than ", 1 Adult, 2 Child".
        strForPriceRange = strForPriceRange.replaceFirst(", ", "");

        int iLen = strForPriceRange.length();
        int iLastAppendIndex = strForPriceRange.lastIndexOf(",");
        if(iLastAppendIndex>0) {
            String strLast2Entry = strForPriceRange.subSequence((iLen - (iLastAppendIndex + 1)), iLen).toString();
            Log.d(TAG, "setOverallPriceAndTicketCountValues -- lastSeparatorIndex: " + iLastAppendIndex + " -- lastAppendedSTr: " + strLast2Entry);
            String newStr = strLast2Entry.replaceFirst(", ", " and ");
            Log.d(TAG, "setOverallPriceAndTicketCountValues -- lastAppendedSTr: " + strLast2Entry + " -- newStr: " + newStr);
            strForPriceRange = strForPriceRange.replace(strLast2Entry, newStr);
        }

        txtPriceRange.setText("(for "+strForPriceRange+")");

        // The range text is filled but kept hidden; only the amount and the button show the total.
        txtPriceRange.setVisibility(View.GONE);
        txtPriceAmount.setText("£"+decim.format(price));
        // The button label is the book_ticket string with the displayed amount, such as "£15.50",
        // put into its format argument.
        btnBook.setText(getResources().getString(R.string.book_ticket, txtPriceAmount.getText()));
    }

    private void setupEvents(){
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing booked yet: a short snackbar on the ticket list in the primary colour,
                // and no navigation.
                if(mBookedTicketsList.size() == 0){
                    Snackbar mSnackbar = Snackbar.make(findViewById(R.id.rv_tickets_types), R.string.text_basket_empty, Snackbar.LENGTH_SHORT);
                    mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(TicketsDetailActivity.this, R.color.colorPrimary));
                    mSnackbar.show();
                }else {
                    // Stops at the first booked entry that asks for a name, a date or a check box;
                    // one such entry is enough to route to the request-info screen.
                    boolean isRequestInfo = false;
                    for(int i=0; i<mBookedTicketsList.size(); i++){
                        if(mBookedTicketsList.get(i).isRequestName()
                                || mBookedTicketsList.get(i).isRequestDate() || mBookedTicketsList.get(i).isRequestCheck()){
                            isRequestInfo = true;
                            break;
                        }
                    }
                    // Restarts the dialog walk at the first ticket type on every press.
                    mPopupPositionCount = 0;
                    // Option entries are added to mBookedTicketsList by the dialogs themselves, so
                    // leaving them out here means the walk visits only the ticket types, never the
                    // options chosen for them.
                    mBookedTicketsListWithoutPlu = new ArrayList<>();
                    for(int i=0; i<mBookedTicketsList.size(); i++){
                        if(!mBookedTicketsList.get(i).getIsPluItem()){
                            mBookedTicketsListWithoutPlu.add(mBookedTicketsList.get(i));
                        }
                    }
                    Log.d(TAG, "btnBook -- mBookedTicketsListWithoutPlu.size: "+mBookedTicketsListWithoutPlu.size());
                    //Show option selection..
                    if(isRequestInfo && (mRequestInfoList.size()>0)){
                        Bundle bundle = prepareBundleData();
                        Intent intent = new Intent(TicketsDetailActivity.this, TicketsDetailRequsetInfoActivity.class);
                        bundle.putSerializable(getString(R.string.preference_booked_tickets_list), mRequestInfoList);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        finish();
                    }else {
                        // No request info: option dialogs open for the first ticket type in the
                        // snapshot, and showItemAddedPopup carries the walk on from there.
                        Product product = mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getPlu();
                        optionsDialogBuilder(product, mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getId(), mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getTypeName());
                    }
                }
            }
        });
    }

    /**
     * Reached when the walk runs past the last ticket type; finish removes this screen from the
     * back stack.
     */
    private void callTicketsBasketActivity(){
        Bundle bundle = prepareBundleData();
        Intent intent = new Intent(TicketsDetailActivity.this, TicketsBasketActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Packs the event, the full booked list (types and options), the non-option snapshot and the
     * price level under "pricelevel". The loop above only logs each entry's type name and
     * displayed price.
     */
    private Bundle prepareBundleData(){
        Log.d(TAG, "prepareBundleData -- mRequestInfoList.count: "+mRequestInfoList.size()+" -- mBookedTicketsListSize: "+mBookedTicketsList.size());

        for(int i=0; i<mBookedTicketsList.size(); i++){
            Log.d(TAG, "Ticket Price ==> "+mBookedTicketsList.get(i).getTypeName()+mBookedTicketsList.get(i).getDisplaydPriceWithEuro());
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(getString(R.string.preference_tickets_events_list), mEvents);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_with_plu), mBookedTicketsList);
        bundle.putSerializable(getString(R.string.preference_booked_tickets_list_without_plu), mBookedTicketsListWithoutPlu);
        bundle.putInt("pricelevel", intPriceLevel);
        return bundle;
    }

    /**
     * Levels 1 to 9 pick a column set in the price switches; any other value reads the same base
     * columns as level 1.
     */
    private Integer intPriceLevel = 1;
    /**
     * Prices a whole option group by its first choice and the group's price shift.
     */
    private Integer getChoicePrice(ListPlu pPlus){
        return getChoicePricePlu((Plu) pPlus.getPlus().get(0), pPlus.getPriceshift());
    }

    /**
     * Returns a price in minor units, as every caller divides by 100 before showing it. Example:
     * level 2, shift 2, pricel2 null and price2l2 250 gives 250; the same prices with shift 0 give
     * 0.
     */
    private Integer getChoicePricePlu(Plu plus, Integer intPriceShift){
        Integer iPrice = plus.getPrice();
        Integer iPrice2 = plus.getPrice2();
        Integer iPrice3 = plus.getPrice3();
        Integer iFallbackPrice = 0;

        Log.d(TAG, "getChoicePricePlu intPriceLevel: "+intPriceLevel+" -- intPriceShift: "+intPriceShift);

        // Each level swaps in all three of its columns together, so price, price2 and price3
        // always come from the same level.
        switch (intPriceLevel){
            case 1:
                break;
            case 2:
                iPrice = plus.getPricel2();
                iPrice2 = plus.getPrice2l2();
                iPrice3 = plus.getPrice3l2();
                break;
            case 3:
                iPrice = plus.getPricel3();
                iPrice2 = plus.getPrice2l3();
                iPrice3 = plus.getPrice3l3();
                break;
            case 4:
                iPrice = plus.getPricel4();
                iPrice2 = plus.getPrice2l4();
                iPrice3 = plus.getPrice3l4();
                break;
            case 5:
                iPrice = plus.getPricel5();
                iPrice2 = plus.getPrice2l5();
                iPrice3 = plus.getPrice3l5();
                break;
            case 6:
                iPrice = plus.getPricel6();
                iPrice2 = plus.getPrice2l6();
                iPrice3 = plus.getPrice3l6();
                break;
            case 7:
                iPrice = plus.getPricel7();
                iPrice2 = plus.getPrice2l7();
                iPrice3 = plus.getPrice3l7();
                break;
            case 8:
                iPrice = plus.getPricel8();
                iPrice2 = plus.getPrice2l8();
                iPrice3 = plus.getPrice3l8();
                break;
            case 9:
                iPrice = plus.getPricel9();
                iPrice2 = plus.getPrice2l9();
                iPrice3 = plus.getPrice3l9();
                break;
            default:
                break;
        }

        //Shift 3 uses the third price; otherwise a missing price falls back to the second price (shift 2) or zero.
        switch (intPriceShift){
            case 2:
                iFallbackPrice = iPrice2;
                break;
            case 3:
                // Returns the third column directly, so with shift 3 the null check below does not
                // apply.
                return iPrice3;
            default:
                break;
        }
        if(iPrice == null)
            iPrice = iFallbackPrice;
        return iPrice;
    }

    @Override
    public void setTicketsAddCountListener(int clickedPosition, Integer valueAfterAddCount) {
        // Runs first so the booked list and totals already hold the new count before the request
        // copy and measure values are set.
        setOverallPriceAndTicketCountValues(clickedPosition);

        // A copy per ticket, so each ticket's row keeps its own name, date and tick.
        mRequestInfoList.add(new Gson().fromJson(new Gson().toJson(mEvents.getTickets().get(clickedPosition)), Tickets.class));

        // Reads the three base price columns of the ticket type's product; requireNonNull throws
        // NullPointerException when the type has no product.
        Integer prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice();
        Integer prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2();
        Integer prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3();

        // Same level-to-column mapping as getChoicePricePlu, applied to the ticket type's own
        // product.
        switch (intPriceLevel){
            case 1:
                break;
            case 2:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel2();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l2();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l2();
                break;
            case 3:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel3();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l3();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l3();
                break;
            case 4:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel4();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l4();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l4();
                break;
            case 5:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel5();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l5();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l5();
                break;
            case 6:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel6();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l6();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l6();
                break;
            case 7:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel7();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l7();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l7();
                break;
            case 8:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel8();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l8();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l8();
                break;
            case 9:
                prodCost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPricel9();
                prod2Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice2l9();
                prod3Cost = Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getPrice3l9();
                break;
            default:
                break;
        }

        // The product name starts the description; each chosen option is later appended as ",
        // name" and removed in the same form when unticked.
        strPdtName = new StringBuilder(Objects.requireNonNull(mEvents.getTickets().get(clickedPosition).getPlu()).getName());
        numOrder = 1;
        orderMeasure = 1;
        // numMeasures counts the positive price columns found below and is the next free slot in
        // the three measure arrays.
        numMeasures = 0;
        try {
            // A null column throws NullPointerException on doubleValue; the catch skips that
            // column, so only set, positive prices take a slot.
            dProductPrice = prodCost.doubleValue() / 100;

            if (dProductPrice > 0) {
                // Slots fill in order, e.g. columns 0, 300 and 450 give slot 0 = 300 with
                // altmodtext1 and index 1, slot 1 = 450 with altmodtext2 and index 2, and
                // numMeasures ends at 2.
                iPriceMeasures[numMeasures] = prodCost;
                strMeasures[numMeasures] = "";
                iMeasures[numMeasures] = 0;
                numMeasures++;
            }

        } catch (NumberFormatException | NullPointerException ex) {
            dProductPrice = 9.99;
        }

        try {
            dProductPrice = prod2Cost.doubleValue() / 100;
            if (dProductPrice > 0) {
                iPriceMeasures[numMeasures] = prod2Cost;
                strMeasures[numMeasures] = mEvents.getTickets().get(clickedPosition).getPlu().getAltmodtext1();
                iMeasures[numMeasures] = 1;
                numMeasures++;
            }

        } catch (NumberFormatException | NullPointerException ex) {
            dProductPrice2 = 0.00;
        }

        try {
            dProductPrice = prod3Cost.doubleValue() / 100;
            if (dProductPrice > 0) {
                iPriceMeasures[numMeasures] = prod3Cost;
                strMeasures[numMeasures] = mEvents.getTickets().get(clickedPosition).getPlu().getAltmodtext2();
                iMeasures[numMeasures] = 2;
                numMeasures++;
            }
        } catch (NumberFormatException | NullPointerException ex) {
            dProductPrice3 = 0.00;
        }

        //Clear Options
        nestedProducts.clear();

        mEvents.getTickets().get(clickedPosition).getPlu();

        // Minor units to pounds, e.g. 300 becomes 3.0.
        dPriceMeasure1 = iPriceMeasures[0] / 100d;
        dPriceMeasure2 = iPriceMeasures[1] / 100d;
        dPriceMeasure3 = iPriceMeasures[2] / 100d;


        BigDecimal bd1 = BigDecimal.valueOf(dPriceMeasure1);
        // Rounding to the value's own precision keeps every digit; the two decimal places come
        // from the format below.
        bd1 = bd1.round(new MathContext(bd1.precision(), RoundingMode.CEILING));

        BigDecimal bd2 = BigDecimal.valueOf(dPriceMeasure2);
        bd2 = bd2.round(new MathContext(bd2.precision(), RoundingMode.CEILING));

        BigDecimal bd3 = BigDecimal.valueOf(dPriceMeasure3);
        bd3 = bd3.round(new MathContext(bd3.precision(), RoundingMode.CEILING));

        //Round till 2 dec places
        strPriceMeasure1 = String.format("%.2f", bd1);
        strPriceMeasure2 = String.format("%.2f", bd2);
        strPriceMeasure3 = String.format("%.2f", bd3);

        strMeasure1 = strMeasures[0];
        strMeasure2 = strMeasures[1];
        strMeasure3 = strMeasures[2];

        displayPriceMeasure1 = "£" + strPriceMeasure1;
        displayPriceMeasure2 = "£" + strPriceMeasure2;
        displayPriceMeasure3 = "£" + strPriceMeasure3;

        Log.d(TAG, "displayPriceMeasure1:" + displayPriceMeasure1);
        Log.d(TAG, "displayPriceMeasure2:" + displayPriceMeasure2);
        Log.d(TAG, "numMeasures:" + numMeasures);

        // Clears the dialog counters so the next option walk counts from zero.
        postiveBtnClickedCount = 0;
        totalOptionsSize = 0;
    }

    private void setOverallPriceAndTicketCountValues(int clickPosition){
        // Parses the row's display price after stripping the pound sign, e.g. "£12.50" gives 12.5;
        // any other non-numeric text makes parseDouble throw.
        Double displayedPrice = Double.parseDouble(mEvents.getTickets().get(clickPosition).getDisplaydPriceWithEuro().replaceAll("£", "").trim());
        // Row amount is unit price times count, e.g. 12.5 × 2 = 25.0, written back into the ticket
        // type so totals and later summaries see it.
        Double convertedPriceValue = (displayedPrice * mEvents.getTickets().get(clickPosition).getTicketsCount());
        Log.d(TAG,"setOverallPriceAndTicketCountValues -- displayedPrice: "+mEvents.getTickets().get(clickPosition).getDisplaydPriceWithEuro()+" -- count: "+mEvents.getTickets().get(clickPosition).getTicketsCount()+" -- convertedPriceValue: "+convertedPriceValue);

        mEvents.getTickets().get(clickPosition).setPriceAmt(convertedPriceValue);

        Double price = 0.00;
        Log.d(TAG, "setOverallPriceAndTicketCountValues -- mEvents.getTickets().size(): "+mEvents.getTickets().size()+" -- mBookedTicketsList.size: "+mBookedTicketsList.size());
        String strForPriceRange = "";
        // One pass builds the total from every type's amount and the range text from types with a
        // count above zero.
        for(int i=0; i<mEvents.getTickets().size(); i++){
            price += mEvents.getTickets().get(i).getPriceAmt();

            //Update booked tickets list
            if(mEvents.getTickets().get(i).getTicketsCount() > 0){
                Log.d(TAG, "Added If");
                strForPriceRange += ", "+mEvents.getTickets().get(i).getTicketsCount()+" "+mEvents.getTickets().get(i).getTypeName();
            }

            // A type at count zero leaves the booked list; option entries carry their ticket
            // type's id, so they are removed with it. j-- keeps the loop from skipping the entry
            // that slides into the removed position.
            if(mEvents.getTickets().get(i).getTicketsCount() == 0){
                int ticketId = mEvents.getTickets().get(i).getId();
                for(int j=0; j<mBookedTicketsList.size(); j++){
                    if(ticketId == mBookedTicketsList.get(j).getId()){
                        mBookedTicketsList.remove(j);
                        j--;
                    }
                }
            }
        }

        // Only the clicked type is added or updated; the others were already handled by the
        // removal pass above.
        if(mEvents.getTickets().get(clickPosition).getTicketsCount() > 0){
            Log.d(TAG, "NEW Added If -- clickedPOsition Id: "+mEvents.getTickets().get(clickPosition).getId());
            //Add or update booked count
            for(int i=0; i<mBookedTicketsList.size(); i++){

                Log.d(TAG, "NEW Added If BookedList Id: "+mBookedTicketsList.get(i).getId());
                //Update ticket count for existing entry present in booked tickets list.
                if(mBookedTicketsList.get(i).getId().equals(mEvents.getTickets().get(clickPosition).getId())){
                    Log.d(TAG, "NEW Added If BookedList Id -- Update Ticket Count");
                    mBookedTicketsList.get(i).setTicketsCount(mEvents.getTickets().get(clickPosition).getTicketsCount());
                }
            }

            //If not present then add Booked Tickets list.
            boolean isTicketPresentInList = false;
            // The list already matches the count when the id is found; otherwise the ticket type
            // object from the event list itself is appended, so later count changes on that row
            // show in the booked entry too.
            for(int k=0; k<mBookedTicketsList.size(); k++){
                if(mBookedTicketsList.get(k).getId().equals(mEvents.getTickets().get(clickPosition).getId())){
                    Log.d(TAG, "NEW ooked List contains this id -- "+mEvents.getTickets().get(clickPosition).getId());
                    isTicketPresentInList = true;
                }
            }
            if(!isTicketPresentInList)
                mBookedTicketsList.add(mEvents.getTickets().get(clickPosition));
        }
        // Drops the leading ", " from the first appended entry, as in
        // setPriceRangeTextAndPriceAmt.
        strForPriceRange = strForPriceRange.replaceFirst(", ", "");

        int iLen = strForPriceRange.length();
        int iLastAppendIndex = strForPriceRange.lastIndexOf(",");
        if(iLastAppendIndex>0) {
            String strLast2Entry = strForPriceRange.subSequence((iLen - (iLastAppendIndex + 1)), iLen).toString();
            Log.d(TAG, "setOverallPriceAndTicketCountValues -- lastSeparatorIndex: " + iLastAppendIndex + " -- lastAppendedSTr: " + strLast2Entry);
            String newStr = strLast2Entry.replaceFirst(", ", " and ");
            Log.d(TAG, "setOverallPriceAndTicketCountValues -- lastAppendedSTr: " + strLast2Entry + " -- newStr: " + newStr);
            strForPriceRange = strForPriceRange.replace(strLast2Entry, newStr);
        }

        // With no type above zero the range text is empty, so setPriceRangeTextAndPriceAmt
        // rebuilds the summary from all types; the amount and button are then set again below.
        if(strForPriceRange.length()>0){
            txtPriceRange.setVisibility(View.GONE);
            txtPriceRange.setText("(for "+strForPriceRange+")");
        }else {
            setPriceRangeTextAndPriceAmt();
        }
        // Grand total of all row amounts, e.g. rows of 25.0 and 0.0 show "£25.00" and the button
        // repeats it.
        txtPriceAmount.setText("£"+decim.format(price));
        btnBook.setText(getResources().getString(R.string.book_ticket, txtPriceAmount.getText()));
    }


    /**
     * Number of measure slots filled by the last add callback.
     */
    private Integer numMeasures = 1;
    private Integer orderMeasure = 1;

    private Integer numOrder = 1;

    /**
     * Three measure prices in minor units, filled in order by setTicketsAddCountListener.
     */
    private Integer[] iPriceMeasures = {0, 0, 0};
    private String strMeasure1 = "";
    private String strMeasure2 = "";
    private String strMeasure3 = "";

    /**
     * Label for each filled measure slot: empty for the base price, the product's alternative
     * texts for the second and third.
     */
    private String[] strMeasures = {"", "", ""};

    /**
     * Which price column (0, 1 or 2) each measure slot came from.
     */
    private Integer[] iMeasures = {0, 0, 0};

    private Double dProductPrice;
    private Double dProductPrice2;
    private Double dProductPrice3;


    private Double dPriceMeasure1 = 0.00;
    private Double dPriceMeasure2 = 0.00;
    private Double dPriceMeasure3 = 0.00;

    private String strPriceMeasure1 = "0.0";
    private String strPriceMeasure2 = "0.0";
    private String strPriceMeasure3 = "0.0";

    private String displayPriceMeasure1 = "";
    private String displayPriceMeasure2 = "";
    private String displayPriceMeasure3 = "";

    /**
     * Product name followed by ", option" for each choice made in the current walk.
     */
    private StringBuilder strPdtName = new StringBuilder("");
    private Integer costOrder = 0;

    /**
     * Products waiting for their own option dialogs; filled when a chosen choice is nested,
     * drained right after the dialogs open.
     */
    private ArrayList<Product> nestedProducts = new ArrayList<>();
    private List<ListPlu> options = new ArrayList<>();
    /**
     * Searched by record number to find the product behind a nested choice.
     */
    private ArrayList<Product> productsWithNestedOptions = new ArrayList<>();
    /**
     * postiveBtnClickedCount counts groups confirmed for the current ticket type, totalOptionsSize
     * the groups expected, multiChoiceSelectedItemsCount the ticks in the open multi-choice
     * dialog.
     */
    private int postiveBtnClickedCount = 0, totalOptionsSize, multiChoiceSelectedItemsCount;
    private String newChoiceName ="";
    private Integer newChoiceCost = costOrder;

    private Double discountPercentage = 0.0;
    private Double discountAmount = discountPercentage;
    private Boolean discountOrOffer = false;
    private String discountName = "";

    /**
     * Index into mBookedTicketsListWithoutPlu of the ticket type whose options are being asked.
     */
    private int mPopupPositionCount = 0;

     /*
      Selected option dialog opening.
    */
    private void optionsDialogBuilder(Product product, Integer ticketId, String ticketName) {
        Type listType = new TypeToken<List<ListPlu>>() {
        }.getType();
        // Strips every backslash so escaped quotes become plain JSON, e.g. {\"name\":...} becomes
        // {"name":...}, before Gson parses it into option groups.
        String listPlusReplaced = product.getListplus().replaceAll("\\\\", "");
        Log.d(TAG, "optionsDialogBuilder -- listPlusReplaced: "+listPlusReplaced);
        List<ListPlu> listPlu = new Gson().fromJson(listPlusReplaced, listType);

        // Shared field; a nested call for a chosen option replaces it with that product's groups.
        options = listPlu;
        // The count of option groups adds up across nested optionsDialogBuilder calls for the same
        // ticket. The basket moves on only when postiveBtnClickedCount equals this total. A group
        // with one choice counts as confirmed at once; any other group that never shows a dialog,
        // or is confirmed empty, must therefore be taken off it.
        totalOptionsSize += listPlu != null ? listPlu.size() : 0;

        Log.d(TAG, "optionsDialogBuilder totalOptionsSize: " + totalOptionsSize);

        // When Gson returns null, as for an empty string, no dialog opens and the walk does not
        // move on.
        if (listPlu != null) {

            Log.d(TAG, "optionsDialogBuilder -- list PLU is not null -- options.size: "+options.size());

            // One list for this call, shared by every multi-choice group in it, holding the ticked
            // positions.
            final ArrayList<Integer> checkedItemsList = new ArrayList();
            // Groups that neither auto-select nor show a dialog; the final check subtracts them
            // from the group count.
            int skippedGroups = 0;

            for (int i = 0; i < options.size(); i++) {
                final List optionChoices = ((ListPlu) options.get(i)).getPlus();


                //Only one option for this choice group
                if (optionChoices.size() == 1) {
                    Tickets tickets = new Tickets();
                    tickets.setId(ticketId);
                    tickets.setTypeName(((Plu) optionChoices.get(0)).getName());
                    tickets.setTicketsCount(1);
                    tickets.setIsPluItem(true);
                    tickets.setIdForMultiSelect(-1);
                    tickets.setRecord(((Plu) optionChoices.get(0)).getRecord().toString());
                    if(listPlu != null && listPlu.size() != 0) {
                        // Displayed price in pounds, e.g. 150 becomes "£1.50", while the amount
                        // keeps minor units, 150.0.
                        tickets.setDisplaydPriceWithEuro("£"+String.format("%.2f", getChoicePrice((ListPlu) listPlu.get(i)) / 100d));
                        tickets.setPriceAmt(Double.valueOf(getChoicePrice((ListPlu) listPlu.get(i))));
                    }else {
                        tickets.setDisplaydPriceWithEuro("£"+getChoicePricePlu((Plu) optionChoices.get(0), 0));
                        tickets.setPriceAmt(Double.valueOf(getChoicePricePlu((Plu) optionChoices.get(0), 0)));
                    }
                    mBookedTicketsList.add(tickets);
                    postiveBtnClickedCount++;
                }

                //Multiple options for user to select
                else {
                    String optionName = ((ListPlu) options.get(i)).getName();
                    Log.d(TAG, "optionName:" + optionName);

                    // Labels priced choices as "name + £x.xx", e.g. 350 becomes "Wine + £3.50";
                    // free choices show the name alone. Shift 0 is used, so the group's shift does
                    // not change these labels.
                    CharSequence[] items = new CharSequence[optionChoices.size()];

                    for (int j = 0; j < optionChoices.size(); j++) {
                        Log.d(TAG, "Number of choices :" + optionChoices.size());
                        if (optionChoices != null && optionChoices.size() != 0
                                && getChoicePricePlu((Plu) optionChoices.get(j), 0) > 0) {
                            String strPriceShift = "";
                            try {
                                dProductPrice = getChoicePricePlu((Plu) optionChoices.get(j), 0) / 100d;
                            } catch (NumberFormatException ex) {
                                dProductPrice = 0.00;
                            }

                            BigDecimal bd = BigDecimal.valueOf(dProductPrice);
                            bd = bd.round(new MathContext(bd.precision(), RoundingMode.CEILING));
                            strPriceShift = " + £" + String.format("%.2f", bd);

                            items[j] = (((Plu) optionChoices.get(j)).getName().toString()).concat(strPriceShift);
                        } else {
                            items[j] = ((Plu) optionChoices.get(j)).getName();
                        }
                        // Clears the shared price field so the next choice starts from zero.
                        dProductPrice = 0.00;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle(optionName + " for " + ticketName);
                    Log.d(TAG, "optionDialogBuilder -- listPlu.get(i).getMaximum(): "+listPlu.get(i).getMaximum()+" -- listPlu.get(i).getMini: "+listPlu.get(i).getMinimum());
                    // A maximum above 1 gives a checkbox dialog; otherwise a single-choice dialog
                    // or no dialog is used below.
                    if (((ListPlu) listPlu.get(i)).getMaximum() > 1) {
                        Log.d(TAG, "optionDialogBuilder -- listPlu.get(i).getMaximum() Inside checkbox: "+listPlu.get(i).getMaximum()+" -- listPlu.get(i).getMini: "+listPlu.get(i).getMinimum());
                        final int finalI = i;
                        final boolean[] is_checked = new boolean[items.length];

                        // Reset per multi-choice dialog; the OK handler reads it to tell a
                        // confirmed group from an empty one.
                        multiChoiceSelectedItemsCount = 0;
                        builder.setMultiChoiceItems(items, is_checked,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        if (isChecked){

                                            // At the maximum the new tick is undone both in the
                                            // state array and in the visible list, and a toast
                                            // explains why.
                                            if (checkedItemsList.size() == listPlu.get(finalI).getMaximum()) {
                                                Log.d(TAG, "optionDialogBuilder -- listPlu.get(i).getMaximum() Inside checkbox REACHED the max limit -- checkedItemsList.size(): "+checkedItemsList.size());

                                                is_checked[which] = false;
                                                ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                                                Toast.makeText(TicketsDetailActivity.this, "Sorry, You've reached your maximum selection count.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                multiChoiceSelectedItemsCount++;
                                                // A nested choice queues the products whose record
                                                // matches the choice's record, for their own dialogs
                                                // below.
                                                if (((Plu) optionChoices.get(which)).getNested()) {

                                                    Log.d(TAG, "Choice is nested :" + ((Plu) optionChoices.get(which)).getName().toString());
                                                    //get nested record

                                                    for (Product p : productsWithNestedOptions) {
                                                        if (Integer.valueOf(p.getRecord()).equals(((Plu) optionChoices.get(which)).getRecord())) {
                                                            Log.d(TAG, "Need to insert into choices:" + p.getName());
                                                            nestedProducts.add(p);
                                                        }
                                                    }


                                                }

                                                Tickets tickets = new Tickets();
                                                tickets.setId(ticketId);
                                                tickets.setTypeName(((Plu) optionChoices.get(which)).getName());
                                                tickets.setDisplaydPriceWithEuro("£"+String.format("%.2f", getChoicePricePlu((Plu) optionChoices.get(which), 0) / 100d));
                                                tickets.setPriceAmt(Double.valueOf(getChoicePricePlu((Plu) optionChoices.get(which), 0)));
                                                tickets.setTicketsCount(1);
                                                tickets.setIsPluItem(true);
                                                // The position is stored on the entry so an untick
                                                // can find and remove this exact booked option.
                                                tickets.setIdForMultiSelect(which);
                                                tickets.setRecord(((Plu) optionChoices.get(which)).getRecord().toString());
                                                mBookedTicketsList.add(tickets);
                                                checkedItemsList.add(which);


                                                // Nested dialogs open at once, on top of this one;
                                                // each call adds its own groups to totalOptionsSize,
                                                // so this ticket type finishes only after they are
                                                // confirmed too.
                                                if (nestedProducts.size() > 0) {
                                                    for (int i = 0; i < nestedProducts.size(); i++) {
                                                        Product p = nestedProducts.get(i);

                                                        optionsDialogBuilder(p, ticketId, ticketName);
                                                    }
                                                    nestedProducts.clear();
                                                }
                                                strPdtName.append(", ").append(tickets.getTypeName());
                                            }
                                        } else {
                                            //uncheck
                                            Log.d(TAG, "optionDialogBuilder -- listPlu.get(i).getMaximum() Inside Checkbox Uncheck part");
                                            // Untick: finds the position in the ticked list, then
                                            // the booked entry with the same position, ticket id
                                            // and record, and removes it along with its ", name"
                                            // from the description.
                                            for (int i = 0; i < checkedItemsList.size(); i++) {
                                                if (checkedItemsList.get(i) == which) {
                                                    //remove

                                                    for (int j = 0; j < mBookedTicketsList.size(); j++) {
                                                        if (mBookedTicketsList.get(j).getIdForMultiSelect() == which
                                                                && ticketId.equals(mBookedTicketsList.get(j).getId())
                                                                && mBookedTicketsList.get(j).getRecord().equals(((Plu) optionChoices.get(which)).getRecord().toString())) {
                                                            multiChoiceSelectedItemsCount--;
                                                            String removalSTr = ", " + mBookedTicketsList.get(j).getTypeName();
                                                            Log.d(TAG, "OptionsDialogBuilder -- removalSTr: " + removalSTr);
                                                            strPdtName = new StringBuilder(strPdtName.toString().replace(removalSTr, ""));
                                                            mBookedTicketsList.remove(j);
                                                            checkedItemsList.remove(i);
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                        // A null listener here and a custom one after show keeps OK from
                        // dismissing on its own; getButton only returns the button once the dialog
                        // is shown.
                        builder.setPositiveButton("OK", null);
                        final AlertDialog optionDialog = builder.create();
                        // Neither back nor an outside touch closes it, so OK is the only way out
                        // and the counters stay consistent.
                        optionDialog.setCanceledOnTouchOutside(false);
                        optionDialog.setCancelable(false);
                        optionDialog.show();

                        optionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Log.d(TAG, "optionDialogBuilder -- Inside checkbox Positive btn clicked -- checkedItemsList.size: "+checkedItemsList.size()+" -- listPlu.get(finalI).getMini: "+listPlu.get(finalI).getMinimum());
                                    // With enough ticks, a group with choices counts as confirmed;
                                    // a group left empty is dropped from the expected total. Fewer
                                    // ticks than the minimum keep the dialog open with a toast.
                                    if (checkedItemsList.size() >= listPlu.get(finalI).getMinimum()) {
                                        if (multiChoiceSelectedItemsCount > 0) {
                                            postiveBtnClickedCount++;
                                        } else {
                                            --totalOptionsSize;
                                        }
                                        optionDialog.dismiss();
                                        Log.d(TAG, "optionsDialogBuilder -- max greater than 1 positivetnCount: "+postiveBtnClickedCount+" -- options.size: "+options.size()+" -- totalOptionsSize: "+totalOptionsSize+" -- multiChoiceSelectedItemsCount: "+multiChoiceSelectedItemsCount);

                                        // Moves to the next ticket type only when every expected
                                        // group, nested ones included, has been confirmed.
                                        if ((postiveBtnClickedCount == totalOptionsSize)) {
                                            showItemAddedPopup(strPdtName, product);
                                        }

                                    } else {
                                        Toast.makeText(TicketsDetailActivity.this, "Sorry, You need to choose atleast " + listPlu.get(finalI).getMinimum() + " items to continue.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    } else {

                        // Final copy so the button callback can index the choices of this group.
                        final List currentIterationChoicesList = optionChoices;


                        //check
                        if (((ListPlu) listPlu.get(i)).getMaximum() == 1) {
                            final int minPlusChoice = ((ListPlu) listPlu.get(i)).getMinimum();

                            int intSelection = 0;
                            // A minimum of 0 opens with nothing selected and takes the group out
                            // of the total; picking a choice puts it back. Example: one auto group
                            // and this one gives total 2, then 1; Next with nothing picked makes 1
                            // == 1, a pick makes 2 == 2.
                            if (((ListPlu) listPlu.get(i)).getMinimum() == 0) {
                                intSelection = -1;
                                totalOptionsSize--;
                            }
                            builder.setSingleChoiceItems(items, intSelection, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            // The standard Next button closes the dialog itself; the handler only
                            // reads the selection afterwards.
                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    // getCheckedItemCount is 0 when nothing was picked, which only
                                    // happens with a minimum of 0 since otherwise the first item
                                    // starts selected.
                                    if (lw != null && lw.getCheckedItemCount() > 0) {
                                        lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        int subChoiceId = lw.getCheckedItemPosition();

                                        //get nested record
                                        if (((Plu) currentIterationChoicesList.get(subChoiceId)).getNested()) {

                                            for (Product p : productsWithNestedOptions) {
                                                if (Integer.valueOf(p.getRecord()).equals(((Plu) currentIterationChoicesList.get(subChoiceId)).getRecord())) {
                                                    nestedProducts.add(p);
                                                }
                                            }
                                        }

                                        Tickets plu = new Tickets();
                                        plu.setId(ticketId);
                                        plu.setTypeName(((Plu) currentIterationChoicesList.get(subChoiceId)).getName());
                                        plu.setDisplaydPriceWithEuro("£"+String.format("%.2f", (getChoicePricePlu((Plu) currentIterationChoicesList.get(subChoiceId), 0) / 100d)));
                                        plu.setPriceAmt(Double.valueOf(getChoicePricePlu((Plu) currentIterationChoicesList.get(subChoiceId), 0)));
                                        plu.setTicketsCount(1);
                                        plu.setIsPluItem(true);
                                        plu.setIdForMultiSelect(-1);
                                        plu.setRecord(((Plu) currentIterationChoicesList.get(subChoiceId)).getRecord().toString());
                                        // The booked entry records the choice's name, price in
                                        // minor units, count 1 and record as a string; -1 marks it
                                        // as not from a multi-choice list.
                                        mBookedTicketsList.add(plu);


                                        // Nested products open their dialogs before this group's
                                        // confirmation is counted, so their groups are already in
                                        // totalOptionsSize when the check below runs.
                                        if (nestedProducts.size() > 0) {
                                            Log.d(TAG, "Yes, we have nest options, number :" + nestedProducts.size());
                                            for (int i = 0; i < nestedProducts.size(); i++) {
                                                Product p = nestedProducts.get(i);
                                                Log.d(TAG, "Adding product for options :" + p.getOptions());
                                                optionsDialogBuilder(p, ticketId, ticketName);
                                            }
                                            nestedProducts.clear();
                                        }

                                        strPdtName.append(", ").append(plu.getTypeName());
                                        postiveBtnClickedCount++;

                                        if (minPlusChoice == 0) {
                                            totalOptionsSize++;
                                        }
                                        Log.d(TAG, "optionsDialogBuilder -- max as 1 -- positivetnCount: "+postiveBtnClickedCount+" -- options.size: "+options.size()+" -- strPdtName: "+strPdtName);
                                        if ((postiveBtnClickedCount == totalOptionsSize)) {
                                            showItemAddedPopup(strPdtName, product);
                                        }
                                    } else {

                                        Log.d(TAG, "optionsDialogBuilder -- max as 1 and min as 0  -- No option is selected -- positivetnCount: "+postiveBtnClickedCount+" -- options.size: "+options.size()+" -- totalOptionsize: "+totalOptionsSize+" -- strPdtName: "+strPdtName);
                                        if ((postiveBtnClickedCount == totalOptionsSize)) {
                                            showItemAddedPopup(strPdtName, product);
                                        }
                                    }
                                }
                            });
                            showAlertDialog(builder);
                        } else {
                            // A maximum below 1 with a minimum of exactly 1 still asks for one
                            // pick, with the first choice preselected.
                            if (((ListPlu) listPlu.get(i)).getMinimum() == 1) {

                                final int minPlusChoice = ((ListPlu) listPlu.get(i)).getMinimum();

                                int intSelection = 0;
                                if (((ListPlu) listPlu.get(i)).getMinimum() == 0) {
                                    intSelection = -1;
                                }

                                builder.setSingleChoiceItems(items, intSelection, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                // Same handling as the maximum-of-1 dialog, except that a missing
                                // pick changes no counters.
                                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        if (lw != null && lw.getCheckedItemCount() > 0) {
                                            lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                            int subChoiceId = lw.getCheckedItemPosition();

                                            //get nested record
                                            if (((Plu) currentIterationChoicesList.get(subChoiceId)).getNested()) {

                                                for (Product p : productsWithNestedOptions) {
                                                    if (Integer.valueOf(p.getRecord()).equals(((Plu) currentIterationChoicesList.get(subChoiceId)).getRecord())) {
                                                        Log.d(TAG, "Need to insert into choices:" + p.getName());
                                                        nestedProducts.add(p);
                                                    }
                                                }
                                            }

                                            Tickets plu = new Tickets();
                                            plu.setId(ticketId);
                                            plu.setTypeName(((Plu) currentIterationChoicesList.get(subChoiceId)).getName());
                                            plu.setDisplaydPriceWithEuro("£"+String.format("%.2f", (getChoicePricePlu((Plu) currentIterationChoicesList.get(subChoiceId), 0) / 100d)));
                                            plu.setPriceAmt(Double.valueOf(getChoicePricePlu((Plu) currentIterationChoicesList.get(subChoiceId), 0)));
                                            plu.setTicketsCount(1);
                                            plu.setIsPluItem(true);
                                            plu.setIdForMultiSelect(-1);
                                            plu.setRecord(((Plu) currentIterationChoicesList.get(subChoiceId)).getRecord().toString());
                                            mBookedTicketsList.add(plu);


                                            Log.d(TAG, "Let us check if we have nested products :" + nestedProducts.size());

                                            if (nestedProducts.size() > 0) {
                                                Log.d(TAG, "Yes, we have nest options, number :" + nestedProducts.size());
                                                for (int i = 0; i < nestedProducts.size(); i++) {
                                                    Product p = nestedProducts.get(i);
                                                    Log.d(TAG, "Adding product for options :" + p.getOptions());
                                                    optionsDialogBuilder(p, ticketId, ticketName);
                                                }
                                                nestedProducts.clear();
                                            }

                                            postiveBtnClickedCount++;

                                            strPdtName.append(", ").append(plu.getTypeName());

                                            Log.d(TAG, "optionsDialogBuilder -- min as 1 -- positivetnCount: "+postiveBtnClickedCount+" -- options.size: "+options.size()+" -- strPdtName: "+strPdtName);
                                            if ((postiveBtnClickedCount == totalOptionsSize)) {
                                                showItemAddedPopup(strPdtName, product);
                                            }
                                        }

                                    }
                                });
                                showAlertDialog(builder);
                            } else {
                                // Any other limits give no dialog: the group leaves the total and
                                // is counted as skipped for the final check.
                                --totalOptionsSize;
                                skippedGroups++;
                                Log.d(TAG, "optionsDialogBuilder -- ELSE PART -- min as 0 and MAx as 0-- positivetnCount: "+postiveBtnClickedCount+" -- options.size: "+options.size()+" -- strPdtName: "+strPdtName+"  -- totalOptionsSize: "+totalOptionsSize);
                            }

                        }

                    }

                }

            }

            if (options.size() <= 0) {

                for (int i = 0; i < listPlu.size(); i++) {
                    if (listPlu.size() == 1) {
                        Log.d(TAG, "Only 1 option in list!");
                        Tickets ticketPlu = new Tickets();
                        ticketPlu.setId(ticketId);
                        ticketPlu.setTypeName(((ListPlu) listPlu.get(0)).getName());
                        ticketPlu.setDisplaydPriceWithEuro("£"+getChoicePrice((ListPlu) listPlu.get(i)));
                        ticketPlu.setPriceAmt(Double.valueOf(getChoicePrice((ListPlu) listPlu.get(i))));
                        ticketPlu.setTicketsCount(1);
                        ticketPlu.setIsPluItem(true);
                        ticketPlu.setIdForMultiSelect(-1);
                        ticketPlu.setRecord(((ListPlu) listPlu.get(0)).getId().toString());
                        mBookedTicketsList.add(ticketPlu);

                        continue;
                    }

                    String optionName = ((ListPlu) options.get(i)).getName();
                    Log.d(TAG, "optionName:" + optionName);

                    CharSequence[] items = new CharSequence[listPlu.size()];

                    for (int j = 0; j < listPlu.size(); j++) {
                        Log.d(TAG, "Number of choices :" + listPlu.size());
                        if (listPlu != null && listPlu.size() != 0
                                && getChoicePrice((ListPlu) listPlu.get(i)) > 0) {
                            String strPriceShift = "";
                            try {
                                dProductPrice = getChoicePrice((ListPlu) listPlu.get(i)) / 100d;
                            } catch (NumberFormatException ex) {
                                dProductPrice = 0.00;
                            }

                            BigDecimal bd = BigDecimal.valueOf(dProductPrice);
                            bd = bd.round(new MathContext(bd.precision(), RoundingMode.CEILING));
                            strPriceShift = " + £" + String.format("%.2f", bd);

                            items[j] = (((ListPlu) listPlu.get(j)).getName().toString()).concat(strPriceShift);

                        } else {
                            items[j] = ((ListPlu) listPlu.get(j)).getName();
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle(optionName)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Tickets plu = new Tickets();
                                    plu.setId(ticketId);
                                    plu.setTypeName(((ListPlu) listPlu.get(which)).getName());
                                    plu.setDisplaydPriceWithEuro("£"+String.valueOf(getChoicePrice((ListPlu) listPlu.get(which))));
                                    plu.setPriceAmt(Double.valueOf(getChoicePrice((ListPlu) listPlu.get(which))));
                                    plu.setTicketsCount(1);
                                    plu.setIsPluItem(true);
                                    plu.setIdForMultiSelect(-1);
                                    plu.setRecord(((ListPlu) listPlu.get(which)).getId().toString());
                                    mBookedTicketsList.add(plu);

                                    Log.d(TAG, "Let us check if we have nested products :" + nestedProducts.size());
                                    if (nestedProducts.size() > 0) {
                                        Log.d(TAG, "Yes, we have nest options, number :" + nestedProducts.size());
                                        for (int i = 0; i < nestedProducts.size(); i++) {
                                            Product p = nestedProducts.get(i);
                                            Log.d(TAG, "Adding product for options :" + p.getOptions());
                                            optionsDialogBuilder(p, ticketId, ticketName);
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


                // An empty group list asks nothing, so the walk moves to the next ticket type at
                // once; the size guard below keeps this call from moving on a second time.
                if (options.size() == 0) {
                    Log.d(TAG, "optionsDialogBuilder -- Outer if since listPlu and option size is zero -- listPlu.size:"+listPlu.size());

                    showItemAddedPopup(strPdtName, product);
                }
            }
            // Only groups with one choice or with no dialog: nothing to confirm, so move on now.
            if (listPlu.size() > 0 && postiveBtnClickedCount == listPlu.size() - skippedGroups) {
                showItemAddedPopup(strPdtName, product);
            }
        }
    }

    /**
     * Builds and shows a dialog that only its own buttons can close.
     */
    private void showAlertDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Once the options of one ticket are chosen, opens the option dialogs
     * of the next booked ticket, or the basket when none are left.
     */
    private void showItemAddedPopup(StringBuilder strPdtName, Product product) {
        Log.d(TAG, "showItemAddedPopup -- mPopupPositionCount: "+mPopupPositionCount+" --mBookedTicketsListWithoutPlu.size: "+mBookedTicketsListWithoutPlu.size());

        // Advances to the next ticket type before checking whether one is left.
        mPopupPositionCount += 1;
        if((mPopupPositionCount) < mBookedTicketsListWithoutPlu.size()){
            // Clears the shared counters and queued nested products so the next ticket type's
            // groups are counted from zero.
            postiveBtnClickedCount = 0;
            totalOptionsSize = 0;
            multiChoiceSelectedItemsCount = 0;
            nestedProducts.clear();


            Product pdt = mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getPlu();
            optionsDialogBuilder(pdt, mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getId(), mBookedTicketsListWithoutPlu.get(mPopupPositionCount).getTypeName());
        }else {
            // No ticket types left: the booked options are complete and the basket opens.
            callTicketsBasketActivity();
        }
    }

    @Override
    public void setTicketsReduceCountListener(int clickedPosition, Integer valueAfterReduceCount) {
        // Totals and booked list are updated first, as in the add callback.
        setOverallPriceAndTicketCountValues(clickedPosition);

        // Removes only the first request copy with this type's id, matching the one copy each add
        // stored.
        for(int i=0; i<mRequestInfoList.size(); i++){
            if(mRequestInfoList.get(i).getId().equals(mEvents.getTickets().get(clickedPosition).getId())){
                mRequestInfoList.remove(i);
                break;
            }
        }
    }

    //Swipe - start
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // None of these gestures is handled; only onFling acts.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {}

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Both limits are in pixels: at least 100 pixels of travel and 100 pixels per second of speed.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private static final int SWIPE_THRESHOLD = 100;
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            // Differences are start minus end, so moving the finger toward the right edge gives a
            // negative diffX.
            float diffY = event1.getY() - event2.getY();
            float diffX = event1.getX() - event2.getX();
            // Only mostly horizontal flings count; a steeper fling is left alone.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Example: start x 50, end x 300 gives diffX -250, past both limits, so the
                    // else branch runs and goes back; the opposite direction is only logged.
                    if (diffX > 0) {
                        Log.d(TAG, "onFling: Right Swipe" );
                    } else {
                        Log.d(TAG, "onFling: Left Swipe" );
                        onBackPressed();
                    }
                    result = true;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    //Swipe - end
}
