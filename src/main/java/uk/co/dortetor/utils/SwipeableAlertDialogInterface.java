/*
 * Callback a swipeable dialog calls just before it dismisses itself after a downward fling.
 */
package uk.co.dortetor.utils;

public  interface SwipeableAlertDialogInterface {
    public void onDismiss() ; 
}
