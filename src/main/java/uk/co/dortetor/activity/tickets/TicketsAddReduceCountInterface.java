/*
 * Two callbacks reporting a list position and ticket id to raise or lower a ticket count.
 */
package uk.co.dortetor.activity.tickets;

public interface TicketsAddReduceCountInterface {
    public void setTicketsAddCountListener(int position,Integer ticketId);
    public void setTicketsReduceCountListener(int position,Integer ticketId);
}
