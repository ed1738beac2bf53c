package uk.co.dortetor.chat;

import android.content.SharedPreferences;

import com.google.firebase.storage.FirebaseStorage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import uk.co.dortetor.Phone;
import uk.co.dortetor.illuminaticlub.R;

/** What the chat tests share: a fresh start as the signed-in user, and a profile photo in storage. */
final class Db {
    private Db() {
    }

    /** Empties the preferences and the Firebase stand-ins, then signs the user in under this guid and name. */
    static SharedPreferences.Editor startAs(String guid, String name) throws Exception {
        Phone.reset();
        SharedPreferences.Editor editor = Phone.prefs().edit()
                .putString(Phone.string(R.string.preference_guid_def), guid)
                .putString(Phone.string(R.string.preference_profile_name_def), name);
        editor.commit();
        return editor;
    }

    /** Puts a picture at profile/<guid>.jpg, where the photo step of the profile set-up uploads it. */
    static void storePhoto(String guid) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        FirebaseStorage.getInstance().getReference().child("profile/" + guid + ".jpg").putBytes(png.toByteArray());
    }
}
