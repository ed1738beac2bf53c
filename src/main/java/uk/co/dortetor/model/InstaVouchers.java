/*
 * Holds one voucher as Gson reads it from the vouchers array of InstaVouchersResponse. Each field
 * is filled from its named JSON key, and there are only getters.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Instagram voucher: the follower count it needs, its header, message and image name.
 */
public class InstaVouchers {

    /**
     * Boxed, so a missing count reads as null, not 0. Check for null before comparing it with a
     * follower count.
     */
    @Expose
    @SerializedName("followerCount")
    private Integer followerCount;
    @Expose
    @SerializedName("header")
    private String header;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("message")
    private String message;

    public Integer getFollowerCount() {
        return followerCount;
    }

    public String getHeader() {
        return header;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
