/*
 * Drives the access-control screen under Robolectric and checks what the server returned by
 * Phone.reset recorded. setUp stores a signed-in profile and turns access control on. Each test
 * first picks a club with clubEpos, then builds the activity and waits on Host.idleUntil for the
 * pages to load. It then taps Previous, Next and the page's child views and checks the result
 * through completionOf for this guid. The selfie test also registers a front camera through the
 * Camera2 shadows, so CameraX has a device to bind, and shuts CameraX down at the end.
 */
package uk.co.dortetor.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.string;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** Access control: the pages lac gives for the order club, paged through and finished with vac. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlActivityTest {

    /**
     * Kept from setUp so completionOf can search the completions the activity sent.
     */
    private ApiServer server;
    private Application app;
    /**
     * The random uid suffix gives each run its own user, and the completion record is later
     * compared against this uid and the guid.
     */
    private String uid;
    private String guid;

    @Before
    public void setUp() throws Exception {
        // Reset comes first; the server it returns is the one every completion check reads from.
        server = Phone.reset();
        app = Phone.app();
        // Registered as MobileNumber and Finish leave it: the Firebase uid, the mobile number and the guid np gave.
        uid = "p11-" + UUID.randomUUID();
        String mobile = Phone.newMobile();
        guid = Phone.newProfile("Ada", "Lovelace", uid, mobile);
        // commit, not apply, so the values are written before any activity in the test methods
        // reads them.
        Phone.prefs().edit().putString(string(R.string.preference_mAuth_uid), uid)
                .putString(string(R.string.preference_mobile_number_def), mobile)
                .putString(string(R.string.preference_guid_def), guid)
                .putBoolean(string(R.string.preference_enable_access_control), true)
                .putString(string(R.string.preference_access_control_name), "Guest entry")
                .commit();
    }

    @Test
    public void pagesThroughToFinishAndServerRecordsCompletion() throws Exception {
        clubEpos(1);  // Soho: page 501 (text, image), page 502 (two checkboxes)
        // The login activity is built so the drawer item can be checked, both visible and titled
        // with the stored access-control name, before it is used.
        InfluenceLoginActivity login = Robolectric.buildActivity(InfluenceLoginActivity.class).setup().get();
        NavigationView nav = login.findViewById(R.id.insta_nav_view_1);
        MenuItem item = nav.getMenu().findItem(R.id.action_accesscontrol);
        assertTrue(item.isVisible());
        assertEquals("Guest entry", item.getTitle().toString());
        nav.getMenu().performIdentifierAction(R.id.action_accesscontrol, 0);
        // Phone.follow takes the activity the menu action started; the rest of the test works on
        // that instance.
        AccessControlActivity access = Phone.follow(login, AccessControlActivity.class);

        // The page list loads asynchronously, so the test waits for the first page's title before
        // reading any of its views.
        assertTrue(Host.idleUntil(() -> "Welcome".contentEquals(access.getTitle())));
        RelativeLayout page = access.findViewById(R.id.accesscontrol_scroll_relative);
        assertEquals(2, page.getChildCount());
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("Welcome to Illuminati Soho"));
        assertTrue(page.getChildAt(1) instanceof ImageView);
        Button previous = access.findViewById(R.id.button_previous_access);
        Button next = access.findViewById(R.id.button_next_access);
        // Previous starts disabled on the first page; Next is labelled Next here and Finish on the
        // last page.
        assertFalse(previous.isEnabled());
        assertEquals("Next", next.getText().toString());

        ShadowView.clickOn(next);
        assertEquals("House rules", access.getTitle().toString());
        assertEquals(2, page.getChildCount());
        assertEquals("Finish", next.getText().toString());
        // Previous and Next rebuild the house-rules page, so its checkboxes are fetched again with
        // getChildAt before they are ticked and Finish is pressed.
        ShadowView.clickOn(previous);
        assertEquals("Welcome", access.getTitle().toString());
        ShadowView.clickOn(next);
        ShadowView.clickOn(page.getChildAt(0));
        ShadowView.clickOn(page.getChildAt(1));
        ShadowView.clickOn(next);

        // After Finish the page collapses to one TextView holding the completed text, and the wait
        // covers the round trip to the server.
        String completed = access.getString(R.string.text_access_completed);
        assertTrue(Host.idleUntil(() -> page.getChildCount() == 1
                && completed.contentEquals(((TextView) page.getChildAt(0)).getText())));
        JsonObject done = completionOf(guid);
        assertNotNull(done);
        // The record ties the completion to this guid and uid, with the clubid and page count the
        // server stored for epos id 1.
        assertEquals(11, done.get("clubid").getAsInt());
        assertEquals(uid, done.get("uid").getAsString());
        assertEquals(4, done.getAsJsonArray("pages").size());

        // Opened again, lac reports the access as valid: straight to "completed".
        AccessControlActivity again = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        // Read from the second instance's own layout; the first activity's views play no part
        // here.
        RelativeLayout againPage = again.findViewById(R.id.accesscontrol_scroll_relative);
        assertTrue(Host.idleUntil(() -> againPage.getChildCount() == 1
                && completed.contentEquals(((TextView) againPage.getChildAt(0)).getText())));
        // On the completed screen Next is disabled.
        assertFalse(((Button) again.findViewById(R.id.button_next_access)).isEnabled());
    }

    @Test
    public void emptyListShowsNothingToComplete() {
        clubEpos(3);  // Camden has no access-control pages
        AccessControlActivity access = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        RelativeLayout page = access.findViewById(R.id.accesscontrol_scroll_relative);
        // An empty page list gives the same shape as the completed screen, one TextView and a
        // disabled Next, but with the empty text.
        String empty = access.getString(R.string.text_access_empty);
        assertTrue(Host.idleUntil(() -> page.getChildCount() == 1
                && empty.contentEquals(((TextView) page.getChildAt(0)).getText())));
        assertFalse(((Button) access.findViewById(R.id.button_next_access)).isEnabled());
    }

    @Test
    public void untickedCheckboxRefusesNext() {
        clubEpos(1);
        AccessControlActivity access = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        // Waiting for the first page matters because Next is tapped straight after.
        assertTrue(Host.idleUntil(() -> "Welcome".contentEquals(access.getTitle())));
        Button next = access.findViewById(R.id.button_next_access);
        RelativeLayout page = access.findViewById(R.id.accesscontrol_scroll_relative);
        ShadowView.clickOn(next);
        // On page 502 both children are checkboxes, and the casts fail the test if that layout
        // changes.
        CheckBox over18 = (CheckBox) page.getChildAt(0);
        CheckBox rules = (CheckBox) page.getChildAt(1);
        // Next is enabled only once both boxes are ticked: one tick leaves it off, and unticking
        // either turns it off again.
        assertFalse(next.isEnabled());
        ShadowView.clickOn(over18);
        assertFalse(next.isEnabled());
        ShadowView.clickOn(rules);
        assertTrue(next.isEnabled());
        ShadowView.clickOn(rules);
        assertFalse(next.isEnabled());
        assertThrows(RuntimeException.class, () -> ShadowView.clickOn(next));  // a disabled button takes no tap
        // The refused tap leaves the page as it was and sends nothing, so completionOf finds no
        // record for this guid.
        assertEquals("House rules", access.getTitle().toString());
        assertNull(completionOf(guid));
    }

    @Test
    public void selfiePageShowsCameraPreviewAndWaitsForAFace() throws Exception {
        clubEpos(2);  // Shoreditch: page 601 (text, checkbox), page 602 (checkbox) asks for a selfie
        // The permission is granted before the activity is built, so the selfie page finds it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera is registered before the activity is built, so CameraX can find it when the
        // selfie page binds a preview.
        addFrontCamera();
        MlKitContext.initializeIfNeeded(app);  // ML Kit's init provider, as on a phone, should a frame arrive
        // The controller is kept so the test can take the activity through pause, stop and destroy
        // at the end.
        ActivityController<AccessControlActivity> controller = Robolectric.buildActivity(AccessControlActivity.class).setup();
        AccessControlActivity access = controller.get();
        assertTrue(Host.idleUntil(() -> "Entry".contentEquals(access.getTitle())));
        RelativeLayout page = access.findViewById(R.id.accesscontrol_scroll_relative);
        Button next = access.findViewById(R.id.button_next_access);
        // Page 601 holds text and then a checkbox, so child 1 is the box that must be ticked
        // before Next.
        ShadowView.clickOn(page.getChildAt(1));
        ShadowView.clickOn(next);

        assertEquals("Selfie", access.getTitle().toString());
        PreviewView preview = access.findViewById(R.id.self_previewView);
        // CameraX binds the front camera and the preview gets its surface; no frame ever comes here.
        assertTrue(Host.idleUntil(() -> hasSurface(preview)));
        // The overlay exists, but the take-image button stays disabled because no frame is
        // delivered.
        assertNotNull(access.findViewById(R.id.self_graphicOverlay));
        assertFalse(((Button) access.findViewById(R.id.button_take_image)).isEnabled());
        assertFalse(next.isEnabled());
        assertEquals("Finish", next.getText().toString());
        // Every box ticked, but no photo taken yet: Next still waits for the selfie.
        ShadowView.clickOn(page.getChildAt(0));
        assertTrue(((CheckBox) page.getChildAt(0)).isChecked());
        assertFalse(next.isEnabled());
        // Tearing down the activity and shutting down the CameraX provider, waiting at most 10
        // seconds, stops camera state from carrying into later tests.
        controller.pause().stop().destroy();
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().get(10, TimeUnit.SECONDS);
    }

    /**
     * Returns true once PreviewView holds a SurfaceView or a TextureView child, since it uses one
     * of the two depending on its implementation mode.
     */
    private static boolean hasSurface(ViewGroup preview) {
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof SurfaceView || preview.getChildAt(i) instanceof TextureView) return true;
        }
        return false;
    }

    /** The phone's front camera, as Camera2 reports it. */
    private void addFrontCamera() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics set = shadowOf(camera);
        set.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        set.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // CameraX only uses cameras that report BACKWARD_COMPATIBLE, and the LIMITED level gives
        // it a hardware level it accepts.
        set.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        set.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // Each of the three formats gets the same three sizes, nine entries in all, so preview,
        // capture and analysis can each find an output size.
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int halFormat : new int[]{0x21, 0x22, 0x23}) {  // BLOB (JPEG), IMPLEMENTATION_DEFINED, YCbCr_420_888
            for (int[] wh : new int[][]{{1280, 720}, {640, 480}, {320, 240}}) {
                sizes.addOutputSize(halFormat, new Size(wh[0], wh[1]));
            }
        }
        set.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // Registered under id "1" with the CameraManager shadow, which then lists this one camera.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", camera);
    }

    /**
     * Stores the chosen epos id under the order-club touch preference; call it before building the
     * activity so the pages are fetched for that club.
     */
    private void clubEpos(int eposId) {
        Phone.prefs().edit().putInt(string(R.string.preference_order_club_touch_id), eposId).commit();
    }

    /**
     * Linear search of the server's completions by guid; it returns null when none was sent, which
     * untickedCheckboxRefusesNext relies on.
     */
    private JsonObject completionOf(String guid) {
        List<JsonObject> all = server.accessCompletions();
        for (JsonObject c : all) {
            if (guid.equals(c.get("guid").getAsString())) return c;
        }
        return null;
    }
}
