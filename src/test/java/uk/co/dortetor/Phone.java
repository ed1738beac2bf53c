package uk.co.dortetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/**
 * What the tests share: a clean phone, a member registered through np, the user's taps and typing, and reads of what
 * the app shows (texts, Snackbars, list rows, QR codes) or stores (preferences, the database stand-in).
 */
public final class Phone {
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's string resource: a preference key or a text. */
    public static String string(int id) {
        return app().getString(id);
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(string(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** A fresh install: the API stand-in and Firebase running, no preferences, empty Firebase stand-ins, none signed in. */
    public static ApiServer reset() throws Exception {
        ApiServer server = Host.start();
        prefs().edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
        forgetSnackbars();
        return server;
    }

    /**
     * Material's SnackbarManager outlives a test in Robolectric: a Snackbar an earlier test left showing would make the
     * next one wait for its exit, held only weakly meanwhile, so it may never show. A fresh install starts a new manager.
     */
    private static void forgetSnackbars() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Posts the body, with the app's customer key, to this path of the API stand-in; answers the server's reply. */
    public static JsonObject post(String path, JsonObject body) throws Exception {
        body.addProperty("customerkey", string(R.string.app_key));
        Request request = new Request.Builder().url("http://127.0.0.1:" + Host.PORT + "/" + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A UK mobile number nobody has used in this JVM (the Auth stand-in derives the user id from it). */
    public static String newMobile() {
        return "07700" + (100000 + new Random().nextInt(900000));
    }

    /**
     * Registers a member on the API stand-in as FinishActivity does (np); a null uid or mobile is left out.
     * Answers the guid.
     */
    public static String newProfile(String firstName, String lastName, String uid, String mobileNumber) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("firstname", firstName);
        body.addProperty("lastname", lastName);
        if (uid != null) body.addProperty("uid", uid);
        if (mobileNumber != null) body.addProperty("mobilenumber", mobileNumber);
        return post("np", body).get("guid").getAsString();
    }

    /**
     * A member registered through np with a new Firebase uid and mobile number, and the preferences registration leaves
     * (names, mobile, uid, guid). Answers the guid.
     */
    public static String member(String firstName, String lastName) throws Exception {
        String uid = "uid-" + UUID.randomUUID();
        String mobile = newMobile();
        String guid = newProfile(firstName, lastName, uid, mobile);
        prefs().edit()
                .putString(string(R.string.preference_first_name_def), firstName)
                .putString(string(R.string.preference_last_name_def), lastName)
                .putString(string(R.string.preference_mobile_number_def), mobile)
                .putString(string(R.string.preference_mAuth_uid), uid)
                .putString(string(R.string.preference_guid_def), guid)
                .commit();
        return guid;
    }

    public static Intent intentFor(Class<? extends Activity> screen) {
        return new Intent(app(), screen);
    }

    /** Starts the screen as the system would. */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Host.launch(intentFor(screen));
    }

    /** Waits for the activity to start the next screen, checks it is the expected one, and returns its intent. */
    public static Intent next(Activity from, Class<?> expected) {
        return opened(from, expected, Host.nextStarted(from));
    }

    /** The screen the activity has already started (no waiting) must be the expected one; returns its intent. */
    public static Intent started(Activity from, Class<?> expected) {
        return opened(from, expected, shadowOf(from).getNextStartedActivity());
    }

    private static Intent opened(Activity from, Class<?> expected, Intent next) {
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the activity opened next must be the expected one; it is then started as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        return Host.launch(next(from, expected));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view, which must take the tap, and runs what it posted. */
    public static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible button whose label starts with the text (any case). */
    public static void click(Activity activity, String label) {
        Button button = find(activity.getWindow().getDecorView(), v -> v instanceof Button && v.isShown()
                && ((Button) v).getText().toString().toLowerCase().startsWith(label.toLowerCase()));
        assertNotNull("no button " + label + " on " + activity.getClass().getSimpleName(), button);
        tap(button);
    }

    /** The first view in the tree that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Predicate<View> match) {
        if (match.test(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first text view in the tree showing exactly this text. */
    public static TextView findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The text view of the Snackbar shown in the activity's window, or null. */
    public static TextView snackbarView(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
    }

    /** The text of the Snackbar shown on the activity once one shows, or null. */
    public static String snackbar(Activity activity) {
        Host.idleUntil(() -> snackbarView(activity) != null);
        TextView text = snackbarView(activity);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a Snackbar with this text is now in the activity's window (among all it shows). */
    public static boolean showsSnackbar(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), v -> v.getId() == com.google.android.material.R.id.snackbar_text
                && activity.getString(text).contentEquals(((TextView) v).getText())) != null;
    }

    /** The list row's view at this position, as the list's adapter draws it. */
    public static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The list's row at this position, bound and laid out. */
    public static View row(RecyclerView list, int position) {
        assertTrue("list never filled",
                Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the QR code an image view shows, or null when it shows none. */
    public static String qrCode(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** The callback of the device-authentication prompt the screen raised last. */
    @SuppressWarnings("unchecked")
    public static BiometricPrompt.AuthenticationCallback prompt(FragmentActivity activity) throws Exception {
        Class<? extends ViewModel> model =
                (Class<? extends ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Method callback = model.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        return (BiometricPrompt.AuthenticationCallback) callback.invoke(new ViewModelProvider(activity).get(model));
    }

    /** Plays the user's successful device authentication on that prompt. */
    public static void authenticate(FragmentActivity activity) throws Exception {
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        prompt(activity).onAuthenticationSucceeded(
                result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL));
    }

    /** This path of the database stand-in as it now stands, as a single read delivers it. */
    public static DataSnapshot snapshot(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        assertTrue("no read of " + path, Host.idleUntil(() -> done[0]));
        return out[0];
    }

    /** The value now at this path of the database stand-in (null when absent). */
    public static Object read(String path) {
        return snapshot(path).getValue();
    }
}
