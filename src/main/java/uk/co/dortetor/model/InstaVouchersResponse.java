/*
 * Holds the whole reply as one read-only object. Gson fills each field from the JSON key named in
 * its SerializedName, and since there are no setters, values are fixed once parsed. Every field is
 * a reference type, so any key the server leaves out reads back as null, including the lists and
 * flags.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson body of the ws/i/iu call: the Instagram sign-in settings, the linked account and its
 * vouchers.
 */
public class InstaVouchersResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("clientId")
    private String clientId;
    @Expose
    @SerializedName("clientSecret")
    private String clientSecret;
    @Expose
    @SerializedName("redirectUri")
    private String redirectUri;
    /**
     * Null, not empty, when the key is absent. Each element is parsed as one InstaVouchers.
     */
    @Expose
    @SerializedName("vouchers")
    private ArrayList<InstaVouchers> vouchers;
    @Expose
    @SerializedName("mention")
    private String mention;
    @Expose
    @SerializedName("userName")
    private String userName;
    /**
     * Boxed, so a missing count is null. Unboxing it straight into an int would throw.
     */
    @Expose
    @SerializedName("followerCount")
    private Integer followerCount;
    @Expose
    @SerializedName("categoryName")
    private String categoryName;
    @Expose
    @SerializedName("categoryDescription")
    private String categoryDescription;
    /**
     * Boolean has three states here: true, false, or null when the key is absent. Null must be
     * handled before using it as a plain boolean.
     */
    @Expose
    @SerializedName("approved")
    private Boolean approved;

    public String getStatus() {
        return status;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public ArrayList<InstaVouchers> getVouchers() {
        return vouchers;
    }

    public String getMention() {
        return mention;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public Boolean getApproved() {
        return approved;
    }
}
