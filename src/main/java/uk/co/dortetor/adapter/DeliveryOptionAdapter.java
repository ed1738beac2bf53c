package uk.co.dortetor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.DeliveryOption;

/**
 * Checked state is one flag for the whole adapter, not one per row.
 */
public class DeliveryOptionAdapter extends ArrayAdapter<DeliveryOption> implements Checkable {

    private boolean isChecked = false;

    /**
     * Holds the name view of the most recently bound row. changeDisplay styles that view.
     */
    TextView ipDeliveryOptionName;

    public DeliveryOptionAdapter(Context context, ArrayList<DeliveryOption> contacts) {
        super(context, 0, contacts);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DeliveryOption deliveryOption = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_delivery_option, parent, false);
        }
        // Lookup view for data population

        ipDeliveryOptionName = convertView.findViewById(R.id.ipDeliveryOptionName);

        // Populate the data into the template view using the data object
        ipDeliveryOptionName.setText(deliveryOption.getDeliveryOptionName());

        final SharedPreferences sharedPrefs = convertView.getContext().getSharedPreferences(
                convertView.getResources().getString(R.string.preference_file_key)
                , Context.MODE_PRIVATE);

        // Defaults to 0 when nothing is stored, which matches no position.
        int deliveryid = sharedPrefs.getInt(convertView.getResources().getString(R.string.preference_order_delivery_option_id), 0);
        // Position 0 maps to stored id 1, position 1 to id 2, and so on.
        if (position == deliveryid-1) {//stored delivery option ids start from 1
            setChecked(true);
        } else {
            setChecked(false);
        }


        // Return the completed view to render on screen
        return convertView;
    }



    @Override
    public void setChecked(boolean b) {
        isChecked = b;
        changeDisplay(isChecked);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        changeDisplay(isChecked);
    }

    /**
     * Applies bold when checked. Passing false restores the normal typeface.
     */
    private void changeDisplay(boolean isChecked) {
        if (isChecked) {
            ipDeliveryOptionName.setTypeface(null, Typeface.BOLD);
        } else {
            ipDeliveryOptionName.setTypeface(null, Typeface.NORMAL);
        }
    }
}
