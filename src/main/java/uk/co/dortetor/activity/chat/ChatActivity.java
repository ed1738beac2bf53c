/*
 * Shows a two-person conversation stored in the Firebase Realtime Database and lets the local user
 * send and delete its messages. onCreate reads the partner's name and id and the conversation id
 * (cguid) from the launching intent, and reads the local user's id, name and image path from
 * shared preferences. It then connects a ChatKit list and input to the database. Sending writes
 * the message plus thread, unread and per-user index entries, but the list itself is filled only
 * by a child listener on messages/<cguid>, which onStop detaches and onRestart reattaches after
 * clearing the list. Selecting messages shows or hides the delete action, which relies on
 * onCreateOptionsMenu having stored the menu first.
 */
package uk.co.dortetor.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Message;
import uk.co.dortetor.model.User;
import uk.co.dortetor.utils.GlideApp;

public class ChatActivity extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {

    private static final int TOTAL_MESSAGES_COUNT = 100;
    private int selectionCount;
    private Date lastLoadedDate;
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> adapter;
    /**
     * Points at messages/<cguid>; each message of this conversation is a child keyed by its push
     * id, and both sending and the child listener go through it.
     */
    private DatabaseReference newMessageReference;
    /**
     * Points at unread/<myId>/<cguid>, the local user's per-message unread flags for this
     * conversation; entries here are removed as messages are seen or deleted.
     */
    private DatabaseReference clearUnreadReference;
    private DatabaseReference clearAllUnreadReference;
    /**
     * Kept so that onStop can detach this instance and onRestart can attach the same instance
     * again.
     */
    private ChildEventListener messageListener;

