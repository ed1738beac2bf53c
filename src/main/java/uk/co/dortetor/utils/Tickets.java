/*
 * Holds one ticket type. The fields with @SerializedName are filled by Gson from the server's JSON
 * keys. The fields without it hold what the app sets for the ticket, such as the chosen count, the
 * price and the user's answers to the name, date and check requests. Because the class is
 * Serializable, a whole instance, including its Product, can be passed as a serialized object.
 * Apart from the no-argument constructor, every member is a plain getter or setter with no checks,
 * so nothing here holds ticketsCount within maxPerCustomer or maxPerEvent.
 */
package uk.co.dortetor.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import uk.co.dortetor.model.Product;

public class Tickets implements Serializable{

    /**
     * Starts at 0 rather than null, so unboxing it on a fresh instance works. The setter can still
     * store null, and later unboxing would then throw NullPointerException.
     */
    private Integer ticketsCount = 0;
    /**
     * Null until set. Nothing here keeps this text in step with priceAmt.
     */
    private String displaydPriceWithEuro ;
    /**
     * Starts at 0.0, with the same unboxing caveat as ticketsCount.
     */
    private Double priceAmt = 0.0;
    private boolean isPluItem = false ;
    /**
     * This field and dummyId have no default, so they stay null until set, and unboxing them
     * before that throws NullPointerException.
     */
    private Integer idForMultiSelect;
    private Integer dummyId ;

    public Integer getDummyId() {
        return dummyId;
    }

    public void setDummyId(Integer dummyId) {
        this.dummyId = dummyId;
    }

    public String getRequiredInformationTitle() {
        return requiredInformationTitle;
    }

    public void setRequiredInformationTitle(String requiredInformationTitle) {
        this.requiredInformationTitle = requiredInformationTitle;
    }

    /**
     * This value and the two entered values below start as empty strings rather than null. String
     * methods can be called on them without a null check until a setter stores null.
     */
    private String requiredInformationTitle = "" ;

    public String getEnteredRequestName() {
        return enteredRequestName;
    }

    public void setEnteredRequestName(String enteredRequestName) {
        this.enteredRequestName = enteredRequestName;
    }

    private String enteredRequestName = "" ;

    public String getEnteredRequestDate() {
        return enteredRequestDate;
    }

    public void setEnteredRequestDate(String enteredRequestDate) {
        this.enteredRequestDate = enteredRequestDate;
    }

    private String enteredRequestDate = "" ;



    public boolean getIsInfoChecked() {
        return isInfoChecked;
    }

    public void setIsInfoChecked(boolean infoChecked) {
        isInfoChecked = infoChecked;
    }

    /**
     * A primitive, so it reads false until set, whatever the requests ask for.
     */
    private boolean isInfoChecked ;


    /**
     * No annotation and no default, so it is null until setRecord is called.
     */
    private String  record ;

    public Integer getIdForMultiSelect() {
        return idForMultiSelect;
    }

    public void setIdForMultiSelect(Integer idForMultiSelect) {
        this.idForMultiSelect = idForMultiSelect;
    }

    public boolean getIsPluItem() {
        return isPluItem;
    }

    public void setIsPluItem(boolean pluItem) {
        isPluItem = pluItem;
    }

    /**
     * Gson uses this no-argument constructor when it creates instances, so the field initializers
     * above also apply to parsed objects.
     */
    public Tickets() {
    }


    public Double getPriceAmt() {
        return priceAmt;
    }

    public void setPriceAmt(Double priceAmt) {
        this.priceAmt = priceAmt;
    }

    public String getDisplaydPriceWithEuro() {
        return displaydPriceWithEuro;
    }

    public void setDisplaydPriceWithEuro(String priceEuro) {
        displaydPriceWithEuro = priceEuro;
    }

    public Integer getTicketsCount() {
        return ticketsCount;
    }

    public void setTicketsCount(Integer ticketsCount) {
        this.ticketsCount = ticketsCount;
    }

    /**
     * From here on, each field is read from the JSON key named in its annotation. A key missing
     * from the response leaves a boxed field null and a boolean false.
     */
    @SerializedName("ID")
    @Expose
    private Integer id;
    @SerializedName("TypeName")
    @Expose
    private String typeName;
    @SerializedName("MaxPerCustomer")
    @Expose
    private Integer maxPerCustomer;
    @SerializedName("MaxPerEvent")
    @Expose
    private Integer maxPerEvent;
    @SerializedName("TicketsSold")
    @Expose
    private Integer ticketsSold;
    /**
     * The key must be spelled exactly RentryAllowed in the JSON for this field to be filled.
     */
    @SerializedName("RentryAllowed")
    @Expose
    private boolean rentryAllowed;

    /**
     * The name, date and check requests each arrive as three keys: a flag to ask, a flag that an
     * answer is required, and the prompt text. Only the stored answers live in the unannotated
     * fields above.
     */
    @SerializedName("RequestName")
    @Expose
    private boolean requestName;
    @SerializedName("RequestNameRequired")
    @Expose
    private boolean requestNameRequired;
    @SerializedName("RequestNameString")
    @Expose
    private String requestNameString;

