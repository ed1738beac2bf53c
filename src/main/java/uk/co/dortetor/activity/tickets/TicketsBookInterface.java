/*
 * Callback TicketsActivity implements to open the event at a list position.
 */
package uk.co.dortetor.activity.tickets;

public interface TicketsBookInterface {
    public void setTicketsBookListener(int position,Integer ticketId);
}
