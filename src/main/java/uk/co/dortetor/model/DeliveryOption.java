/*
 * Pairs a numeric ID with a display name for a delivery option, parsed through org.json from
 * objects keyed "ID" and "Name". The array overload calls the single-object parser for each
 * element and keeps only the successful results, in order.
 */
package uk.co.dortetor.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryOption {

    private Integer deliveryOptionId;
    private String deliveryOptionName;

    public String getDeliveryOptionName() {
        return deliveryOptionName;
    }

    /**
     * The only setter for deliveryOptionName. fromJson writes the field directly and does not call
     * it.
     */
    public void setDeliveryOptionNameName(String deliveryOptionName) {
        this.deliveryOptionName = deliveryOptionName;
    }

    /**
     *
     * @return
     * The deliveryOptionId
     */
    public Integer getDeliveryOptionId() {
        return deliveryOptionId;
    }

    /**
     *
     * @param deliveryOptionId
     * The deliveryOption ID
     */
    public void setDeliveryOptionId(Integer deliveryOptionId) {
        this.deliveryOptionId = deliveryOptionId;
    }

    /**
     * Both keys are required. If either is missing or cannot be converted, the partly filled
     * object is dropped and null is returned.
     */
    public static DeliveryOption fromJson(JSONObject jsonObject) {
        DeliveryOption b = new DeliveryOption();
        try {
            // Deserialize json into object fields
            b.deliveryOptionId = jsonObject.getInt("ID");
            b.deliveryOptionName = jsonObject.getString("Name");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Returns an empty list for an empty array. Entries that are not objects, or that fail to
     * parse, are logged and omitted, so the list may be shorter than the array.
     */
    public static ArrayList<DeliveryOption> fromJson(JSONArray jsonObjects) {
        ArrayList<DeliveryOption> deliveryOptions = new ArrayList<DeliveryOption>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject ateryJson = null;
            try {
                ateryJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            DeliveryOption deliveryOption = DeliveryOption.fromJson(ateryJson);
            if (deliveryOption != null) {
                deliveryOptions.add(deliveryOption);
            }
        }

        return deliveryOptions;
    }

}
