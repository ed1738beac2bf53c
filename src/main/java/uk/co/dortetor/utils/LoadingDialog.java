package uk.co.dortetor.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import uk.co.dortetor.illuminaticlub.R;

/**
 * A modal "please wait" dialog with a spinner and a line of text. Dismissing it when it was never
 * started, or twice, does nothing.
 */
public class LoadingDialog {

    private final Activity activity;
    private AlertDialog dialog;
    private TextView textView;
    private String text;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        this.text = activity.getString(R.string.text_loading_dialog);
    }

    public void startLoadingDialog() {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        textView = new TextView(activity);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(text);
        layout.addView(textView);

        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /** Changes the text, now if the dialog is showing, else for the next start. */
    public void changeTextLoading(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void dismissStartLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
