package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the apr.php call. resultCode "Authorised" means the payment is taken.
 */
public class StripSuccessResponse {

    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
