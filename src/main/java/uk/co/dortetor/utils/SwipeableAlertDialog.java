/*
 * An alert dialog that closes when the user flings downward on it. Each constructor builds a
 * gesture detector, and onTouchEvent feeds every touch to it. A fling that counts calls the
 * optional listener first and then dismisses the dialog.
 */
package uk.co.dortetor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeableAlertDialog extends AlertDialog {

  private GestureDetector gestureDetector;

  private SwipeableAlertDialogInterface listener ;

  public void setSwipeableAlertDialogInterface( SwipeableAlertDialogInterface mainActivity){
    listener = mainActivity ;
  }

  public SwipeableAlertDialog (Context context) {
    super(context);
    setupGestureDetector();
  }

  public SwipeableAlertDialog (Context context, int themeResId) {
    super(context, themeResId);
    setupGestureDetector();
  }

  private void setupGestureDetector() {

    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        final int SWIPE_MIN_DISTANCE = 100;

        float diffY = upEvent.getY() - downEvent.getY();
        // Only a downward move of more than 100 pixels counts, and velocity is not checked. Down
        // at y=200 and up at y=350 gives diffY 150, which dismisses. An upward fling gives a
        // negative diffY and is ignored.
        if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && diffY > 0) {
          Log.i("TAG", "onFling: onDownDetected. "  );

          // A dialog without a listener (the basket's remove dialog) just closes.
          if (listener != null) listener.onDismiss() ;
          dismiss();

          return true;
        }


        return false;
      }

    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector only watches the event. The event still goes to the normal dialog handling, and
    // that result is what gets returned.
    gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

}
