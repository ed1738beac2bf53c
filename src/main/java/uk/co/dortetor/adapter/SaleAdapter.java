/*
 * Fills each row of a sale list with a product's name, quantity, measure and price, and decides
 * per row whether the delete icon and the allergen button show. getView reuses the row view it is
 * handed or inflates item_sale, then reads every value from the Sale at that position. The price
 * is a whole number of hundredths of a pound, shown multiplied by the quantity. The allergens
 * arrive as a JSON array of strings, parsed on each bind and passed to AllergenActivity when the
 * button is tapped.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import uk.co.dortetor.activity.AllergenActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

public class SaleAdapter extends ArrayAdapter<Sale> {

    private Integer iPrice, iQuantity;
    private Double dPrice;
    private String TAG = "SaleAdapter";

    public SaleAdapter(Context context, List<Sale> sales) {
        super(context, 0, sales);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Sale sale = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_sale, parent, false);
        }

        TextView tvName = (TextView) view.findViewById(R.id.isProductName);
        TextView tvPrice = (TextView) view.findViewById(R.id.isProductPrice);
        TextView tvQuantity = (TextView) view.findViewById(R.id.isProductQuantity);
        TextView tvMeasure = (TextView) view.findViewById(R.id.isProductMeasure);
        ImageView imgDelete = (ImageView) view.findViewById(R.id.isProductDelete);
        AppCompatImageButton ib_allergen = view.findViewById(R.id.ib_allergen);

        // Populate the data into the template view using the data object
        tvName.setText(sale.getName());
        String sMeasureStr = sale.getSaleMeasure();
        int iMinVal = sale.getMinVaule();

        // The delete icon shows only when the minimum value is zero or below; INVISIBLE, unlike
        // GONE, keeps the icon's space in the row.
        if (iMinVal <= 0) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.INVISIBLE);
        }
        parent.getContext().getSharedPreferences("preference_file_key", Context.MODE_PRIVATE);

        iPrice = sale.getPrice();
        Log.d("SaleAdap", "NAme: " + sale.getName() + " -- iPrice: " + iPrice + "isInternal: " + sale.getIsInternal());
        iQuantity = sale.getSaleQuantity();
        // A zero price hides the price text; both branches set visibility because a reused row
        // keeps the state of the row it showed before.
        if (iPrice == 0) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setVisibility(View.VISIBLE);
            // Ceiling round off the price value
            dPrice = Double.valueOf(iPrice) * Double.valueOf(iQuantity) / 100;
            BigDecimal d = BigDecimal.valueOf(dPrice);
            Log.d(TAG, "dPrice: " + dPrice + "dPrice.intValu: " + dPrice.intValue());
            d = d.round(new MathContext(d.precision(), RoundingMode.CEILING));
            // The %.2f format gives two decimals in the default locale, so 7.5 shows as £7.50.
            tvPrice.setText("£" + String.format("%.2f", d));

        }

        tvQuantity.setText(sale.getSaleQuantity() + " x");
        tvMeasure.setText(sMeasureStr);

        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        // Gson gives null for null or empty allergen text, so a null result and an empty array
        // both hide the button.
        ArrayList<String> listString = new Gson().fromJson(sale.getAllergens(), type);

        if (listString != null) {
            if (listString.size() > 0) {
                ib_allergen.setVisibility(View.VISIBLE);
            } else {
                ib_allergen.setVisibility(View.GONE);
            }
        } else {
            ib_allergen.setVisibility(View.GONE);
        }

        // The listener keeps the list parsed in this bind, so a reused row opens the allergens of
        // the sale it now shows.
        ib_allergen.setOnClickListener(l -> {
            Intent intent = new Intent(getContext(), AllergenActivity.class);
            // NEW_TASK lets the adapter's context start the activity even when that context is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putStringArrayListExtra("allergen", listString);
            getContext().startActivity(intent);
        });

        // Return the completed view to render on screen
        return view;
    }

}
