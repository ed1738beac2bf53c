package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.dortetor.utils.Event;

/**
 * Gson body of the le (club events) and lt (ticketed events) calls. An absent key leaves the
 * list null.
 */
public class EventResponse {

    @Expose
    @SerializedName("events")
    private ArrayList<Event> events;

    public ArrayList<Event> getEvents() {
        return events;
    }
}
