package uk.co.dortetor.points;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.service.RetrofitClient;

/** Shared steps of the points, notification and voucher tests. */
final class PointsFixture {

    private PointsFixture() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String key(int id) {
        return app().getString(id);
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(key(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static void reset() {
        prefs().edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
    }

    /** Registers a new member on the API stand-in (np) and answers its guid. */
    static String newMember() throws Exception {
        JSONObject body = new JSONObject().put("customerkey", key(R.string.app_key))
                .put("uid", "uid-" + System.nanoTime()).put("firstname", "Pat").put("lastname", "Points");
        return RetrofitClient.getInstance().getApi()
                .newProfile(RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8")))
                .execute().body().getGuid();
    }

    /** The text of the QR code an image view shows, or null when it shows none. */
    static String qr(Activity activity, int imageViewId) {
        Drawable drawable = ((ImageView) activity.findViewById(imageViewId)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the Snackbar shown in the activity's window, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
