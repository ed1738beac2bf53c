/*
 * Fills ListView tiles for product categories, each with the category name and an image. The
 * category's hide-title flag removes the name with GONE, and a valid filename is loaded with Glide
 * from the uploads base + slug + "/" + trimmed filename. A filename that is null, empty, or the
 * text "null" in any case clears the tile's image instead.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProductCategory;

public class ProductCategoryAdapter extends ArrayAdapter<ProductCategory> {
    private static final String TAG = "ProductCategoryAdapter";

    public ProductCategoryAdapter(Context context, ArrayList<ProductCategory> productCategories) {

        super(context, 0, productCategories);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        ProductCategory productCategory = getItem(position);

        //Slug
        String slug = getContext().getString(R.string.app_slug);
        String storage = getContext().getString(R.string.url_uploads);

        Log.d(TAG, "Calling getView");

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_productcategory, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.item_productcategory_name);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_productcategory_image);

        // Both visibility states are set because a recycled tile may arrive with the name hidden
        // by an earlier category.
        if (productCategory.isHideTitle()) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.VISIBLE);
        }

        tvName.setText(productCategory.getName());

        Log.d(TAG, "Adding to view:" + productCategory.getName());
        Log.d(TAG, "Adding to ImageView:" + productCategory.getFilename());

        //Set the pdt category image
        if(productCategory.getFilename() != null && !productCategory.getFilename().equalsIgnoreCase("") && !productCategory.getFilename().equalsIgnoreCase("null"))
            Glide.with(convertView).load(storage.concat(slug).concat("/").concat(productCategory.getFilename().trim()))
                    .apply(RequestOptions.placeholderOf(R.drawable.logo))
                    .into(imageView);
        else {
            // Clearing the request stops an earlier download for this recycled view from landing
            // later, and the null drawable leaves the tile blank.
            Glide.with(convertView).clear(imageView);
            imageView.setImageDrawable(null);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
