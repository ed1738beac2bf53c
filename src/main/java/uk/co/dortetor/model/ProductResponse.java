package uk.co.dortetor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of the upsell call: the upsell products and the name and modifier text shown with
 * them. name and altmodtext0 are read directly by the callers.
 */
public class ProductResponse {

    @Expose
    @SerializedName("products")
    private List<Product> products;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("altmodtext0")
    public String altmodtext0;

    public List<Product> getProducts() {
        return products;
    }
}
