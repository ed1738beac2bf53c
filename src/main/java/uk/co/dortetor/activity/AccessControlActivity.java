/*
 * Walks the user through a server-supplied list of access-control entries, one page at a time;
 * consecutive entries that share one ID make up a page of text, checkboxes and images, and some
 * pages also need a front-camera photo. Each onStart posts the user and location through
 * RetrofitClient. Depending on the reply, the screen shows an empty notice, a completed notice, or
 * the first page, asking for camera permission first if any entry needs a photo. Previous and Next
 * move currentIndex between page starts and rebuild the page with displayAccessControls, while
 * checkboxes, ML Kit face detection and takeImage decide when Next is enabled. On the last page
 * Next calls finishAccessControl, which posts every entry back, uploads any captured JPEG to
 * Firebase Storage and shows the completed notice; a navigation drawer trimmed by stored feature
 * flags links to the other screens.
 */
package uk.co.dortetor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.activity.influence.InfluenceProfileActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.profile.ProfilePreviewActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.AccessControl;
import uk.co.dortetor.model.AccessControlResponse;
import uk.co.dortetor.model.AccessFinishResponse;
import uk.co.dortetor.service.RetrofitClient;
import uk.co.dortetor.utils.FaceGraphic;
import uk.co.dortetor.utils.GraphicOverlay;

/**
 * The system back action is swallowed further down, so the drawer built in onCreate is the way to
 * other screens. All page state lives in the fields below and is replaced on every load.
 */
public class AccessControlActivity extends AppCompatActivity {

    final static private String TAG = "AccessControlActivity";

    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the camera permission reply.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final float FACE_POSITION_RADIUS = 8.0f;

    /**
     * Every place that disables one of these buttons also greys its text with transparent_grey,
     * and every enable restores textColorPrimary. Keep the two calls paired so the look matches
     * the state.
     */
    private Button previousButton;
    private Button nextButton;

    /**
     * Exists only after a page with an image-required entry has been built. Before that it is
     * null, which is why allowTakeImage checks takeImageButtonId first.
     */
    private Button takeImageButton;

    private Camera camera;
    /**
     * Obtained once in the constructor; onCreate takes its root reference, and finishAccessControl
     * builds the upload path from that reference.
     */
    private FirebaseStorage imageStorage;
    private GraphicOverlay graphicOverlay;
    /**
     * Filled asynchronously from cameraProviderFuture when a self-image page is shown, and null
     * until then. onResume, onPause, onDestroy and takeImage all test it before use.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * The PreviewView inside the inflated self-image layout. bindPreview sends the front camera to
     * it, and takeImage reads its current bitmap as the photo.
     */
    private PreviewView childPreview;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private StorageReference imageStorageReference;
    /**
     * Maps the generated view ID of each checkbox on the shown page to its ticked state. It is
     * rebuilt in displayAccessControls, so only the current page's boxes count; an empty map means
     * the page has no checkboxes.
     */
    private HashMap<Integer, Boolean> checkBoxTrue;

    private ProgressBar waitIndicator;

    /**
     * Feature flags read from shared preferences in onCreate and used only to hide drawer items.
     */
    private Boolean enableVouchers = false;
    private Boolean enableAccesscontrol = false;
    private Boolean enableTableService;
    private Boolean enableDelivery;
    private Boolean enableClickCollect;
    /**
     * Nothing in this class assigns allowMeet after this line, so onCreate hides the community
     * menu group every time.
     */
    private Boolean allowMeet = false;

    /**
     * The flat list of entries from the last load. The paging code assumes that entries of one
     * page, identified by getID(), sit next to each other in the list.
     */
    private ArrayList<AccessControl> accesscontrols = new ArrayList<AccessControl>();
    /**
     * One-based position of the first entry of the shown page; the matching list index is
     * currentIndex - 1. It is reset to 1 after each successful load.
     */
    private Integer currentIndex = 1;
    /**
     * ID of the most recently added page view. The next view is placed BELOW it in the
     * RelativeLayout so entries stack in list order.
     */
    private Integer lastViewId = 0;

    /**
     * Stays 0 until a self-image page has been built and its capture button looked up.
     * allowTakeImage does nothing while it is 0.
     */
    private Integer takeImageButtonId = 0;


    /**
     * JPEG bytes written by takeImage. After a successful submission they are uploaded; when this
     * is null the upload is skipped and the completed notice is shown at once.
     */
    private byte[] selfImageData;
    /**
     * Created on the first analysed frame and reused for every later frame; closed in onDestroy.
     */
    private FaceDetector faceDetector;
    /**
     * Set by takeImage and cleared whenever a self-image page is built. While true, detection
     * results keep the capture button disabled and onResume does not rebind the camera.
     */
    private Boolean imageTaken = false;
    private Boolean faceInTarget = false;

    /**
     * Gets the default FirebaseStorage instance while the activity object is constructed, before
     * onCreate runs.
     */
    public AccessControlActivity() {
        imageStorage = FirebaseStorage.getInstance();
    }


