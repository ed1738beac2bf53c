/*
 * Holds one access-control entry parsed from JSON with org.json: the single-object fromJson copies
 * eight keys into the fields, and the JSONArray overload calls it for each element to build a
 * list. Parsing is all-or-nothing per element: a missing or mistyped key makes the single-object
 * parse return null, and the array parse leaves that entry out instead of failing the whole list.
 * The field names equal the keys fromJson reads, which are also the names Gson uses by default
 * when it fills AccessControlResponse.
 */
package uk.co.dortetor.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessControl{

    /**
     * Wrapper types throughout: an instance built with new keeps every field null until a setter
     * runs, while fromJson either assigns all eight or returns null.
     */
    private Integer ID;
    private String PageName;
    private Boolean ImageRequired;
    private Integer ListOrder;
    private Integer Type;
    private String Text;
    private String ImageURL;
    private Boolean Valid;

    /**
     *
     * @return
     * The ID
     */
    public Integer getID() {
        return ID;
    }

    /**
     *
     * @param ID
     * The ID
     */
    public void setID(Integer ID) {
        this.ID = ID;
    }

    /**
     *
     * @return
     * The PageName
     */
    public String getPageName() {
        return PageName;
    }

    /**
     *
     * @param PageName
     * The PageName
     */
    public void setPageName(String PageName) {
        this.PageName = PageName;
    }

    /**
     *
     * @return
     * The ImageRequired
     */
    public Boolean getImageRequired() {
        return ImageRequired;
    }

    /**
     *
     * @param ImageRequired
     * The ImageRequired
     */
    public void setImageRequired(Boolean ImageRequired) {
        this.ImageRequired = ImageRequired;
    }

    /**
     *
     * @return
     * The ListOrder
     */
    public Integer getListOrder() {
        return ListOrder;
    }

    /**
     *
     * @param ListOrder
     * The ListOrder
     */
    public void setListOrder(Integer ListOrder) {
        this.ListOrder = ListOrder;
    }

    /**
     *
     * @return
     * The Type
     */
    public Integer getType() {
        return Type;
    }

    /**
     *
     * @param Type
     * The Type
     */
    public void setType(Integer Type) {
        this.Type = Type;
    }

    /**
     *
     * @return
     * The Text
     */
    public String getText() {
        return Text;
    }

    /**
     *
     * @param Text
     * The Text
     */
    public void setText(String Text) {
        this.Text = Text;
    }

    /**
     *
     * @return
     * The ImageURL
     */
    public String getImageURL() {
        return ImageURL;
    }

    /**
     *
     * @param ImageURL
     * The ImageURL
     */
    public void setImageURL(String ImageURL) {
        this.ImageURL = ImageURL;
    }

    /**
     *
     * @return
     * The Valid
     */
    public Boolean getValid() {
        return Valid;
    }

    /**
     *
     * @param Valid
     * The Valid
     */
    public void setValid(Boolean Valid) {
        this.Valid = Valid;
    }

    /**
     * Reads the keys in declaration order. If any getter throws JSONException, the half-filled
     * object is dropped and null is returned, so callers never receive a partial entry but must
     * null-check the result.
     */
    public static AccessControl fromJson(JSONObject jsonObject) {
        AccessControl b = new AccessControl();
        try {
            // Deserialize json into object fields
            b.ID = jsonObject.getInt("ID");
            b.PageName = jsonObject.getString("PageName");
            b.ImageRequired = jsonObject.getBoolean("ImageRequired");
            b.ListOrder = jsonObject.getInt("ListOrder");
            b.Type = jsonObject.getInt("Type");
            b.Text = jsonObject.getString("Text");
            b.ImageURL = jsonObject.getString("ImageURL");
            b.Valid = jsonObject.getBoolean("Valid");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Builds the list in array order, with capacity set to the array length. An element that is
     * not a JSONObject is logged and skipped, and one that fromJson rejects is left out. The
     * result can therefore be shorter than the input but never longer: for three elements where
     * the second lacks "Valid", the list holds the first and third. The array itself must be
     * non-null, since length() is called on it first.
     */
    public static ArrayList<AccessControl> fromJson(JSONArray jsonObjects) {
        ArrayList<AccessControl> accessControls = new ArrayList<AccessControl>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject accessControlJson = null;
            try {
                accessControlJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            AccessControl accessControl = AccessControl.fromJson(accessControlJson);
            if (accessControl != null) {
                accessControls.add(accessControl);
            }
        }

        return accessControls;
    }
}
