/*
 * Gson model for a reply carrying a user id, a mobile number and a customer key, all kept as
 * strings; keys missing from the JSON leave their fields null.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirstLocationResponse {

    /**
     * Declared as String, so an id the server sends as a JSON number is still read as text by
     * Gson's string adapter.
     */
    @Expose
    @SerializedName("userid")
    private String userid;
    @Expose
    @SerializedName("mobilenumber")
    private String mobilenumber;
    @Expose
    @SerializedName("customerkey")
    private String customerkey;

    /**
     *
     * @return
     * The customerkey
     */
    public String getCustomerkey() {
        return customerkey;
    }

    /**
     *
     * @param customerkey
     * The customerkey
     */
    public void setCustomerkey(String customerkey) {
        this.customerkey = customerkey;
    }

    /**
     *
     * @return
     * The userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     *
     * @param userid
     * The userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     *
     * @return
     * The mobilenumber
     */
    public String getMobilenumber() {
        return mobilenumber;
    }

    /**
     *
     * @param mobilenumber
     * The mobilenumber
     */
    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

}