    /**
     * Sets up the toolbar, the drawer menu and the paging buttons. The entries themselves are
     * fetched later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accesscontrol_view_drawer);

        // All feature flags default to false when not stored, so a fresh install shows only the
        // drawer items that no flag hides.
        SharedPreferences sharedPref_nav = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        enableTableService = sharedPref_nav.getBoolean(getString(R.string.preference_enable_tableservice), false);
        enableVouchers = sharedPref_nav.getBoolean(getString(R.string.preference_enable_vouchers), false);
        enableDelivery = sharedPref_nav.getBoolean(getString(R.string.preference_enable_delivery), false);
        enableClickCollect = sharedPref_nav.getBoolean(getString(R.string.preference_enable_clickcollect), false);
        Boolean enableAccessControl = sharedPref_nav.getBoolean(getString(R.string.preference_enable_access_control), false);
        Boolean enableTicket = sharedPref_nav.getBoolean(getString(R.string.preference_enable_ticketing), false);
        Boolean enableInfluence = sharedPref_nav.getBoolean(getString(R.string.preference_enable_influence), false);
        // Label for the access-control drawer item, with "Access Control" used when the preference
        // is absent.
        String accessControlName = sharedPref_nav.getString(getString(R.string.preference_access_control_name), "Access Control");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageStorageReference = imageStorage.getReference();

        final DrawerLayout drawer = findViewById(R.id.accesscontrol_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.accesscontrol_nav_view);
        Menu menu = navigationView.getMenu();
        // With none of delivery, table service or click and collect enabled, the table-service and
        // orders items are hidden. If any of the three is on, the click-collect and home-delivery
        // items are hidden instead. So those two stay visible only when all three flags are off.
        if (!enableDelivery && !enableTableService && !enableClickCollect) {
            menu.findItem(R.id.action_table_service).setVisible(false);
            menu.findItem(R.id.action_orders).setVisible(false);
        } else {
            menu.findItem(R.id.action_click_collect).setVisible(false);
            menu.findItem(R.id.action_home_delivery).setVisible(false);
        }
        if (!enableVouchers) {
            menu.findItem(R.id.action_voucher).setVisible(false);
        }
        if (!allowMeet) {
            menu.setGroupVisible(R.id.main_drawer_community, false);
        }
        // When the feature is on, the drawer item is renamed to the stored page name rather than
        // kept at its default title.
        if (!enableAccessControl) {
            menu.findItem(R.id.action_accesscontrol).setVisible(false);
        } else {
            menu.findItem(R.id.action_accesscontrol).setTitle(accessControlName);
        }
        Log.d(TAG, "onCreate: enable Ticket " + enableTicket + " enableInfluence " + enableInfluence);
        if (!enableTicket) {
            menu.findItem(R.id.action_ticket).setVisible(false);
            menu.findItem(R.id.action_my_tickets).setVisible(false);
        }
        if (!enableInfluence) {
            menu.findItem(R.id.action_instagram).setVisible(false);
        }

        // Every handled item closes the drawer and, except the access-control item for this
        // screen, starts its activity. Profile and settings both open ProfilePreviewActivity, and
        // unknown IDs return true without doing anything.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Looks the drawer up again from the activity; it is the same view as the drawer
                // captured in onCreate.
                final DrawerLayout drawer = AccessControlActivity.this.findViewById(R.id.accesscontrol_drawer_layout);
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_profile:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, ProfilePreviewActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_home:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, HomeActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_accesscontrol:
                        drawer.closeDrawer(GravityCompat.START);
                        return true;

                    case R.id.action_ticket:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, TicketsActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_my_tickets:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, MyTicketsActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_orders:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, OrderListActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_table_service:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, SelectTableServiceActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_home_delivery:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, SelectDeliveryActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_click_collect:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, SelectCollectActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_voucher:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, VoucherListActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_instagram:
                        drawer.closeDrawer(GravityCompat.START);
                        // The stored screen number picks the influence screen: 2 opens the
                        // profile, 3 opens the follower count, and any other value, including the
                        // default 0, opens the login screen.
                        if (sharedPref_nav.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 2) {
                            intent = new Intent(AccessControlActivity.this, InfluenceProfileActivity.class);
                        } else if (sharedPref_nav.getInt(getString(R.string.preference_insta_move_to_screen), 0) == 3) {
                            intent = new Intent(AccessControlActivity.this, InfluenceFollowersCountActivity.class);
                        } else {
                            intent = new Intent(AccessControlActivity.this, InfluenceLoginActivity.class);
                        }
                        startActivity(intent);
                        return true;

                    case R.id.action_meet:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, MeetActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_messages:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, ThreadActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_notifications:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, NotificationActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_settings:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, ProfilePreviewActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_location:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, ChooseLocationActivity.class);
                        startActivity(intent);
                        return true;

                    case R.id.action_points:
                        drawer.closeDrawer(GravityCompat.START);
                        intent = new Intent(AccessControlActivity.this, PointsActivity.class);
                        startActivity(intent);
                        return true;

                    default:
                        return true;
                }
            }
        });

        // Registering the toggle as a listener and calling syncState keeps the toolbar's drawer
        // icon matching the drawer's open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Moves currentIndex to the first entry of the previous page. For example, with page IDs
        // [5,5,7,7,7,9] and currentIndex 3, the first loop stops with pageId 2, the last entry of
        // page 5. The second loop then walks back to position 1, so page 5 is shown.
        previousButton = (Button) findViewById(R.id.button_previous_access);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Integer pageId;
                    // Zero-based index of the current page's first entry; the loop below
                    // decrements it before comparing, so it looks at the entry just before the
                    // page.
                    Integer checkIndex = currentIndex - 1;

                    // step back to the last entry of the previous page
                    do {
                        pageId = checkIndex;
                        checkIndex--;
                    }
                    while (accesscontrols.get(currentIndex - 1).getID().equals(accesscontrols.get(checkIndex).getID()));

                    currentIndex = pageId;
                    // then back to the first entry of that page
                    checkIndex = pageId;
                    // The checkIndex > 1 guard stops the walk at the start of the list, so
                    // get(checkIndex - 2) never reaches below index 0.
                    while (checkIndex > 1 && accesscontrols.get(checkIndex - 1).getID().equals(accesscontrols.get(checkIndex - 2).getID())) {
                        checkIndex--;
                    }
                    currentIndex = checkIndex;
                    displayAccessControls();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        nextButton = (Button) findViewById(R.id.button_next_access);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is treated as finished when the shown page is the last entry's page.
                // Then Next submits instead of paging. The same test sets the "Finish" label in
                // displayAccessControls, so the two must change together.
                if (!accesscontrols.get(accesscontrols.size() - 1).getID().equals(accesscontrols.get(currentIndex - 1).getID())) {
                    try {
                        // Walks forward from the current page start until the page ID changes.
                        // With page IDs [5,5,7,7,7,9] and currentIndex 1, checkIndex goes 2, then
                        // 3, where ID 7 differs from 5, so currentIndex becomes 3.
                        Integer checkIndex = currentIndex;

                        // advance to the first entry of the next page
                        do
                        {
                            checkIndex++;
                        }
                        while (accesscontrols.get(currentIndex - 1).getID().equals(accesscontrols.get(checkIndex - 1).getID()));

                        currentIndex = checkIndex;
                        displayAccessControls();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    finishAccessControl();
                }
            }
        });

        // Must be looked up here because onStart, which runs next, calls loadAccessControls and
        // shows it straight away.
        waitIndicator = (ProgressBar) findViewById(R.id.accesscontrol_progressBar);

    }

    /**
     * Reloading on every start means that returning from another screen discards ticked boxes and
     * any captured photo state, and restarts at the first page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadAccessControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds only when the camera has already been obtained for a shown self-image page, its
        // preview is still attached, and no photo has been taken. This reverses the unbind done in
        // onPause.
        if (cameraProvider != null && childPreview != null && childPreview.isAttachedToWindow() && !imageTaken) {
            bindPreview(cameraProvider);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground. onResume rebinds it
        // while a self-image page still awaits a photo, and the next onStart reloads.
        waitIndicator.setVisibility(View.GONE);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    /**
     * Posts the customer key, stored user ID and location ID as JSON, and shows the spinner until
     * the reply or failure hides it. The reply decides which of the three screens appears.
     */
    public void loadAccessControls() {

        waitIndicator.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);
        String strUserID = sharedPreferences.getString(getString(R.string.preference_guid_def), "");
        // The location comes from the order-club ID, falling back to the close-club ID, and
        // finally to 2 when neither is stored.
        Integer applicationId = sharedPreferences.getInt(getString(R.string.preference_order_club_touch_id), sharedPreferences.getInt(getString(R.string.preference_close_club_touch_id), 2));

