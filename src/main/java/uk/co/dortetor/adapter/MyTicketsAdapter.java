/*
 * Supplies the pages of a ticket pager: upcoming orders at position 0 and past orders at position
 * 1, each handed its list from the constructor.
 */
package uk.co.dortetor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import uk.co.dortetor.activity.my_tickets.MyTicketsPastFragment;
import uk.co.dortetor.activity.my_tickets.MyTicketsUpcomingFragment;
import uk.co.dortetor.model.TicketsOrder;

public class MyTicketsAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;
    private ArrayList<TicketsOrder> mUpcomingEventsList;
    private ArrayList<TicketsOrder> mPastEventsList;

    public MyTicketsAdapter(FragmentManager fm, int NumberOfTabs,
                            ArrayList<TicketsOrder> upcomingEventsList,
                            ArrayList<TicketsOrder> pastEventsList) {
        super(fm);
        this.mNumOfTabs = NumberOfTabs;
        this.mUpcomingEventsList = upcomingEventsList;
        this.mPastEventsList = pastEventsList;
    }

    @Override
    public int getCount() {
        // The page count comes from the caller rather than from the lists.
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment around the stored list.
        switch (position) {
            case 0:
                return new MyTicketsUpcomingFragment(mUpcomingEventsList);
            case 1:
                return new MyTicketsPastFragment(mPastEventsList);

            // Any position other than 0 or 1 returns null.
            default:
                return null;
        }
    }
}
