package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of the lv call: the vouchers of a club.
 */
public class VoucherResponse {

    @Expose
    @SerializedName("voucher")
    private List<Voucher> voucher;

    public List<Voucher> getVoucher() {
        return voucher;
    }
}
