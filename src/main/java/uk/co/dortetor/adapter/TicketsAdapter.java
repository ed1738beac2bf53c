/*
 * Shows events in a RecyclerView. Each row has the name, the description, a date line that joins
 * the reformatted date, start time and location, and a rounded image loaded with Glide. The
 * uploads URL and slug are read once in the constructor and put in front of each event's image
 * file name. A tap on a row reports the row's current adapter position and the event id to the
 * TicketsBookInterface listener.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import uk.co.dortetor.utils.Event;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketsViewHolder> {

    private ArrayList<Event> mEventsList;
    private Context mContxt;
    private TicketsBookInterface mListener;
    private String strURL, strSlug;

    public TicketsAdapter(Context mContxt, ArrayList<Event> mEventsList, TicketsBookInterface mListener) {
        this.mContxt = mContxt;
        this.mEventsList = mEventsList;
        this.mListener = mListener;
        strURL = mContxt.getResources().getString(R.string.url_uploads);
        strSlug = mContxt.getResources().getString(R.string.app_slug);
    }

    @NonNull
    @Override
    public TicketsAdapter.TicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_tickets, parent, false);
        TicketsViewHolder evh = new TicketsViewHolder(view);
        return evh;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsAdapter.TicketsViewHolder holder, final int position) {
        holder.txtEventDesc.setText(mEventsList.get(position).getDescription());
        holder.txtEventName.setText(mEventsList.get(position).getName());
        try {
            // The stored date must match "dd MMM yyyy" with English month names. It is rewritten as
            // full weekday, day and short month. If parsing fails, a log line is written and
            // txtDate shows the stored date text as it is.
            Date temp = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(mEventsList.get(position).getDate());
            // No locale is given for output, so weekday and month names follow the device's
            // default locale, even though parsing always expects English.
            String tDate = new SimpleDateFormat("EEEE dd, MMM").format(temp);
            // The date line is the formatted date, a line break, then the start time and location
            // joined by a comma.
            holder.txtDate.setText(tDate + "\n" + mEventsList.get(position).getStartTime() + ", " + mEventsList.get(position).getLocationName());
        } catch (Exception e) {
            // Every parse failure comes here, a null date string included, since any Exception is
            // caught.
            Log.d("TicketsAdapter", "Date Exc: " + e.toString());
            holder.txtDate.setText(mEventsList.get(position).getDate() + "\n" + mEventsList.get(position).getStartTime() + ", " + mEventsList.get(position).getLocationName());
        }

        // The image URL is built as in the log line below; once loaded, its corners are rounded
        // with a 25-pixel radius, and the logo shows meanwhile.
        Glide.with(mContxt)
                .load(strURL.concat(strSlug).concat("/").concat(mEventsList.get(position).getImageURL().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(holder.imgEvent);
        Log.d("TicketsAdap", "ImgUrl: " + strURL.concat(strSlug).concat("/").concat(mEventsList.get(position).getImageURL().trim()));
        holder.itemView.setOnClickListener(l -> {
            // The position is read when the row is tapped, not when it was bound, so the id
            // matches the item the row holds now even after items shift.
            mListener.setTicketsBookListener(holder.getBindingAdapterPosition(), mEventsList.get(holder.getBindingAdapterPosition()).getId());
            Log.d("TicketsAdap", "txtEventDesc gets clicked");
        });
    }

    @Override
    public int getItemCount() {
        return mEventsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Keeps the image view and three text views of an event row, found once when the row is
     * inflated.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {
        ImageView imgEvent;
        TextView txtEventName, txtEventDesc, txtDate;
        Button btnBookTickets;

        TicketsViewHolder(View itemView) {
            super(itemView);

            imgEvent = (ImageView) itemView.findViewById(R.id.img_event);
            txtEventName = (TextView) itemView.findViewById(R.id.txt_event_name);
            txtEventDesc = (TextView) itemView.findViewById(R.id.txt_event_desc);
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        }
    }
}
