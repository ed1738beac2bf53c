package uk.co.dortetor.activity.meet;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfileNameActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.adapter.ProfileAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Profile;

/**
 * Lists the other people in the user's current club. What the screen shows depends on three saved
 * flags read in onCreate: clubs loaded, location permission granted, and in club. Only when all
 * three hold is the profile grid filled.
 */
public class MeetActivity extends AppCompatActivity {

    private static final String TAG = "MeetActivity";
    public static final String PROFILE_DETAIL_KEY = "profile";
    private ProfileAdapter adapterProfiles;
    private GridView gvProfiles;
    private Boolean clubsLoaded;
    private Boolean locationAuthority;
    private Boolean inClub;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meet_view_drawer);

        // All state comes from the app's private preferences file named by preference_file_key.
        // onStart and meetOthers reopen the same file, so values written by other screens are seen
        // here.
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        boolean isProfileRequired = sharedPref.getBoolean(getString(R.string.preference_profile_required), false);
        boolean isProfileSet = sharedPref.getBoolean(getString(R.string.preference_setup_profile_complete), false);

        Log.d(TAG, "profileRequired:" + isProfileRequired);
        Log.d(TAG, "profileSet:" + isProfileSet);

        // Opens profile set-up only when a profile is required and not yet complete. onCreate
        // still runs to the end afterwards, so this screen stays beneath set-up on the back stack.
        if (isProfileRequired && !isProfileSet) {
            startActivity(new Intent(MeetActivity.this, ProfileNameActivity.class));
        }

        // Both flags default to false when never written. That leads to the wait-for-clubs message
        // or the go-to-club text, never to the grid.
        clubsLoaded = sharedPref.getBoolean(getString(R.string.preference_clubs_loaded), false);
        inClub = sharedPref.getBoolean(getString(R.string.preference_in_club), false);

        Log.d(TAG, "inClub:" + inClub);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.meet_drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle =
                // pass in Open and Close drawer.
                new ActionBarDrawerToggle(this, drawerLayout, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView mNavView = (NavigationView) findViewById(R.id.meet_nav_view);
        mNavView.setNavigationItemSelectedListener(

                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(
                            @NonNull final MenuItem item) {

                        Intent i;
                        DrawerLayout drawerLayout = findViewById(R.id.meet_drawer_layout);

                        // Every branch closes the drawer before starting its screen, and every
                        // path returns true, so the tapped item is shown as selected. action_meet
                        // only closes the drawer because this screen is already showing.
                        switch (item.getItemId()) {
                            case R.id.action_accesscontrol:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, AccessControlActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_click_collect:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, SelectCollectActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_home:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, HomeActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_home_delivery:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, SelectDeliveryActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_instagram:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                // influencer screens: the saved step picks the profile or
                                // followers count screen, otherwise go to the login screen
                                if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {
                                    i = new Intent(MeetActivity.this, InfluenceProfileActivity.class);
                                } else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {
                                    i = new Intent(MeetActivity.this, InfluenceFollowersCountActivity.class);
                                } else {
                                    i = new Intent(MeetActivity.this, InfluenceLoginActivity.class);
                                }

                                startActivity(i);
                                return true;
                            case R.id.action_location:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, ChooseLocationActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_meet:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                return true;
                            case R.id.action_messages:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, ThreadActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_my_tickets:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, MyTicketsActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_notifications:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, NotificationActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_orders:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, OrderListActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_points:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, PointsActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_profile:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, ProfilePreviewActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_settings:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, ProfilePreviewActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_table_service:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, SelectTableServiceActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_ticket:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, TicketsActivity.class);
                                startActivity(i);
                                return true;
                            case R.id.action_voucher:
                                drawerLayout.closeDrawer(GravityCompat.START);
                                i = new Intent(MeetActivity.this, VoucherListActivity.class);
                                startActivity(i);
                                return true;
                        }

                        return true;
                    }

                });
        //calling sync state is necessary or else your hamburger icon wont show up
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


        // The checks run in a fixed order: clubs must be loaded before permission is looked at,
        // and permission must be granted before the in-club text is set. Only the granted and
        // in-club path calls meetOthers.
        if (!clubsLoaded) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.meet_view), getString(R.string.text_wait_for_clubs_to_load), Snackbar.LENGTH_SHORT);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
        } else {
            // check location permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Access has been granted, continue
                // preference for authorised location..
                SharedPreferences.Editor editor = sharedPref.edit();
                // Records that fine location is granted. commit writes to disk synchronously
                // before the label is set.
                editor.putBoolean(getString(R.string.preference_authorised_location), true);

                editor.commit();

                if (inClub) {
                    TextView tvClubName = (TextView) findViewById(R.id.club_label);
                    tvClubName.setText("Who is in " + sharedPref.getString(getString(R.string.preference_close_club_name), "") + " with you?");
                    meetOthers();
                } else {
                    TextView tvClubName = (TextView) findViewById(R.id.club_label);
                    tvClubName.setText("Go to " + sharedPref.getString(getString(R.string.preference_close_club_name), "") + " to meet others!");
                }

            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.meet_view), getString(R.string.text_did_not_allow_location),Snackbar.LENGTH_SHORT);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                snackbar.show();

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, but the grid is built only from onCreate. A
        // change in inClub read here does not rebuild the grid until the activity is created
        // again.
        setTitle(R.string.text_meet_title);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        inClub = sharedPref.getBoolean(getString(R.string.preference_in_club), false);
        String strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");

        FirebaseDatabase prodb = FirebaseDatabase.getInstance();
        DatabaseReference prodbRef = prodb.getReference("unread");
        DatabaseReference userNode = prodbRef.child(strGuid);

        // Watches unread/<guid> for this user. At present it only logs the unread total.
        userNode.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Integer totalUnread = new Integer(0);
                DataSnapshot unreadSnap = snapshot.child("total_unread");
                // getValue gives null when total_unread is absent, so the initial 0 is overwritten
                // and the null check below is what guards the comparison.
                totalUnread = unreadSnap.getValue(Integer.class);

                if (totalUnread!=null && totalUnread>0) {

                    try {
                        Log.d(TAG, "unread messages:" + totalUnread.toString());
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NullPointerException:" + e);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Takes the first child of the bar as the menu view, and treats itemId as a child position,
     * not a menu id. It removes the item's last child, which is the badge only if the badge was
     * the last view added.
     */
    public void removeBadge(BottomNavigationView bnv,int itemId){
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bnv.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(itemId);
        itemView.removeViewAt(itemView.getChildCount() - 1);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The View parameter fits the signature of a click handler set from layout XML.
     */
    public void checkThreads(View view) {

        Intent i = new Intent(MeetActivity.this, ThreadActivity.class);
        startActivity(i);
    }

    /**
     * Each call makes a new list and adapter, so profiles shown before are dropped. It then
     * listens on inclub/<club id> and adds one Profile per child, except the child whose key is
     * the user's own guid.
     */
    public void meetOthers() {
        final SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String strGuid = sharedPref.getString(getString(R.string.preference_guid_def), "");
        String strClub = sharedPref.getString(getString(R.string.preference_close_club_name), "");
        // When no club id is saved, 12 is used, so the listener reads inclub/12.
        final Integer intClub = sharedPref.getInt(getString(R.string.preference_close_club), 12);

        gvProfiles = findViewById(R.id.meet_dynamic);
        // The guid step after adapterProfiles.add reads the last element of this list. It depends
        // on the adapter appending to this same list.
        final ArrayList<Profile> aProfiles = new ArrayList<>();
        adapterProfiles = new ProfileAdapter(this, aProfiles);
        gvProfiles.setAdapter(adapterProfiles);

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference inclubRef = db.getReference("inclub");
        mAuth = FirebaseAuth.getInstance();

        ChildEventListener orderListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                    String key = dataSnapshot.getKey();

                    if (key != null) {

                        // The profile's guid is taken from the node key, not from the stored
                        // value, so it is set on the list entry right after the add.
                        Profile userProfile = dataSnapshot.getValue(Profile.class);

                        // The user's own entry is left out of the grid.
                        if (key.equals(strGuid)) {

                        } else {
                            adapterProfiles.add(userProfile);
                            aProfiles.get(aProfiles.size() - 1).setGuid(key);
                        }
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.meet_view), R.string.error_empty_club, Snackbar.LENGTH_SHORT);

                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MeetActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Firebase calls onChildAdded once for each child already present, then for each new one.
        // Only additions act, so edits and removals in this club are not shown while the screen is
        // open.
        inclubRef.child(String.valueOf(intClub)).addChildEventListener(orderListener);

        gvProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Create intent
                Intent intent = new Intent(MeetActivity.this, MeetDetailActivity.class);
                // MeetDetailActivity reads the profile back under PROFILE_DETAIL_KEY. The cast
                // fails at run time unless Profile is Serializable.
                intent.putExtra(PROFILE_DETAIL_KEY, (Serializable) adapterProfiles.getItem(position));

                ImageView thumbnailImageView =  v.findViewById(R.id.item_profile_image);
                // The transition pairs the tapped thumbnail with the view in the next screen that
                // has the same transition name.
                ActivityOptions transitionActivityOptions =
                        ActivityOptions.makeSceneTransitionAnimation(MeetActivity.this, thumbnailImageView, ViewCompat.getTransitionName(thumbnailImageView));

                startActivity(intent, transitionActivityOptions.toBundle());
            }
        });

    }

}
