package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the dp call (account deleted).
 */
public class DeleteAccountResponse {

    @Expose
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
