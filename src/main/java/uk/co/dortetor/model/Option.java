package uk.co.dortetor.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    This Class Is Used to Parse and Store Data of the Option Array and it's Child Arrays and Object For Multiple
    Instances if there are more than One Option
 */
public class Option implements Serializable {

    private static final String TAG = "OptionClass";
    private static final long serialVersionUID = 59L;
    private ArrayList<Choice> optionChoices = new ArrayList<>();
    private String optionName;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public ArrayList<Choice> getOptionChoices() {
        return optionChoices;
    }

    // Builds a new Object Which Stores Option Values
    public static Option fromJson(JSONObject jsonObject) {

        Option option = new Option();

        try {

                // A missing key throws here, leaving no name and an empty choice list.
                option.optionName = jsonObject.getString("option_name");


                // Android's getString turns an array value into its text, so choices may arrive as
                // an array or as array text. Both are re-parsed below.
                String choiceTmp = jsonObject.getString("choices");

                JSONArray choiceArray = new JSONArray(choiceTmp);

                option.optionChoices = Choice.fromJson(choiceArray);


        } catch (JSONException e) {

            // Errors are only logged. A partly filled Option is still returned, never null.
            Log.d(TAG, e.toString());

        }




        return option;

    }



    // Decodes an Entire Options Array
    public static ArrayList<Option> fromJson(final JSONArray jsonObjects) {

        final ArrayList<Option> options = new ArrayList<>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {

            // An entry that is not an object throws here and is skipped. The result can be shorter
            // than the input.
            try {

                // A JSON null entry is JSONObject.NULL, whose equals(null) is true, so such
                // entries are skipped.
                if (jsonObjects.get(i).equals(null)) {

                    //Do nothing
                } else {
                    final Option option = Option.fromJson(jsonObjects.getJSONObject(i));

                    if (option != null) {

                        options.add(option);

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return options;

    }
}
