/*
 * Holds one PLU record that Gson decodes from JSON, one field per key. @SerializedName fixes each
 * JSON key, and @Expose marks the field for Gson builds that skip unannotated fields. Twenty-seven
 * Integer price slots form a grid: price, price2 and price3, each repeated with a suffix lN for N
 * from 2 to 9. These are the same price keys that Product declares. Every field is a boxed or
 * reference type, so a key missing from the JSON leaves null rather than zero, and the class has
 * no logic beyond getters and setters.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unlike Product this class does not implement Serializable, so Java serialization of an instance
 * fails with NotSerializableException. Gson matches fields by key, so their declaration order does
 * not affect parsing.
 */
public class Plu {

    /**
     * Each price slot is a boxed Integer. Gson fills it from a JSON number or a numeric string and
     * leaves it null when the key is absent or null. A fractional value such as 1.5 makes Gson
     * throw.
     */
    @SerializedName("price3l7")
    @Expose
    private Integer price3l7;
    @SerializedName("price3l6")
    @Expose
    private Integer price3l6;
    @SerializedName("price3l5")
    @Expose
    private Integer price3l5;
    @SerializedName("price3l4")
    @Expose
    private Integer price3l4;
    @SerializedName("price2l7")
    @Expose
    private Integer price2l7;
    /**
     * Typed Integer here as in Product, where the same key is a public field with no accessors.
     */
    @SerializedName("selectiveitemiser")
    @Expose
    private Integer selectiveitemiser;
    @SerializedName("price2l3")
    @Expose
    private Integer price2l3;
    @SerializedName("price3")
    @Expose
    private Integer price3;
    @SerializedName("price2l9")
    @Expose
    private Integer price2l9;
    @SerializedName("price2l8")
    @Expose
    private Integer price2l8;
    @SerializedName("price3l8")
    @Expose
    private Integer price3l8;
    @SerializedName("price3l9")
    @Expose
    private Integer price3l9;
    /**
     * record is an Integer here, while Product reads the same key into a String. The two classes
     * therefore hold this key in different Java types.
     */
    @SerializedName("record")
    @Expose
    private Integer record;
    @SerializedName("price2l4")
    @Expose
    private Integer price2l4;
    @SerializedName("price2l5")
    @Expose
    private Integer price2l5;
    @SerializedName("price2l6")
    @Expose
    private Integer price2l6;
    /**
     * A boxed Boolean, so an absent key gives null. A test written as if (plu.getNested()) then
     * throws NullPointerException on unboxing.
     */
    @SerializedName("nested")
    @Expose
    private Boolean nested;
    @SerializedName("price2l2")
    @Expose
    private Integer price2l2;
    @SerializedName("price2")
    @Expose
    private Integer price2;
    /**
     * price, price2 and price3 are the unsuffixed columns of the grid. The lN-suffixed keys extend
     * each of them for N from 2 to 9.
     */
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("price3l2")
    @Expose
    private Integer price3l2;
    @SerializedName("price3l3")
    @Expose
    private Integer price3l3;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A list of untyped elements filled by Gson's default Object mapping, so a JSON array [1, "a"]
     * becomes a Double 1.0 followed by a String. The explicit null initializer means a missing key
     * leaves the list null, not empty. Product stores the same key as a single String.
     */
    @SerializedName("allergens")
    @Expose
    private List<Object> allergens = null;
    @SerializedName("pricel2")
    @Expose
    private Integer pricel2;
    @SerializedName("pricel3")
    @Expose
    private Integer pricel3;
    @SerializedName("pricel4")
    @Expose
    private Integer pricel4;
    @SerializedName("pricel5")
    @Expose
    private Integer pricel5;
    @SerializedName("pricel6")
    @Expose
    private Integer pricel6;
    @SerializedName("pricel7")
    @Expose
    private Integer pricel7;
    @SerializedName("pricel8")
    @Expose
    private Integer pricel8;
    @SerializedName("pricel9")
    @Expose
    private Integer pricel9;

    public Integer getPrice2l7() {
        return price2l7;
    }