    /**
     * The local user as ChatKit sees them; used for every message whose senderId equals the stored
     * guid.
     */
    private User sendingUser;
    public StorageReference imageStorageReference;
    private FirebaseStorage imageStorage = FirebaseStorage.getInstance();
    private static final String TAG = "ChatActivity";
    private FirebaseAuth mAuth;
    private String userName;
    private String userId;
    /**
     * Conversation id from the intent extras; it names the node under messages, threads,
     * unread/<uid> and users/<uid>.
     */
    private String cguid;
    /**
     * Null until onCreateOptionsMenu runs; both selection callbacks read it.
     */
    private Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view_drawer);
        imageStorageReference = imageStorage.getReference();

        // This activity needs the userName, userId and cguid extras; ChatProfileActivity passes
        // the same three keys when it reopens the chat.
        Bundle bundle = getIntent().getExtras();
        userName = bundle.getString("userName");
        userId = bundle.getString("userId");
        cguid = bundle.getString("cguid");
        Log.d("ChatActivity", "cguid:" + cguid);

        setTitle(userName);
        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The local user's guid, display name and image path come from the app's private
        // preference file, and each defaults to an empty string when absent.
        SharedPreferences sharedPefs = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        String myId = sharedPefs.getString(getString(R.string.preference_guid_def), "");
        String myName = sharedPefs.getString(getString(R.string.preference_profile_name_def), "");
        String mySenderPath = sharedPefs.getString(getString(R.string.preference_profile_image_path), "");

        String myUserId = sharedPefs.getString(getString(R.string.preference_guid_def), "");

        // ChatKit passes each avatar string as url, which is resolved as a file under profile/ in
        // Firebase Storage: a value of "abc.jpg" loads profile/abc.jpg, with the loading drawable
        // shown until Glide finishes.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {

                StorageReference image = imageStorageReference.child("profile/" +  url);
                GlideApp.with(ChatActivity.this)
                        .load(image)
                        .apply(RequestOptions.placeholderOf(R.drawable.loading))
                        .into(imageView);

            }
        };

        MessagesList messagesList = findViewById(R.id.chat_messages_list);

        // ChatKit compares myId with each message author's id to decide which messages are drawn
        // as the local user's own.
        adapter = new MessagesListAdapter<>(myId, imageLoader);
        // Selection mode gets its own listener, which behaves like this class's
        // onSelectionChanged: it keeps the count and shows the delete action only while at least
        // one message is selected.
        adapter.enableSelectionMode(new MessagesListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                selectionCount = count;
                menu.findItem(R.id.action_delete).setVisible(count > 0);
            }
        });

        messagesList.setAdapter(adapter);


        final MessageInput input = (MessageInput) findViewById(R.id.chat_message_input);


        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference refMessages = mDatabase.getReference("messages");
        DatabaseReference refThreads = mDatabase.getReference("threads");
        DatabaseReference refUnread = mDatabase.getReference("unread");
        DatabaseReference refUserThreads = mDatabase.getReference("users");


        mAuth = FirebaseAuth.getInstance();

        // The partner's third argument is userId + ".jpg" (userId u42 gives u42.jpg), the same
        // file name ChatProfileActivity loads from profile/.
        User receiver = new User(userId, userName, userId.concat(".jpg"), false);
        sendingUser = new User(myId, myName, mySenderPath, true);

        newMessageReference = refMessages.child(cguid);
        final DatabaseReference newThreadReference =  refThreads.child(cguid);
        // The partner's unread node for this conversation, unread/<userId>/<cguid>; each send adds
        // the new message id under it.
        final DatabaseReference newUnreadReference = refUnread.child(userId).child(cguid);
        clearUnreadReference = refUnread.child(myId).child(cguid);

        // One-shot read that deletes every child present under the local user's unread node when
        // the read completes, marking the whole conversation as seen on open.
        clearUnreadReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    String key = messageSnapshot.getKey();
                    clearUnreadReference.child(key).removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Sets unread_count to 0 under the same node; this write and the one-shot removal above
        // are independent asynchronous operations.
        Map<String, Object> LastMessageUpdates = new HashMap<>();
        LastMessageUpdates.put("unread_count" , 0);



        clearUnreadReference.updateChildren(LastMessageUpdates);

        // Returning true tells ChatKit the text was accepted, so it clears the input. The message
        // is not added to the list here; it arrives through the child listener once written.
        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {

                // push().getKey() creates a new time-ordered unique key on the client without
                // writing anything; the same id names the message node and the partner's unread
                // entry.
                String newMessageID = newMessageReference.push().getKey();
                Log.d("ChatActivity", "newMessageID:" +newMessageID);
                Message newMessage = new Message(newMessageID, sendingUser, input.toString());
                Log.d("ChatActivity", "newmessage created!");
                Log.d("ChatActivity", "newmessage inut:" + input.toString());

                Map<String, Object> messageUpdates = new HashMap<>();
                messageUpdates.put("senderId",myId);
                messageUpdates.put("senderName", myName);
                messageUpdates.put("read", false);
                messageUpdates.put("text", input.toString());
                // ServerValue.TIMESTAMP is replaced by the server clock in milliseconds, which
                // onChildAdded reads back as a Long.
                messageUpdates.put("timeStamp", ServerValue.TIMESTAMP);
                // Each updateChildren call in this method is a separate write, so the message,
                // thread, unread and index nodes can be seen at different moments.
                newMessageReference.child(newMessageID).updateChildren(messageUpdates);


                // The thread summary records the sender as user1 and the other participant as
                // user2, so the two roles swap depending on who sent last.
                Map<String, Object> threadUpdates = new HashMap<>();
                threadUpdates.put("lastMessageRead", false);
                threadUpdates.put("lastMessage", input.toString());
                threadUpdates.put("lastMessageBy", myId);
                threadUpdates.put("timeStamp", ServerValue.TIMESTAMP);
                threadUpdates.put("user1Name", myName);
                threadUpdates.put("user1guid", myId);
                threadUpdates.put("user2Name", userName);
                threadUpdates.put("user2guid", userId);

                newThreadReference.updateChildren(threadUpdates);


                Map<String, Object> unreadUpdates = new HashMap<>();
                unreadUpdates.put(newMessageID, true);

                newUnreadReference.updateChildren(unreadUpdates);


                // Both participants get users/<uid>/<cguid> = true, an index of the conversations
                // each takes part in; writing it again on later sends leaves it unchanged.
                Map<String, Object> userThreadsUpdates = new HashMap<>();
                userThreadsUpdates.put(cguid, true);


                refUserThreads.child(myId).updateChildren(userThreadsUpdates);
                refUserThreads.child(userId).updateChildren(userThreadsUpdates);

                return true;
            }
        });



        // Fires once for each message already stored when attached and then once for each new one,
        // so this listener both loads the history and receives new messages. addToStart with
        // scroll true places each message at the newest end.
        messageListener = newMessageReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                String newMessageId1 = snapshot.getKey();
                if(newMessageId1 != null){
                    String mName = snapshot.child("senderName").getValue(String.class);
                    String mSenderId = snapshot.child("senderId").getValue(String.class);
                    String mMessageText = snapshot.child("text").getValue(String.class);
                    // Read as epoch milliseconds and turned into a Date through a Calendar for
                    // ChatKit's time display.
                    Long mTimeStampLong = snapshot.child("timeStamp").getValue(Long.class);
                    Calendar cal = GregorianCalendar.getInstance();
                    cal.setTimeInMillis(mTimeStampLong);

                    // A senderId equal to the local guid shows the message as the local user's;
                    // any other sender is shown as the conversation partner.
                    if(myId.equals(mSenderId)) {
                        Message newMessage1 = new Message(newMessageId1, sendingUser, mMessageText, cal.getTime());
                        adapter.addToStart(newMessage1, true);
                        Log.d("ChatActivity", "1st case mSenderId:" + mSenderId + " senderid:" + myId);
                    }
                    else{
                        Message newMessage1 = new Message(newMessageId1, receiver, mMessageText, cal.getTime());
                        adapter.addToStart(newMessage1, true);
                        Log.d("ChatActivity", "2nd case mSenderId:" + mSenderId + " senderid:" + myId);
                        // A partner's message seen while this screen listens is marked read in
                        // messages/<cguid>, and its id is removed from the local user's unread
                        // node.
                        Map<String, Object> userReadUpdates = new HashMap<>();
                        userReadUpdates.put("read", true);


                        newMessageReference.child(newMessageId1).updateChildren(userReadUpdates);
                        clearUnreadReference.child(newMessageId1).removeValue();
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });



    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    /**
     * Same behaviour as the inline selection listener in onCreate: a count of 0 hides the delete
     * action and any positive count shows it.
     */
    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
        menu.findItem(R.id.action_delete).setVisible(count > 0);
    }

    public void observeMessages() {
        SharedPreferences sharedPefs =
                this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);


        String myId = sharedPefs.getString(getString(R.string.preference_guid_def), "");




        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference refMessages = mDatabase.getReference("messages").child(myId);
        mAuth = FirebaseAuth.getInstance();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_app_bar, menu);

        // Icons are tinted by position: index 0 after the first inflate and index 1 after the
        // second, both to white.
        MenuItem item0 = menu.getItem(0);
        Drawable drawable0 = item0.getIcon();
        // mutate() gives this item its own drawable state, so the colour filter does not change
        // the same icon drawn elsewhere.
        drawable0.mutate();
        drawable0.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);



        inflater.inflate(R.menu.chat_actions_menu, menu);

        MenuItem item1 = menu.getItem(1);
        Drawable drawable1 = item1.getIcon();
        drawable1.mutate();
        drawable1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // Delete stays hidden until something is selected, and the menu is stored for the
        // selection callbacks.
        menu.findItem(R.id.action_delete).setVisible(false);
        this.menu = menu;
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Each selected message is removed from the list, from both participants' unread
            // entries and from messages/<cguid>.
            case R.id.action_delete:

                List<Message> selectedMessages = adapter.getSelectedMessages();

                Iterator<Message> iterator = selectedMessages.iterator();

                while (iterator.hasNext()) {
                    Message message = iterator.next();
                    String messageId = message.getId();
                    // The message leaves the screen at once; the database removals that follow are
                    // asynchronous.
                    adapter.deleteById(messageId);
                    Log.d("ChatActivity", "deleting messageID"+ messageId);

                    clearUnreadReference.child(messageId).removeValue();
                    // The partner's unread entry for the same message id,
                    // unread/<userId>/<cguid>/<id>.
                    FirebaseDatabase.getInstance().getReference("unread").child(userId).child(cguid).child(messageId).removeValue();
                    newMessageReference.child(messageId).removeValue();
                    newMessageReference.child(messageId).removeEventListener(messageListener);

                }
                // Clearing the selection and reporting a count of 0 hides the delete action again.
                adapter.unselectAllItems();
                onSelectionChanged(0);
                Log.d("ChatActivity", "deletedMessages");
                return true;

            // Opens the partner's profile with the same three extras this activity received.
            case R.id.chat_see_detail:

                Intent intent = new Intent(this, ChatProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userName", userName);
                bundle.putString("userId", userId);
                bundle.putString("cguid", cguid);
                intent.putExtras(bundle);

                startActivity(intent);
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds messages/<cguid> from the intent extras, the same path as newMessageReference, and
     * removes the listener from it so no updates arrive while the screen is stopped.
     */
    @Override
    protected void onStop(){
        super.onStop();

        Bundle bundle = getIntent().getExtras();
        String currentCGuid = bundle.getString("cguid");

        SharedPreferences sharedPefs =
                this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);


        String myId = sharedPefs.getString(getString(R.string.preference_guid_def), "");

        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference refMessages = mDatabase.getReference("messages").child(currentCGuid);
        mAuth = FirebaseAuth.getInstance();

        refMessages.removeEventListener(messageListener);

    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Re-attaching replays every existing message, so the list is emptied first.
        adapter.clear();
        newMessageReference.addChildEventListener(messageListener);
    }

    /**
     * Finishes with any shared-element transition, then also runs the default back handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        supportFinishAfterTransition();
        onBackPressed();
        return true;
    }




}
