package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the ws/i/niu, ws/i/riu and pay/ts calls: a status and, when it is not "ok", the
 * error text.
 */
public class UpdateInstaFollowersCountResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error")
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
