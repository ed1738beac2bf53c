/*
 * Binds a list of product subcategories into RecyclerView rows, each with a name and an image
 * loaded by Glide. The constructor reads the uploads URL and the slug once, so each bind only
 * appends the item's file name. Taps pass the item and its position to the CategoryItemListener.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProductSubCategory;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private ArrayList<ProductSubCategory> dataSet;
    private CategoryItemListener mListener;
    private Context context;
    private String strURL, strSlug;

    public SubCategoryAdapter(Context context, ArrayList<ProductSubCategory> dataSet, CategoryItemListener mListener) {
        this.context = context;
        this.dataSet = dataSet;
        this.mListener = mListener;
        strURL = context.getResources().getString(R.string.url_uploads);
        strSlug = this.context.getResources().getString(R.string.app_slug);
    }

    @NonNull
    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_productcategory, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryAdapter.ViewHolder holder, final int position) {
        holder.ipProductCategoryName.setText(dataSet.get(position).getName());
        // The image address is uploads URL + slug + "/" + the trimmed file name, and the logo
        // shows while the image loads.
        Glide.with(context)
                .load(strURL.concat(strSlug).concat("/").concat(dataSet.get(position).getFilename().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .into(holder.ivProductCategoryImage);
        // Both branches set visibility, because a recycled holder keeps the title state of the
        // previous item.
        if (dataSet.get(position).isHideTitle()) {
            holder.ipProductCategoryName.setVisibility(View.GONE);
        } else {
            holder.ipProductCategoryName.setVisibility(View.VISIBLE);
        }

        // The position is the one captured at bind, and the item is looked up at that index when
        // the row is tapped.
        holder.itemView.setOnClickListener(l ->
            mListener.onItemClicked(dataSet.get(position), position));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Finds the name and image views once per inflated row, so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ipProductCategoryName;
        ImageView ivProductCategoryImage;

        ViewHolder(View itemView) {
            super(itemView);
            ipProductCategoryName = (TextView) itemView.findViewById(R.id.item_productcategory_name);
            ivProductCategoryImage = (ImageView) itemView.findViewById(R.id.item_productcategory_image);
        }
    }
}
