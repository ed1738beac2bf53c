/*
 * Runs a one-to-one chat screen that shows messages in a ChatKit list and keeps them in Firebase
 * Realtime Database. onCreate reads the other party's Profile from the launching intent and reads
 * the local user's guid, name and picture path from shared preferences. It then derives a chat id
 * that both sides agree on and builds references under messages, threads, unread and users.
 * Submitting text writes the message, updates the thread summary, adds to the recipient's unread
 * markers and updates both users' chat lists. The child listener renders each stored and new
 * message and marks the other party's messages as read. Selecting messages shows a delete action
 * that removes the user's own messages both locally and remotely, and onDestroy detaches the
 * listener.
 */
package uk.co.dortetor.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import uk.co.dortetor.activity.meet.MeetDetailActivity;
import uk.co.dortetor.illuminaticlub.R;

/**
 * Implements the adapter's selection and load-more callbacks, but onCreate registers a separate
 * anonymous selection listener whose body is the same as this class's onSelectionChanged.
 */
public class InviteChat extends AppCompatActivity implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {

    private static final String TAG="InviteChat";
    private static final int TOTAL_MESSAGES_COUNT = 100;
    /**
     * Replaced in onCreate by the Profile taken from the intent, and handed back to
     * MeetDetailActivity on up navigation.
     */
    public Profile profile = new Profile();
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> adapter;
    private  int selectionCount;
    private Date lastLoadedDate;
    private Menu menu;
    /**
     * One User instance serves every message this user sends or reads back from the database, and
     * deletion compares messages against it by reference, so it has to stay the same object for
     * the life of the screen.
     */
    private  User sendingUser;
    private FirebaseAuth mAuth;
    /**
     * Points at messages/<chatGUID>; onCreate sets it, and it is then used for writes, for the
     * child listener and for deletion.
     */
    private DatabaseReference newMessageReference;
    /**
     * Points at unread/<own guid>/<chatGUID>, where the ids of incoming messages are removed once
     * they have been shown.
     */
    private DatabaseReference clearUnreadReference;
    /**
     * Kept so that onDestroy can detach it from newMessageReference.
     */
    private ChildEventListener messageListener;
    private  String userId;
    private  String userName;


