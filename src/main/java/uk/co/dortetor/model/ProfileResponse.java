package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the np call (new profile). profileid and customernumber are text; a JSON
 * number is kept as its text.
 */
public class ProfileResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("profileid")
    private String profileid;
    @Expose
    @SerializedName("guid")
    private String guid;
    @Expose
    @SerializedName("customernumber")
    private String customernumber;

    public String getStatus() {
        return status;
    }

    public String getProfileid() {
        return profileid;
    }

    public String getGuid() {
        return guid;
    }

    public String getCustomernumber() {
        return customernumber;
    }
}
