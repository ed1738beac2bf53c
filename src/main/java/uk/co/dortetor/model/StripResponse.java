package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the aps.php call: the payment intent secret and the order reference and id.
 */
public class StripResponse {

    @Expose
    @SerializedName("clientSecret")
    private String clientSecret;
    @Expose
    @SerializedName("orderRef")
    private String orderRef;
    @Expose
    @SerializedName("orderId")
    private Integer orderId;

    public String getClientSecret() {
        return clientSecret;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public Integer getOrderId() {
        return orderId;
    }
}
