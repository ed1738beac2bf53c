package uk.co.dortetor.venue;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.illuminaticlub.R;

/** What the venue tests share: list rows, dialogs, the venue chosen on the drawer's screen, and geocoding. */
final class Venue {
    private Venue() {
    }

    /** The screen's intent with a "bundle" extra holding one true flag, as the app's screens send it. */
    static Intent screen(Class<? extends Activity> cls, String flag) {
        android.os.Bundle b = new android.os.Bundle();
        b.putBoolean(flag, true);
        return Phone.intentFor(cls).putExtra("bundle", b);
    }

    /** The texts of the list's rows (first text of each row view), in order. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(firstText(Phone.rowView(list, i)));
        }
        return rows;
    }

    static void tapRow(ListView list, String text) {
        int i = rows(list).indexOf(text);
        assertTrue("no row \"" + text + "\" in " + rows(list), i >= 0);
        list.performItemClick(Phone.rowView(list, i), i, list.getItemIdAtPosition(i));
    }

    private static String firstText(View row) {
        TextView text = Phone.find(row, TextView.class::isInstance);
        return text == null ? null : text.getText().toString();
    }

    /** The dialog showing (platform or AppCompat), once one shows. */
    static Dialog dialog() {
        assertTrue("no dialog showing", Host.idleUntil(() ->
                ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    static void positive(Dialog d) {
        Phone.tap(d instanceof AlertDialog ? ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE));
    }

    /** On the venue screen, waits for the clubs, taps one and confirms. */
    static void confirmVenue(ChooseLocationActivity venues, String club) {
        ListView list = venues.findViewById(R.id.which_club);
        assertTrue("clubs not loaded", Host.idleUntil(() -> list.getAdapter().getCount() == 4));
        tapRow(list, club);
        positive(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Chooses the venue on its screen and waits for tsg's settings. */
    static ChooseLocationActivity chooseVenue(Intent intent, String club) throws Exception {
        ChooseLocationActivity activity = Host.launch(intent);
        confirmVenue(activity, club);
        assertTrue("tsg settings not stored",
                Host.idleUntil(() -> Phone.prefs().contains(Phone.string(R.string.preference_selective_itemiser))));
        return activity;
    }

    static void chooseVenue(String club) throws Exception {
        chooseVenue(Phone.intentFor(ChooseLocationActivity.class), club);
    }

    /** Minutes from now until the given time of day (0-1439): an advance order time that puts the earliest slot there. */
    static int minutesUntil(int hour) {
        LocalTime now = LocalTime.now();
        return Math.floorMod(hour * 60 - (now.getHour() * 60 + now.getMinute()), 24 * 60);
    }

    /**
     * Stands in for the phone's geocoding provider (the location service's forward geocoding, which Robolectric's
     * Geocoder shadow does not answer for the blocking getFromLocationName): an address containing a known place name
     * is found at that place's position.
     */
    static void geocoding(Map<String, double[]> places) {
        ILocationManager service = (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                new Class<?>[]{ILocationManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("forwardGeocode")) {
                        ForwardGeocodeRequest request = (ForwardGeocodeRequest) args[0];
                        List<Address> found = new ArrayList<>();
                        places.forEach((name, at) -> {
                            if (request.getLocationName().contains(name)) {
                                Address a = new Address(request.getLocale());
                                a.setAddressLine(0, request.getLocationName());
                                a.setLatitude(at[0]);
                                a.setLongitude(at[1]);
                                found.add(a);
                            }
                        });
                        ((IGeocodeCallback) args[1]).onResults(found);
                        return null;
                    }
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.valueOf(method.getName().equals("isGeocodeAvailable"))
                            : r == int.class ? 0 : r == long.class ? 0L : r == float.class ? 0f : r == double.class ? 0d : null;
                });
        phoneLocationService = services().get(Context.LOCATION_SERVICE);
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, service);
    }

    private static Object phoneLocationService;

    /** Puts Robolectric's own location service back (its service table outlives a test). */
    static void stopGeocoding() {
        if (phoneLocationService != null) {
            services().put(Context.LOCATION_SERVICE, phoneLocationService);
            phoneLocationService = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> services() {
        try {
            Field f = ShadowServiceManager.class.getDeclaredField("binderServices");
            f.setAccessible(true);
            return (Map<String, Object>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
