/*
 * Binds events into RecyclerView cards showing a title, a description, a date line and an image,
 * and passes a tapped card's event to the listener given at construction. The uploads URL and app
 * slug are read once in the constructor and joined with each event's trimmed image path for Glide.
 * Exact dates are reformatted before display, and the date view is hidden rather than emptied when
 * no date applies.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.CommonUtils;
import uk.co.dortetor.utils.Event;

public class EventsRecyclerViewAdapter extends RecyclerView.Adapter<EventsRecyclerViewAdapter.ViewHolder> {
    private final Context mContxt;
    private ArrayList<Event> mEventsList;
    private eventClickListener mListener;

    /**
     * Indexed by the stored weekday minus one, so index 0 is Sunday.
     */
    public String daysArray[] = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private String strURL;
    private String strSlug;
    public EventsRecyclerViewAdapter(Context contxt, ArrayList<Event> eventsList, eventClickListener listener) {
        this.mContxt = contxt;
        this.mEventsList = eventsList;
        this.mListener = listener;

        strURL=contxt.getResources().getString(R.string.url_uploads);
        strSlug=contxt.getResources().getString(R.string.app_slug);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_event_new, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String strEventDate="";
        // Type 1 repeats weekly; a stored day of 5 selects index 4, giving "Every Thursday".
        if (mEventsList.get(position).getEventDateType().intValue() ==1) {//repeat by weekdays
            Integer intDayCount = mEventsList.get(position).getEventdateday().intValue() - 1;//its day of the week starting from 1
            strEventDate= "Every ".concat(daysArray[intDayCount]);
            // Every branch sets visibility because holders are reused: a holder hidden for a
            // dateless event must be shown again when it is bound to a dated one.
            holder.ivEventDate.setVisibility(View.VISIBLE);

        } else if (mEventsList.get(position).getEventDateType().intValue() == -1) {//no date shown
            holder.ivEventDate.setVisibility(View.GONE);
            strEventDate="";
        } else {//exact given date
            // Exact dates are passed through CommonUtils.getCustomDate before they are shown.
            strEventDate= CommonUtils.getCustomDate(mEventsList.get(position).getDate());
            holder.ivEventDate.setVisibility(View.VISIBLE);
        }
        holder.ivEventDate.setText(strEventDate);

        holder.ivEventTitle.setText(mEventsList.get(position).getName());
        holder.ivEventDescription.setText(mEventsList.get(position).getDescription());
        Glide.with(mContxt)
                .load(strURL.concat(strSlug).concat("/").concat(mEventsList.get(position).getImageURL().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(holder.ivEventImage);
        // The lambda captures the position at bind time and looks the event up in the current list
        // when the card is tapped.
        holder.itemView.setOnClickListener(view -> mListener.onClickEvent(mEventsList.get(position)));
    }
    @Override
    public int getItemCount() {
        return mEventsList.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * Replaces the list read by getItemCount and onBindViewHolder. No change notification is sent
     * here, so visible rows change only after the adapter is notified.
     */
    public void setItems(ArrayList<Event> eventsList){
        this.mEventsList = eventsList;
    }
    /**
     * Looks up the four row views once per inflated card, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ivEventTitle;
        TextView ivEventDescription;
        TextView ivEventDate;
        ImageView ivEventImage;
        ViewHolder(View itemView) {
            super(itemView);
            ivEventTitle = itemView.findViewById(R.id.ivEventTitle);
            ivEventDate = itemView.findViewById(R.id.ivEventDate);
            ivEventDescription = itemView.findViewById(R.id.ivEventDescription);
            ivEventImage = itemView.findViewById(R.id.ivEventImage);
        }
    }
}
