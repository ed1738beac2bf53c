/*
 * Gson wrapper whose Clubs array maps to Location objects; the list stays null when the JSON
 * leaves out Clubs.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationResponse {

    @SerializedName("Clubs")
    @Expose
    private List<Location> clubs = null;

    public List<Location> getClubs() {
        return clubs;
    }

    public void setClubs(List<Location> clubs) {
        this.clubs = clubs;
    }

}
