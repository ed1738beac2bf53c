/*
 * Renders list rows for events, each with a title, a description, a date line and a remotely
 * loaded image. Each getView reads the uploads URL and the app slug from resources. It joins them
 * with the event's trimmed image path and lets Glide load the result into the row, with a
 * placeholder and rounded corners.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Event;

public class EventsAdapter extends ArrayAdapter<Event> {
    public String daysArray[]={"Sunday","Monday","Tuesday","Wednesday", "Thursday", "Friday", "Saturday"};

    public EventsAdapter(Context context, ArrayList<Event> products) {
        super(context, 0, products);

    }

   @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       String strURL=getContext().getResources().getString(R.string.url_uploads);
       String strSlug=getContext().getResources().getString(R.string.app_slug);

        // Get the data item for this position
        Event event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event, parent, false);
        }
        // Lookup view for data population

       TextView ivEventTitle = convertView.findViewById(R.id.ivEventTitle);
       AppCompatTextView ivEventDescription = convertView.findViewById(R.id.ivEventDescription);
       TextView ivEventDate = convertView.findViewById(R.id.ivEventDate);
       ImageView ivEventImage = convertView.findViewById(R.id.ivEventImage);



        String strEventDate="";
        // Date type 1 means a weekly event. The stored day runs from 1 for Sunday to 7 for
        // Saturday, so day 3 gives index 2 and "Every Tuesday".
        if (event.getEventDateType().intValue() ==1) {//repeat by weekdays
            Integer intDayCount = event.getEventdateday().intValue() - 1;//its day of the week starting from 1
            strEventDate= "Every ".concat(daysArray[intDayCount]);
        } else if (event.getEventDateType().intValue() == -1) {//no date shown
            // Type -1 shows no date; the text is still set to empty so that a recycled row drops
            // its previous date.
            strEventDate="";
        } else {//exact given date
            // Any other type shows the event's date string exactly as stored.
            strEventDate=event.getDate();
        }

        ivEventDate.setText(strEventDate);
        ivEventTitle.setText(event.getName());
        ivEventDescription.setText(event.getDescription());

        // Glide is bound to the row view, so the request follows that view's lifecycle; 25 is the
        // corner radius passed to RoundedCorners.
        Glide.with(convertView)
                .load(strURL.concat(strSlug).concat("/").concat(event.getImageURL().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.loading))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(ivEventImage);

        // Return the completed view to render on screen
        return convertView;
    }
}
