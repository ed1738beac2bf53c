package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Profile;
import uk.co.dortetor.utils.GlideApp;

/**
 * Lists profiles by name, with each image fetched from Firebase Storage under "profile/" plus the
 * profile's image name.
 */
public class ProfileAdapter extends ArrayAdapter<Profile> {
    //img storage reference
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    public StorageReference imageStorageReference;

    public ProfileAdapter(Context context, ArrayList<Profile> profiles) {
        super(context, 0, profiles);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        Profile profile = getItem(position);
        // The root reference is fetched on every call. The child path is "profile/" joined to
        // getImg(), so a null image name becomes "profile/null".
        imageStorageReference = imageStorage.getReference();
        StorageReference imageRef = imageStorageReference.child("profile/"+profile.getImg());
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_meet, parent, false);
        }
        // Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.item_profile_name);
        // The loading drawable stays in place until the storage download completes.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_profile_image);
        // Populate the data into the template view using the data object
        tvName.setText(profile.getName());

        //load already uploaded profile image into the imageView
        GlideApp.with(convertView)
                .load(imageRef)
                .apply(RequestOptions.placeholderOf(R.drawable.loading))//set the default image to the imageView
                .into(imageView);
        // Return the completed view to render on screen
        return convertView;
    }
}
