/*
 * Fills a grid of ticket type rows, each showing the type name, a count prefixed with a colon, and
 * a tinted icon. The fromWhereString passed at construction picks the colour scheme for every row.
 * The details screen gets white text and a white icon; otherwise only the icon is tinted with a
 * fixed colour and the text keeps its layout colour.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Tickets;

public class MyTicketsGridInfoAdapter extends RecyclerView.Adapter<MyTicketsGridInfoAdapter.TicketsViewHolder> {
    /**
     * Tag for the debug log written on every bind.
     */
    private static String TAG = "MyTicketsGridInfoAdapter";
    private Context mContxt;
    private ArrayList<Tickets> mTicketsList;

    private String strURL;
    private String strSlug;
    private String fromWhereString;

    public MyTicketsGridInfoAdapter(Context contxt, ArrayList<Tickets> tickets, String fromWhereString) {
        this.mContxt = contxt;
        this.mTicketsList = tickets;
        this.fromWhereString = fromWhereString;
        strURL = contxt.getResources().getString(R.string.url_uploads);
        strSlug = contxt.getResources().getString(R.string.app_slug);
    }

    @Override
    public TicketsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_grid_tickets_class_info, parent, false);
        return new TicketsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketsViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder -- mTicketsList.TypeName: " + String.valueOf(mTicketsList.get(position).getTypeName()));

        // INVISIBLE hides the icon of PLU items but keeps its space, so names stay aligned with
        // rows that show one; the else branch restores the icon on a reused holder.
        if (mTicketsList.get(position).getIsPluItem()) {//PLU items get no icon
            holder.imgTicketIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.imgTicketIcon.setVisibility(View.VISIBLE);
        }

        // Compared ignoring case, so "fromdetailsscreen" also selects white.
        if (fromWhereString.equalsIgnoreCase("FromDetailsScreen")) {
            holder.txtTicketName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtTicketCount.setTextColor(Color.parseColor("#ffffff"));
            holder.imgTicketIcon.setColorFilter(Color.parseColor("#ffffff"));
        } else {
            // Text colour is left as inflated here. Because fromWhereString is fixed per adapter,
            // no holder brings white text into this branch.
            holder.imgTicketIcon.setColorFilter(Color.parseColor("#00B2FF"));
        }

        holder.txtTicketName.setText(mTicketsList.get(position).getTypeName());
        // A count of 3 shows as ": 3" beside the name.
        holder.txtTicketCount.setText(": " + mTicketsList.get(position).getTicketsCount());

    }

    @Override
    public int getItemCount() {
        return mTicketsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the icon, name and count views, found once per inflated row.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {
        TextView txtTicketName;
        TextView txtTicketCount;
        ImageView imgTicketIcon;

        TicketsViewHolder(View itemView) {
            super(itemView);
            imgTicketIcon = itemView.findViewById(R.id.img_ticket_icon);
            txtTicketName = itemView.findViewById(R.id.txt_ticket_name);
            txtTicketCount = itemView.findViewById(R.id.txt_ticket_count);
        }
    }

}
