/*
 * Shows one card per ticket order in a RecyclerView: event name, event image, reformatted date and
 * start time, description, and a nested list of that order's tickets. The constructor keeps the
 * list it is given, so the card count and contents follow that list. Images are fetched with Glide
 * from an address built from two string resources plus the order's image path. Tapping a card
 * passes the card's position at tap time and its event id to the TicketsBookInterface listener.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.dortetor.activity.tickets.TicketsBookInterface;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.TicketsOrder;
import uk.co.dortetor.utils.Tickets;

public class MyTicketsUpcomingAdapter extends RecyclerView.Adapter<MyTicketsUpcomingAdapter.TicketsViewHolder> {
    private Context mContxt;
    private static String TAG = "MyTicketsUpcomingAdapter";
    private ArrayList<TicketsOrder> mOrdersList;
    private TicketsBookInterface mBookListener;
    /**
     * Both are read once in the constructor; an image address is strURL + strSlug + "/" + path, so
     * base "U", slug "S" and path "a.jpg" give "US/a.jpg".
     */
    private String strURL, strSlug;


    public MyTicketsUpcomingAdapter(Context mContxt, ArrayList<TicketsOrder> mList, TicketsBookInterface mListener) {
        this.mContxt = mContxt;
        this.mOrdersList = mList;
        this.mBookListener = mListener;
        this.strURL = mContxt.getResources().getString(R.string.url_uploads);
        this.strSlug = mContxt.getResources().getString(R.string.app_slug);
    }

    @NonNull
    @Override
    public TicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContxt).inflate(R.layout.item_my_tickets, parent, false);
        return new TicketsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsViewHolder holder, int position) {
        holder.txtEventName.setText(mOrdersList.get(position).getEventName());

        Log.d(TAG, "ImgUrl: " + mOrdersList.get(position).getImageURL());
        //Set image
        if (mOrdersList.get(position).getImageURL() != null) {
            // The path is trimmed before it is appended, and the logo stays in place until the
            // download finishes; a null path sets the logo directly, which also replaces an image
            // left on a recycled card.
            Glide.with(mContxt).load(strURL.concat(strSlug).concat("/").concat(mOrdersList.get(position).getImageURL().trim()))
                    .apply(RequestOptions.placeholderOf(R.drawable.logo))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                    .into(holder.imgEvent);
        } else
            holder.imgEvent.setImageResource(R.drawable.logo);

        // A parse failure is only logged: a date failure also skips the time, and any view not yet
        // set is left empty.
        try {
            // Both fields are emptied before parsing, so a recycled card never keeps the previous
            // order's date or time when this order's values fail to parse.
            holder.txtDate.setText("");
            holder.txtTime.setText("");
            // The stored date must match "dd MMM yyyy" with English month abbreviations, or parse
            // throws.
            Date date1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(mOrdersList.get(position).getEventDate());
            // No locale is given for the output pattern, so the full weekday and short month names
            // follow the device's default locale.
            SimpleDateFormat format2 = new SimpleDateFormat("EEEE dd, MMM");
            String dttDate = format2.format(date1);
            holder.txtDate.setText(dttDate);

            // The input is in 24-hour form, so "12:30" is shown as "12:30 PM"; upper-casing keeps
            // the marker in capitals.
            Date dateTime = new SimpleDateFormat("HH:mm").parse(mOrdersList.get(position).getEventStartTime());
            SimpleDateFormat format3 = new SimpleDateFormat("hh:mm a");
            String dttTime = format3.format(dateTime).toUpperCase();
            holder.txtTime.setText(dttTime);

        } catch (Exception exc) {
            Log.d(TAG, "setupDefaults -- Date Exc: " + exc.toString());
        }
        holder.txtDesc.setText(mOrdersList.get(position).getEventDescription());

        //Check if plu items
        ArrayList<Tickets> mTickets = new ArrayList<>();

        // Only tickets whose getIsPluItem is false are copied, in their original order, into a new
        // list built on every bind.
        for (int i = 0; i < mOrdersList.get(holder.getBindingAdapterPosition()).getTicketsList().size(); i++) {
            if (!mOrdersList.get(holder.getBindingAdapterPosition()).getTicketsList().get(i).getIsPluItem()) {
                mTickets.add(mOrdersList.get(holder.getBindingAdapterPosition()).getTicketsList().get(i));
            }
        }

        //Show tickets class info list
        holder.mMyTicketsGridInfoAdapter = new MyTicketsGridInfoAdapter(mContxt, mTickets, "FromListScreen");
        // A new child adapter and a new LinearLayoutManager are set on every bind, replacing the
        // ones a recycled holder carried from its earlier order.
        holder.rvGridTicketsClassInfo.setAdapter(holder.mMyTicketsGridInfoAdapter);
        holder.rvGridTicketsClassInfo.setLayoutManager(new LinearLayoutManager(mContxt));

        //Tickets buy events listener
        holder.itemView.setOnClickListener(view -> {
            // The position is read when the tap happens rather than captured at bind time, so a
            // card that has moved reports its current index; NO_POSITION means the card no longer
            // maps to an item, and the tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            mBookListener.setTicketsBookListener(pos, mOrdersList.get(pos).getEventId());
        });
    }

    @Override
    public int getItemCount() {
        return mOrdersList.size();
    }

    /**
     * Looks up the card's views once per inflated layout and keeps the current child adapter, so
     * later binds reuse these references.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {
        ImageView imgEvent;
        TextView txtEventName, txtDate, txtTime, txtDesc;
        RecyclerView rvGridTicketsClassInfo;
        MyTicketsGridInfoAdapter mMyTicketsGridInfoAdapter;

        TicketsViewHolder(View view) {
            super(view);
            imgEvent = view.findViewById(R.id.img_event);
            txtEventName = view.findViewById(R.id.txt_event_name);
            txtDate = view.findViewById(R.id.txt_date);
            txtTime = view.findViewById(R.id.txt_time);
            txtDesc = view.findViewById(R.id.txt_event_desc);
            rvGridTicketsClassInfo = view.findViewById(R.id.rv_grid_tickets_class_info);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
