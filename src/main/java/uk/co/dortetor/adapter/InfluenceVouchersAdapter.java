/*
 * Fills RecyclerView cards for vouchers. Each card has a header, a message, an optional follower
 * range line, and an image that Glide loads from the uploads URL, the app slug and the voucher's
 * trimmed path. Views are looked up once in the holder and filled in onBindViewHolder. The
 * follower line is switched on or off for the whole list by the flag fixed at construction.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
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
import uk.co.dortetor.model.InstaVouchers;

public class InfluenceVouchersAdapter extends RecyclerView.Adapter<InfluenceVouchersAdapter.TicketsViewHolder> {
    private Context mContxt;
    private ArrayList<InstaVouchers> mInstaVouchersList;

    private String strURL;
    private String strSlug;
    /**
     * Chosen once per adapter, so every row either shows or hides the follower range; it cannot
     * differ between rows.
     */
    private boolean isShowFollowersRangeText;

    public InfluenceVouchersAdapter(Context contxt, ArrayList<InstaVouchers> tickets, boolean isShowFollowersRangeText) {
        this.mContxt = contxt;
        this.mInstaVouchersList = tickets;
        // Read once here and reused for every bound row.
        strURL=contxt.getResources().getString(R.string.url_uploads);
        strSlug=contxt.getResources().getString(R.string.app_slug);
        this.isShowFollowersRangeText=isShowFollowersRangeText;
    }

    @Override
    public TicketsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_instagram_view3, parent, false);
        return new TicketsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketsViewHolder holder, int position) {

        holder.txtVoucherName.setText(mInstaVouchersList.get(position).getHeader());
        Glide.with(mContxt)
                .load(strURL.concat(strSlug).concat("/").concat(mInstaVouchersList.get(position).getUrl().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(holder.imgVoucher);
        // Logs the same joined image address that was passed to Glide.
        Log.d("InfluenceVouchersAdap","ImgUrl: "+strURL.concat(strSlug).concat("/").concat(mInstaVouchersList.get(position).getUrl().trim()));


        holder.txtMessage.setText(mInstaVouchersList.get(position).getMessage());

        if (isShowFollowersRangeText) {
            holder.txtFollowersCountRange.setVisibility(View.VISIBLE);
            // The count is followed by a plus sign, so a follower count of 1000 reads "1000+
            // followers".
            holder.txtFollowersCountRange.setText(mInstaVouchersList.get(position).getFollowerCount()+"+ followers");
        } else {
            // GONE removes the line from the layout, so it takes no space in the card.
            holder.txtFollowersCountRange.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mInstaVouchersList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    /**
     * Caches the header, message, follower range and image views of one inflated card.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {
        TextView txtVoucherName;
        TextView txtMessage;
        TextView txtFollowersCountRange;
        ImageView imgVoucher;

        TicketsViewHolder(View itemView) {
            super(itemView);
            txtVoucherName = itemView.findViewById(R.id.txt_voucher_name);
            txtMessage = itemView.findViewById(R.id.txt_message);
            txtFollowersCountRange = itemView.findViewById(R.id.txt_followers_count_range);
            imgVoucher = itemView.findViewById(R.id.img_voucher);
        }
    }

}
