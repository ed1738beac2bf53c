/*
 * Holds the fields of one JSON reply, filled in by Gson, which binds each field to the key named
 * in its @SerializedName annotation. The values are read and changed only through the plain
 * getters and setters below. Every field is a boxed type, a String or an Object, so a key missing
 * from the reply, or sent as JSON null, leaves the field null rather than zero or false. The class
 * has no logic or checks of its own: values pass through unchanged, and callers must test for null
 * before unboxing. It declares every field OpenTimesTsResponse has, plus the discount and points
 * fields from discountpercentage onward.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-argument constructor exists, so an instance made with new starts with every
 * field null until a setter or Gson supplies a value.
 */
public class OpenTimesResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Gson also accepts a JSON string here and runs it through Boolean.parseBoolean, so "true"
     * gives true while "yes" gives false. A missing key leaves null, which throws
     * NullPointerException if unboxed straight into a boolean.
     */
    @SerializedName("tableservice")
    @Expose
    private Boolean tableservice;
    @SerializedName("delivery")
    @Expose
    private Boolean delivery;
    @SerializedName("pricelevel")
    @Expose
    private Integer pricelevel;
    /**
     * Gson's Integer handling accepts a whole JSON number such as 15, a numeric string such as
     * "15", and also 15.0, read as 15. A value like 15.5, or one outside the int range, makes the
     * whole parse fail with JsonSyntaxException, not just this field. No unit is attached to the
     * number here.
     */
    @SerializedName("advanceordertime")
    @Expose
    private Integer advanceordertime;
    @SerializedName("averagepreptime")
    @Expose
    private Integer averagepreptime;
    @SerializedName("averagecooktime")
    @Expose
    private Integer averagecooktime;
    @SerializedName("averagedeliverytime")
    @Expose
    private Integer averagedeliverytime;
    @SerializedName("maxdeliveryradius")
    @Expose
    private Integer maxdeliveryradius;
    @SerializedName("offercollection")
    @Expose
    private Boolean offercollection;
    @SerializedName("offerdelivery")
    @Expose
    private Boolean offerdelivery;
    @SerializedName("offertableservice")
    @Expose
    private Boolean offertableservice;
    @SerializedName("autoacceptcollection")
    @Expose
    private Boolean autoacceptcollection;
    @SerializedName("autoacceptdelivery")
    @Expose
    private Boolean autoacceptdelivery;
    @SerializedName("autoaccepttable")
    @Expose
    private Boolean autoaccepttable;
    /**
     * Kept as the raw text from the reply. Nothing in this class parses or checks its format, so
     * comparing start and end times needs both strings parsed first.
     */
    @SerializedName("deliverystarttime")
    @Expose
    private String deliverystarttime;
    @SerializedName("deliveryendtime")
    @Expose
    private String deliveryendtime;
    /**
     * A missing coordinate leaves null, so code building a position from lat and _long has to
     * check both before unboxing.
     */
    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("long")
    @Expose
    private Double _long;
    @SerializedName("discountpercentage")
    @Expose
    private Integer discountpercentage;
    @SerializedName("pointsper")
    @Expose
    private Integer pointsper;
    @SerializedName("discountamount")
    @Expose
    private Integer discountamount;
    @SerializedName("grouporoffer")
    @Expose
    private Boolean grouporoffer;
    @SerializedName("grouporoffername")
    @Expose
    private String grouporoffername;
    /**
     * Typed as Object, so Gson picks the runtime class from the JSON value itself: a number
     * becomes a Double (7 arrives as 7.0), a string a String, an object a map and an array a list.
     * Callers must check with instanceof before casting; casting a number straight to Integer
     * throws ClassCastException.
     */
    @SerializedName("pointsperselectiveitem1")
    @Expose
    private Object pointsperselectiveitem1;
    @SerializedName("pointsperselectiveitem2")
    @Expose
    private Object pointsperselectiveitem2;
    @SerializedName("pointsperselectiveitem3")
    @Expose
    private Object pointsperselectiveitem3;
    @SerializedName("pointsperselectiveitem4")
    @Expose
    private Object pointsperselectiveitem4;
    @SerializedName("pointsperselectiveitem5")
    @Expose
    private Object pointsperselectiveitem5;
    /**
     * Unlike the pointsperselectiveitem fields, these five are Integer. The two groups pair up by
     * suffix but decode differently: a discount of 10 arrives as Integer 10, while a points value
     * of 10 arrives as Double 10.0.
     */
    @SerializedName("discountpercentageselectiveitem1")
    @Expose
    private Integer discountpercentageselectiveitem1;
    @SerializedName("discountpercentageselectiveitem2")
    @Expose
    private Integer discountpercentageselectiveitem2;
    @SerializedName("discountpercentageselectiveitem3")
    @Expose
    private Integer discountpercentageselectiveitem3;
    @SerializedName("discountpercentageselectiveitem4")
    @Expose
    private Integer discountpercentageselectiveitem4;
    @SerializedName("discountpercentageselectiveitem5")
    @Expose
    private Integer discountpercentageselectiveitem5;

    /**
     * Each accessor only reads or replaces its field; none copy, validate or default a value, so a
     * null left by the parse comes back as null.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getTableservice() {
        return tableservice;
    }

    public void setTableservice(Boolean tableservice) {
        this.tableservice = tableservice;
    }

    public Boolean getDelivery() {
        return delivery;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }

    public Integer getPricelevel() {
        return pricelevel;
    }

    public void setPricelevel(Integer pricelevel) {
        this.pricelevel = pricelevel;
    }

    public Integer getAdvanceordertime() {
        return advanceordertime;
    }

    public void setAdvanceordertime(Integer advanceordertime) {
        this.advanceordertime = advanceordertime;
    }

    public Integer getAveragepreptime() {
        return averagepreptime;
    }

    public void setAveragepreptime(Integer averagepreptime) {
        this.averagepreptime = averagepreptime;
    }

    public Integer getAveragecooktime() {
        return averagecooktime;
    }

    public void setAveragecooktime(Integer averagecooktime) {
        this.averagecooktime = averagecooktime;
    }

    public Integer getAveragedeliverytime() {
        return averagedeliverytime;
    }

    public void setAveragedeliverytime(Integer averagedeliverytime) {
        this.averagedeliverytime = averagedeliverytime;
    }

    public Integer getMaxdeliveryradius() {
        return maxdeliveryradius;
    }

    public void setMaxdeliveryradius(Integer maxdeliveryradius) {
        this.maxdeliveryradius = maxdeliveryradius;
    }

    public Boolean getOffercollection() {
        return offercollection;
    }

    public void setOffercollection(Boolean offercollection) {
        this.offercollection = offercollection;
    }

    public Boolean getOfferdelivery() {
        return offerdelivery;
    }

    public void setOfferdelivery(Boolean offerdelivery) {
        this.offerdelivery = offerdelivery;
    }

    public Boolean getOffertableservice() {
        return offertableservice;
    }

    public void setOffertableservice(Boolean offertableservice) {
        this.offertableservice = offertableservice;
    }

    public Boolean getAutoacceptcollection() {
        return autoacceptcollection;
    }

    public void setAutoacceptcollection(Boolean autoacceptcollection) {
        this.autoacceptcollection = autoacceptcollection;
    }

    public Boolean getAutoacceptdelivery() {
        return autoacceptdelivery;
    }

    public void setAutoacceptdelivery(Boolean autoacceptdelivery) {
        this.autoacceptdelivery = autoacceptdelivery;
    }

    public Boolean getAutoaccepttable() {
        return autoaccepttable;
    }

    public void setAutoaccepttable(Boolean autoaccepttable) {
        this.autoaccepttable = autoaccepttable;
    }

    public String getDeliverystarttime() {
        return deliverystarttime;
    }

    public void setDeliverystarttime(String deliverystarttime) {
        this.deliverystarttime = deliverystarttime;
    }

    public String getDeliveryendtime() {
        return deliveryendtime;
    }

    public void setDeliveryendtime(String deliveryendtime) {
        this.deliveryendtime = deliveryendtime;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * The accessors use the JSON name rather than get_long. Gson itself reads the field and its
     * annotation, not these methods, so renaming them has no effect on parsing.
     */
    public Double getLong() {
        return _long;
    }

    public void setLong(Double _long) {
        this._long = _long;
    }

    public Integer getDiscountpercentage() {
        return discountpercentage;
    }

    public void setDiscountpercentage(Integer discountpercentage) {
        this.discountpercentage = discountpercentage;
    }

    /**
     * The order of fields and accessors does not matter for parsing: Gson matches by key name, so
     * the JSON keys may arrive in any order.
     */
    public Integer getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(Integer discountamount) {
        this.discountamount = discountamount;
    }

    public Integer getPointsper() {
        return pointsper;
    }

    public void setPointsper(Integer pointsper) {
        this.pointsper = pointsper;
    }

    public Boolean getGrouporoffer() {
        return grouporoffer;
    }

    public void setGrouporoffer(Boolean grouporoffer) {
        this.grouporoffer = grouporoffer;
    }

    public String getGrouporoffername() {
        return grouporoffername;
    }

    public void setGrouporoffername(String grouporoffername) {
        this.grouporoffername = grouporoffername;
    }

    /**
     * Returns the value as Gson built it, so its class depends on the JSON. The setter can store
     * any object, including kinds Gson would never produce.
     */
    public Object getPointsperselectiveitem1() {
        return pointsperselectiveitem1;
    }

    public void setPointsperselectiveitem1(Object pointsperselectiveitem1) {
        this.pointsperselectiveitem1 = pointsperselectiveitem1;
    }

    public Object getPointsperselectiveitem2() {
        return pointsperselectiveitem2;
    }

    public void setPointsperselectiveitem2(Object pointsperselectiveitem2) {
        this.pointsperselectiveitem2 = pointsperselectiveitem2;
    }

    public Object getPointsperselectiveitem3() {
        return pointsperselectiveitem3;
    }

    public void setPointsperselectiveitem3(Object pointsperselectiveitem3) {
        this.pointsperselectiveitem3 = pointsperselectiveitem3;
    }

    public Object getPointsperselectiveitem4() {
        return pointsperselectiveitem4;
    }

    public void setPointsperselectiveitem4(Object pointsperselectiveitem4) {
        this.pointsperselectiveitem4 = pointsperselectiveitem4;
    }

    public Object getPointsperselectiveitem5() {
        return pointsperselectiveitem5;
    }

    public void setPointsperselectiveitem5(Object pointsperselectiveitem5) {
        this.pointsperselectiveitem5 = pointsperselectiveitem5;
    }

    /**
     * Returns null, not zero, when the reply had no such key, so arithmetic on the result must
     * handle null first.
     */
    public Integer getDiscountpercentageselectiveitem1() {
        return discountpercentageselectiveitem1;
    }

    public void setDiscountpercentageselectiveitem1(Integer discountpercentageselectiveitem1) {
        this.discountpercentageselectiveitem1 = discountpercentageselectiveitem1;
    }

    public Integer getDiscountpercentageselectiveitem2() {
        return discountpercentageselectiveitem2;
    }

    public void setDiscountpercentageselectiveitem2(Integer discountpercentageselectiveitem2) {
        this.discountpercentageselectiveitem2 = discountpercentageselectiveitem2;
    }

    public Integer getDiscountpercentageselectiveitem3() {
        return discountpercentageselectiveitem3;
    }

    public void setDiscountpercentageselectiveitem3(Integer discountpercentageselectiveitem3) {
        this.discountpercentageselectiveitem3 = discountpercentageselectiveitem3;
    }

    public Integer getDiscountpercentageselectiveitem4() {
        return discountpercentageselectiveitem4;
    }

    public void setDiscountpercentageselectiveitem4(Integer discountpercentageselectiveitem4) {
        this.discountpercentageselectiveitem4 = discountpercentageselectiveitem4;
    }

    /**
     * Same null rule as the other selective-item discounts; a fractional JSON value here fails the
     * whole parse rather than being rounded.
     */
    public Integer getDiscountpercentageselectiveitem5() {
        return discountpercentageselectiveitem5;
    }

    public void setDiscountpercentageselectiveitem5(Integer discountpercentageselectiveitem5) {
        this.discountpercentageselectiveitem5 = discountpercentageselectiveitem5;
    }
}
