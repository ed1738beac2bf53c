/*
 * Gson model of a checkpoint reply. Gson fills each private field by reflection from the key named
 * in its @SerializedName, and the getters and setters only expose those fields to app code. Every
 * field is a wrapper type, so a key the server omits stays null and must be checked before
 * unboxing, for example before comparing getPoints() with an int.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckPointResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("points")
    private Integer points;
    /**
     * grouporoffer and grouporoffername are read from separate keys and the class links them in no
     * way, so the name may be null even when the flag is true.
     */
    @Expose
    @SerializedName("grouporoffer")
    private Boolean grouporoffer;
    @Expose
    @SerializedName("grouporoffername")
    private String grouporoffername;
    /**
     * Both discount fields are Double, so JSON numbers such as 2.5 or 10 are kept as 2.5 and 10.0.
     * The class holds the amount and the percentage side by side and chooses between neither.
     */
    @Expose
    @SerializedName("discountamount")
    private Double discountamount;
    @Expose
    @SerializedName("discountpercentage")
    private Double discountpercentage;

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
     * The points
     */
    public Integer getPoints() {
        return points;
    }

    /**
     *
     * @param points
     * The points
     */
    public void setPoints(Integer points) {
        this.points = points;
    }

    /**
     *
     * @return
     * The grouporoffer
     */
    public Boolean getGrouporoffer() {
        return grouporoffer;
    }

    /**
     *
     * @param grouporoffer
     * The grouporoffer
     */
    public void setGrouporoffer(Boolean grouporoffer) {
        this.grouporoffer = grouporoffer;
    }

    /**
     *
     * @return
     * The grouporoffername
     */
    public String getGrouporoffername() {
        return grouporoffername;
    }

    /**
     *
     * @param grouporoffername
     * The grouporoffername
     */
    public void setGrouporoffername(String grouporoffername) {
        this.grouporoffername = grouporoffername;
    }

    /**
     *
     * @return
     * The discountamount
     */
    public Double getDiscountamount() {
        return discountamount;
    }

    /**
     *
     * @param discountamount
     * The discountamount
     */
    public void setDiscountamount(Double discountamount) {
        this.discountamount = discountamount;
    }

    /**
     *
     * @return
     * The discountpercentage
     */
    public Double getDiscountpercentage() {
        return discountpercentage;
    }

    /**
     *
     * @param discountpercentage
     * The discountpercentage
     */
    public void setDiscountpercentage(Double discountpercentage) {
        this.discountpercentage = discountpercentage;
    }

}
