/*
 * Fills ListView rows for menu products with the name, an optional short description, an allergen
 * button, and a price. The button appears only when the product's allergen JSON array has entries,
 * and tapping it opens AllergenActivity with that list. The price comes from whichever host
 * activity was passed in, checked MenuActivity first, by list position. When AltModText is
 * non-empty it prefixes the price as "text: ".
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import uk.co.dortetor.activity.AllergenActivity;
import uk.co.dortetor.activity.menu.MenuActivity;
import uk.co.dortetor.activity.upsell_pdts.UpsellPdtsActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Product;

public class ProductsAdapter extends ArrayAdapter<Product> {
    private Double dPrice;
    private MenuActivity menuActivity;
    private UpsellPdtsActivity upsellPdtsActivity;
    private String AltModText;

    /**
     * Either activity may be null; when both are null, no price text is set on the row.
     */
    public ProductsAdapter(Context context, MenuActivity menuActivity, UpsellPdtsActivity upsellPdtsActivity, ArrayList<Product> products, String ALTMod) {
        super(context, 0, products);
        this.menuActivity = menuActivity;
        this.upsellPdtsActivity = upsellPdtsActivity;
        this.AltModText = ALTMod;
    }

    //Convert String[] to char[]
    private char[] convert(String[] myString) {
        return Arrays.stream(myString).collect(Collectors.joining()).toCharArray();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        Product product = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.ipProductName);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.ipProductPrice);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.ipProductDescription);

        AppCompatImageButton allergenImageButton = (AppCompatImageButton) convertView.findViewById(R.id.ib_allergen);
        ArrayList<String> allergenList;

        SharedPreferences prefs = parent.getContext().getSharedPreferences(
                "preference_file_key", Context.MODE_PRIVATE);

        Integer clubPriceLevel = prefs.getInt("preference_order_club_price_level", 1);

        String shortDesc = product.getShortdesc();

        Gson gson = new Gson();

        Type listType = new TypeToken<ArrayList<String>>(){}.getType();

        // getAllergens is read as a JSON array of strings, so ["Milk","Egg"] gives a two-item list
        // and the button is shown.
        allergenList = gson.fromJson(product.getAllergens(), listType);

        if (allergenList.size() > 0) {
            allergenImageButton.setVisibility(View.VISIBLE);
        }else{
            allergenImageButton.setVisibility(View.GONE);
        }
        // The listener captures this bind's list, and a recycled row gets a new listener each time
        // it is bound.
        allergenImageButton.setOnClickListener(view -> {

            Intent intent = new Intent(getContext(), AllergenActivity.class);
            // The adapter's context need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putStringArrayListExtra("allergen", allergenList);

            getContext().startActivity(intent);
        });

        if (menuActivity != null) {
            // A non-empty price string is parsed and shown with two decimals after the
            // pound_symbol resource, so "4.5" is shown as that symbol plus "4.50".
            String discountPrice = menuActivity.getDiscountedPriceForList(position);
            Log.d("ProductsAdapter", "At menuActivity -- discountPrice: " + discountPrice);

            if (!discountPrice.equals("")) {
                if (AltModText.isEmpty()) {
                    tvPrice.setText(menuActivity.getString(R.string.pound_symbol) + String.format("%.2f", Float.parseFloat(discountPrice)));
                } else {
                    tvPrice.setText(AltModText + ": " + menuActivity.getString(R.string.pound_symbol) + String.format("%.2f", Float.parseFloat(discountPrice)));
                }
            }else {
                // An empty price string leaves only the pound symbol in the field.
                tvPrice.setText(menuActivity.getString(R.string.pound_symbol) + discountPrice);
            }
        } else if (upsellPdtsActivity != null) {
            // On the upsell path, the returned string is shown as given, with no symbol or decimal
            // formatting added here.
            String discountPrice = upsellPdtsActivity.getDiscountedPriceForList(position);
            Log.d("ProductsAdapter", "At upsellPdtsActivity -- discountPrice: " + discountPrice);

            if (AltModText.isEmpty()) {
                tvPrice.setText(discountPrice);
            } else {
                tvPrice.setText(AltModText + ": " + discountPrice);
            }
        }

        // Populate the data into the template view using the data object
        tvName.setText(product.getName());

        // TextUtils.isEmpty treats null and "" alike, and GONE removes the description's space so
        // the row collapses around it.
        if (TextUtils.isEmpty(shortDesc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(shortDesc);
            tvDesc.setVisibility(View.VISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
