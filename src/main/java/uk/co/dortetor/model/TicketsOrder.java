/*
 * Holds a ticket order as a serializable bean. Apart from getTicketsCount, every method stores or
 * returns one field unchanged. getTicketsCount walks ticketsList and adds up the counts of ticket
 * rows, skipping option rows and rows whose count is null.
 */
package uk.co.dortetor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import uk.co.dortetor.utils.Tickets;

/**
 * A ticket order, as recorded under tickets/<guid>/<key> in the database and shown by the My
 * Tickets screens. It travels between screens as a Serializable extra.
 */
public class TicketsOrder implements Serializable {

    private String orderReference;
    /**
     * The key of the order under tickets/<guid> in the database.
     */
    private String orderId;
    /**
     * "yyyy-MM-dd HH:mm".
     */
    private String orderDate;
    /**
     * Kept as text, so this class does no arithmetic on the cost.
     */
    private String orderCost;
    private Integer orderDeliveryOption;
    private Integer orderStatus;
    /**
     * "dd MMM yyyy".
     */
    private String eventDate;
    /**
     * "HH:mm".
     */
    private String eventStartTime;
    private Integer eventId;
    private String eventName;
    private String eventDescription;
    private String imageURL;
    /**
     * The booked tickets and their option rows (isPluItem).
     */
    private ArrayList<Tickets> ticketsList = new ArrayList<>();
    /**
     * Kept beside the eventDate and eventStartTime strings, and nothing here keeps the two forms
     * in step, so a setter that changes one leaves the other as it was.
     */
    private Date eventDateTime;

    /**
     * Leaves ticketsList as an empty list and every other field null.
     */
    public TicketsOrder() {
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(String orderCost) {
        this.orderCost = orderCost;
    }

    public Integer getOrderDeliveryOption() {
        return orderDeliveryOption;
    }

    public void setOrderDeliveryOption(Integer orderDeliveryOption) {
        this.orderDeliveryOption = orderDeliveryOption;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Returns the stored list itself, not a copy, so rows a caller adds or removes change what
     * getTicketsCount returns afterwards.
     */
    public ArrayList<Tickets> getTicketsList() {
        return ticketsList;
    }

    /**
     * Storing null here makes getTicketsCount throw a NullPointerException when its loop starts.
     */
    public void setTicketsList(ArrayList<Tickets> ticketsList) {
        this.ticketsList = ticketsList;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    /**
     * The number of tickets booked, option rows not counted.
     */
    public Integer getTicketsCount() {
        // Example: rows of adult with count 2, an option row with count 1, and child with a null
        // count give 2. The option row is skipped by isPluItem and the child row by its null
        // count.
        int count = 0;
        for (Tickets tickets : ticketsList) {
            if (!tickets.getIsPluItem() && tickets.getTicketsCount() != null) {
                count += tickets.getTicketsCount();
            }
        }
        // Returns 0 for an empty list, so the result is never null.
        return count;
    }
}
