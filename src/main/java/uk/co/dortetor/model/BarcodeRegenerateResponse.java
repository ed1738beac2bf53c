package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BarcodeRegenerateResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("otac")
    private String otac;
    @Expose
    @SerializedName("message")
    private String message;

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The otac
     */
    public String getOtac() {
        return otac;
    }

    /**
     *
     * @param otac
     * The otac
     */
    public void setOtac(String otac) {
        this.otac = otac;
    }

    /**
     *
     * @return
     * The message
     */
    public String getMessage() {
        return message;
    }

    /**
     *
     * @param message
     * The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
