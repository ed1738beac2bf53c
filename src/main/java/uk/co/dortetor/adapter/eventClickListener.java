/*
 * Callback that hands a clicked Event to whatever handles it.
 */
package uk.co.dortetor.adapter;

import uk.co.dortetor.utils.Event;

public interface eventClickListener {
    void onClickEvent(Event event);
}
