/*
 * Fills ListView rows for orders with the order reference, a "Made" line built from the
 * reformatted order date, and the cost as a pound amount with two decimals. Each parse is wrapped
 * in its own try block, and failures are only logged. An unparseable date leaves a single space in
 * the date field. An unparseable or null cost falls back to 0, which shows "£0.00".
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

public class OrderAdapter extends ArrayAdapter<Order> {
    private static final String TAG = "OrderAdapter";

    public OrderAdapter(Context context, ArrayList<Order> orders) {
        super(context, 0, orders);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Order order = getItem(position);
        Log.d(TAG, "Calling getView");
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);
        }
        // Lookup view for data population
        TextView chatParty = (TextView) convertView.findViewById(R.id.item_order_reference);
        TextView itemLastMsg = (TextView) convertView.findViewById(R.id.item_order_date);
        TextView orderTime = (TextView) convertView.findViewById(R.id.item_order_cost);

        chatParty.setText(order.getOrderReference());

        try {
            String myFormat = "yyyy-MM-dd HH:mm";
            DateTimeFormatter pattern=DateTimeFormatter.ofPattern(myFormat);

            // The stored date must match "yyyy-MM-dd HH:mm" exactly, or parse throws and the catch
            // below runs.
            LocalDateTime dtClosed = LocalDateTime.parse(order.getOrderDate(), pattern);

            String cDateformat = "dd/MM/yy HH:mm";
            DateTimeFormatter pattern1=DateTimeFormatter.ofPattern(cDateformat);

            String cTimeformat = "HH:mm";
            DateTimeFormatter pattern2=DateTimeFormatter.ofPattern(cTimeformat);

            String cDateNow = LocalDateTime.now().format(pattern1);
            String cDateMade = dtClosed.format(pattern1);

            if(cDateMade.equals(cDateNow))
                cDateMade = dtClosed.format(pattern2);

            itemLastMsg.setText("Made " + cDateMade);

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            itemLastMsg.setText(" ");
        }

        String lOrderCost = order.getOrderCost();

        // Starts at 0 so that a failed parse still leaves a number to format.
        Double lTotalCost = Double.valueOf(0);

        try {
            lTotalCost = Double.parseDouble(lOrderCost);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
        }

        BigDecimal d = BigDecimal.valueOf(lTotalCost);
        int lPrecision = d.precision();

        MathContext context = new MathContext(lPrecision, RoundingMode.CEILING);

        d = d.round(context);
        // Formatting a BigDecimal with "%.2f" rounds half up to two places, so 12.345 shows as
        // "£12.35"; the decimal separator follows the default locale.
        lOrderCost = "£" + String.format("%.2f", d);

        orderTime.setText(lOrderCost);

        order.getOrderStatus();

        // Return the completed view to render on screen
        return convertView;
    }
}
