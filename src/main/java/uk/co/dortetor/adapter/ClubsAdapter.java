/*
 * Builds list rows for club locations. Each row shows the club's name, its address with postcode,
 * its distance in miles from the last stored location, and an indicator on the club saved for
 * orders. The order club id and the last latitude and longitude come from private shared
 * preferences, read on every getView call, so rows follow whatever was last saved.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Location;

public class ClubsAdapter extends ArrayAdapter<Location> {

    private static final String TAG="ClubsAdapter";
    private final SharedPreferences sharedPrefs;
    private Context mCtxt;

    public ClubsAdapter(Context context, ArrayList<Location> contacts) {

        super(context, 0, contacts);
        this.mCtxt = context;
        sharedPrefs = mCtxt.getSharedPreferences(mCtxt.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

    }
    /**
     * Returns 0 when no order club has been stored, so the indicator shows only for a location
     * whose id is 0 or matches a saved id.
     */
    private Integer getOrderClubId() {

        return sharedPrefs.getInt("preference_order_club_id",0);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Location location = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_club, parent, false);
        }
        // Lookup view for data population

        TextView clubName = convertView.findViewById(R.id.location_name);
        ImageView clubIndicator = convertView.findViewById(R.id.location_current);


        //mark the club currently stored as the order club
        if (location.getId() == getOrderClubId()){
            // Visibility is set in both branches because convertView may be a recycled row whose
            // indicator was shown for another club.
            clubIndicator.setVisibility(View.VISIBLE);
        }else{
            clubIndicator.setVisibility(View.GONE);
        }


        // distanceBetween puts the distance in metres in index 0 and the bearings in indexes 1 and
        // 2; only index 0 is used. When no last location is saved, fixed default coordinates are
        // parsed instead.
        float distance[] = new float[3];
        android.location.Location.distanceBetween(Double.parseDouble(sharedPrefs.getString(mCtxt.getString(R.string.preference_last_location_lat), "51.4533236")),
                Double.parseDouble(sharedPrefs.getString(mCtxt.getString(R.string.preference_last_location_long), "-2.6016658")),
                location.getLatitude(),location.getLongitude(),distance);

        Float result = distance[0];
        Log.d("ClubsAdapt","distance1: "+result);

        clubName.setText(location.getName());
        TextView clubAddress = convertView.findViewById(R.id.location_address);
        clubAddress.setText(location.getAddress().concat(" ").concat(location.getPostCode()));

        TextView clubDistance = convertView.findViewById(R.id.location_distance);
        // Dividing metres by 1609 gives miles, formatted to two decimals; for example, 3218 m
        // becomes "2.00 miles".
        clubDistance.setText(TextUtils.concat(String.format("%.2f",result/1609).concat(" miles")));
        // Return the completed view to render on screen
        return convertView;
    }
}
