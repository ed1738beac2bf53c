/*
 * Carries one product that Gson decodes from JSON. It holds the same 27-slot price grid as Plu
 * together with descriptive text, quantity strings and modifier texts. It implements Serializable
 * so an instance can pass through Java serialization. getProductionOption is its only logic: it
 * turns a JSON array string supplied by the caller into Option objects through Option.fromJson and
 * returns an empty list on parse failure. group and dept have no annotations, so a Gson build that
 * requires @Expose skips them, and they then change only through their setters.
 */
package uk.co.dortetor.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding
 * or removing a member changes that value, and instances serialized earlier then fail to
 * deserialize with InvalidClassException.
 */
public class Product  implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("shortdesc")
    private String shortdesc;
    @Expose
    @SerializedName("site")
    private String site;
    /**
     * Each price slot is a boxed Integer that stays null when its key is absent, so a caller
     * unboxing it to int must check for null first.
     */
    @Expose
    @SerializedName("price")
    private Integer price;
    @Expose
    @SerializedName("price2")
    private Integer price2;
    @Expose
    @SerializedName("price3")
    private Integer price3;
    @Expose
    @SerializedName("pricel2")
    private Integer pricel2;
    @Expose
    @SerializedName("price2l2")
    private Integer price2l2;
    @Expose
    @SerializedName("price3l2")
    private Integer price3l2;
    @Expose
    @SerializedName("pricel3")
    private Integer pricel3;
    @Expose
    @SerializedName("price2l3")
    private Integer price2l3;
    @Expose
    @SerializedName("price3l3")
    private Integer price3l3;
    @Expose
    @SerializedName("pricel4")
    private Integer pricel4;
    @Expose
    @SerializedName("price2l4")
    private Integer price2l4;
    @Expose
    @SerializedName("price3l4")
    private Integer price3l4;
    @Expose
    @SerializedName("pricel5")
    private Integer pricel5;
    @Expose
    @SerializedName("price2l5")
    private Integer price2l5;
    @Expose
    @SerializedName("price3l5")
    private Integer price3l5;
    @Expose
    @SerializedName("pricel6")
    private Integer pricel6;
    @Expose
    @SerializedName("price2l6")
    private Integer price2l6;
    @Expose
    @SerializedName("price3l6")
    private Integer price3l6;
    @Expose
    @SerializedName("pricel7")
    private Integer pricel7;
    @Expose
    @SerializedName("price2l7")
    private Integer price2l7;
    @Expose
    @SerializedName("price3l7")
    private Integer price3l7;
    @Expose
    @SerializedName("pricel8")
    private Integer pricel8;
    @Expose
    @SerializedName("price2l8")
    private Integer price2l8;
    @Expose
    @SerializedName("price3l8")
    private Integer price3l8;
    @Expose
    @SerializedName("pricel9")
    private Integer pricel9;
    @Expose
    @SerializedName("price2l9")
    private Integer price2l9;
    @Expose
    @SerializedName("price3l9")
    private Integer price3l9;
    /**
     * webcategory is kept as raw text; nothing in this class relates it to ProductCategory ids.
     */
    @Expose
    @SerializedName("webcategory")
    private String webcategory;
    /**
     * Declared as Object, so Gson stores whatever JSON value arrives: a String, a Double for any
     * number, a Boolean, a List or a Map. Callers must check the type before casting.
     */
    @Expose
    @SerializedName("listlinkflag")
    private Object listlinkflag;
    /**
     * options holds unparsed text. getProductionOption can turn such text into Option objects when
     * the caller passes it in.
     */
    @Expose
    @SerializedName("options")
    private String options;
    /**
     * The qty fields are Strings. Gson also accepts a JSON number here and stores its text, so 2
     * arrives as "2".
     */
    @Expose
    @SerializedName("qty1")
    private String qty1;
    @Expose
    @SerializedName("qty2")
    private String qty2;
    @Expose
    @SerializedName("qty3")
    private String qty3;
    @Expose
    @SerializedName("qty4")
    private String qty4;
    @Expose
    @SerializedName("altmodtext1")
    private String altmodtext1;
    @Expose
    @SerializedName("altmodtext2")
    private String altmodtext2;
    /**
     * record is a String here but an Integer in Plu, so a numeric JSON value such as 15 is stored
     * as "15".
     */
    @Expose
    @SerializedName("record")
    private String record;
    private String group;
    private String dept;
    /**
     * Gson expects a JSON string under this key. A JSON array here makes parsing throw, whereas
     * Plu reads the same key as a list.
     */
    @Expose
    @SerializedName("allergens")
    private String allergens;
    @Expose
    @SerializedName("listplus")
    private String listplus;
    /**
     * Public and without a getter or setter, so callers read and write it directly. Gson still
     * maps it like the annotated private fields.
     */
    @Expose
    @SerializedName("selectiveitemiser")
    public Integer selectiveitemiser;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortdesc() {
        return shortdesc;
    }

    public void setShortdesc(String shortdesc) {
        this.shortdesc = shortdesc;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * May return null when the key was absent; unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPrice2() {
        return price2;
    }

    public void setPrice2(Integer price2) {
        this.price2 = price2;
    }

    public Integer getPrice3() {
        return price3;
    }

    public void setPrice3(Integer price3) {
        this.price3 = price3;
    }

    public Integer getPricel2() {
        return pricel2;
    }

    public void setPricel2(Integer pricel2) {
        this.pricel2 = pricel2;
    }

    public Integer getPrice2l2() {
        return price2l2;
    }

    public void setPrice2l2(Integer price2l2) {
        this.price2l2 = price2l2;
    }

    public Integer getPrice3l2() {
        return price3l2;
    }

    public void setPrice3l2(Integer price3l2) {
        this.price3l2 = price3l2;
    }

    public Integer getPricel3() {
        return pricel3;
    }

    public void setPricel3(Integer pricel3) {
        this.pricel3 = pricel3;
    }

    public Integer getPrice2l3() {
        return price2l3;
    }

    public void setPrice2l3(Integer price2l3) {
        this.price2l3 = price2l3;
    }

    public Integer getPrice3l3() {
        return price3l3;
    }

    public void setPrice3l3(Integer price3l3) {
        this.price3l3 = price3l3;
    }

    public Integer getPricel4() {
        return pricel4;
    }

    public void setPricel4(Integer pricel4) {
        this.pricel4 = pricel4;
    }

    public Integer getPrice2l4() {
        return price2l4;
    }

    public void setPrice2l4(Integer price2l4) {
        this.price2l4 = price2l4;
    }

    public Integer getPrice3l4() {
        return price3l4;
    }

    public void setPrice3l4(Integer price3l4) {
        this.price3l4 = price3l4;
    }

    public Integer getPricel5() {
        return pricel5;
    }

    public void setPricel5(Integer pricel5) {
        this.pricel5 = pricel5;
    }

    public Integer getPrice2l5() {
        return price2l5;
    }

    public void setPrice2l5(Integer price2l5) {
        this.price2l5 = price2l5;
    }

    public Integer getPrice3l5() {
        return price3l5;
    }

    public void setPrice3l5(Integer price3l5) {
        this.price3l5 = price3l5;
    }

    public Integer getPricel6() {
        return pricel6;
    }

    public void setPricel6(Integer pricel6) {
        this.pricel6 = pricel6;
    }

    public Integer getPrice2l6() {
        return price2l6;
    }

    public void setPrice2l6(Integer price2l6) {
        this.price2l6 = price2l6;
    }

    public Integer getPrice3l6() {
        return price3l6;
    }

    public void setPrice3l6(Integer price3l6) {
        this.price3l6 = price3l6;
    }

    public Integer getPricel7() {
        return pricel7;
    }

    public void setPricel7(Integer pricel7) {
        this.pricel7 = pricel7;
    }

    public Integer getPrice2l7() {
        return price2l7;
    }

    public void setPrice2l7(Integer price2l7) {
        this.price2l7 = price2l7;
    }

    public Integer getPrice3l7() {
        return price3l7;
    }

    public void setPrice3l7(Integer price3l7) {
        this.price3l7 = price3l7;
    }

    public Integer getPricel8() {
        return pricel8;
    }

    public void setPricel8(Integer pricel8) {
        this.pricel8 = pricel8;
    }

    public Integer getPrice2l8() {
        return price2l8;
    }

    public void setPrice2l8(Integer price2l8) {
        this.price2l8 = price2l8;
    }

    public Integer getPrice3l8() {
        return price3l8;
    }

    public void setPrice3l8(Integer price3l8) {
        this.price3l8 = price3l8;
    }

    public Integer getPricel9() {
        return pricel9;
    }

    public void setPricel9(Integer pricel9) {
        this.pricel9 = pricel9;
    }

    public Integer getPrice2l9() {
        return price2l9;
    }

    public void setPrice2l9(Integer price2l9) {
        this.price2l9 = price2l9;
    }

    public Integer getPrice3l9() {
        return price3l9;
    }

    public void setPrice3l9(Integer price3l9) {
        this.price3l9 = price3l9;
    }

    public String getWebcategory() {
        return webcategory;
    }

    public void setWebcategory(String webcategory) {
        this.webcategory = webcategory;
    }

    /**
     * Returns the raw value Gson produced, whose runtime type depends on the JSON.
     */
    public Object getListlinkflag() {
        return listlinkflag;
    }

    public void setListlinkflag(Object listlinkflag) {
        this.listlinkflag = listlinkflag;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getQty1() {
        return qty1;
    }

    public void setQty1(String qty1) {
        this.qty1 = qty1;
    }

    public String getQty2() {
        return qty2;
    }

    public void setQty2(String qty2) {
        this.qty2 = qty2;
    }

    public String getQty3() {
        return qty3;
    }

    public void setQty3(String qty3) {
        this.qty3 = qty3;
    }

    public String getQty4() {
        return qty4;
    }

    public void setQty4(String qty4) {
        this.qty4 = qty4;
    }

    public String getAltmodtext1() {
        return altmodtext1;
    }

    public void setAltmodtext1(String altmodtext1) {
        this.altmodtext1 = altmodtext1;
    }

    public String getAltmodtext2() {
        return altmodtext2;
    }

    public void setAltmodtext2(String altmodtext2) {
        this.altmodtext2 = altmodtext2;
    }

    /**
     * Returns null until setGroup is called, unless Gson filled the field by its name.
     */
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getAllergens() {
        return allergens;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }

    public String getListplus() {
        return listplus;
    }

    public void setListplus(String listplus) {
        this.listplus = listplus;
    }

    /**
     * The JSON text comes from the caller, not from any field of this product. A valid array such
     * as [{...},{...}] becomes a JSONArray of two elements and is handed to Option.fromJson. Text
     * that is not an array, such as {} or abc, yields an empty list.
     */
    public List<Option> getProductionOption(String json) {
        // Created before parsing so that the method returns a non-null empty list whenever the try
        // block fails before data is reassigned.
        List<Option> data = new ArrayList<Option>();
        try {

            // The JSONArray constructor throws JSONException when the text is not a JSON array,
            // which skips straight to the catch with data still empty.
            JSONArray jsonArrayModifiers = new JSONArray(json);
            data = Option.fromJson(jsonArrayModifiers);

        } catch (JSONException e) {
            // The failure is only logged at debug level under the tag "Product". The caller gets
            // an empty list and cannot tell bad input from an array with no options.
            Log.d("Product", e.toString());
        }
        return data;
    }
}
