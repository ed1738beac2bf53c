/*
 * Gson model for a reply whose "accesscontrols" array becomes a list of AccessControl; the list
 * stays null when the key is absent.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccessControlResponse {

    @Expose
    @SerializedName("accesscontrols")
    private ArrayList<AccessControl> accesscontrols;

    public ArrayList<AccessControl> getAccesscontrols() {
        return accesscontrols;
    }

    public void setAccesscontrols(ArrayList<AccessControl> accesscontrols) {
        this.accesscontrols = accesscontrols;
    }
}
