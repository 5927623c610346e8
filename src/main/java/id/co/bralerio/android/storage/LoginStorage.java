/*
 * Keeps the signed-in user, that user's interests and a token in public fields, and converts them
 * to and from one JSON object through the AbstractStorage hooks getStorageKey, onParseData and
 * onSaveData. Each entity is written as the JSON text of its toString and read back through its
 * parse method.
 */
package id.co.bralerio.android.storage;

import android.content.Context;
import android.text.TextUtils;

import com.aldadex.lib.util.AbstractStorage;

import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.dev.GALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginStorage extends AbstractStorage {

    private static final String FILENAME = "bralerio:storage:login-user";
    private static final String KEY_USER = "user";
    private static final String KEY_INTEREST = "interest";
    private static final String KEY_GOO_TOKEN = "goo_token";

    public User user;
    public List<Interest> interests;
    public String gooToken;

    /**
     * Logged in means all three: a user object, a non-empty user id and a non-empty token, so a
     * stored user without a token counts as logged out.
     */
    public boolean isUserLogin() {
        GALog.d("check is user login?");
        GALog.d("user = " + user);
        GALog.d("goo token present = " + !TextUtils.isEmpty(gooToken));
        return user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(gooToken);
    }

    @Override
    public boolean clear() {
        // The fields are nulled so the in-memory copy does not outlive the cleared store.
        this.user = null;
        this.interests = null;
        this.gooToken = null;
        return super.clear();
    }

    public LoginStorage(Context context) {
        super(context);
    }

    @Override
    protected String getStorageKey() {
        return FILENAME;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        GALog.d("on load login storage");
        // An absent or null key leaves its field as it was, so a parse does not reset earlier
        // values.
        if (!obj.isNull(KEY_USER)) {
            JSONObject cObj = obj.getJSONObject(KEY_USER);
            user = new User();
            user.parse(cObj);
        }
        if(!obj.isNull(KEY_INTEREST)){
            // A malformed interest array is caught and printed rather than thrown, so the token
            // below still loads; an empty array leaves interests untouched.
            try {
                JSONArray array = obj.getJSONArray(KEY_INTEREST);
                if(array != null && array.length() > 0){
                    interests = new ArrayList<Interest>();
                    for(int i=0;i<array.length();i++){
                        JSONObject o = array.getJSONObject(i);
                        Interest interest = new Interest();
                        interest.parse(o);
                        interests.add(interest);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!obj.isNull(KEY_GOO_TOKEN)){
            this.gooToken = obj.getString(KEY_GOO_TOKEN);
        }
    }


    @Override
    protected JSONObject onSaveData() throws JSONException {
        JSONObject obj = new JSONObject();
        if (user != null) {
            // User.toString must yield JSON object text; unlike the interests case, a
            // JSONException here escapes the method.
            obj.put(KEY_USER, new JSONObject(user.toString()));
        }
        // An empty list writes no key, so the next parse leaves interests as it was.
        if(interests != null && !interests.isEmpty()){
            try {
                JSONArray array = new JSONArray();
                for(Interest interest:interests){
                    JSONObject o = new JSONObject(interest.toString());
                    array.put(o);
                }
                obj.put(KEY_INTEREST,array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only null is skipped, so an empty token is still written.
        if(gooToken != null){
            obj.put(KEY_GOO_TOKEN,gooToken);
        }

        return obj;
    }
}
