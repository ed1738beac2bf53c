/*
 * Lists the upcoming ticket orders handed to the constructor, sorted by event date-time ascending,
 * with ties showing the newest order date first. Tapping an order opens MyTicketsDetailActivity
 * for it. The progress bar is shown while the views are set up and hidden once the list or the
 * no-upcoming-events text is in place. Unlike the past tab, a sorting failure is caught and
 * logged, and the list is still displayed. The adapter calls setTicketsBookListener with a row
 * position that indexes mUpcomingEventsList.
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

public class MyTicketsUpcomingFragment extends Fragment implements TicketsBookInterface {

    private View rootView;
    /**
     * Sorted in place by setupDefaults, so the caller's list object is reordered as well.
     */
    private ArrayList<TicketsOrder> mUpcomingEventsList;
    private RecyclerView lvUpcomingEvents;
    private ProgressBar pgrBarTickets;
    private MyTicketsUpcomingAdapter mMyTicketsUpcomingAdapter;
    private ChildEventListener orderListener;
    private final static String TAG = MyTicketsUpcomingFragment.class.getSimpleName();
    private TextView txtNoEvents;

    // Used when the system re-creates the fragment: MyTicketsActivity then reloads the orders and
    // rebuilds both tabs.
    public MyTicketsUpcomingFragment() {
        this(new ArrayList<>());
    }

    // Constructor to receive data
    public MyTicketsUpcomingFragment(ArrayList<TicketsOrder> upcomingEvents) {
        this.mUpcomingEventsList = upcomingEvents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_tickets_upcoming_view, container, false);
        // initViews must run first, because setupDefaults uses the views it finds.
        initViews();
        setupDefaults();
        return rootView;
    }

    private void initViews() {
        lvUpcomingEvents = rootView.findViewById(R.id.list_upcoming_events);
        txtNoEvents = rootView.findViewById(R.id.txt_no_events);
        pgrBarTickets = rootView.findViewById(R.id.tickets_progressbar);
        // Shown here and hidden again at the end of setupDefaults, which runs straight after in
        // onCreateView.
        pgrBarTickets.setVisibility(View.VISIBLE);
    }

    private void setupDefaults() {
        // Debug logging only: each order's fields, then the id and type name of every ticket in
        // it.
        for (int i = 0; i < mUpcomingEventsList.size(); i++) {
            Log.d(TAG, "upComingEventsList Ticket Count==> " + mUpcomingEventsList.get(i).getTicketsCount());
            Log.d(TAG, "upComingEventsList Event Date==> " + mUpcomingEventsList.get(i).getEventDate());
            Log.d(TAG, "upComingEventsList Event StartTime==> " + mUpcomingEventsList.get(i).getEventStartTime());
            Log.d(TAG, "upComingEventsList Event DateTime==> " + mUpcomingEventsList.get(i).getEventDateTime());
            Log.d(TAG, "upComingEventsList Event Name==> " + mUpcomingEventsList.get(i).getEventName());
            Log.d(TAG, "upComingEventsList desc==> " + mUpcomingEventsList.get(i).getEventDescription());
            Log.d(TAG, "upComingEventsList Order Date ==> " + mUpcomingEventsList.get(i).getOrderDate());
            Log.d(TAG, "upComingEventsList Order Cost==> " + mUpcomingEventsList.get(i).getOrderCost());
            Log.d(TAG, "upComingEventsList Order ID==> " + mUpcomingEventsList.get(i).getOrderId());
            Log.d(TAG, "upComingEventsList ticketSize==> " + mUpcomingEventsList.get(i).getTicketsList().size());
            for (int j = 0; j < mUpcomingEventsList.get(i).getTicketsList().size(); j++) {
                Log.d(TAG, "upComingEventsList ticket==> " + mUpcomingEventsList.get(i).getTicketsList().get(j).getId());
                Log.d(TAG, "upComingEventsList ticketName==> " + mUpcomingEventsList.get(i).getTicketsList().get(j).getTypeName());
            }
            Log.d(TAG, "upComingEventsList ====================================================");
        }

        if (mUpcomingEventsList.size() > 0) {
            txtNoEvents.setVisibility(View.GONE);
            lvUpcomingEvents.setVisibility(View.VISIBLE);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
            // Order dates must match "yyyy-MM-dd HH:mm". If parsing or comparing throws, the
            // message is logged and the list is still shown, possibly not fully sorted.
            try {
                Collections.sort(mUpcomingEventsList, new Comparator<TicketsOrder>() {
                    @Override
                    public int compare(TicketsOrder o1, TicketsOrder o2) {
                        // Equal event date-times fall back to order date, newest first. For
                        // example, orders placed at 09:00 and 15:30 for the same event list the
                        // 15:30 one first.
                        if (o1.getEventDateTime().equals(o2.getEventDateTime())) {
                            // If "eventDateTime" values are equal, sort by "orderDate" in descending order
                            return LocalDateTime.parse(o2.getOrderDate(), formatter).compareTo(LocalDateTime.parse(o1.getOrderDate(), formatter));
                        } else {
                            // Compare based on "eventDateTime" in ascending order
                            return o1.getEventDateTime().compareTo(o2.getEventDateTime());
                        }
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            // The fragment passes itself as the TicketsBookInterface callback, so row taps reach
            // setTicketsBookListener.
            mMyTicketsUpcomingAdapter = new MyTicketsUpcomingAdapter(getActivity(), mUpcomingEventsList, this);
            lvUpcomingEvents.setAdapter(mMyTicketsUpcomingAdapter);
            lvUpcomingEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            // An empty list hides the RecyclerView and shows the no-upcoming-events text instead.
            txtNoEvents.setText(getResources().getString(R.string.no_upcoming_events));
            txtNoEvents.setVisibility(View.VISIBLE);
            lvUpcomingEvents.setVisibility(View.GONE);
        }
        pgrBarTickets.setVisibility(View.GONE);
    }

    @Override
    public void setTicketsBookListener(final int position, Integer eventId) {
        // The position must be a valid index into the sorted list; it is read both for logging and
        // for the order sent on.
        Log.d(TAG, "setTicketsBookListener -- eventId: " + eventId +
                " -- pos: " + position +
                " -- Id: " + mUpcomingEventsList.get(position));
        Intent i = new Intent(getActivity(), MyTicketsDetailActivity.class);
        Bundle eventBundle = new Bundle();
        // Uses the same key and "bundle" extra name that MyTicketsDetailActivity reads, so the
        // order arrives serialized in that activity's intent.
        eventBundle.putSerializable(getString(R.string.preference_tickets_events_list), mUpcomingEventsList.get(position));
        i.putExtra("bundle", eventBundle);
        startActivity(i);
    }
}
