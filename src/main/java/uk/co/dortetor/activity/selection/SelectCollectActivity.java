/*
 * Routes the user into collection ordering without showing a screen of its own, deciding from
 * shared preferences alone. An unfinished date-of-birth setup, when required, takes priority and
 * opens that screen. Otherwise, a location that offers collection gets the collection option saved
 * and the menu opened.
 */
package uk.co.dortetor.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.dortetor.activity.DobActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.illuminaticlub.R;

public class SelectCollectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Boolean bOrderLocationOfferCollection = prefs.getBoolean(getString(R.string.preference_order_location_offer_collection),false);
        boolean bDobRequired = prefs.getBoolean(getString(R.string.preference_dob_required),false);
        boolean bDobSetupComplete = prefs.getBoolean(getString(R.string.preference_setup_dob_complete),false);
        if ((bDobRequired) && (!bDobSetupComplete)) {
            Intent intent = new Intent (this, DobActivity.class);
            Bundle bPostCollectBundle = new Bundle();
            // ReturnToCollect tells the date-of-birth screen which flow to resume. It rides in a
            // nested bundle under the key "bundle", like the other routing screens.
            bPostCollectBundle.putBoolean("ReturnToCollect",true);
            intent.putExtra("bundle",bPostCollectBundle);
            startActivity(intent);
        } else {
            // The branch depends on the location's stored offer-collection flag; when that flag is
            // false, no option is saved and home opens.
            if (bOrderLocationOfferCollection) {
                // Id 3 is the value SelectActivity labels as collection. commit is synchronous, so
                // the option is stored before the menu starts.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string.preference_order_delivery_option_name), "Collection");
                editor.putInt(getString(R.string.preference_order_delivery_option_id), 3);
                editor.putBoolean(getString(R.string.preference_order_delivery_option_set), true);
                editor.commit();
                Intent intent = new Intent(this, MenuCategoryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        }
    }
}
