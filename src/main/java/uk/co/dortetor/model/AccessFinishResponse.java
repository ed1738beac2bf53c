package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the vac call (access-control pages completed). accessid is the id of the
 * recorded completion; a selfie is stored under it.
 */
public class AccessFinishResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("accessid")
    private Integer accessid;

    public String getStatus() {
        return status;
    }

    public Integer getAccessid() {
        return accessid;
    }
}
