package uk.co.dortetor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import uk.co.dortetor.activity.chat.ChatActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfileNameActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Message;
import uk.co.dortetor.model.User;
import uk.co.dortetor.utils.Dialog;
import uk.co.dortetor.utils.GlideApp;

/**
 * Shows the signed-in user's chat threads as a list, one row per thread. It also formats the row
 * dates through its own format method.
 */
public class ThreadActivity extends AppCompatActivity implements DateFormatter.Formatter {
    private static final String TAG = "ThreadActivity";

    public StorageReference imageStorageReference;
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    private FirebaseAuth mAuth;

    protected ImageLoader imageLoader;
    protected DialogsListAdapter<Dialog> dialogsAdapter;
    private ChildEventListener threadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences shp = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean profileReq = shp.getBoolean(getString(R.string.preference_profile_required), false);
        boolean profileSet = shp.getBoolean(getString(R.string.preference_setup_profile_complete), false);
        Log.d(TAG,"profileRequired:" + profileReq);
        Log.d(TAG,"profileSet:" + profileSet);

        // Only a required but unfinished profile sends the user to profile setup. This activity
        // does not finish or return here, so it still builds its list behind the setup screen.
        if (profileReq && profileSet == false)
        {
            //redirect to profile setup
            Intent intent =  new Intent(this, ProfileNameActivity.class);
            startActivity(intent);
        }
        setContentView(R.layout.thread_view_drawer);

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Both senderId and strGuid read the same preference key and default to an empty string
        // when it is unset.
        String senderId = sharedPref.getString(getString(R.string.preference_guid_def), "");
        sharedPref.getString(getString(R.string.preference_profile_name_def), "");
        sharedPref.getString(getString(R.string.preference_profile_image_path), "");
        String strGuid =  sharedPref.getString(getString(R.string.preference_guid_def), "");
        getString(R.string.url_profile_uploads);
        setTitle(R.string.text_message_list_title);
        imageStorageReference = imageStorage.getReference();
        /**
         * Toolbar
         * */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.thread_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.thread_nav_view);
        navigationView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                final DrawerLayout drawer = findViewById(R.id.thread_drawer_layout);
                switch (item.getItemId()) {
                    case R.id.action_accesscontrol:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentAC = new Intent(ThreadActivity.this, AccessControlActivity.class);
                        startActivity(intentAC);
                        return true;
                    case R.id.action_click_collect:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentCollect = new Intent(ThreadActivity.this, SelectCollectActivity.class);
                        startActivity(intentCollect);
                        return true;
                    case R.id.action_home:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intent = new Intent(ThreadActivity.this, HomeActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.action_home_delivery:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentDel = new Intent(ThreadActivity.this, SelectDeliveryActivity.class);
                        startActivity(intentDel);
                        return true;
                    case R.id.action_instagram:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentInsta;
                        // A stored value of 2 opens the influence profile and 3 opens the
                        // followers count. Any other value, including the default 0, opens the
                        // influence login.
                        if(sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0) == 2)
                            intentInsta = new Intent(ThreadActivity.this, InfluenceProfileActivity.class);
                        else if (sharedPref.getInt(getString(R.string.preference_insta_move_to_screen),0) == 3)
                            intentInsta = new Intent(ThreadActivity.this, InfluenceFollowersCountActivity.class);
                        else
                            intentInsta = new Intent(ThreadActivity.this, InfluenceLoginActivity.class);
                        startActivity(intentInsta);
                        return true;
                    case R.id.action_location:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentSelectVenue = new Intent(ThreadActivity.this, ChooseLocationActivity.class);
                        startActivity(intentSelectVenue);
                        return true;
                    case R.id.action_meet:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMeet = new Intent(ThreadActivity.this, MeetActivity.class);
                        startActivity(intentMeet);
                        return true;
                    case R.id.action_my_tickets:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentMyTicket = new Intent(ThreadActivity.this, MyTicketsActivity.class);
                        startActivity(intentMyTicket);
                        return true;
                    case R.id.action_notifications:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentNotify = new Intent(ThreadActivity.this, NotificationActivity.class);
                        startActivity(intentNotify);
                        return true;
                    case R.id.action_orders:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentOrder = new Intent(ThreadActivity.this, OrderListActivity.class);
                        startActivity(intentOrder);
                        return true;
                    case R.id.action_points:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentPoint = new Intent(ThreadActivity.this, PointsActivity.class);
                        startActivity(intentPoint);
                        return true;
                    case R.id.action_messages:
                        // already on the message list
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    case R.id.action_profile:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentProf = new Intent(ThreadActivity.this, ProfilePreviewActivity.class);
                        startActivity(intentProf);
                        return true;
                    case R.id.action_settings:
                        drawer.closeDrawer(GravityCompat.START);
                        // Settings opens the same screen as Profile.
                        Intent intentSettings = new Intent(ThreadActivity.this, ProfilePreviewActivity.class);
                        startActivity(intentSettings);
                        return true;
                    case R.id.action_table_service:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentTable = new Intent(ThreadActivity.this, SelectTableServiceActivity.class);
                        startActivity(intentTable);
                        return true;
                    case R.id.action_ticket:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentTicket = new Intent(ThreadActivity.this, TicketsActivity.class);
                        startActivity(intentTicket);
                        return true;
                    case R.id.action_voucher:
                        drawer.closeDrawer(GravityCompat.START);
                        Intent intentVoucher = new Intent(ThreadActivity.this, VoucherListActivity.class);
                        startActivity(intentVoucher);
                        return true;
                    // Unknown item ids are still reported as handled, but the drawer is left open.
                    default:
                        return true;
                }
            }
        });

        // The toggle must be registered as a drawer listener and synced so the toolbar icon
        // matches the drawer's open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        DialogsList dialogsList = (DialogsList) findViewById(R.id.dialogsList);

        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String urlstring, Object payload) {
                Log.d(TAG,"profile image url = " + urlstring);
                // The url is a file name under "profile/" in Firebase Storage. For example,
                // "abc.jpg" loads profile/abc.jpg. Rows pass the user guid with ".jpg" appended.
                StorageReference gsReference = imageStorageReference.child("profile/" + urlstring);
                GlideApp.with(ThreadActivity.this).load(gsReference)
                        .apply(RequestOptions.placeholderOf(R.drawable.loading))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(25))).into(imageView);
            }
        };

        DialogsListAdapter<Dialog> adapter = new DialogsListAdapter<>(
                R.layout.custom_dialog, imageLoader);
        // Row dates are rendered by this activity's format method.
        adapter.setDatesFormatter( this);

        dialogsList.setAdapter(adapter);

        FirebaseDatabase threadDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = threadDatabase.getReference("users");
        mAuth = FirebaseAuth.getInstance();

