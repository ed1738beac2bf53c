/*
 * Gson data holder for one venue record: its identity (ID, GUID, name), address and contact
 * details, coordinates, ordering and service settings, and meeting options. Field names are lower
 * camel case while the JSON keys in SerializedName are capitalised, so a field can be renamed
 * safely but changing an annotation stops that key from being parsed. Every value is boxed, so any
 * key missing from the JSON leaves its field null, and the getters return that null unchanged.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    /**
     * This integer ID is separate from the string GUID below, and both are kept exactly as
     * received.
     */
    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Location")
    @Expose
    private String location;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("PostCode")
    @Expose
    private String postCode;
    @SerializedName("GUID")
    @Expose
    private String guid;
    @SerializedName("LogoURL")
    @Expose
    private String logoURL;
    /**
     * Coordinates arrive as Double, and nothing here checks their range or that both are present
     * together.
     */
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;
    @SerializedName("Email")
    @Expose
    private String email;
    /**
     * EposID is an integer identifier separate from ID.
     */
    @SerializedName("EposID")
    @Expose
    private Integer eposID;
    /**
     * Tables and TableStart are stored independently, and this class enforces no relation between
     * them.
     */
    @SerializedName("Tables")
    @Expose
    private Integer tables;
    @SerializedName("TableStart")
    @Expose
    private Integer tableStart;
    /**
     * This field and the other time and radius values are plain Integers with no unit recorded in
     * this class.
     */
    @SerializedName("AveragePrepTime")
    @Expose
    private Integer averagePrepTime;
    @SerializedName("AverageCookTime")
    @Expose
    private Integer averageCookTime;
    @SerializedName("MinAdvanceOrderTime")
    @Expose
    private Integer minAdvanceOrderTime;
    @SerializedName("MaxDeliveryRadius")
    @Expose
    private Integer maxDeliveryRadius;
    @SerializedName("AverageDeliveryTime")
    @Expose
    private Integer averageDeliveryTime;
    /**
     * The Offer flags, LocationMeet and AutoacceptTable are Boolean objects, so unboxing one that
     * was absent from the JSON throws NullPointerException.
     */
    @SerializedName("OfferCollection")
    @Expose
    private Boolean offerCollection;
    @SerializedName("OfferDelivery")
    @Expose
    private Boolean offerDelivery;
    @SerializedName("OfferTableService")
    @Expose
    private Boolean offerTableService;
    @SerializedName("LocationMeet")
    @Expose
    private Boolean locationMeet;
    /**
     * Stored as received whatever the LocationMeet flag holds.
     */
    @SerializedName("LocationMeetDistance")
    @Expose
    private Integer locationMeetDistance;
    @SerializedName("AutoacceptTable")
    @Expose
    private Boolean autoacceptTable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    /**
     * Returns null when Latitude was missing, so callers have to check it before doing arithmetic.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getEposID() {
        return eposID;
    }

    public void setEposID(Integer eposID) {
        this.eposID = eposID;
    }

    public Integer getTables() {
        return tables;
    }

    public void setTables(Integer tables) {
        this.tables = tables;
    }

    public Integer getTableStart() {
        return tableStart;
    }

    public void setTableStart(Integer tableStart) {
        this.tableStart = tableStart;
    }

    public Integer getAveragePrepTime() {
        return averagePrepTime;
    }

    public void setAveragePrepTime(Integer averagePrepTime) {
        this.averagePrepTime = averagePrepTime;
    }

    public Integer getAverageCookTime() {
        return averageCookTime;
    }

    public void setAverageCookTime(Integer averageCookTime) {
        this.averageCookTime = averageCookTime;
    }

    public Integer getMinAdvanceOrderTime() {
        return minAdvanceOrderTime;
    }

    public void setMinAdvanceOrderTime(Integer minAdvanceOrderTime) {
        this.minAdvanceOrderTime = minAdvanceOrderTime;
    }

    public Integer getMaxDeliveryRadius() {
        return maxDeliveryRadius;
    }

    public void setMaxDeliveryRadius(Integer maxDeliveryRadius) {
        this.maxDeliveryRadius = maxDeliveryRadius;
    }

    public Integer getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    public void setAverageDeliveryTime(Integer averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    public Boolean getOfferCollection() {
        return offerCollection;
    }

    public void setOfferCollection(Boolean offerCollection) {
        this.offerCollection = offerCollection;
    }

    public Boolean getOfferDelivery() {
        return offerDelivery;
    }

    public void setOfferDelivery(Boolean offerDelivery) {
        this.offerDelivery = offerDelivery;
    }

    public Boolean getOfferTableService() {
        return offerTableService;
    }

    public void setOfferTableService(Boolean offerTableService) {
        this.offerTableService = offerTableService;
    }

    public Boolean getLocationMeet() {
        return locationMeet;
    }

    public void setLocationMeet(Boolean locationMeet) {
        this.locationMeet = locationMeet;
    }

    public Integer getLocationMeetDistance() {
        return locationMeetDistance;
    }

    public void setLocationMeetDistance(Integer locationMeetDistance) {
        this.locationMeetDistance = locationMeetDistance;
    }

    /**
     * Returns the boxed value, so null means the key was absent, not false.
     */
    public Boolean getAutoacceptTable() {
        return autoacceptTable;
    }

    public void setAutoacceptTable(Boolean autoacceptTable) {
        this.autoacceptTable = autoacceptTable;
    }

}
