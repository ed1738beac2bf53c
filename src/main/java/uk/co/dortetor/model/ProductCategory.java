/*
 * Describes one menu category that Gson decodes, with its id, display name, file name, item count,
 * ordering and display flags, plus an optional list of ProductSubCategory children in submenu.
 * @SerializedName matches the capitalised JSON keys exactly. Implementing Serializable lets a
 * category and its children go through Java serialization together.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductCategory implements Serializable {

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
     * HideTitle and HasSubcategory are primitive booleans, so an absent key reads as false rather
     * than null.
     */
    @Expose
    @SerializedName("HideTitle")
    private boolean HideTitle;
    /**
     * ListOrder is boxed and stays null when the key is missing, so sorting by it must handle
     * null.
     */
    @Expose
    @SerializedName("ListOrder")
    private Integer ListOrder;
    @Expose
    @SerializedName("HasSubcategory")
    private boolean HasSubcategory;
    /**
     * submenu stays null when the key is absent. HasSubcategory is stored separately and is never
     * checked against this list. Its elements have no submenu of their own, so nesting stops at
     * one level.
     */
    @Expose
    @SerializedName("submenu")
    private List<ProductSubCategory> submenu = null;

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

    public boolean isHasSubcategory() {
        return HasSubcategory;
    }

    public void setHasSubcategory(boolean hasSubcategory) {
        HasSubcategory = hasSubcategory;
    }

    public List<ProductSubCategory> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<ProductSubCategory> submenu) {
        this.submenu = submenu;
    }
}
