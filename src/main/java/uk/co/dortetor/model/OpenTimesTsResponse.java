/*
 * Holds one JSON reply as parsed by Gson, with each field bound to the key in its @SerializedName
 * annotation and reached through plain getters and setters. Its fields and accessors match the
 * first part of OpenTimesResponse one for one, stopping before the discount and points fields. By
 * default Gson skips JSON keys that have no matching field, so a reply carrying those extra keys
 * still parses here and they are dropped. Every field is boxed or a String, so absent keys read
 * back as null.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Instances come from Gson or from new through the implicit no-argument constructor; in both cases
 * a field stays null until a value is supplied.
 */
public class OpenTimesTsResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("tableservice")
    @Expose
    private Boolean tableservice;
    /**
     * A JSON string is parsed with Boolean.parseBoolean, so only text equal to "true", ignoring
     * case, gives true. A null here must be checked before use in an if.
     */
    @SerializedName("delivery")
    @Expose
    private Boolean delivery;
    @SerializedName("pricelevel")
    @Expose
    private Integer pricelevel;
    /**
     * A whole number, or a decimal equal to one such as 20.0, is accepted. A fractional value such
     * as 20.5 fails the whole parse with JsonSyntaxException.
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
    @SerializedName("deliverystarttime")
    @Expose
    private String deliverystarttime;
    /**
     * Stored as raw text with no format check, the same as deliverystarttime.
     */
    @SerializedName("deliveryendtime")
    @Expose
    private String deliveryendtime;
    @SerializedName("lat")
    @Expose
    private Double lat;
    /**
     * The JSON key "long" cannot be a Java field name, so the annotation carries the key while the
     * field is _long.
     */
    @SerializedName("long")
    @Expose
    private Double _long;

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
     * Returns the _long field; Gson ignores this method and maps through the field and its
     * annotation.
     */
    public Double getLong() {
        return _long;
    }

    public void setLong(Double _long) {
        this._long = _long;
    }

}
