/*
 * Fills a plain list row for each ticket in the sale, showing the name, the count and the line
 * total. The total comes from the display price string that TicketsDetailViewAdapter stored on the
 * ticket, so that pricing must have run before the ticket appears here. The modifier text, delete
 * icon and info button are hidden for tickets.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import java.text.DecimalFormat;
import java.util.List;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Tickets;

public class TicketsSaleAdapter extends ArrayAdapter<Tickets> {

    private String TAG = "TicketsSaleAdapter";
    private Double dPrice;
    private Integer iPrice;
    private Integer iQuantity;

    public TicketsSaleAdapter(Context context, List<Tickets> arrayList) {
        super(context, 0, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Tickets item = getItem(position);

        // Recycled rows are reused, and every shown field is set below so no earlier ticket's
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sale, parent, false);
        }

        TextView txtItemName = (TextView) convertView.findViewById(R.id.isProductName);
        TextView txtItemPrice = (TextView) convertView.findViewById(R.id.isProductPrice);
        TextView txtItemQty = (TextView) convertView.findViewById(R.id.isProductQuantity);
        TextView txtModifiers = (TextView) convertView.findViewById(R.id.isProductMeasure);
        ImageView imgDelete = (ImageView) convertView.findViewById(R.id.isProductDelete);
        AppCompatImageButton ibInfo = (AppCompatImageButton) convertView.findViewById(R.id.ib_allergen);

        txtItemName.setText(item.getTypeName());
        txtModifiers.setVisibility(View.GONE);
        imgDelete.setVisibility(View.GONE);
        // Strips "£", parses the rest and multiplies it by the count. For example, "£12.50" with 3
        // tickets gives 37.5, shown as "£ 37.50". If the remainder is not a number, parseDouble
        // throws NumberFormatException.
        Double dDiscountedPrice = Double.parseDouble(item.getDisplaydPriceWithEuro().replaceAll("£", "").trim()) * item.getTicketsCount();
        txtItemPrice.setText("£ " + new DecimalFormat("0.00").format(dDiscountedPrice));
        txtItemQty.setText(item.getTicketsCount() + " x");
        ibInfo.setVisibility(View.GONE);

        return convertView;

    }

}