    public void setPrice2l7(Integer price2l7) {
        this.price2l7 = price2l7;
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

    public Integer getPricel8() {
        return pricel8;
    }

    public void setPricel8(Integer pricel8) {
        this.pricel8 = pricel8;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Object> getAllergens() {
        return allergens;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setAllergens(List<Object> allergens) {
        this.allergens = allergens;
    }

    public Integer getPricel6() {
        return pricel6;
    }

    public void setPricel6(Integer pricel6) {
        this.pricel6 = pricel6;
    }

    public Integer getPricel5() {
        return pricel5;
    }

    public void setPricel5(Integer pricel5) {
        this.pricel5 = pricel5;
    }

    public Integer getPricel4() {
        return pricel4;
    }

    public void setPricel4(Integer pricel4) {
        this.pricel4 = pricel4;
    }

    public Integer getPricel3() {
        return pricel3;
    }

    public void setPricel3(Integer pricel3) {
        this.pricel3 = pricel3;
    }

    public Integer getPricel2() {
        return pricel2;
    }

    public void setPricel2(Integer pricel2) {
        this.pricel2 = pricel2;
    }

    public Integer getPrice3l9() {
        return price3l9;
    }

    public void setPrice3l9(Integer price3l9) {
        this.price3l9 = price3l9;
    }

    /**
     * name is the only String field in this class; it is null when the key is absent.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice2l9() {
        return price2l9;
    }

    public void setPrice2l9(Integer price2l9) {
        this.price2l9 = price2l9;
    }

    public Integer getPrice2l8() {
        return price2l8;
    }

    public void setPrice2l8(Integer price2l8) {
        this.price2l8 = price2l8;
    }

    public Integer getPrice2l3() {
        return price2l3;
    }

    public void setPrice2l3(Integer price2l3) {
        this.price2l3 = price2l3;
    }

    /**
     * Returns an Integer, so code that compares this with Product.getRecord, which returns a
     * String, must convert one side first.
     */
    public Integer getRecord() {
        return record;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }

    public Integer getPrice2l4() {
        return price2l4;
    }

    public void setPrice2l4(Integer price2l4) {
        this.price2l4 = price2l4;
    }

    public Integer getPrice2l5() {
        return price2l5;
    }

    public void setPrice2l5(Integer price2l5) {
        this.price2l5 = price2l5;
    }

    public Integer getPrice2l6() {
        return price2l6;
    }

    public void setPrice2l6(Integer price2l6) {
        this.price2l6 = price2l6;
    }

    /**
     * May return null when the key was absent; compare with Boolean.TRUE.equals(...) to avoid an
     * unboxing failure.
     */
    public Boolean getNested() {
        return nested;
    }

    public void setNested(Boolean nested) {
        this.nested = nested;
    }

    public Integer getPricel7() {
        return pricel7;
    }

    public void setPricel7(Integer pricel7) {
        this.pricel7 = pricel7;
    }

    public Integer getPrice3l2() {
        return price3l2;
    }

    public void setPrice3l2(Integer price3l2) {
        this.price3l2 = price3l2;
    }

    public Integer getPrice2l2() {
        return price2l2;
    }

    public void setPrice2l2(Integer price2l2) {
        this.price2l2 = price2l2;
    }

    public Integer getPrice2() {
        return price2;
    }

    public void setPrice2(Integer price2) {
        this.price2 = price2;
    }

    public Integer getPrice3l3() {
        return price3l3;
    }

    public void setPrice3l3(Integer price3l3) {
        this.price3l3 = price3l3;
    }

    /**
     * May return null; assigning the result straight to an int unboxes it and throws
     * NullPointerException when the key was absent.
     */
    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPrice3() {
        return price3;
    }

    public void setPrice3(Integer price3) {
        this.price3 = price3;
    }

    public Integer getPrice3l6() {
        return price3l6;
    }

    public void setPrice3l6(Integer price3l6) {
        this.price3l6 = price3l6;
    }

    public Integer getPrice3l7() {
        return price3l7;
    }

    public void setPrice3l7(Integer price3l7) {
        this.price3l7 = price3l7;
    }

    public Integer getPrice3l4() {
        return price3l4;
    }

    public void setPrice3l4(Integer price3l4) {
        this.price3l4 = price3l4;
    }

    public Integer getPrice3l5() {
        return price3l5;
    }

    public void setPrice3l5(Integer price3l5) {
        this.price3l5 = price3l5;
    }

    /**
     * Same key and type as Product's public selectiveitemiser field, so a value copied between the
     * two needs no conversion.
     */
    public Integer getSelectiveitemiser() {
        return selectiveitemiser;
    }

    public void setSelectiveitemiser(Integer selectiveitemiser) {
        this.selectiveitemiser = selectiveitemiser;
    }
}
