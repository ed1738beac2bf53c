/*
 * Gson data holder for a named list of Plu entries, along with numeric settings (id, index,
 * minimum, maximum, price level, price shift) and two Boolean flags. Each field maps to the JSON
 * key given in its SerializedName, and the accessors only read or replace fields without any
 * checks.
 */
package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListPlu {

    /**
     * Stays null, not an empty list, when the JSON has no plus key, so code that iterates it needs
     * a null check.
     */
    @SerializedName("plus")
    @Expose
    private List<Plu> plus = null;
    /**
     * Expose only matters to a Gson built with excludeFieldsWithoutExposeAnnotation, and every
     * field here carries it, so all fields are included either way.
     */
    @SerializedName("forcezeroprice")
    @Expose
    private Boolean forcezeroprice;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The boxed Integers keep an absent key as null, and nothing here checks that minimum is no
     * greater than maximum.
     */
    @SerializedName("maximum")
    @Expose
    private Integer maximum;
    @SerializedName("index")
    @Expose
    private Integer index;
    @SerializedName("priceshift")
    @Expose
    private Integer priceshift;
    @SerializedName("pricelevel")
    @Expose
    private Integer pricelevel;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("windowesc")
    @Expose
    private Boolean windowesc;
    @SerializedName("minimum")
    @Expose
    private Integer minimum;

    public List<Plu> getPlus() {
        return plus;
    }

    public void setPlus(List<Plu> plus) {
        this.plus = plus;
    }

    public Boolean getForcezeroprice() {
        return forcezeroprice;
    }

    public void setForcezeroprice(Boolean forcezeroprice) {
        this.forcezeroprice = forcezeroprice;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getPriceshift() {
        return priceshift;
    }

    public void setPriceshift(Integer priceshift) {
        this.priceshift = priceshift;
    }

    public Integer getPricelevel() {
        return pricelevel;
    }

    public void setPricelevel(Integer pricelevel) {
        this.pricelevel = pricelevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getWindowesc() {
        return windowesc;
    }

    public void setWindowesc(Boolean windowesc) {
        this.windowesc = windowesc;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

}
