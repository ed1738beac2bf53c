/*
 * Fills ListView rows for notifications and supplies static helpers that capitalise each word of a
 * phrase. Each row gets a small rounded badge, coloured by read state, behind a white-tinted icon
 * chosen by the notification's type code. The row also shows the note text, an optional relative
 * creation time, and an optional promo image. Whether that image is shown decides which view the
 * message text's end edge is constrained to. Rows are recycled through convertView, so each
 * visibility and constraint toggle is set in both of its branches.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.marlonlom.utilities.timeago.TimeAgo;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Notification;

public class NotificationAdapter extends ArrayAdapter<Notification> {
    private static final String TAG = "NotificationAdapter";

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        super(context, 0, notifications);
    }

    /**
     * Splits on single spaces, converts each piece with toCamelCaseWord and joins the pieces
     * through the trailing space each converted word carries. The final trim drops the last space,
     * so "5 MINUTES ago" becomes "5 Minutes Ago". Empty pieces from doubled spaces add nothing, so
     * "a  b" becomes "A B", and null gives "".
     */
    public static String toCamelCaseSentence(String sentence) {
        if (sentence == null) {
            return "";
        }
        String[] array = sentence.split(" ");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            builder.append(toCamelCaseWord(array[i]));
        }
        return builder.toString().trim();
    }

    /**
     * A longer word gets its first character upper-cased and the rest lower-cased, then a trailing
     * space, so "mINUTES" gives "Minutes ". The first character uses Character.toUpperCase, while
     * the rest and the one-character case use the default locale.
     */
    public static String toCamelCaseWord(String word) {
        if (word == null) {
            return "";
        }
        switch (word.length()) {
            case 0:
                return "";
            case 1:
                return word.toUpperCase(Locale.getDefault()) + " ";
            default:
                return Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase(Locale.getDefault()) + " ";
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        String uploadBaseURL = getContext().getResources().getString(R.string.url_uploads);
        String appSlug = getContext().getResources().getString(R.string.app_slug);

        // Get the data item for this position
        Notification notification = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notification, parent, false);
        }
        // Lookup view for data population
        TextView tvFrom = (TextView) convertView.findViewById(R.id.inHeader); //Header
        TextView tvSubject = (TextView) convertView.findViewById(R.id.inMessage);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.inImage);
        ImageView ivPromoImage = (ImageView) convertView.findViewById(R.id.inPromoImage);

        // Clipping to the outline lets the rounded GradientDrawable set as the background below
        // trim the icon's corners too.
        ivIcon.setClipToOutline(true);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(20);

        // Unread and read notifications get different badge fill colours.
        if (!notification.getRead()) {
            shape.setColor(Color.rgb(111, 148, 45));
        } else {
            shape.setColor(Color.rgb(175, 179, 165));
        }

        ivIcon.setBackground(shape);

        tvSubject.setText(notification.getNote());

        // TimeAgo turns the creation time into a relative phrase, which toCamelCaseSentence then
        // capitalises word by word.
        if (notification.getDisplayCreatedAt()) {
            tvFrom.setText(toCamelCaseSentence(TimeAgo.using(notification.getCreatedAt())));
            tvFrom.setVisibility(View.VISIBLE);
            Log.d(TAG, "notification.getDisplayCreatedAt():" + notification.getDisplayCreatedAt());
        } else {
            // INVISIBLE rather than GONE keeps the header's space in the layout, and the header
            // can still serve as an anchor for the message's end constraint below.
            tvFrom.setVisibility(View.INVISIBLE);
            Log.d(TAG, "notification.getDisplayCreatedAt():" + notification.getDisplayCreatedAt());
        }

        ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) tvSubject.getLayoutParams();

        // -1 is ConstraintLayout's unset value. The other end constraint is cleared before one is
        // set, so the message ends either at the header's end or, when a promo image is shown, at
        // the image's start, and never under it.
        if (!notification.getDisplayImage()) {
            ivPromoImage.setVisibility(View.INVISIBLE);
            cl.endToStart = -1;
            cl.endToEnd = R.id.inHeader;
        } else {
            ivPromoImage.setVisibility(View.VISIBLE);
            cl.endToEnd = -1;
            cl.endToStart = R.id.inPromoImage;
        }

        Drawable iconImage = null;

        // Type codes 1 to 10 each map to their own drawable; any other code falls back to the
        // logo.
        switch (notification.getType()) {
            case 1:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.notification_24dp);
                break;
            case 2:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_voucher_24dp);
                break;
            case 3:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_event_24dp);
                break;
            case 4:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_click_collect_24dp);
                break;
            case 5:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_delivery_24dp);
                break;
            case 6:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_table_service_24dp);
                break;
            case 7:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_points_24dp);
                break;
            case 8:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_tickets_24dp);
                break;
            case 9:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_mytickets_24);
                break;
            case 10:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.outline_instagram);
                break;
            default:
                iconImage = ContextCompat.getDrawable(getContext(), R.drawable.logo);
        }

        // The edited params are set back on the view so the new end constraint takes effect.
        tvSubject.setLayoutParams(cl);

        // mutate() keeps the white tint from spreading to other uses of the same drawable
        // resource; SRC_IN paints the icon's opaque shape solid white.
        Drawable wrappedDrawable = DrawableCompat.wrap(iconImage.mutate());
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

        Log.d(TAG, "notification.getType():" + notification.getType());
        ivIcon.setImageDrawable(wrappedDrawable);

        // Only type codes 2 and 3 start a promo download, using the same base + slug + "/" address
        // form as the other adapters.
        if (notification.getType() == 2 || notification.getType() == 3) {
            Glide.with(convertView).load(uploadBaseURL.concat(appSlug).concat("/").concat(notification.getImageUrl()))
                    .apply(RequestOptions.placeholderOf(R.drawable.logo))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                    .into(ivPromoImage);
        }

        // Return the completed view to render on screen
        return convertView;
    }

}
