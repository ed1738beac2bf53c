package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Table;

/**
 * Shows one table name per row. Resource id 0 is passed because getView inflates item_table
 * itself.
 */
public class TablesAdapter extends ArrayAdapter<Table> {

    public TablesAdapter(Context context, ArrayList<Table> tables) {
        super(context, 0, tables);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Table table = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            // A recycled row view is reused, and only the text is reset below.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_table, parent, false);
        }

        TextView ipTableName = (TextView) view.findViewById(R.id.ipTableName);

        // Populate the data into the template view using the data object
        ipTableName.setText(table.getTableName());

        // Return the completed view to render on screen
        return view;
    }
}
