/*
 * Shows each ticket type in a list row with its price for the chosen price level, plus a count
 * that add and reduce buttons change. onBindViewHolder fills a row and calls
 * getDiscountedPriceForList. That method picks the level's three prices from the ticket's PLU,
 * keeps those above the cutoff, formats the first as a pound string and stores it back on the
 * ticket. The buttons change the count on the shared Tickets object in place, then pass the row
 * position and ticket id to the TicketsAddReduceCountInterface listener. The pricing scratch
 * fields and ticketsCount belong to the whole adapter and are overwritten on every bind or click,
 * so they only hold the most recent row's values.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import uk.co.dortetor.activity.tickets.TicketsAddReduceCountInterface;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Tickets;

public class TicketsDetailViewAdapter extends RecyclerView.Adapter<TicketsDetailViewAdapter.TicketsViewHolder> {

    private String TAG = "TicketsDetailViewAdapter";
    private ArrayList<Tickets> mTicketsList;
    private Context mContxt;
    private TicketsAddReduceCountInterface mListener;
    /**
     * Price level from the constructor. Values 2 through 9 select level prices in
     * getDiscountedPriceForList, and any other value keeps the base prices.
     */
    private Integer intPriceLevel = 1;
    /**
     * Scratch count shared by both click handlers and all rows. Every click reloads it from the
     * list first, so no stale value carries over.
     */
    private int ticketsCount = 0;

    private Double dProductPrice;
    private Double dProductPrice2;
    private Double dProductPrice3;
    /**
     * Number of prices kept for the row being priced, from 0 to 3. It is also the next free slot
     * in iPriceMeasures, strMeasures and iMeasures.
     */
    private Integer numMeasures = 1;
    private Integer orderMeasure = 1;
    private Integer numOrder = 1;
    /**
     * Prices found for the current row, packed from index 0 in the order base, modifier 1,
     * modifier 2. A skipped price leaves no gap, and unused slots are reset for each row.
     */
    private Integer[] iPriceMeasures = {0, 0, 0};
    private String strMeasure1 = "";
    private String strMeasure2 = "";
    private String strMeasure3 = "";
    /**
     * Modifier text for each kept price, packed in the same slots as iPriceMeasures. The base
     * price gets an empty string.
     */
    private String[] strMeasures = {"", "", ""};
    /**
     * Source of each kept price: 0 for the base price, 1 for the first modifier, 2 for the second
     * modifier.
     */
    private Integer[] iMeasures = {0, 0, 0};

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
     * The list is held by reference, so count changes made by the buttons show up in the caller's
     * list too.
     */
    public TicketsDetailViewAdapter(Context context, ArrayList<Tickets> ticketsArrayList, TicketsAddReduceCountInterface listener, Integer intPriceLvl) {
        mContxt = context;
        mTicketsList = ticketsArrayList;
        mListener = listener;
        intPriceLevel = intPriceLvl;
    }


    @Override
    public TicketsDetailViewAdapter.TicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_tickets_detail_view, parent, false);
        TicketsDetailViewAdapter.TicketsViewHolder holder = new TicketsDetailViewAdapter.TicketsViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull TicketsDetailViewAdapter.TicketsViewHolder holder, final int position) {

        holder.txtTicketType.setText(mTicketsList.get(position).getTypeName());
        // Pricing runs on every bind and also writes the display price onto the ticket, which
        // TicketsSaleAdapter reads later.
        holder.txtPrice.setText("" + getDiscountedPriceForList(position));
        holder.txtTicketsCount.setText("" + mTicketsList.get(position).getTicketsCount());

        // A count below 1 disables reduce, since there is nothing to take away.
        if (mTicketsList.get(position).getTicketsCount() < 1) {
            holder.btnReduceTickets.setEnabled(false);
        } else {
            holder.btnReduceTickets.setEnabled(true);
        }

        holder.btnAddTickets.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not captured at bind time, so the
                        // click reaches the right item if rows have moved since binding.
                        ticketsCount = mTicketsList.get(holder.getBindingAdapterPosition()).getTicketsCount();
                        ticketsCount += 1;
                        mTicketsList.get(holder.getBindingAdapterPosition()).setTicketsCount(ticketsCount);
                        holder.txtTicketsCount.setText("" + ticketsCount);
                        if (ticketsCount > 0) {
                            holder.btnReduceTickets.setEnabled(true);
                        }

                        Log.d(TAG, "btnAddAdults -- ticketsCount: " + ticketsCount);
                        // The listener is told only after the new count has been stored on the
                        // ticket.
                        mListener.setTicketsAddCountListener(holder.getBindingAdapterPosition(), mTicketsList.get(holder.getBindingAdapterPosition()).getId());
                        Log.d(TAG, "btnAddTickets gets clicked");
                    }
                }
        );

        holder.btnReduceTickets.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ticketsCount = mTicketsList.get(holder.getBindingAdapterPosition()).getTicketsCount();
                        // At zero the count is left alone and the button is disabled instead, so
                        // the count never goes below zero.
                        if (ticketsCount > 0) {
                            ticketsCount -= 1;
                            mTicketsList.get(holder.getBindingAdapterPosition()).setTicketsCount(ticketsCount);
                            holder.txtTicketsCount.setText("" + ticketsCount);
                            Log.d(TAG, "btnReduceAdults -- ticketsCount: " + ticketsCount);
                        } else {
                            holder.btnReduceTickets.setEnabled(false);
                        }
                        // The listener is called on every press, including a press at zero where
                        // nothing changed.
                        mListener.setTicketsReduceCountListener(holder.getBindingAdapterPosition(), mTicketsList.get(holder.getBindingAdapterPosition()).getId());
                    }
                }
        );

    }

    /**
     * Returns the row's first kept price as a pound string with two decimals, after filling the
     * measure fields. For example, base price 1250 at level 1 gives "£12.50". It throws
     * NullPointerException from requireNonNull if the ticket has no PLU.
     */
    private String getDiscountedPriceForList(int position) {

        Log.d(TAG, "getDiscountedPriceForList -- intPriceLevel: " + intPriceLevel);

        Integer i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice();
        Integer i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2();
        Integer i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3();
        // Levels 2 to 9 replace all three prices with that level's set. Level 1 and any unlisted
        // value fall through to default and keep getPrice, getPrice2 and getPrice3.
        switch (intPriceLevel) {
            case 2:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel2();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l2();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l2();
                break;
            case 3:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel3();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l3();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l3();
                break;
            case 4:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel4();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l4();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l4();
                break;
            case 5:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel5();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l5();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l5();
                break;
            case 6:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel6();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l6();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l6();
                break;
            case 7:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel7();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l7();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l7();
                break;
            case 8:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel8();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l8();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l8();
                break;
            case 9:
                i1 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPricel9();
                i2 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice2l9();
                i3 = Objects.requireNonNull(mTicketsList.get(position).getPlu()).getPrice3l9();
                break;
            default:
        }

        //Setup and update variables
        numOrder = 1;
        orderMeasure = 1;
        numMeasures = 0;

        //Parse and check prices for measures
        //Main Menu price --> Price Measure 1
        try {
            // Stored prices are whole hundredths, so 1250 becomes 12.5.
            dProductPrice = i1.doubleValue() / 100;
            // Zero passes, and so does -1, because -0.01 is above -0.1. A price of -100 gives -1.0
            // and is skipped, leaving its slot to the next price. For example, base -100 with
            // modifiers 300 and 400 packs 300 into slot 0, so the row shows £3.00.
            if (dProductPrice > -0.1) {
                iPriceMeasures[numMeasures] = i1;
                strMeasures[numMeasures] = "";
                iMeasures[numMeasures] = 0;
                numMeasures += 1;
            }
        } catch (NumberFormatException e) {
            dProductPrice = 9.99;
        }

        //MODIFIER --> Price Measure 2
        try {
            dProductPrice = i2.doubleValue() / 100;
            if (dProductPrice > -0.1) {
                iPriceMeasures[numMeasures] = i2;
                // A modifier price takes its label into the same packed slot, keeping price and
                // text together.
                strMeasures[numMeasures] = mTicketsList.get(position).getPlu().getAltmodtext1();
                iMeasures[numMeasures] = 1;
                numMeasures += 1;
            }
        } catch (NumberFormatException e) {
            dProductPrice2 = 0.00;
        }

        //MODIFIER --> Price Measure 3
        try {
            dProductPrice = i3.doubleValue() / 100;
            if (dProductPrice > -0.1) {
                iPriceMeasures[numMeasures] = i3;
                strMeasures[numMeasures] = mTicketsList.get(position).getPlu().getAltmodtext2();
                iMeasures[numMeasures] = 2;
                numMeasures += 1;
            }
        } catch (NumberFormatException e) {
            dProductPrice3 = 0.00;
        }

        // Slots at or beyond numMeasures are reset so no earlier row's values remain.
        for (int i = numMeasures; i < iPriceMeasures.length; i++) {
            iPriceMeasures[i] = 0;
            strMeasures[i] = "";
            iMeasures[i] = 0;
        }
        // Slot 0 holds the first price kept, which is a modifier price when the base was skipped.
        // If no price was kept it is 0 and shows £0.00.
        dPriceMeasure1 = iPriceMeasures[0].doubleValue() / 100;
        dPriceMeasure2 = iPriceMeasures[1].doubleValue() / 100;
        dPriceMeasure3 = iPriceMeasures[2].doubleValue() / 100;

        BigDecimal bd1 = BigDecimal.valueOf(dPriceMeasure1);
        bd1 = bd1.round(new MathContext(bd1.precision(), RoundingMode.CEILING));

        BigDecimal bd2 = BigDecimal.valueOf(dPriceMeasure2);
        bd2 = bd2.round(new MathContext(bd2.precision(), RoundingMode.CEILING));

        BigDecimal bd3 = BigDecimal.valueOf(dPriceMeasure3);
        bd3 = bd3.round(new MathContext(bd3.precision(), RoundingMode.CEILING));

        // Locale.ROOT keeps a dot as the decimal separator, which Double.parseDouble in
        // TicketsSaleAdapter relies on. For example, 12.5 becomes "12.50".
        strPriceMeasure1 = String.format(Locale.ROOT, "%.2f", bd1);
        strPriceMeasure2 = String.format(Locale.ROOT, "%.2f", bd2);
        strPriceMeasure3 = String.format(Locale.ROOT, "%.2f", bd3);

        strMeasure1 = strMeasures[0];
        strMeasure2 = strMeasures[1];
        strMeasure3 = strMeasures[2];

        displayPriceMeasure1 = "£" + strPriceMeasure1;
        displayPriceMeasure2 = "£" + strPriceMeasure2;
        displayPriceMeasure3 = "£" + strPriceMeasure3;

        Log.d(TAG, "getDiscountedPriceList -- displayPriceMeasure1:" + displayPriceMeasure1);
        Log.d(TAG, "getDiscountedPriceList -- displayPriceMeasure2:" + displayPriceMeasure2);
        Log.d(TAG, "getDiscountedPriceList -- numMeasures:" + numMeasures);

        // TicketsSaleAdapter strips the "£" from this stored string and multiplies the number by
        // the ticket count, so the format must stay "£" followed by a plain number.
        mTicketsList.get(position).setDisplaydPriceWithEuro(displayPriceMeasure1);

        return displayPriceMeasure1;
    }

    @Override
    public int getItemCount() {
        return mTicketsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the row's views once, so each bind only sets text and listeners.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {

        TextView txtTicketType, txtPrice, txtTicketsCount;
        Button btnAddTickets, btnReduceTickets;

        TicketsViewHolder(View itemView) {
            super(itemView);

            txtTicketType = itemView.findViewById(R.id.txt_ticket_type);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtTicketsCount = itemView.findViewById(R.id.txt_tickets_count);
            btnAddTickets = itemView.findViewById(R.id.btn_add_tickets);
            btnReduceTickets = itemView.findViewById(R.id.btn_reduce_tickets);
        }
    }
}
