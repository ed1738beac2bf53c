/*
 * Lists the past ticket orders handed to the constructor, sorted by event date-time ascending,
 * with ties showing the newest order date first. Tapping an order opens MyTicketsDetailActivity
 * for it. The list is built as soon as the view is created, and an empty list shows the
 * no-past-events text instead. The adapter calls setTicketsBookListener with a row position, which
 * indexes mPastEventsList, the list passed to the adapter after sorting.
 */
package uk.co.dortetor.activity.my_tickets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.dortetor.activity.tickets.TicketsBookInterface;
import uk.co.dortetor.adapter.MyTicketsUpcomingAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.TicketsOrder;

public class MyTicketsPastFragment extends Fragment implements TicketsBookInterface {

    private View rootView;
    /**
     * setupDefaults sorts this in place, so the list object the caller passed in is reordered too.
     */
    private ArrayList<TicketsOrder> mPastEventsList;
    private RecyclerView lvUpcomingEvents;
    private ProgressBar pgrBarTickets;
    private MyTicketsUpcomingAdapter mMyTicketsUpcomingAdapter;
    private ChildEventListener orderListener;
    private final static String TAG = MyTicketsPastFragment.class.getSimpleName();
    private TextView txtNoEvents;

    // Used when the system re-creates the fragment: MyTicketsActivity then reloads the orders and
    // rebuilds both tabs.
    public MyTicketsPastFragment() {
        this(new ArrayList<>());
    }

    // Constructor to set the parsed list
    public MyTicketsPastFragment(ArrayList<TicketsOrder> pastEventsList) {
        this.mPastEventsList = pastEventsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_tickets_upcoming_view, container, false);
        // Views must be looked up before setupDefaults, which writes to them.
        initViews();
        setupDefaults();
        return rootView;
    }

    private void initViews() {
        lvUpcomingEvents = rootView.findViewById(R.id.list_upcoming_events);
        txtNoEvents = rootView.findViewById(R.id.txt_no_events);
        pgrBarTickets = rootView.findViewById(R.id.tickets_progressbar);
    }

    private void setupDefaults() {
        // Only logs each order's fields for debugging; nothing here changes the list.
        for (int i = 0; i < mPastEventsList.size(); i++) {
            Log.d(TAG, "PastEventsList Ticket Count==> " + mPastEventsList.get(i).getTicketsCount());
            Log.d(TAG, "PastEventsList Event Date==> " + mPastEventsList.get(i).getEventDate());
            Log.d(TAG, "PastEventsList Event StartTime==> " + mPastEventsList.get(i).getEventStartTime());
            Log.d(TAG, "PastEventsList Event DateTime==> " + mPastEventsList.get(i).getEventDateTime());
            Log.d(TAG, "PastEventsList Event Name==> " + mPastEventsList.get(i).getEventName());
            Log.d(TAG, "PastEventsList desc==> " + mPastEventsList.get(i).getEventDescription());
            Log.d(TAG, "PastEventsList Order Date ==> " + mPastEventsList.get(i).getOrderDate());
            Log.d(TAG, "PastEventsList Order Cost==> " + mPastEventsList.get(i).getOrderCost());
            Log.d(TAG, "PastEventsList Order ID==> " + mPastEventsList.get(i).getOrderId());
            Log.d(TAG, "PastEventsList ticket==> " + mPastEventsList.get(i).getTicketsList().size());
            Log.d(TAG, "PastEventsList ====================================================");
        }

        if (mPastEventsList.size() > 0) {
            txtNoEvents.setVisibility(View.GONE);
            lvUpcomingEvents.setVisibility(View.VISIBLE);
            // Order dates must match this pattern. A parse failure inside the comparator is not
            // caught here, so it propagates out of onCreateView.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

            // Example: two orders with the same eventDateTime, ordered at 10:00 and 12:00 on the
            // same day, sort with the 12:00 order first. Orders with different eventDateTime
            // values sort earliest event first.
            Collections.sort(mPastEventsList, new Comparator<TicketsOrder>() {
                @Override
                public int compare(TicketsOrder o1, TicketsOrder o2) {
                    if (o1.getEventDateTime().equals(o2.getEventDateTime())) {
                        // If "eventDateTime" values are equal, sort by "orderDate" in descending order
                        return LocalDateTime.parse(o2.getOrderDate(), formatter).compareTo(LocalDateTime.parse(o1.getOrderDate(), formatter));
                    } else {
                        // Compare based on "eventDateTime" in ascending order
                        return o1.getEventDateTime().compareTo(o2.getEventDateTime());
                    }
                }
            });

            // The fragment itself is the TicketsBookInterface callback, so row taps come back to
            // setTicketsBookListener.
            mMyTicketsUpcomingAdapter = new MyTicketsUpcomingAdapter(getActivity(), mPastEventsList, this);
            lvUpcomingEvents.setAdapter(mMyTicketsUpcomingAdapter);
            lvUpcomingEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            txtNoEvents.setText(getResources().getString(R.string.no_past_events));
            txtNoEvents.setVisibility(View.VISIBLE);
            lvUpcomingEvents.setVisibility(View.GONE);
        }
        // The progress bar is hidden on both the filled and the empty path.
        pgrBarTickets.setVisibility(View.GONE);
    }

    @Override
    public void setTicketsBookListener(final int position, Integer eventId) {
        // The position must be a valid index into the sorted list, since it is read here and again
        // below.
        Log.d(TAG, "setTicketsBookListener -- eventId: " + eventId +
                " -- pos: " + position +
                " -- Id: " + mPastEventsList.get(position));
        Intent i = new Intent(getActivity(), MyTicketsDetailActivity.class);
        Bundle eventBundle = new Bundle();
        // The order travels serialized under the shared preference key, inside the "bundle" extra
        // that MyTicketsDetailActivity checks for.
        eventBundle.putSerializable(getString(R.string.preference_tickets_events_list), mPastEventsList.get(position));
        i.putExtra("bundle", eventBundle);
        startActivity(i);
    }
}
