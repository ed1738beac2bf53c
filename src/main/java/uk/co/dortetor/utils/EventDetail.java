/*
 * Shows one Event taken from the launching intent under HomeActivity.EVENT_DETAIL_KEY, and
 * finishes at once when there is none. onCreate sets up the toolbar with an up arrow and fills in
 * the name and description. It then asks whenText for a single line joining the schedule, start
 * time and place, and hides that line when it comes out empty. The image is loaded with Glide from
 * the uploads address with the logo as placeholder, or the logo is shown directly when the event
 * names no image.
 */
package uk.co.dortetor.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.illuminaticlub.R;

/**
 * Shows one club event, opened by tapping it on the home screen: image, name, when (weekly day,
 * date or none, as the event list shows it), start time and place, and description.
 */
public class EventDetail extends AppCompatActivity {

    /**
     * Sunday comes first, so an event day of 1 maps to index 0 and 7 to Saturday.
     */
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_view);
        Toolbar toolbar = findViewById(R.id.event_detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.text_event_detail_title);

        Event event = (Event) getIntent().getSerializableExtra(HomeActivity.EVENT_DETAIL_KEY);
        if (event == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.event_detail_name)).setText(event.getName());
        ((TextView) findViewById(R.id.event_detail_description)).setText(event.getDescription());

        TextView dateView = findViewById(R.id.event_detail_date);
        String when = whenText(event);
        dateView.setText(when);
        dateView.setVisibility(when.isEmpty() ? View.GONE : View.VISIBLE);

        ImageView imageView = findViewById(R.id.event_detail_image);
        if (!TextUtils.isEmpty(event.getImageURL())) {
            // The address is the uploads base, then the app slug, a slash and the trimmed image
            // name.
            String url = getString(R.string.url_uploads).concat(getString(R.string.app_slug)).concat("/").concat(event.getImageURL().trim());
            Glide.with(this)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(R.drawable.logo))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.logo);
        }
    }

    /** E.g. "Every Friday, 21:00, Main Bar" or "Friday 7 March, 21:00". */
    private String whenText(Event event) {
        String when = "";
        // A null date type counts as 0 and so falls to the dated branch below; type 1 is weekly
        // and -1 means no date at all.
        int type = event.getEventDateType() == null ? 0 : event.getEventDateType();
        if (type == 1) {
            Integer day = event.getEventdateday();
            if (day != null && day >= 1 && day <= 7) {
                when = "Every " + DAYS[day - 1];
            }
        } else if (type != -1) {
            when = CommonUtils.getCustomDate(event.getDate());
        }
        // Start time and place are added with commas, skipping empty ones: day 6, "21:00" and
        // "Main Bar" give "Every Friday, 21:00, Main Bar", while type -1 with neither part stays
        // empty.
        for (String part : new String[]{event.getStartTime(), event.getLocationName()}) {
            if (!TextUtils.isEmpty(part)) {
                when = when.isEmpty() ? part : when + ", " + part;
            }
        }
        return when;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
