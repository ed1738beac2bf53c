/*
 * Callbacks reporting a date view tap and a checkbox state per list position.
 */
package uk.co.dortetor.activity.tickets;

import android.view.View;

public interface TicketsDetailRequestInterface {
    public void setDate(View v, int position);
    public void setCheckbox(boolean checked, int position);
}
