/*
 * Routes the user into delivery ordering from shared-preference flags alone, without a layout of
 * its own. The checks run in a fixed order: the location must offer delivery, date-of-birth setup
 * must be complete when required, and an order club must be set. Each failing check opens the
 * screen that resolves it. Once all pass, the delivery option is saved, and the user goes to the
 * menu, or first to whichever of delivery time or address is still missing.
 */
package uk.co.dortetor.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.dortetor.activity.DobActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.delivery.DeliveryAddressActivity;
import uk.co.dortetor.activity.delivery.DeliveryTimeActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.illuminaticlub.R;

public class SelectDeliveryActivity extends AppCompatActivity {

    private static final String TAG = "SelectDeliveryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Boolean bOrderLocationOfferDelivery = prefs.getBoolean(getString(R.string.preference_order_location_offer_delivery),false);
        Boolean bOrderClubSet = prefs.getBoolean(getString(R.string.preference_order_club_set),false);
        Boolean bOrderDeliverySet = prefs.getBoolean(getString(R.string.preference_delivery_collection_time_set),false);
        Boolean bDeliveryAddressSet = prefs.getBoolean(getString(R.string.preference_delivery_address_set),false);
        boolean bDobRequired = prefs.getBoolean(getString(R.string.preference_dob_required),false);
        boolean bDobSetupComplete = prefs.getBoolean(getString(R.string.preference_setup_dob_complete),false);
        // The branch depends on the location's stored offer-delivery flag; when that flag is
        // false, nothing is written and home opens.
        if (bOrderLocationOfferDelivery) {
            if ((bDobRequired) && (!bDobSetupComplete)) {
                Intent intent = new Intent(this, DobActivity.class);
                Bundle bPostDeliveryBundle = new Bundle();
                // ReturnToDelivery tells the date-of-birth screen which flow to resume. The same
                // key is passed to the location chooser below.
                bPostDeliveryBundle.putBoolean("ReturnToDelivery", true);
                intent.putExtra("bundle", bPostDeliveryBundle);
                startActivity(intent);
            } else {
                if (!bOrderClubSet) {
                    Log.d(TAG,"location order not set so start ChooseLocationActivity");
                    Intent intent = new Intent(this, ChooseLocationActivity.class);
                    Bundle bSelectNavigationBundle = new Bundle();
                    bSelectNavigationBundle.putBoolean("ReturnToDelivery", true);
                    intent.putExtra("bundle", bSelectNavigationBundle);
                    startActivity(intent);
                } else {
                    // Id 2 is the value SelectActivity labels as delivery. Any stored service type
                    // is cleared here, and commit stores these changes before the next screen
                    // starts.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(getString(R.string.preference_order_delivery_option_name), "Delivery Service");
                    editor.putInt(getString(R.string.preference_order_delivery_option_id), 2);
                    editor.remove(getString(R.string.preference_selected_service_type));
                    editor.putBoolean(getString(R.string.preference_order_delivery_option_set), true);
                    editor.commit();

                    // Time is checked before address, so when both are missing the time screen
                    // opens first. The address screen is reached here only once a time is set.
                    if ((bOrderDeliverySet) && (bDeliveryAddressSet)) {
                        Intent intent = new Intent(this, MenuCategoryActivity.class);
                        startActivity(intent);
                    } else {
                        if (!bOrderDeliverySet) {
                            Intent intent = new Intent(this, DeliveryTimeActivity.class);
                            Bundle bNavigationBundle = new Bundle();
                            bNavigationBundle.putBoolean("ReturnToMenu", true);
                            intent.putExtra("bundle", bNavigationBundle);
                            // The same bundle is passed both as the intent extra and as the
                            // options argument of startActivity.
                            startActivity(intent, bNavigationBundle);
                        } else if (!bDeliveryAddressSet) {
                            Intent intent = new Intent(this, DeliveryAddressActivity.class);
                            Bundle bNavigationBundle = new Bundle();
                            bNavigationBundle.putBoolean("ReturnToMenu", true);
                            intent.putExtra("bundle", bNavigationBundle);
                            startActivity(intent, bNavigationBundle);
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }
}
