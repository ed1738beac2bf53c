package uk.co.dortetor.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An event of a club (le) or a ticketed event (lt). It travels between screens as a
 * Serializable extra.
 */
public class Event implements Serializable {

    @Expose
    @SerializedName("ID")
    private Integer id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Description")
    private String description;
    /**
     * "dd MMM yyyy".
     */
    @Expose
    @SerializedName("Date")
    private String date;
    /**
     * "HH:mm".
     */
    @Expose
    @SerializedName("StartTime")
    private String startTime;
    @Expose
    @SerializedName("LocationName")
    private String locationName;
    /**
     * File name under url_uploads + app_slug + "/".
     */
    @Expose
    @SerializedName("ImageURL")
    private String imageURL;
    /**
     * 1: every week on eventdateday; -1: no date shown; otherwise on date.
     */
    @Expose
    @SerializedName("EventDateType")
    private Integer eventDateType;
    /**
     * Day of the week, 1 = Sunday .. 7 = Saturday.
     */
    @Expose
    @SerializedName("EventDateDay")
    private Integer eventdateday;
    /**
     * The ticket types on sale (ticketed events).
     */
    @Expose
    @SerializedName("Tickets")
    private ArrayList<Tickets> tickets;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Integer getEventDateType() {
        return eventDateType;
    }

    public Integer getEventdateday() {
        return eventdateday;
    }

    public ArrayList<Tickets> getTickets() {
        return tickets;
    }
}
