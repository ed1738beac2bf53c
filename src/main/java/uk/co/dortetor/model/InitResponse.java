/*
 * Gson model of a configuration reply: one object carrying a status, the version of each
 * platform's app, which profile fields are required, which features are switched on, contact
 * details, a terms link, and access and install flags. Gson fills the private fields by reflection
 * from the keys named in @SerializedName and does not call the setters, which are there for app
 * code. Every field is a wrapper type, so a key the server leaves out reads as null rather than
 * false or 0. Each Boolean getter's result therefore has to be null-checked before it is used in a
 * condition.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitResponse {

    /**
     * status is free text and appstatus is a separate Boolean. The class ties no meaning between
     * them and accepts any status string.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("appstatus")
    private Boolean appstatus;
    /**
     * allowaccess sits beside enableaccess and validuser. Each of the three comes from its own
     * key, and none is derived from another here.
     */
    @Expose
    @SerializedName("allowaccess")
    private Boolean allowaccess;
    /**
     * Each platform has a numeric version id and a text version name, giving four independent
     * fields. For example, an id of 23 and a name of "1.0.23" arrive separately and are not
     * checked against each other.
     */
    @Expose
    @SerializedName("iosappversionid")
    private Integer iosappversionid;
    @Expose
    @SerializedName("iosappversion")
    private String iosappversion;
    @Expose
    @SerializedName("androidappversionid")
    private Integer androidappversionid;
    @Expose
    @SerializedName("androidappversion")
    private String androidappversion;
    /**
     * This class compares no versions; it only carries the forceappupdate flag alongside the
     * version fields.
     */
    @Expose
    @SerializedName("forceappupdate")
    private Boolean forceappupdate;
    /**
     * The three required flags are independent Booleans. A null from a missing key is different
     * from false, and the caller must handle it.
     */
    @Expose
    @SerializedName("dobrequired")
    private Boolean dobrequired;
    @Expose
    @SerializedName("genderrequired")
    private Boolean genderrequired;
    @Expose
    @SerializedName("profilerequired")
    private Boolean profilerequired;
    /**
     * Switches for vouchers, table service, click and collect, delivery and enablemeet, each read
     * from its own key. Nothing here makes them exclusive, so several can be true at once.
     */
    @Expose
    @SerializedName("enablevouchers")
    private Boolean enablevouchers;
    @Expose
    @SerializedName("enabletableservice")
    private Boolean enabletableservice;
    @Expose
    @SerializedName("enableclickcollect")
    private Boolean enableclickcollect;
    @Expose
    @SerializedName("enabledelivery")
    private Boolean enabledelivery;
    @Expose
    @SerializedName("enablemeet")
    private Boolean enablemeet;
    @Expose
    @SerializedName("enableaccess")
    private Boolean enableaccess;
    /**
     * The contact details are a name, four free-form address lines, a phone number and an email
     * address. All are strings with no format checks, so any of them may be null or empty.
     */
    @Expose
    @SerializedName("contactname")
    private String contactname;
    @Expose
    @SerializedName("contactaddress1")
    private String contactaddress1;
    @Expose
    @SerializedName("contactaddress2")
    private String contactaddress2;
    @Expose
    @SerializedName("contactaddress3")
    private String contactaddress3;
    @Expose
    @SerializedName("contactaddress4")
    private String contactaddress4;
    @Expose
    @SerializedName("contactphonenumber")
    private String contactphonenumber;
    @Expose
    @SerializedName("contactemailaddress")
    private String contactemailaddress;
    /**
     * termsurl is kept as an unchecked string; nothing here confirms that it parses as a URL.
     */
    @Expose
    @SerializedName("termsurl")
    private String termsurl;
    /**
     * registeronfirstopen is another independent Boolean and is null when the key is missing.
     */
    @Expose
    @SerializedName("registeronfirstopen")
    private Boolean registeronfirstopen;
    /**
     * accesscontrolname is a single string. The list of AccessControl entries comes from
     * AccessControlResponse, not from this object.
     */
    @Expose
    @SerializedName("accesscontrolname")
    private String accesscontrolname;
    @Expose
    @SerializedName("validuser")
    private Boolean validuser;
    /**
     * enableinfluence and enableticketing map the same way as the other flags; the order fields
     * are declared in has no effect on Gson's mapping.
     */
    @Expose
    @SerializedName("enableinfluence")
    private Boolean enableinfluence;
    @Expose
    @SerializedName("enableticketing")
    private Boolean enableticketing;

    /**
     * allowinstall is read from its own key, and no code here relates it to allowaccess or
     * forceappupdate.
     */
    @Expose
    @SerializedName("allowinstall")
    private Boolean allowinstall;

    /**
     * appstoreid is a String, so a numeric store id in the JSON is still read as text.
     */
    @Expose
    @SerializedName("appstoreid")
    private String appstoreid;

    /**
     * The accessor pairs below are plain field reads and writes with no defaulting, so
     * getAllowinstall() returns null when the reply lacked the key.
     */
    public void setAllowinstall(Boolean allowinstall) {
        this.allowinstall = allowinstall;
    }

    public Boolean getAllowinstall() {
        return allowinstall;
    }

    /**
     *
     * @param enableticketing
     * The enableticketing
     */
    public void setEnableticketing(Boolean enableticketing) {
        this.enableticketing = enableticketing;
    }
    /**
     *
     * @return
     * The enableticketing
     */
    public Boolean getEnableticketing() {
        return enableticketing;
    }

    /**
     *
     * @param enableinfluence
     * The enableinfluence
     */
    public void setEnableinfluence(Boolean enableinfluence) {
        this.enableinfluence = enableinfluence;
    }
    /**
     *
     * @return
     * The enableinfluence
     */
    public Boolean getEnableinfluence() {
        return enableinfluence;
    }

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        // Returns the status text unchanged, or null if the key was missing.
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
     * The appstatus
     */
    public Boolean getAppstatus() {
        return appstatus;
    }

    /**
     *
     * @param appstatus
     * The appstatus
     */
    public void setAppstatus(Boolean appstatus) {
        this.appstatus = appstatus;
    }

    /**
     *
     * @return
     * The validuser
     */
    public Boolean getValiduser() {
        // May return null; Boolean.TRUE.equals(getValiduser()) treats a missing key as false
        // without unboxing.
        return validuser;
    }

    /**
     *
     * @param validuser
     * The validuser
     */
    public void setValiduser(Boolean validuser) {
        this.validuser = validuser;
    }

    /**
     *
     * @return
     * The allowaccess
     */
    public Boolean getAllowaccess() {
        return allowaccess;
    }

    /**
     *
     * @param allowaccess
     * The allowaccess
     */
    public void setAllowaccess(Boolean allowaccess) {
        this.allowaccess = allowaccess;
    }

    /**
     *
     * @return
     * The iosappversionid
     */
    public Integer getIosappversionid() {
        // Returns an Integer that may be null. Comparing it with an int unboxes it and throws
        // NullPointerException when the key was absent.
        return iosappversionid;
    }

    /**
     *
     * @param iosappversionid
     * The iosappversionid
     */
    public void setIosappversionid(Integer iosappversionid) {
        this.iosappversionid = iosappversionid;
    }

    /**
     *
     * @return
     * The iosappversion
     */
    public String getIosappversion() {
        return iosappversion;
    }

    /**
     *
     * @param iosappversion
     * The iosappversion
     */
    public void setIosappversion(String iosappversion) {
        this.iosappversion = iosappversion;
    }

    /**
     *
     * @return
     * The androidappversionid
     */
    public Integer getAndroidappversionid() {
        // For a server id of 24 and an installed build code of 23, the caller gets two plain
        // numbers here and must compare them itself.
        return androidappversionid;
    }

    /**
     *
     * @param androidappversionid
     * The androidappversionid
     */
    public void setAndroidappversionid(Integer androidappversionid) {
        this.androidappversionid = androidappversionid;
    }

    /**
     *
     * @return
     * The androidappversion
     */
    public String getAndroidappversion() {
        return androidappversion;
    }

    /**
     *
     * @param androidappversion
     * The androidappversion
     */
    public void setAndroidappversion(String androidappversion) {
        this.androidappversion = androidappversion;
    }

    /**
     *
     * @return
     * The forceappupdate
     */
    public Boolean getForceappupdate() {
        // Null means the forceappupdate key was absent. Boolean.TRUE.equals(getForceappupdate())
        // reads a missing flag as false without unboxing.
        return forceappupdate;
    }

    /**
     *
     * @param forceappupdate
     * The forceappupdate
     */
    public void setForceappupdate(Boolean forceappupdate) {
        this.forceappupdate = forceappupdate;
    }

    /**
     *
     * @return
     * The dobrequired
     */
    public Boolean getDobrequired() {
        return dobrequired;
    }

    /**
     *
     * @param dobrequired
     * The dobrequired
     */
    public void setDobrequired(Boolean dobrequired) {
        this.dobrequired = dobrequired;
    }

    /**
     *
     * @return
     * The genderrequired
     */
    public Boolean getGenderrequired() {
        return genderrequired;
    }

    /**
     *
     * @param genderrequired
     * The genderrequired
     */
    public void setGenderrequired(Boolean genderrequired) {
        this.genderrequired = genderrequired;
    }

    /**
     *
     * @return
     * The profilerequired
     */
    public Boolean getProfilerequired() {
        return profilerequired;
    }

    /**
     *
     * @param profilerequired
     * The profilerequired
     */
    public void setProfilerequired(Boolean profilerequired) {
        this.profilerequired = profilerequired;
    }

    /**
     *
     * @return
     * The enablevouchers
     */
    public Boolean getEnablevouchers() {
        // Like the other feature getters, returns the Boolean as parsed, so if
        // (getEnablevouchers()) throws NullPointerException when the key is missing.
        return enablevouchers;
    }

    /**
     *
     * @param enablevouchers
     * The enablevouchers
     */
    public void setEnablevouchers(Boolean enablevouchers) {
        this.enablevouchers = enablevouchers;
    }

    /**
     *
     * @return
     * The enabletableservice
     */
    public Boolean getEnabletableservice() {
        return enabletableservice;
    }

    /**
     *
     * @param enabletableservice
     * The enabletableservice
     */
    public void setEnabletableservice(Boolean enabletableservice) {
        this.enabletableservice = enabletableservice;
    }

    /**
     *
     * @return
     * The enableclickcollect
     */
    public Boolean getEnableclickcollect() {
        return enableclickcollect;
    }

    /**
     *
     * @param enableclickcollect
     * The enableclickcollect
     */
    public void setEnableclickcollect(Boolean enableclickcollect) {
        this.enableclickcollect = enableclickcollect;
    }

    /**
     *
     * @return
     * The enabledelivery
     */
    public Boolean getEnabledelivery() {
        return enabledelivery;
    }

    /**
     *
     * @param enabledelivery
     * The enabledelivery
     */
    public void setEnabledelivery(Boolean enabledelivery) {
        this.enabledelivery = enabledelivery;
    }

    /**
     *
     * @return
     * The enablemeet
     */
    public Boolean getEnablemeet() {
        return enablemeet;
    }

    /**
     *
     * @param enablemeet
     * The enablemeet
     */
    public void setEnablemeet(Boolean enablemeet) {
        this.enablemeet = enablemeet;
    }

    /**
     *
     * @return
     * The enableaccess
     */
    public Boolean getEnableaccess() {
        return enableaccess;
    }

    /**
     *
     * @param enableaccess
     * The enableaccess
     */
    public void setEnableaccess(Boolean enableaccess) {
        this.enableaccess = enableaccess;
    }

    /**
     *
     * @return
     * The contactname
     */
    public String getContactname() {
        return contactname;
    }

    /**
     *
     * @param contactname
     * The contactname
     */
    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    /**
     *
     * @return
     * The contactaddress1
     */
    public String getContactaddress1() {
        // Address lines are returned exactly as received; a short address may leave the
        // higher-numbered lines null or empty.
        return contactaddress1;
    }

    /**
     *
     * @param contactaddress1
     * The contactaddress1
     */
    public void setContactaddress1(String contactaddress1) {
        this.contactaddress1 = contactaddress1;
    }

    /**
     *
     * @return
     * The contactaddress2
     */
    public String getContactaddress2() {
        return contactaddress2;
    }

    /**
     *
     * @param contactaddress2
     * The contactaddress2
     */
    public void setContactaddress2(String contactaddress2) {
        this.contactaddress2 = contactaddress2;
    }

    /**
     *
     * @return
     * The contactaddress3
     */
    public String getContactaddress3() {
        return contactaddress3;
    }

    /**
     *
     * @param contactaddress3
     * The contactaddress3
     */
    public void setContactaddress3(String contactaddress3) {
        this.contactaddress3 = contactaddress3;
    }

    /**
     *
     * @return
     * The contactaddress4
     */
    public String getContactaddress4() {
        return contactaddress4;
    }

    /**
     *
     * @param contactaddress4
     * The contactaddress4
     */
    public void setContactaddress4(String contactaddress4) {
        this.contactaddress4 = contactaddress4;
    }

    /**
     *
     * @return
     * The contactphonenumber
     */
    public String getContactphonenumber() {
        return contactphonenumber;
    }

    /**
     *
     * @param contactphonenumber
     * The contactphonenumber
     */
    public void setContactphonenumber(String contactphonenumber) {
        this.contactphonenumber = contactphonenumber;
    }

    /**
     *
     * @return
     * The contactemailaddress
     */
    public String getContactemailaddress() {
        return contactemailaddress;
    }

    /**
     *
     * @param contactemailaddress
     * The contactemailaddress
     */
    public void setContactemailaddress(String contactemailaddress) {
        this.contactemailaddress = contactemailaddress;
    }

    /**
     *
     * @return
     * The termsurl
     */
    public String getTermsurl() {
        // Returns the raw string, possibly null, with no trimming or checking.
        return termsurl;
    }

    /**
     *
     * @param termsurl
     * The termsurl
     */
    public void setTermsurl(String termsurl) {
        this.termsurl = termsurl;
    }

    /**
     *
     * @return
     * The registeronfirstopen
     */
    public Boolean getRegisteronfirstopen() {
        return registeronfirstopen;
    }

    /**
     *
     * @param registeronfirstopen
     * The registeronfirstopen
     */
    public void setRegisteronfirstopen(Boolean registeronfirstopen) {
        this.registeronfirstopen = registeronfirstopen;
    }

    /**
     *
     * @return
     * The accesscontrolname
     */
    public String getAccesscontrolname() {
        return accesscontrolname;
    }

    /**
     *
     * @param accesscontrolname
     * The accesscontrolname
     */
    public void setAccesscontrolname(String accesscontrolname) {
        this.accesscontrolname = accesscontrolname;
    }


    /**
     * Returns the store id string as received, or null when the key was absent; no validation is
     * applied.
     */
    public String getAppstoreid() {
        return appstoreid;
    }

    public void setAppstoreid(String appstoreid) {
        this.appstoreid = appstoreid;
    }
}
