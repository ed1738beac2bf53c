/*
 * Holds one child entry of a ProductCategory submenu. Gson decodes it with the same keys as its
 * parent, minus HasSubcategory and submenu, so entries cannot nest further. It implements
 * Serializable so that a parent category holding these entries can be serialized as a whole.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductSubCategory implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("filename")
    private String filename;
    @Expose
    @SerializedName("items")
    private Integer items;
    @Expose
    @SerializedName("AltModText0")
    private String AltModText0;
    /**
     * HideTitle is a primitive boolean and reads as false when the key is absent. ListOrder below
     * is boxed and stays null instead.
     */
    @Expose
    @SerializedName("HideTitle")
    private boolean HideTitle;
    @Expose
    @SerializedName("ListOrder")
    private Integer ListOrder;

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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Integer getItems() {
        return items;
    }

    public void setItems(Integer items) {
        this.items = items;
    }

    public String getAltModText0() {
        return AltModText0;
    }

    public void setAltModText0(String altModText0) {
        AltModText0 = altModText0;
    }

    public boolean isHideTitle() {
        return HideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        HideTitle = hideTitle;
    }

    public Integer getListOrder() {
        return ListOrder;
    }

    public void setListOrder(Integer listOrder) {
        ListOrder = listOrder;
    }

}
