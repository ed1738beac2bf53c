package uk.co.dortetor.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.Host;
import uk.co.dortetor.illuminaticlub.R;

/** What the chat tests share: a fresh start as the signed-in user, and reads of the database as it now stands. */
final class Db {
    private Db() {
    }

    /** Empties the preferences and the Firebase stand-ins, then signs the user in under this guid and name. */
    static SharedPreferences.Editor startAs(String guid, String name) throws Exception {
        // these screens talk only to the Firebase stand-ins: Firebase started as the phone would, no API server
        Context app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        prefs().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
        SharedPreferences.Editor editor = prefs()
                .putString(key(R.string.preference_guid_def), guid)
                .putString(key(R.string.preference_profile_name_def), name);
        editor.commit();
        return editor;
    }

    static SharedPreferences.Editor prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Puts a picture at profile/<guid>.jpg, where the photo step of the profile set-up uploads it. */
    static void storePhoto(String guid) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        FirebaseStorage.getInstance().getReference().child("profile/" + guid + ".jpg").putBytes(png.toByteArray());
    }

    /** The value now at this path (null when absent), as a single read would deliver it. */
    static Object read(String path) {
        Object[] out = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Host.idleUntil(() -> done[0]);
        return out[0];
    }
}
