package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of the lc call: the menu categories of a club.
 */
public class MenuResponse {

    @Expose
    @SerializedName("menu")
    private List<ProductCategory> menu;

    public List<ProductCategory> getMenu() {
        return menu;
    }
}
