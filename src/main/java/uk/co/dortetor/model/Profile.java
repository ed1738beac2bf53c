/*
 * Holds a profile built either through the constructor and setters or from org.json objects
 * through the two fromJson methods. The array version walks each element, calls the object version
 * on it, and keeps only the profiles that parsed. Malformed entries therefore drop out instead of
 * aborting the whole list.
 */
package uk.co.dortetor.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Serializable {

    public Profile() {
    }

    /**
     * The arguments map in order to name, ID, img, bio and guid. Unlike fromJson, guid is stored
     * as given here and is not derived from image.
     */
    public Profile(String name, String iD, String image, String content, String guid) {
        this.name = name;
        this.ID = iD;
        this.img = image;
        this.bio = content;
        this.guid = guid;
    }

    /**
     * The fixed value keeps previously serialized profiles readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -8959832007991513854L;
    private String name;
    private String ID;
    private String img;
    private String bio;
    private String guid;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String content) {
        this.bio = content;
    }

    public void setGuid(String url) {
        this.guid = url;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Requires the keys name, id, img and bio. It returns null instead of throwing when any of
     * them is missing or when img is too short to strip an extension.
     */
    public static Profile fromJson(JSONObject jsonObject) {
        Profile profile = new Profile();
        try {
            profile.name = jsonObject.getString("name");
            profile.ID = jsonObject.getString("id");
            profile.img = jsonObject.getString("img");
            profile.bio = jsonObject.getString("bio");
            // guid is the image name without its four-character extension
            profile.guid = jsonObject.getString("img").substring(0,jsonObject.getString("img").length() - 4);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        return profile;
    }

    /**
     * Keeps input order and skips failures. For example, an array of three elements whose second
     * is a number yields a list of two profiles. The initial capacity equals the input length,
     * which is an upper bound on the result size.
     */
    public static ArrayList<Profile> fromJson(JSONArray jsonObjects) {
        ArrayList<Profile> users = new ArrayList<Profile>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject authors;
            try {
                authors = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Profile userlist = Profile.fromJson(authors);
            if (userlist != null) {
                users.add(userlist);
            }
        }
        return users;
    }

}
