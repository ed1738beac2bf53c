/*
 * Robolectric tests of the meet profile setup chain. setUp registers a user through Ui.registered,
 * marks the profile as required and grants storage read permission. The first test walks from the
 * messages screen through name, bio, photo and gender to HomeActivity, feeding the picker and
 * cropper results back by hand. It then checks the preferences, the photo uploaded to Firebase
 * Storage and the server profile. The second test enters at the photo step with an image already
 * stored and no gender flag, and expects MeetActivity. The helpers picture and stored make an
 * image file and read an upload back.
 */
package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.click;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.type;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.BioActivity;
import uk.co.dortetor.activity.GenderActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.PhotoActivity;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.profile.ProfileNameActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** The meet profile (name, bio, photo, gender) set up from the messages or meet screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetProfileSetupTest {
    private ApiServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        // Phone.reset hands back the ApiServer, which is kept so the tests can read the user's
        // server-side profile afterwards.
        server = Phone.reset();
        // The guid returned here names the storage path profile/<guid>.jpg that both tests check.
        guid = Ui.registered("Grace", "Hopper");
        prefs().edit().putBoolean(string(R.string.preference_profile_required), true).commit();
        // The permission is granted on the application's shadow before any screen opens, so the
        // photo step runs with it already held.
        shadowOf((android.app.Application) Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void profileWithGenderIsSetUpFromMessages() throws Exception {
        // Only this test sets the gender flag. The other test leaves it unset, and so its photo
        // step ends in MeetActivity instead of GenderActivity.
        prefs().edit().putBoolean(string(R.string.preference_gender_required), true).commit();
        ThreadActivity threads = Phone.open(ThreadActivity.class);

        ProfileNameActivity name = follow(threads, ProfileNameActivity.class);
        type(name, R.id.edit_profile_name, "Amazing Grace");
        click(name, "Next");
        BioActivity bio = follow(name, BioActivity.class);
        type(bio, R.id.edit_bio, "COBOL and cocktails");
        click(bio, "Next");

        PhotoActivity photo = follow(bio, PhotoActivity.class);
        click(photo, "Choose photo");
        // The first activity started for a result is the gallery pick. It is answered with
        // RESULT_OK and a file URI to an 800×600 picture, after which the photo screen starts the
        // crop request.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(800, 600))));
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        // The crop intent is run through a real CropImageActivity that is only created, never
        // resumed. Its result code and result intent are then taken from its shadow and delivered
        // back to the photo screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(photo).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String cropped = prefs().getString(string(R.string.preference_profile_image_path), "");
        // The stored path itself is the failure message. It must be a file: URI whose name holds
        // cropped_, which shows the cropper's output was saved rather than the picked file.
        assertTrue(cropped, cropped.startsWith("file:") && cropped.contains("cropped_"));
        assertNotNull("the cropped photo is not shown", ((ImageView) photo.findViewById(R.id.crop_profile_photo)).getDrawable());
        // This drains the queue of started activities (the picker and cropper intents), so that
        // follow after Next sees the next setup screen rather than one of those intents.
        while (shadowOf(photo).getNextStartedActivity() != null) {
            // the picker and the cropper were started
        }
        click(photo, "Next");

        GenderActivity gender = follow(photo, GenderActivity.class);
        click(gender, "Next");
        Phone.next(gender, HomeActivity.class);
        assertTrue(prefs().getBoolean(string(R.string.preference_setup_profile_complete), false));
        assertEquals("Amazing Grace", prefs().getString(string(R.string.preference_profile_name_def), ""));
        assertEquals("COBOL and cocktails", prefs().getString(string(R.string.preference_profile_bio_def), ""));
        assertNotEquals("", prefs().getString(string(R.string.preference_user_gender_def), ""));
        // stored returns -1 when the download did not succeed, so a value above zero means a
        // non-empty file exists under the user's guid.
        assertTrue("no photo at profile/<guid>.jpg", stored("profile/" + guid + ".jpg") > 0);
        // np from the same signed-in user updates that user's profile
        assertEquals("Grace", server.profile(guid).get("firstname").getAsString());
    }

    @Test
    public void withoutGenderThePhotoStepEndsInMeet() throws Exception {
        // An image path is seeded directly, so the photo step already has a photo without going
        // through the picker and cropper.
        prefs().edit().putString(string(R.string.preference_profile_image_path), Uri.fromFile(picture(600, 600)).toString()).commit();
        PhotoActivity photo = Phone.open(PhotoActivity.class);
        click(photo, "Next");
        Phone.next(photo, MeetActivity.class);
        assertTrue(prefs().getBoolean(string(R.string.preference_setup_profile_complete), false));
        assertTrue(stored("profile/" + guid + ".jpg") > 0);
    }

    /** A picture in the phone's files, as a gallery would hand it over. */
    private static File picture(int w, int h) throws Exception {
        // The file is made in the app's cache directory, so Uri.fromFile gives a file URI the app
        // can read.
        File f = File.createTempFile("picked", ".png", Phone.app().getCacheDir());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // One pixel is set at the centre (400,300 for an 800×600 picture), so the image is not a
        // single flat colour.
        img.setRGB(w / 2, h / 2, 0xff8800);
        ImageIO.write(img, "png", f);
        return f;
    }

    private static int stored(String path) {
        // getBytes is capped at 10,000,000 bytes; a larger object makes the task fail, and stored
        // then reports -1.
        Task<byte[]> bytes = FirebaseStorage.getInstance().getReference().child(path).getBytes(10_000_000);
        assertNotNull(bytes);
        // isSuccessful is false both for a failed task and for one not yet complete, so this reads
        // only a result that has already finished successfully.
        return bytes.isSuccessful() ? bytes.getResult().length : -1;
    }
}
