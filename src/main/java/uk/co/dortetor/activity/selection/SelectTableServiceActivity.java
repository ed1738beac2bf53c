/*
 * Routes the user to an ordering screen as soon as it is created, without setting a layout of its
 * own. It reads feature and venue flags from the shared preferences file. It then sends the user
 * on to one of these screens: date-of-birth setup, venue choice, order options, click and collect,
 * the menu, or table choice. Before picking an ordering path it stores Table Service with option
 * id 1 as the default delivery option, and the click and collect paths overwrite the id with 3.
 * When no path fits, a dialog that cannot be cancelled sends the user to the home screen.
 */
package uk.co.dortetor.activity.selection;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.dortetor.activity.DobActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.choose.ChooseTableActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.orderoptions.ClickCollectActivity;
import uk.co.dortetor.activity.orderoptions.OrderOptionsActivity;
import uk.co.dortetor.illuminaticlub.R;

public class SelectTableServiceActivity extends AppCompatActivity {

    private final static String TAG = "SelectTableServiceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);

        // Every flag defaults to false, so a key that was never written counts as off.
        boolean tableServiceOffered = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_table_service), false);
        boolean collectionOffered = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_collection), false);
        boolean deliveryOffered = sharedPref.getBoolean(getString(R.string.preference_order_location_offer_delivery), false);
        boolean tableServiceEnable = sharedPref.getBoolean(getString(R.string.preference_table_service), false);
        boolean deliveryEnable = sharedPref.getBoolean(getString(R.string.preference_delivery), false);
        boolean tableIdSet = sharedPref.getBoolean(getString(R.string.preference_order_table_set), false);
        boolean orderLocationSet = sharedPref.getBoolean(getString(R.string.preference_order_club_set), false);
        boolean dob_required  = sharedPref.getBoolean(getString(R.string.preference_dob_required), false);
        boolean dob_setup_complete  = sharedPref.getBoolean(getString(R.string.preference_setup_dob_complete), false);
        boolean app_enable_tableservice  = sharedPref.getBoolean(getString(R.string.preference_enable_tableservice), false);
        boolean app_enable_clickcollect  = sharedPref.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        boolean app_enable_delivery  = sharedPref.getBoolean(getString(R.string.preference_enable_delivery), false);

        //we need to return to Table Service Screen
        Bundle b = new Bundle();
        // The same bundle is sent under the extra key "bundle" to whichever of the two setup
        // screens below is started.
        b.putBoolean("ReturnToTable", true);
        // Date-of-birth setup comes before venue choice: with dob_required true and setup
        // incomplete, the user goes to DobActivity even when no venue is set.
        if (dob_required && !dob_setup_complete){
            Intent intent = new Intent(SelectTableServiceActivity.this, DobActivity.class);
            intent.putExtra("bundle", b);
            startActivity(intent);
            // Finishing here keeps this routing screen off the back stack, so pressing back on the
            // started screen does not land on it again.
            finish();
        }else if (!orderLocationSet){ //user has not selected  venue
            Log.d(TAG, "location order not set so start ChooseLocationActivity");
            //if location not selected i.e the only time when we need to return to Table Service Screen on selecting venue then set the boolean to true
            //so that we can return to TableService  for function
            Intent intent = new Intent(SelectTableServiceActivity.this, ChooseLocationActivity.class);
            intent.putExtra("bundle", b);
            startActivity(intent);
            finish();
        } else {

            //set default to table service
            SharedPreferences.Editor myPrefsEdit = sharedPref.edit();
            // These defaults are committed before any branch runs, so even the dialog path leaves
            // Table Service with id 1 stored as the delivery option.
            myPrefsEdit.putString(getString(R.string.preference_order_delivery_option_name),"Table Service");
            myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 1);
            myPrefsEdit.putBoolean(getString(R.string.preference_order_delivery_option_set), true);
            // commit writes synchronously; the branches below reuse this same editor and commit
            // again, so their puts overwrite the default id.
            myPrefsEdit.commit();

            // With both features enabled for the app, the order options chooser opens only when
            // the other four flags all allow both services; otherwise the fallbacks follow the
            // same order as the chain further down.
            if (app_enable_tableservice && app_enable_clickcollect){   //2 options
                if (tableServiceOffered && collectionOffered && tableServiceEnable && deliveryEnable){
                    Intent intent = new Intent(SelectTableServiceActivity.this, OrderOptionsActivity.class);
                    // Unlike the other paths, this one does not call finish, so this activity
                    // stays on the back stack under the chooser.
                    startActivity(intent);

                }
                else if (app_enable_clickcollect && collectionOffered && deliveryEnable){
                    myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_clickandcollect));
                    myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 3);
                    myPrefsEdit.commit();

                    Intent intent = new Intent(SelectTableServiceActivity.this, ClickCollectActivity.class);
                    intent.putExtra("fromWhere", "SelectTableServiceScreen");
                    startActivity(intent);
                    finish();
                }
                else if (tableIdSet){
                    myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_tableservice));
                    myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 1);
                    myPrefsEdit.commit();

                    Intent intent = new Intent(SelectTableServiceActivity.this, MenuCategoryActivity.class);
                    startActivity(intent);

                    finish();

                }
                else if (tableServiceOffered && tableServiceEnable){
                    myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_tableservice));
                    myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 1);
                    myPrefsEdit.commit();

                    Intent intent = new Intent(SelectTableServiceActivity.this, ChooseTableActivity.class);
                    Bundle bundle = new Bundle();
                    // ReturnToMenu travels inside the "bundle" extra.
                    bundle.putBoolean("ReturnToMenu", true);
                    intent.putExtra("bundle", bundle);
                    // The two-argument startActivity treats its second argument as activity launch
                    // options, so the same Bundle is also handed over as options.
                    startActivity(intent, bundle);
                    finish();

                }
                else{
                    showAlertDialog();
                }
            }
            else if(app_enable_clickcollect && collectionOffered && deliveryEnable){
                myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_clickandcollect));
                myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 3);
                myPrefsEdit.commit();

                Intent intent = new Intent(SelectTableServiceActivity.this, ClickCollectActivity.class);
                intent.putExtra("fromWhere", "SelectTableServiceScreen");
                startActivity(intent);
                finish();
            }
            else if (tableIdSet){
                myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_tableservice));
                myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 1);
                myPrefsEdit.commit();

                Intent intent = new Intent(SelectTableServiceActivity.this, MenuCategoryActivity.class);
                startActivity(intent);

                finish();

            }
            else if (app_enable_tableservice && tableServiceOffered && tableServiceEnable){
                myPrefsEdit.putString(getString(R.string.preference_selected_service_type), getString(R.string.str_tableservice));
                myPrefsEdit.putInt(getString(R.string.preference_order_delivery_option_id), 1);
                myPrefsEdit.commit();

                Intent intent = new Intent(SelectTableServiceActivity.this, ChooseTableActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("ReturnToMenu", true);
                intent.putExtra("bundle", bundle);
                startActivity(intent, bundle);
                finish();
            }
            else{
                // Reached, for example, with only table service enabled for the app, no saved
                // table, and tableServiceEnable false.
                showAlertDialog();
            }

        }

    }

    /**
     * The dialog cannot be cancelled, so the Okay button is the only way out. It dismisses the
     * dialog and opens HomeActivity, and this activity is not finished.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(SelectTableServiceActivity.this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Sorry, no service available right now!")
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Intent intent = new Intent(SelectTableServiceActivity.this, HomeActivity.class);
                                startActivity(intent);

                            }
                        }).setCancelable(false).show();
    }

    /**
     * Handles the toolbar up arrow: it finishes after any shared-element transition and then runs
     * the back handling; returning true marks the event as handled.
     */
    public boolean onSupportNavigateUp(){
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }

}
