package uk.co.dortetor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by screens and adapters.
 */
public class CommonUtils {

    /**
     * Turns an event date as the server sends it ("dd MMM yyyy", e.g. "07 Mar 2025") into the
     * text the event lists show, e.g. "Friday 7 March". Text in another form is returned as it is.
     */
    public static String getCustomDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(date.trim());
            return new SimpleDateFormat("EEEE d MMMM", Locale.UK).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Hides the soft keyboard from whichever view of the activity holds the focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