    public StorageReference imageStorageReference;
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_chat_view);

        // The launching intent must carry a Profile under the chatprofile extra, because getName
        // is called on it straight away.
        profile = (Profile) getIntent().getSerializableExtra("chatprofile");
        setTitle(profile.getName());

        Toolbar myToolbar = (Toolbar) findViewById(R.id.invite_chat_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        imageStorageReference = imageStorage.getReference();

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The listeners below capture these locals, not the fields of the same names.
        String userId = sharedPref.getString(getString(R.string.preference_guid_def), "");
        String userName = sharedPref.getString(getString(R.string.preference_profile_name_def), "");
        String userPicPath = sharedPref.getString(getString(R.string.preference_profile_image_path), "");
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                StorageReference pathReference = imageStorageReference.child("profile/" + url);
            }
        };

        MessagesList messagesList = findViewById(R.id.invite_messages_list);
        // Passing userId as the sender id lets the adapter tell outgoing messages from incoming
        // ones by comparing it with the id of each message's User.
        adapter = new MessagesListAdapter<>(userId, imageLoader);
        // The delete item is shown only while count is above zero, and this relies on menu having
        // already been set by onCreateOptionsMenu.
        adapter.enableSelectionMode(new MessagesListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                InviteChat.this.selectionCount = count;
                menu.findItem(R.id.action_delete).setVisible(count > 0);
            }
        });

        messagesList.setAdapter(adapter);
        MessageInput input = (MessageInput) findViewById(R.id.invite_message_input);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference MessagesDBReference = database.getReference("messages");
        DatabaseReference ThreadsDBReference = database.getReference("threads");
        DatabaseReference UnreadDBReference = database.getReference("unread");
        DatabaseReference UserDBReference = database.getReference("users");
        mAuth = FirebaseAuth.getInstance();

        // This display User is built from getID, while the database paths below use getGuid.
        final User UserReceipient = new User(profile.getID(),profile.getName(), profile.getImg(),false);
        sendingUser= new User(userId,userName,userPicPath,true);
        String RecipientGUID=profile.getGuid();
        String RecipientName=profile.getName();
        Log.d(TAG,"User guid:" + profile.getGuid());
        // Order the two guids so both participants derive the same chat id
        String chatGUID;
        if (userId.compareTo(RecipientGUID) < 0)
        {
            chatGUID=userId.concat(":").concat(RecipientGUID);
        }
        else
        {
            // Example: with userId "b7" and RecipientGUID "a3", compareTo is positive, so this
            // branch builds "a3:b7", which is the same string the other device builds in the first
            // branch.
            chatGUID=RecipientGUID.concat(":").concat(userId);
        }

        newMessageReference = MessagesDBReference.child(chatGUID);
        final DatabaseReference newThreadReference=ThreadsDBReference.child(chatGUID);
        // Unread markers for this chat are filed under the recipient's guid, and the reference on
        // the next line is the local user's own set.
        final DatabaseReference newUnreadReference=UnreadDBReference.child(RecipientGUID).child(chatGUID);
        clearUnreadReference = UnreadDBReference.child(userId).child(chatGUID);

        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {

                // push().getKey() only generates a unique, time-ordered key on the client; nothing
                // is written until the updateChildren call below.
                String newMessageID=newMessageReference.push().getKey();
                Log.d(TAG,"newMessageID:" + newMessageID);
                Message newMessage = new Message(newMessageID,sendingUser,input.toString());
                Log.d(TAG,"newmessage created!");
                Log.d(TAG,"newmessage inut:" + input.toString());

                Map<String, Object> newMessageDetails = new HashMap<>();
                newMessageDetails.put("senderId",userId);
                newMessageDetails.put("senderName",userName);
                newMessageDetails.put("read",false);
                newMessageDetails.put("text",input.toString());
                // The server replaces ServerValue.TIMESTAMP with epoch milliseconds, which
                // onChildAdded later reads back as a Long.
                newMessageDetails.put("timeStamp", ServerValue.TIMESTAMP);
                // This write and the three below are separate updateChildren calls with no
                // completion listener, so onSubmit returns true without waiting for or checking
                // any of them.
                newMessageReference.child(newMessageID).updateChildren(newMessageDetails);

                Map<String, Object> newThreadDetails = new HashMap<>();
                newThreadDetails.put("lastMessageRead",false);
                newThreadDetails.put("lastMessage",input.toString());
                newThreadDetails.put("lastMessageBy",userId);
                newThreadDetails.put("timeStamp", ServerValue.TIMESTAMP);
                // The user1 slots always hold whoever sent the latest message, so the name and
                // guid pairs swap places when the other party replies.
                newThreadDetails.put("user1Name",userName);
                newThreadDetails.put("user1guid",userId);
                newThreadDetails.put("user2Name",RecipientName);
                newThreadDetails.put("user2guid",RecipientGUID);
                newThreadReference.updateChildren(newThreadDetails);



                Map<String, Object> newUnreadDetails = new HashMap<>();
                // Keyed by message id so that reading or deleting one message removes exactly its
                // own marker.
                newUnreadDetails.put(newMessageID,true);
                newUnreadReference.updateChildren(newUnreadDetails);


                Map<String, Object> newUserDetails = new HashMap<>();
                newUserDetails.put(chatGUID,true);
                // Writes chatGUID=true into both users' nodes; repeating this on every message
                // only rewrites the same value.
                UserDBReference.child(userId).updateChildren(newUserDetails);
                UserDBReference.child(RecipientGUID).updateChildren(newUserDetails);
                return true;
            }
        });

        // Firebase calls onChildAdded once for each message already stored when the listener is
        // attached, and then once for each new one, so history and live messages take the same
        // path.
        messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String messageID = dataSnapshot.getKey();
                if (messageID != null) {
                    String mSenderName=dataSnapshot.child("senderName").getValue(String.class);
                    String mSenderId=dataSnapshot.child("senderId").getValue(String.class);
                    String mMessageText=dataSnapshot.child("text").getValue(String.class);
                    Long mMessageDate=dataSnapshot.child("timeStamp").getValue(Long.class);
                    Calendar cal = GregorianCalendar.getInstance();
                    // Turns the stored epoch milliseconds into the Date that the ChatKit message
                    // carries.
                    cal.setTimeInMillis(mMessageDate);

                    Message newMessage;
                    // Own messages reuse the sendingUser instance, and the reference check in
                    // onOptionsItemSelected depends on that.
                    if (userId.equals(mSenderId)) {
                        newMessage= new Message(messageID,sendingUser,mMessageText,cal.getTime());
                        // addToStart places the message at the newest end of the list, and the
                        // true flag scrolls the list to it.
                        adapter.addToStart(newMessage,true);
                        Log.d(TAG,"1st case mSenderId:" + mSenderId + " senderid:" + userId);
                    }
                    else
                    {
                        newMessage= new Message(messageID,UserReceipient,mMessageText,cal.getTime());
                        adapter.addToStart(newMessage,true);
                        Log.d(TAG,"2nd case mSenderId:" + mSenderId + " senderid:" + userId);

                        // set message read
                        Map<String, Object> newMessageDetails = new HashMap<>();
                        // Only the other party's messages are marked read and removed from the
                        // local user's unread set, so opening the chat clears everything that
                        // arrived while it was closed.
                        newMessageDetails.put("read",true);
                        newMessageReference.child(messageID).updateChildren(newMessageDetails);
                        // Delete Unread Ref
                        clearUnreadReference.child(messageID).removeValue();


                    }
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
        };
        // Attached last, after the adapter and every reference the listener uses are ready.
        newMessageReference.addChildEventListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        // Detaching stops callbacks from reaching this finished activity and its adapter.
        if (newMessageReference != null && messageListener != null) {
            newMessageReference.removeEventListener(messageListener);
        }
        super.onDestroy();
    }

    /**
     * Stores the count and shows the delete item only for a non-empty selection; menu must already
     * be set.
     */
    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        menu.findItem(R.id.action_delete).setVisible(count > 0);
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_actions_menu, menu);
        Drawable drawable = menu.getItem(0).getIcon();
        // mutate() gives this icon its own state, so the white tint does not change other users of
        // the same drawable.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The item stays hidden until something is selected, and the menu is kept for the
        // selection callbacks.
        menu.findItem(R.id.action_delete).setVisible(false);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_delete:
                // Walks the adapter's selected messages; messages from the other party stay in the
                // list but are still unselected afterwards.
                for (Message message : adapter.getSelectedMessages()) {
                    // Only the sender's own messages can be deleted
                    if (message.getUser() == sendingUser)
                    {
                        String messageID=message.getId();
                        adapter.deleteById(messageID);
                        // The unread path built here, unread/<recipient guid>/<chat id>/<message
                        // id>, matches the one onSubmit wrote, because newMessageReference's key
                        // is chatGUID.
                        Log.d(TAG,"deleting messageID" + messageID);
                        // This removes the local row first, then the recipient's unread flag
                        // and the stored message.
                        FirebaseDatabase.getInstance().getReference("unread").child(profile.getGuid())
                                .child(newMessageReference.getKey()).child(messageID).removeValue();
                        newMessageReference.child(messageID).removeValue();
                    }
                }
                adapter.unselectAllItems();
                // Resets the stored count and hides the delete item now that the selection is
                // cleared.
                onSelectionChanged(0);
                Log.d(TAG,"deletedMessages");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void observeMessages()
    {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String selectedChatRoom = sharedPref.getString(getString(R.string.preference_guid_def), "");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference chatrefer = database.getReference("messages").child(selectedChatRoom);
        mAuth = FirebaseAuth.getInstance();
    }

    @Override

    public boolean onSupportNavigateUp() {
        // Finishes this screen and opens MeetDetailActivity with the same profile under the
        // profile extra.
        supportFinishAfterTransition();
        Intent intent = new Intent(this, MeetDetailActivity.class);
        intent.putExtra( "profile", profile);
        startActivity(intent);
        return true;
    }
}
