/*
 * Represents one selectable choice parsed from JSON with org.json. The single-object fromJson
 * reads five snake_case keys into the camelCase fields, and the array overload applies it to each
 * element and keeps only the ones that parse. Instances are Serializable, so they can be passed
 * whole through Java serialization.
 */
package uk.co.dortetor.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Choice implements Serializable {
    /**
     * Java serialization compares this value on read, so changing it makes previously serialized
     * Choice objects fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 50L;

    private String choiceName;
    private Integer choiceID;
    /**
     * Read with getInt, so a fractional JSON price such as 2.5 is cut to 2. This class sets no
     * unit for the value.
     */
    private Integer choicePrice;
    private Boolean choiceNested;
    private String choiceAllergens;

    /**
     *
     * @return
     * The choiceName
     */
    public String getChoiceName() {
        return choiceName;
    }

    /**
     *
     * @param choiceName
     * The choiceName
     */
    public void setChoiceName(String choiceName) {
        this.choiceName = choiceName;
    }

    /**
     *
     * @return
     * The choiceID
     */
    public Integer getChoiceID() {
        return choiceID;
    }

    /**
     *
     * @param choiceID
     * The choiceID
     */
    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }

    /**
     *
     * @return
     * The choicePrice
     */
    public Integer getChoicePrice() {
        return choicePrice;
    }

    /**
     *
     * @param choicePrice
     * The choicePrice
     */
    public void setChoicePrice(Integer choicePrice) {
        this.choicePrice = choicePrice;
    }

    /**
     *
     * @return
     * The choiceNested
     */
    public Boolean getChoiceNested() {
        return choiceNested;
    }

    /**
     *
     * @param choiceNested
     * The choiceNested
     */
    public void setChoiceNested(Boolean choiceNested) {
        this.choiceNested = choiceNested;
    }

    /**
     * All five keys, choice_allergens included, are required. A missing or mistyped key makes the
     * whole parse return null rather than leaving only that field null.
     */
    public static Choice fromJson(JSONObject jsonObject) {
        Choice b = new Choice();
        try {
            // Deserialize json into object fields
            b.choiceName = jsonObject.getString("choice_name");
            b.choiceID = jsonObject.getInt("choice_id");
            b.choicePrice = jsonObject.getInt("choice_price");
            b.choiceNested = jsonObject.getBoolean("choice_nested");
            b.choiceAllergens = jsonObject.getString("choice_allergens");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Keeps array order and skips both elements that are not objects and objects that fromJson
     * rejects, so an array of four with one bad entry yields three choices.
     */
    public static ArrayList<Choice> fromJson(JSONArray jsonObjects) {
        ArrayList<Choice> users = new ArrayList<Choice>(jsonObjects.length());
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

            Choice product = Choice.fromJson(ateryJson);
            if (product != null) {
                users.add(product);
            }
        }

        return users;
    }

    public String getChoiceAllergens() {
        return choiceAllergens;
    }

    public void setChoiceAllergens(String choiceAllergens) {
        this.choiceAllergens = choiceAllergens;
    }
}