// Read from the database
        threadListener = myRef.child(strGuid).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final String cguid = dataSnapshot.getKey();
                if (cguid != null) {
                    // The thread node listener stays attached, so it fires again on every change
                    // to the thread, such as a new last message.
                    DatabaseReference thrRef = threadDatabase.getReference("threads").child(cguid);
                    // Per-user unread counter for this thread, stored at unread/<me>/<cguid>.
                    final DatabaseReference unreadRef = threadDatabase.getReference("unread").child(strGuid).child(cguid);
                    Log.d(TAG, "strGuid = " + strGuid);
                    Log.d(TAG, "cguid = " + cguid);
                    thrRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing or deleted thread node adds nothing to the list.
                            if (!dataSnapshot.exists()) {
                                return;
                            }
                            Log.d(TAG, "senderId = " + senderId);
                            String user1Name = dataSnapshot.child("user1Name").getValue(String.class);
                            final String user1guid = dataSnapshot.child("user1guid").getValue(String.class);
                            Log.d(TAG, "user1guid = " + user1guid);
                            String user2Name = dataSnapshot.child("user2Name").getValue(String.class);
                            final String user2guid = dataSnapshot.child("user2guid").getValue(String.class);
                            Log.d(TAG, "user2guid = " + user2guid);
                            String strMsgLast = dataSnapshot.child("lastMessage").getValue(String.class);
                            String strMsgBy = dataSnapshot.child("lastMessageBy").getValue(String.class);
                            Boolean blMsgRead = dataSnapshot.child("lastMessageRead").getValue(Boolean.class);
                            final Long lngMsgTime = dataSnapshot.child("timeStamp").getValue(Long.class);
                            Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
                            // timeStamp is read as epoch milliseconds. The thread node is expected
                            // to carry it, because the Long is unboxed here.
                            calendar.setTimeInMillis(lngMsgTime);   // assigns calendar to given date

                            // The other participant is always placed first in the users list and
                            // supplies the row name and picture. The click and long-click handlers
                            // read getUsers().get(0) as the other user, so this order must hold in
                            // both branches. A null user1guid falls through to the else branch.
                            if (senderId.equals(user1guid )){
                                User user1 = new User(user1guid, user1Name, user1guid.concat(".jpg"),false);
                                User user2 = new User(user2guid, user2Name, user2guid.concat(".jpg"),false);
                                final ArrayList<User> users = new ArrayList<>();
                                users.add(user2);
                                users.add(user1);
                                final Message msgLast = new Message("", user1, strMsgLast, calendar.getTime());
                                final Dialog newDialog = new Dialog(cguid, user2Name, user2guid.concat(".jpg"), users, msgLast, 0);
                                // An existing row with this id gets the new last message. Only
                                // when no row matches is a new one added and the list re-sorted.
                                // This stops repeated thread updates from creating duplicate rows.
                                boolean ret = adapter.updateDialogWithMessage(cguid, msgLast);
                                if(!ret)
                                {
                                    adapter.addItem(newDialog);
                                    adapter.sortByLastMessageDate();

                                }
                                // Listens to the unread counter and rebuilds the row with the
                                // current count under the same id.
                                ValueEventListener valueEventListener = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Integer tmpCount = new Integer(0);
                                        Integer unreadCnt = dataSnapshot.child("unread_count").getValue(Integer.class);
                                        // If building the row with the read count throws a
                                        // NullPointerException, for example when unread_count is
                                        // absent, the catch rebuilds it with a count of 0.
                                        try {
                                            final Dialog newDialoginside = new Dialog(cguid, user2Name, user2guid.concat(".jpg"), users, msgLast, unreadCnt);
                                            // Replaces the row with the matching id. Sorting again
                                            // keeps the newest last message on top.
                                            adapter.updateItemById(newDialoginside);
                                            adapter.sortByLastMessageDate();
                                        }
                                        catch (NullPointerException npe)
                                        {
                                            final Dialog newDialoginside = new Dialog(cguid, user2Name, user2guid.concat(".jpg"), users, msgLast, 0);
                                            adapter.updateItemById(newDialoginside);
                                            adapter.sortByLastMessageDate();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                };
                                unreadRef.addValueEventListener(valueEventListener);
                            }

                            else {
                                User user1 = new User(user1guid, user1Name, user1guid.concat(".jpg"),false);
                                User user2 = new User(user2guid, user2Name, user2guid.concat(".jpg"), false);
                                final ArrayList<User> users = new ArrayList<>();
                                users.add(user1);
                                users.add(user2);
                                // The last message is attributed to the current user's User
                                // object, the same as in the first branch.
                                final Message msgLast = new Message("", user2, strMsgLast, calendar.getTime());
                                final Dialog newDialog = new Dialog(cguid, user1Name, user1guid.concat(".jpg"), users, msgLast, 0);
                                // Same update-or-add rule as the first branch, so a thread shows
                                // only one row.
                                boolean ret = adapter.updateDialogWithMessage(cguid, msgLast);
                                if(!ret)
                                {
                                    adapter.addItem(newDialog);
                                    adapter.sortByLastMessageDate();

                                }
                                // Same unread listener as the first branch, with the name and
                                // picture taken from user1.
                                ValueEventListener valueEventListener = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Integer tmpCount = new Integer(0);
                                        Integer unreadCnt = dataSnapshot.child("unread_count").getValue(Integer.class);
                                        try {
                                            final Dialog newDialoginside = new Dialog(cguid, user1Name, user1guid.concat(".jpg"), users, msgLast, unreadCnt);
                                            adapter.updateItemById(newDialoginside);
                                            adapter.sortByLastMessageDate();
                                        }
                                        catch (NullPointerException npe)
                                        {
                                            final Dialog newDialoginside = new Dialog(cguid, user1Name, user1guid.concat(".jpg"), users, msgLast, 0);
                                            adapter.updateItemById(newDialoginside);
                                            adapter.sortByLastMessageDate();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                };
                                unreadRef.addValueEventListener(valueEventListener);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
// Failed to read value
                        }
                    });
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        adapter.setOnDialogClickListener(new DialogsListAdapter.OnDialogClickListener<Dialog>() {
            @Override
            public void onDialogClick(Dialog dialog) {
                Intent intent = new Intent(ThreadActivity.this, ChatActivity.class);
                Bundle extras = new Bundle();
                // ChatActivity receives the thread id plus the name and id of users.get(0), which
                // is the other participant.
                extras.putString("cguid", dialog.getId());
                extras.putString("userName", dialog.getUsers().get(0).getName());
                extras.putString("userId",  dialog.getUsers().get(0).getId());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        adapter.setOnDialogLongClickListener(new DialogsListAdapter.OnDialogLongClickListener<Dialog>() {
            @Override
            public void onDialogLongClick(Dialog dialog) {
                // users.get(0) is the other participant, so the prompt names the person the thread
                // is with.
                String other_user_name = dialog.getUsers().get(0).getName();
                String msg = getString(R.string.text_delete_thread);
                msg = msg.concat(" ").concat(other_user_name).concat("?");
                final String cguid = dialog.getId();
                final String otheruserId = dialog.getUsers().get(0).getId();
                AlertDialog.Builder builder = new AlertDialog.Builder(ThreadActivity.this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DatabaseReference myRef = threadDatabase.getReference();

                        // Guards the paths below. With an empty cguid, "/messages/" + cguid would
                        // address the whole messages node, and the same holds for threads.
                        if(!TextUtils.isEmpty(cguid))
                        {
                            // One multi-path update writes all the nulls together. It removes the
                            // messages, the thread, both users' unread counters and both users'
                            // index entries for this thread.
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("/messages/" + cguid, null);
                            childUpdates.put("/threads/" + cguid, null);
                            childUpdates.put("/unread/" + strGuid  + "/" + cguid, null);
                            childUpdates.put("/unread/" + otheruserId  + "/" + cguid, null);
                            childUpdates.put("/users/" + strGuid  + "/" + cguid, null);
                            childUpdates.put("/users/" + otheruserId  + "/" + cguid, null);
                            myRef.updateChildren(childUpdates);
                            // The row is removed locally right away, without waiting for the
                            // database write to complete. Removing the index entry does not
                            // trigger onChildAdded, so the row is not re-added.
                            adapter.deleteById(cguid);
                        }
                    }});
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }});
                builder.setMessage(msg).setTitle(R.string.text_delete_title);

                AlertDialog dialog1 = builder.create();
                dialog1.show();
            }
        });
    }

    /**
     * Detaches the users/<strGuid> child listener registered in onCreate. The reference is rebuilt
     * from the same preference key, so it points to the same location.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String strGuid =  sharedPref.getString(getString(R.string.preference_guid_def), "");

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users");
        mAuth = FirebaseAuth.getInstance();

        myRef.child(strGuid).removeEventListener(threadListener);
    }
    /**
     * Today's dates show only the time and yesterday's show a localized label. Anything older
     * shows day, month and year.
     */
    @Override
    public String format(Date date) {
        if (DateFormatter.isToday(date)) {
            return DateFormatter.format(date, DateFormatter.Template.TIME);

        } else if (DateFormatter.isYesterday(date)) {
            return getString(R.string.text_header_yesterday);

        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }
}
