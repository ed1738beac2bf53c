/*
 * Holds one voucher as read from the backend: Gson fills the five private fields by their
 * serialized names. The class has only getters, so values arrive through deserialization or Java
 * serialization alone.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One voucher of a club. It travels to VoucherActivity as a Serializable extra.
 */
public class Voucher implements Serializable {

    /**
     * A key missing from the JSON leaves its field null, and there is no setter to fill it later,
     * so callers check each getter before use.
     */
    @Expose
    @SerializedName("voucherHeader")
    private String voucherHeader;
    @Expose
    @SerializedName("voucherMessage")
    private String voucherMessage;
    @Expose
    @SerializedName("voucherFooter")
    private String voucherFooter;
    @Expose
    @SerializedName("voucherGuid")
    private String voucherGuid;
    @Expose
    @SerializedName("voucherUrl")
    private String voucherUrl;

    public String getVoucherHeader() {
        return voucherHeader;
    }

    public String getVoucherMessage() {
        return voucherMessage;
    }

    public String getVoucherFooter() {
        return voucherFooter;
    }

    public String getVoucherGuid() {
        return voucherGuid;
    }

    public String getVoucherUrl() {
        return voucherUrl;
    }
}
