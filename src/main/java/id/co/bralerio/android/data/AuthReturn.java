/*
 * Parses a sign-up response into a User, a token string and a list of Interest objects, passing
 * nested JSON to each object's own parse. A field stays null when its key is missing or JSON null.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of signing up: the new user, their session token and chosen interests, the three
 * parts LoginStorage keeps.
 */
public class AuthReturn implements Parseable {
    private static final String KEY_USER = "user";
    private static final String KEY_GOO_TOKEN = "goo_token";
    private static final String KEY_INTEREST = "interest";

    private User user;
    private String gooToken;
    private List<Interest> interests;

    public User getUser() {
        return user;
    }

    public String getGooToken() {
        return gooToken;
    }

    public List<Interest> getInterests() {
        return interests;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_USER)) {
                    // A User is created only when the key holds a value, so getUser returns null
                    // otherwise.
                    user = new User();
                    user.parse(obj.getJSONObject(KEY_USER));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_GOO_TOKEN)) {
                    gooToken = obj.getString(KEY_GOO_TOKEN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_INTEREST)) {
                    JSONArray array = obj.getJSONArray(KEY_INTEREST);
                    // The list is replaced, not appended to. An empty array gives an empty list,
                    // while a missing key leaves interests null. If an element cannot be read as
                    // an object, e.g. the third of three, the exception ends the loop and the list
                    // keeps the two entries already parsed.
                    interests = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Interest interest = new Interest();
                        interest.parse(array.getJSONObject(i));
                        interests.add(interest);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
