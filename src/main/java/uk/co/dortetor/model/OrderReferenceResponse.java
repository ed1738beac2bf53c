/*
 * Wraps a single string Gson reads from the JSON key orderReference; it stays null when that key
 * is missing or null.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderReferenceResponse {

    @SerializedName("orderReference")
    @Expose
    private String orderReference = null;

    public String getOrderReference() { return orderReference; }

    public void setOrderReference(String orderReference) { this.orderReference = orderReference; }
}