        String strBase = getString(R.string.url_release);
        String strCustomerKey = getString(R.string.app_key);
        String strUrlRequest = strBase.concat("lac");

        Log.d(TAG, "strUrlRequest: " + strUrlRequest);
        JSONObject newJSON = new JSONObject();
        Log.d(TAG, "customerkey:" + strCustomerKey);
        Log.d(TAG, "userid:" + strUserID);

        try {
            newJSON.put("customerkey", strCustomerKey);
            newJSON.put("userid", strUserID);
            newJSON.put("locationid", applicationId);

        } catch (Exception e) {
            // A JSON error aborts the request and shows the exception text; the spinner shown
            // above is left visible in this branch.
            Snackbar snackbarFail = Snackbar.make(this.findViewById(R.id.accesscontrol_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbarFail.getView().setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorPrimary));
            snackbarFail.show();
            return;
        }

        // Sent as a UTF-8 JSON body through the shared Retrofit API instead of as form fields.
        RequestBody body = RequestBody.create(newJSON.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<AccessControlResponse> call = RetrofitClient.getInstance().getApi().loadAccessControls(body);
        call.enqueue(new Callback<AccessControlResponse>() {
            @Override
            public void onResponse(Call<AccessControlResponse> call, Response<AccessControlResponse> response) {

                Log.d(TAG, "POST response received for loadevents:" + response);

                waitIndicator.setVisibility(View.GONE);
                Log.d(TAG, "POST response received for loadAccessControls:" + response);

                // An HTTP error or an empty body shows the raw response description and leaves the
                // previous page untouched.
                if (!response.isSuccessful() || response.body() == null) {
                    Snackbar snackbarFail = Snackbar.make((AccessControlActivity.this).findViewById(R.id.accesscontrol_view), response.toString(), Snackbar.LENGTH_LONG);
                    snackbarFail.getView().setBackgroundColor(
                            ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                    snackbarFail.show();
                    return;
                }
                // The whole list is replaced, so any page views built from the old list no longer
                // match it until the next display call.
                accesscontrols = response.body().getAccesscontrols();

                Log.d(TAG, "Access Controls Loaded");

                currentIndex = 1;
                if (accesscontrols.size() == 0) {
                    emptyAccessControl();
                } else if (accesscontrols.size() > 0 && accesscontrols.get(0).getValid() == true) {
                    //Have completed this page
                    finishedAccessControl();
                } else {
                    // Scans every entry, not only the first page, so one image-required entry
                    // anywhere makes the permission check run before even the first page is drawn.
                    Boolean blnImageRequired = false;
                    for (AccessControl accesscontrol: accesscontrols) {
                        if (accesscontrol.getImageRequired()) { blnImageRequired = true; }
                    }
                    if (blnImageRequired) {
                        checkCameraPermissions();
                    } else {
                        displayAccessControls();
                    }
                }

            }

            @Override
            public void onFailure(Call<AccessControlResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbarFail = Snackbar.make((AccessControlActivity.this).findViewById(R.id.accesscontrol_view), t.toString(), Snackbar.LENGTH_LONG);
                snackbarFail.getView().setBackgroundColor(
                        ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                snackbarFail.show();
            }
        });

    }

    /**
     * Rebuilds the page that starts at currentIndex. It clears the layout, resets both buttons,
     * and adds one view per entry with the same ID: type 0 text, type 1 checkbox or type 2 remote
     * image; other types add no view. Any entry marked image-required also adds the camera layout.
     */
    public void displayAccessControls() {
        if (accesscontrols.size() > 0) {
            // The page ID and the starting position are captured here; the loop below adds entries
            // only while their ID matches pageId.
            Integer pageId = accesscontrols.get(currentIndex - 1).getID();
            Integer checkIndex = currentIndex;

            checkBoxTrue = new HashMap<Integer, Boolean>();
            RelativeLayout parentLayout = findViewById(R.id.accesscontrol_scroll_relative);
            // 16 dp of vertical spacing converted to pixels for the current screen, for example 32
            // px on a density of 2.0.
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

            parentLayout.removeAllViews();

            // Both buttons start enabled; the checks below and the checkbox and camera entries
            // disable them as needed.
            nextButton.setEnabled(true);
            nextButton.setTextColor(getColorStateList(R.color.textColorPrimary));

            previousButton.setEnabled(true);
            previousButton.setTextColor(getColorStateList(R.color.textColorPrimary));

            if (currentIndex > accesscontrols.size()) {
                currentIndex = accesscontrols.size();
            }
            else if (currentIndex < 1) {
                currentIndex = 1;
            }

            // The first page has nothing before it, so Previous is disabled there.
            if (currentIndex == 1) {
                previousButton.setEnabled(false);
                previousButton.setTextColor(getColorStateList(R.color.transparent_grey));
            }

            // Same last-page test as the Next click handler, which is what makes the "Finish"
            // label and the submit action appear together.
            if (accesscontrols.get(accesscontrols.size() - 1).getID().equals(accesscontrols.get(currentIndex - 1).getID())) {
                nextButton.setText("Finish");
            } else {
                nextButton.setText(R.string.text_access_next_button);
            }
            // The title comes from the page name of the page's first entry.
            setTitle(accesscontrols.get(currentIndex - 1).getPageName());

            // add every entry that belongs to the current page
            do {
                // Type 0 is a plain text line in the roboto font at 16 sp, full width.
                if (accesscontrols.get(checkIndex - 1).getType() == 0) {
                    TextView child = new TextView(this);
                    child.setId(View.generateViewId());
                    child.setText(accesscontrols.get(checkIndex - 1).getText());
                    child.setTypeface(getResources().getFont(R.font.roboto), Typeface.NORMAL);
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, lastViewId);
                    params.setMargins(0, spacing, 0, 0);
                    // The insertion index is the entry's offset within the page, for example 0 for
                    // the page's first entry; the vertical placement comes from the BELOW rule.
                    parentLayout.addView(child, checkIndex - currentIndex, params);

                    lastViewId = child.getId();
                } else if (accesscontrols.get(checkIndex - 1).getType() == 1) {
                    // Type 1 is a checkbox that starts unticked and is registered in checkBoxTrue
                    // as false. Next is disabled further down until every box is ticked.
                    CheckBox child = new CheckBox(this);
                    child.setId(View.generateViewId());
                    Integer checkBoxId = child.getId();
                    checkBoxTrue.put(checkBoxId, false);
                    child.setText(accesscontrols.get(checkIndex - 1).getText());

                    child.setChecked(false);
                    child.setTypeface(getResources().getFont(R.font.roboto), Typeface.NORMAL);
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, lastViewId);
                    params.setMargins(0, spacing, 0, 0);

                    child.setButtonTintList(getColorStateList(R.color.textColorPrimary));
                    child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking records true and asks allCheckBoxes whether Next may be
                            // enabled; unticking disables Next at once. The setChecked calls pass
                            // the value the box already has, and CompoundButton ignores an
                            // unchanged value, so this listener is not called again.
                            if (isChecked) {
                                child.setChecked(true);
                                child.jumpDrawablesToCurrentState();
                                checkBoxTrue.put(checkBoxId, true);
                                allCheckBoxes();
                            } else {
                                nextButton.setEnabled(false);
                                nextButton.setTextColor(getColorStateList(R.color.transparent_grey));
                                child.setChecked(false);
                                child.jumpDrawablesToCurrentState();
                                checkBoxTrue.put(checkBoxId, false);
                            }
                        }
                    });
                    parentLayout.addView(child, checkIndex - currentIndex, params);
                    lastViewId = child.getId();


                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getColorStateList(R.color.transparent_grey));

                } else if (accesscontrols.get(checkIndex - 1).getType() == 2) {
                    // Type 2 is a remote image at its natural size. Glide loads it from the
                    // uploads base URL, the app slug and the entry's image path, shows a loading
                    // placeholder, and rounds the corners by 25 px.
                    ImageView child = new ImageView(this);
                    child.setId(View.generateViewId());

                    String strUrl = getString(R.string.url_uploads);
                    String strKey = getString(R.string.app_slug);
                    Glide.with(this)
                            .load(strUrl.concat(strKey).concat("/").concat(accesscontrols.get(checkIndex - 1).getImageURL()))
                            .apply(RequestOptions.placeholderOf(R.drawable.loading))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                            .into(child);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, lastViewId);
                    params.setMargins(0, spacing, 0, 0);
                    child.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    child.setAdjustViewBounds(true);
                    child.requestLayout();
                    parentLayout.addView(child, checkIndex - currentIndex, params);
                    lastViewId = child.getId();
                }

                // An image-required entry adds the self-image layout below the last view. It then
                // obtains the camera provider asynchronously, and the listener on the main
                // executor binds the preview once the provider is ready.
                if (accesscontrols.get(checkIndex - 1).getImageRequired()) {
                    Log.d(TAG, "parentLayout height: " + parentLayout.getHeight());
                    Log.d(TAG, "parentLayout width: " + parentLayout.getWidth());
                    View imageLayout = LayoutInflater.from(this).inflate(R.layout.item_selfimage, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, lastViewId);
                    params.setMargins(0, spacing, 0, 0);
                    parentLayout.addView(imageLayout, params);
                    // Found through the activity's view tree, which works because the inflated
                    // layout was added to parentLayout on the line above.
                    childPreview = findViewById(R.id.self_previewView);

                    Log.d(TAG, "childPreview height added to layout: " + childPreview.getHeight());
                    Log.d(TAG, "childPreview width added to layout: " + childPreview.getWidth());

                    cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                    cameraProviderFuture.addListener(() -> {
                        try {
                            cameraProvider = cameraProviderFuture.get();
                            bindPreview(cameraProvider);
                        } catch (ExecutionException e) {
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("Interrupted while waiting for camera", e);
                        }
                    }, ContextCompat.getMainExecutor(this));
                    graphicOverlay = (GraphicOverlay) this.findViewById(R.id.self_graphicOverlay);

                    takeImageButton = (Button) this.findViewById(R.id.button_take_image);
                    // The capture button starts disabled below; face detection enables it through
                    // allowTakeImage once a face is in the target area.
                    takeImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                takeImage();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Recording a non-zero ID is what lets allowTakeImage act on this button.
                    takeImageButtonId = takeImageButton.getId();
                    Log.d(TAG, "takeImageButton: " + takeImageButtonId);
                    // A freshly built self-image page always needs a new photo, so the taken flag
                    // is cleared and both capture and Next wait for detection and the photo.
                    imageTaken = false;
                    takeImageButton.setEnabled(false);
                    takeImageButton.setTextColor(getColorStateList(R.color.transparent_grey));
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getColorStateList(R.color.transparent_grey));
                }
                // The do-while always shows the entry at currentIndex, then continues while the
                // next entry exists and has the same page ID.
                checkIndex++;
            }
            while (checkIndex <= accesscontrols.size() && accesscontrols.get(checkIndex - 1).getID().equals(pageId));
        }
    }

     /**
      * Binds the front camera to the preview and to an analysis stream that runs ML Kit face
      * detection on each frame. Detection results draw the face on graphicOverlay and turn the
      * capture button on or off. Any earlier binding is removed first, so only one set of use
      * cases is active.
      */
     void bindPreview(ProcessCameraProvider cameraProvider) {
        Log.d(TAG, "bindPreview called!");
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();
        preview.setSurfaceProvider(childPreview.getSurfaceProvider());
        childPreview.measure(0, 0);

        Log.d(TAG, "childPreview height when setting surface: " + childPreview.getHeight());

        // The analysis size requests the preview view's current pixel size. KEEP_ONLY_LATEST drops
        // frames that arrive while one is being analysed and delivers only the newest.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(childPreview.getWidth(), childPreview.getHeight()))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

         // Runnable::run makes analyze run directly on the thread that delivers each frame rather
         // than on a separate executor.
         imageAnalysis.setAnalyzer(Runnable::run, new ImageAnalysis.Analyzer() {
             @Override
             public void analyze(ImageProxy imageProxy) {
                 // The rotation is passed to ML Kit so that faces are detected in the upright
                 // image even when the sensor is rotated.
                 int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                 Log.d(TAG, "imageAnalysis.analyze called!");
                 @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
                 if (mediaImage != null) {
                     Log.d(TAG, "mediaImage != null!");

                     InputImage image = InputImage.fromMediaImage(mediaImage, rotationDegrees);
                     // Fast mode with landmarks, classification and contours off;
                     // setMinFaceSize(0.4f) ignores heads narrower than 0.4 of the image width, so
                     // the subject must be close.
                     FaceDetectorOptions options =
                             new FaceDetectorOptions.Builder()
                                     .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                                     .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                                     .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                                     .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                                     .setMinFaceSize(0.4f)
                                     .build();

                     // The options are built for every frame, but only the first frame's options
                     // are used, because the detector is created once and then reused.
                     if (faceDetector == null) {
                         faceDetector = FaceDetection.getClient(options);
                     }
                     FaceDetector detector = faceDetector;

                     // Detection is asynchronous, so the frame stays open until the task
                     // completes. The complete listener then closes it, which lets the analysis
                     // stream deliver the next frame.
                     Task<List<Face>> result =
                             detector.process(image)
                                     .addOnSuccessListener(
                                             new OnSuccessListener<List<Face>>() {
                                                 @Override
                                                 public void onSuccess(List<Face> faces) {
                                                     Log.d(TAG, "detector.process(image) onSuccess!");

                                                     // With no face, or once a photo has been taken, the
                                                     // overlay is cleared and capture stays disabled.
                                                     if (faces.isEmpty() || imageTaken) {
                                                         graphicOverlay.clear();
                                                         allowTakeImage(false);
                                                         Log.d(TAG, "no face found");
                                                     } else {
                                                         // The overlay is cleared for each face, so with
                                                         // several faces only the last one is drawn and
                                                         // decides whether capture is allowed.
                                                         for (Face face : faces) {
                                                             int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                                                             // At 90 or 270 degrees the frame's width and height
                                                             // are swapped for the overlay; for example, a
                                                             // 640x480 frame at 270 degrees is treated as
                                                             // 480x640.
                                                             if (rotationDegrees == 0 || rotationDegrees == 180) {
                                                                 graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), true);
                                                             } else {
                                                                 graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), true);
                                                             }

                                                             graphicOverlay.clear();
                                                             FaceGraphic faceGraphic = new FaceGraphic(graphicOverlay, face);
                                                             graphicOverlay.add(faceGraphic);
                                                             graphicOverlay.postInvalidate();
                                                             // The face must fall inside the target area measured
                                                             // against the overlay's own size for capture to be
                                                             // allowed.
                                                             if (faceGraphic.inTarget(graphicOverlay.getWidth(), graphicOverlay.getHeight())) {
                                                                 allowTakeImage(true);
                                                             } else {
                                                                 allowTakeImage(false);
                                                             }
                                                         }
                                                     }
                                                 }
                                             })
                                     .addOnFailureListener(
                                             new OnFailureListener() {
                                                 @Override
                                                 public void onFailure(@NonNull Exception e) {
                                                     // Task failed with an exception
                                                     imageProxy.close();
                                                     graphicOverlay.clear();
                                                     allowTakeImage(false);
                                                 }
                                             })
                                     .addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                                         @Override
                                         public void onComplete(@NonNull Task<List<Face>> task) {
                                             imageProxy.close();
                                         }
                                     });
                 } else {
                     // Frames without an underlying image are closed at once so the stream keeps
                     // delivering.
                     imageProxy.close();
                 }
             }
         });

        // Removing all earlier use cases before binding avoids a second preview and analysis pair
        // when onResume rebinds.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        Log.d(TAG, "childPreview height when camera bound: " + childPreview.getHeight());

    }

    /**
     * Marks the photo as taken first, so that late detection callbacks and allCheckBoxes both see
     * it. It then stops the camera, clears the overlay and disables capture. Finally it grabs the
     * preview's current bitmap and stores it as JPEG at quality 65 in selfImageData.
     */
    public void takeImage() {
        imageTaken = true;

        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        graphicOverlay.clear();
        allowTakeImage(false);
        Log.d(TAG, "called takeImage, cleared graphics");

        // Next is re-enabled here if every checkbox on the page is already ticked, because the
        // photo was the last requirement.
        allCheckBoxes();

        Bitmap bitmap = childPreview.getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);
        selfImageData = baos.toByteArray();
    }

    /**
     * Permission granted draws the current page. A denial, or an empty result from an interrupted
     * request, shows a notice and disables both buttons, so the flow cannot continue until the
     * next load asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                displayAccessControls();
            } else {
                Snackbar snackbarFail = Snackbar.make(this.findViewById(R.id.accesscontrol_view), R.string.text_camera_permission_denied, Snackbar.LENGTH_LONG);
                snackbarFail.getView().setBackgroundColor(
                        ContextCompat.getColor(this, R.color.colorPrimary));
                snackbarFail.show();
                nextButton.setEnabled(false);
                nextButton.setTextColor(getColorStateList(R.color.transparent_grey));
                previousButton.setEnabled(false);
                previousButton.setTextColor(getColorStateList(R.color.transparent_grey));
            }
        }
    }

    /**
     * Releases the camera and the face detector when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (faceDetector != null) {
            faceDetector.close();
        }
    }

    /**
     * The system back action does not close this screen.
     */
    @Override
    public void onBackPressed() {
        //Intentionally left blank!
    }

    /**
     * Enables or disables the capture button with the matching text colour. It does nothing until
     * a self-image page has set takeImageButtonId.
     */
    private void allowTakeImage(Boolean toggle) {
        if (takeImageButtonId != 0) {
            takeImageButton.setEnabled(toggle);
            if (toggle) {
                takeImageButton.setTextColor(getColorStateList(R.color.textColorPrimary));
            } else {
                takeImageButton.setTextColor(getColorStateList(R.color.transparent_grey));
            }
        }
    }

    /**
     * Posts every entry of the list, not only the shown page, with the auth UID and location. An
     * "ok" reply with a positive accessid uploads the photo, if any, to
     * accesscontrol/<uid>/<accessid>.jpg; for example, UID abc and accessid 42 give
     * accesscontrol/abc/42.jpg. Then the completed notice is shown.
     */
    private void finishAccessControl() {
        waitIndicator.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);
        String strMAuthUID = sharedPreferences.getString(getString(R.string.preference_mAuth_uid), "");
        Integer applicationId = sharedPreferences.getInt(getString(R.string.preference_order_club_touch_id), sharedPreferences.getInt(getString(R.string.preference_close_club_touch_id), 2));

        String strBase = getString(R.string.url_release);
        String strCustomerKey = getString(R.string.app_key);
        String strUrlRequest = strBase.concat("vac");
        Log.d(TAG, "strUrlRequest: " + strUrlRequest);

        JSONObject newJSON = new JSONObject();
        JSONArray accessControlJSONArray = new JSONArray();
        for (AccessControl accesscontrol : accesscontrols) {
            JSONObject accessControlJSON = new JSONObject();
            try {
                accessControlJSON.put("ID", accesscontrol.getID());
                accessControlJSON.put("PageName", accesscontrol.getPageName());
                accessControlJSON.put("ImageRequired", accesscontrol.getImageRequired());
                accessControlJSON.put("ListOrder", accesscontrol.getListOrder());
                accessControlJSON.put("Type", accesscontrol.getType());
                accessControlJSON.put("Text", accesscontrol.getText());
                accessControlJSON.put("ImageURL", accesscontrol.getImageURL());
                accessControlJSONArray.put(accessControlJSON);
            } catch (Exception ex) {
                ex.printStackTrace();
                waitIndicator.setVisibility(View.GONE);
                return;
            }
        }
        try {
            newJSON.put("customerkey", strCustomerKey);
            newJSON.put("uid", strMAuthUID);
            newJSON.put("locationid", applicationId);
            // The submission is identified by the first entry's ID, which is the first page's ID.
            newJSON.put("accesspageid", accesscontrols.get(0).getID());

            newJSON.put("accesscontrol", accessControlJSONArray);
        } catch (Exception e) {
            Snackbar snackbarFail = Snackbar.make(this.findViewById(R.id.accesscontrol_view), String.valueOf(e), Snackbar.LENGTH_LONG);
            snackbarFail.getView().setBackgroundColor(
                    ContextCompat.getColor(this, R.color.colorPrimary));
            snackbarFail.show();
            waitIndicator.setVisibility(View.GONE);
            return;
        }

        RequestBody body = RequestBody.create(newJSON.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<AccessFinishResponse> call = RetrofitClient.getInstance().getApi().finishAccessControl(body);
        call.enqueue(new Callback<AccessFinishResponse>() {
            @Override
            public void onResponse(Call<AccessFinishResponse> call, Response<AccessFinishResponse> response) {

                Log.d(TAG, "POST response received for loadevents:" + response);
                // A reply without a body has no status, so it takes the save-error branch below.
                String responseStatus = response.body() != null ? response.body().getStatus() : "";

                Log.d(TAG, " Confirmed responseStatus:" + responseStatus);

                // Only the exact status "ok" counts as success; any other value, including the
                // empty status of a bodiless reply, shows the save error.
                if (responseStatus.equals("ok")) {

                    Integer accessid = response.body().getAccessid();

                    // An accessid of zero or less is treated as a failed save. The photo name is
                    // built from this ID, so no upload happens without a positive one.
                    if (accessid > 0) {

                        String fileName = strMAuthUID.concat("/").concat(accessid.toString()).concat(".jpg");

                        StorageReference fileRef = imageStorageReference.child("accesscontrol/" + fileName);

                        if (selfImageData != null) {
                            UploadTask uploadTask = fileRef.putBytes(selfImageData);
                            // A failed upload hides the spinner and shows the save error. The page
                            // and the Finish button are left as they were.
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    waitIndicator.setVisibility(View.GONE);
                                    Snackbar snackbarFail = Snackbar.make(AccessControlActivity.this.findViewById(R.id.accesscontrol_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                                    snackbarFail.getView().setBackgroundColor(
                                            ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                                    snackbarFail.show();
                                    return;
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    finishedAccessControl();
                                    return;
                                }
                            });
                        } else {
                            // Without a captured photo there is nothing to upload, so the
                            // completed notice is shown straight after the successful post.
                            finishedAccessControl();
                        }
                    } else {
                        waitIndicator.setVisibility(View.GONE);
                        Snackbar snackbarFail = Snackbar.make(AccessControlActivity.this.findViewById(R.id.accesscontrol_view), R.string.error_unable_to_save_profile, Snackbar.LENGTH_LONG);
                        snackbarFail.getView().setBackgroundColor(
                                ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                        snackbarFail.show();
                        return;
                    }


                } else {
                    waitIndicator.setVisibility(View.GONE);
                    Snackbar snackbarFail = Snackbar.make(AccessControlActivity.this.findViewById(R.id.accesscontrol_view), AccessControlActivity.this.getString(R.string.error_unable_to_save_profile), Snackbar.LENGTH_LONG);
                    snackbarFail.getView().setBackgroundColor(
                            ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                    snackbarFail.show();
                    return;
                }



            }

            @Override
            public void onFailure(Call<AccessFinishResponse> call, Throwable t) {
                Log.d(TAG, t.toString());
                waitIndicator.setVisibility(View.GONE);
                Snackbar snackbarFail = Snackbar.make((AccessControlActivity.this).findViewById(R.id.accesscontrol_view), t.toString(), Snackbar.LENGTH_LONG);
                snackbarFail.getView().setBackgroundColor(
                        ContextCompat.getColor(AccessControlActivity.this, R.color.colorPrimary));
                snackbarFail.show();
            }
        });

    }

    /**
     * Replaces the page with the completed notice under the first entry's page name. It reads
     * entry 0, so it is only called when the list is not empty: from the load branch that found a
     * valid first entry and after a successful submission.
     */
    private void finishedAccessControl() {
        waitIndicator.setVisibility(View.GONE);
        RelativeLayout parentLayout = findViewById(R.id.accesscontrol_scroll_relative);
        parentLayout.removeAllViews();
        setTitle(accesscontrols.get(0).getPageName());

        String completedText = getResources().getString(R.string.text_access_completed);

        createChildTextView(parentLayout, completedText);

    }

    /**
     * Shown when the service returns no entries; the title falls back to the app name.
     */
    private void emptyAccessControl() {
        waitIndicator.setVisibility(View.GONE);

        RelativeLayout parentLayout = findViewById(R.id.accesscontrol_scroll_relative);
        parentLayout.removeAllViews();
        setTitle(R.string.app_name);
        String emptyText = getResources().getString(R.string.text_access_empty);

        createChildTextView(parentLayout, emptyText);
    }

    /**
     * Adds one centred message with a top margin of 192 raw pixels, not dp, and disables both
     * buttons. The completed and empty notices therefore end the flow until the next load.
     */
    private void createChildTextView(RelativeLayout parentLayout, String completedText) {

        TextView child = new TextView(this);
        child.setId(View.generateViewId());
        child.setText(completedText);
        child.setTypeface(getResources().getFont(R.font.roboto), Typeface.NORMAL);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 192, 0, 0);
        parentLayout.addView(child, params);
        parentLayout.setGravity(Gravity.CENTER);
        nextButton.setEnabled(false);
        nextButton.setTextColor(getColorStateList(R.color.transparent_grey));
        previousButton.setEnabled(false);
        previousButton.setTextColor(getColorStateList(R.color.transparent_grey));

    }

    /**
     * Enables Next only when every checkbox on the shown page is ticked and the page either needs
     * no photo or already has one. A page without checkboxes passes the first test because the
     * loop finds no false value. It never disables Next; the checkbox listener and the page
     * builder do that.
     */
    private void allCheckBoxes() {
        Boolean allTrue = true;

        for (Map.Entry<Integer, Boolean> entry : checkBoxTrue.entrySet()) {
            if (entry.getValue() == false) {
                allTrue = false;
            }
        }
        if (allTrue && (imageTaken || !pageImageRequired())) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getColorStateList(R.color.textColorPrimary));
        }
    }

    /**
     * Scans the whole list for any entry that has the current page's ID and needs a photo, and
     * returns true at the first match.
     */
    private Boolean pageImageRequired() {
        Integer pageId = accesscontrols.get(currentIndex - 1).getID();
        for (AccessControl accesscontrol : accesscontrols) {
            if (accesscontrol.getID().equals(pageId) && accesscontrol.getImageRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the permission already granted the page is drawn at once. Otherwise an explanation
     * dialog is shown first when the system advises it, and then the permission is requested. The
     * answer arrives in onRequestPermissionsResult.
     */
    private void checkCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            displayAccessControls();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_title_camera_permission)
                    .setMessage(R.string.text_camera_permission)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(AccessControlActivity.this,
                                    new String[] { Manifest.permission.CAMERA },
                                    MY_CAMERA_PERMISSION_CODE);
                        }
                    }).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
        }
    }
}