    @SerializedName("RequestDate")
    @Expose
    private boolean requestDate;
    @SerializedName("RequestDateRequired")
    @Expose
    private boolean requestDateRequired;
    @SerializedName("RequestDateString")
    @Expose
    private String requestDateString;

    @SerializedName("RequestCheck")
    @Expose
    private boolean requestCheck;
    @SerializedName("RequestCheckRequired")
    @Expose
    private boolean requestCheckRequired;
    @SerializedName("RequestCheckString")
    @Expose
    private String requestCheckString;

    public Integer getTicketExpiryType() {
        return ticketExpiryType;
    }

    public void setTicketExpiryType(Integer ticketExpiryType) {
        this.ticketExpiryType = ticketExpiryType;
    }

    public Integer getTicketExpiryScans() {
        return TicketExpiryScans;
    }

    public void setTicketExpiryScans(Integer ticketExpiryScans) {
        TicketExpiryScans = ticketExpiryScans;
    }

    public Integer getTicketExpiryDays() {
        return ticketExpiryDays;
    }

    public void setTicketExpiryDays(Integer ticketExpiryDays) {
        this.ticketExpiryDays = ticketExpiryDays;
    }

    public String getTicketExpiryDate() {
        return ticketExpiryDate;
    }

    public void setTicketExpiryDate(String ticketExpiryDate) {
        this.ticketExpiryDate = ticketExpiryDate;
    }

    /**
     * The expiry values are stored as received. ticketExpiryDate stays a String, and nothing here
     * parses it or compares it with scans or days.
     */
    @SerializedName("TicketExpiryType")
    @Expose
    private Integer ticketExpiryType;
    /**
     * The field name starts with a capital letter, unlike its neighbours, but Gson still matches
     * it through the TicketExpiryScans key. Its getter and setter reach it under the usual
     * camel-case method names.
     */
    @SerializedName("TicketExpiryScans")
    @Expose
    private Integer TicketExpiryScans;
    @SerializedName("TicketExpiryDays")
    @Expose
    private Integer ticketExpiryDays;
    @SerializedName("TicketExpiryDate")
    @Expose
    private String ticketExpiryDate;
    @SerializedName("TermsURL")
    @Expose
    private String termsURL;



    /**
     * The nested PLU object is deserialized into a Product. Java serialization of a Tickets object
     * also writes this field, so it only succeeds when the Product held here is serializable or
     * null.
     */
    @SerializedName("PLU")
    @Expose
    private Product plu;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getMaxPerCustomer() {
        return maxPerCustomer;
    }

    public void setMaxPerCustomer(Integer maxPerCustomer) {
        this.maxPerCustomer = maxPerCustomer;
    }

    public Integer getMaxPerEvent() {
        return maxPerEvent;
    }

    public void setMaxPerEvent(Integer maxPerEvent) {
        this.maxPerEvent = maxPerEvent;
    }

    public Integer getTicketsSold() {
        return ticketsSold;
    }

    public void setTicketsSold(Integer ticketsSold) {
        this.ticketsSold = ticketsSold;
    }

    public boolean isRentryAllowed() {
        return rentryAllowed;
    }

    public void setRentryAllowed(boolean rentryAllowed) {
        this.rentryAllowed = rentryAllowed;
    }

    public boolean isRequestName() {
        return requestName;
    }

    public void setRequestName(boolean requestName) {
        this.requestName = requestName;
    }

    public boolean isRequestNameRequired() {
        return requestNameRequired;
    }

    public void setRequestNameRequired(boolean requestNameRequired) {
        this.requestNameRequired = requestNameRequired;
    }

    public String getRequestNameString() {
        return requestNameString;
    }

    public void setRequestNameString(String requestNameString) {
        this.requestNameString = requestNameString;
    }

    public boolean isRequestDate() {
        return requestDate;
    }

    public void setRequestDate(boolean requestDate) {
        this.requestDate = requestDate;
    }

    public boolean isRequestDateRequired() {
        return requestDateRequired;
    }

    public void setRequestDateRequired(boolean requestDateRequired) {
        this.requestDateRequired = requestDateRequired;
    }

    public String getRequestDateString() {
        return requestDateString;
    }

    public void setRequestDateString(String requestDateString) {
        this.requestDateString = requestDateString;
    }

    public boolean isRequestCheck() {
        return requestCheck;
    }

    public void setRequestCheck(boolean requestCheck) {
        this.requestCheck = requestCheck;
    }

    public boolean isRequestCheckRequired() {
        return requestCheckRequired;
    }

    public void setRequestCheckRequired(boolean requestCheckRequired) {
        this.requestCheckRequired = requestCheckRequired;
    }

    public String getRequestCheckString() {
        return requestCheckString;
    }

    public void setRequestCheckString(String requestCheckString) {
        this.requestCheckString = requestCheckString;
    }


    public String getTermsURL() {
        return termsURL;
    }

    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

    /**
     * May be null when the response has no PLU key. isPluItem is stored on its own and is not
     * derived from this value.
     */
    public Product getPlu() {
        return plu;
    }

    public void setPlu(Product plu) {
        this.plu = plu;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
