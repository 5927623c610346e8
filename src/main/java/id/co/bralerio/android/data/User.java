/*
 * Maps one user JSON object, including any nested child users, to typed fields and back. parse
 * fills each field from its key and hands the country code to CountryCode and each child to a new
 * User, so children nest recursively. toString rebuilds the same keys as indented JSON, writing
 * the children and the country code through their own toString. Reading and writing use matching
 * conversions for the birth date (seconds) and the gender (enum name in lower case), so toString
 * output can be fed back into parse.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of the signed-in user or of one of their children (child holds the children).
 * birthdate is Unix seconds and gender "male"/"female" in JSON.
 */
public class User implements Parseable {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_FULLNAME = "fullname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_BIRTHDATE = "birthdate";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PICTURE = "picture";
    private static final String KEY_REFERRAL_CODE = "referral_code";
    private static final String KEY_CHILD = "child";

    private String userId;
    private String firstName;
    private String lastName;
    private String fullname;
    private String email;
    private String phoneNumber;
    /**
     * Stays null until a parse finds a non-null country_code object.
     */
    private CountryCode countryCode;
    private Date birthDate;
    private Gender gender;
    private String picture;
    private String referralCode;
    /**
     * Children are full User objects parsed from the child array, and they can hold children of
     * their own.
     */
    private List<User> child;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public CountryCode getCountryCode() {
        return countryCode;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public Gender getGender() {
        return gender;
    }

    public String getPicture() {
        return picture;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public List<User> getChild() {
        return child;
    }

    @Override
    public void parse(JSONObject obj) {
        // A null object changes nothing. Every key is read in its own try block, so one malformed
        // value skips only its own field. An absent or JSON null key leaves the field's earlier
        // value in place, so calling parse twice merges the data rather than replacing it.
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_USER_ID)) {
                    userId = obj.getString(KEY_USER_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_FIRST_NAME)) {
                    firstName = obj.getString(KEY_FIRST_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_LAST_NAME)) {
                    lastName = obj.getString(KEY_LAST_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_FULLNAME)) {
                    fullname = obj.getString(KEY_FULLNAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EMAIL)) {
                    email = obj.getString(KEY_EMAIL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PHONE_NUMBER)) {
                    phoneNumber = obj.getString(KEY_PHONE_NUMBER);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY_CODE)) {
                    countryCode = new CountryCode();
                    countryCode.parse(obj.getJSONObject(KEY_COUNTRY_CODE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_BIRTHDATE)) {
                    // Seconds times 1000 gives the Date's milliseconds: 86400 becomes 86400000,
                    // one day after the epoch.
                    birthDate = new Date(obj.getLong(KEY_BIRTHDATE) * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_GENDER)) {
                    // The JSON text is upper-cased to match the enum constant names, so "female"
                    // is looked up as FEMALE.
                    gender = Gender.valueOf(obj.getString(KEY_GENDER).toUpperCase());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PICTURE)) {
                    picture = obj.getString(KEY_PICTURE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_REFERRAL_CODE)) {
                    referralCode = obj.getString(KEY_REFERRAL_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_CHILD)) {
                    JSONArray array = obj.getJSONArray(KEY_CHILD);
                    // A new list replaces the old one on each parse. A bad element ends the loop
                    // and leaves the children read before it.
                    child = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        User u = new User();
                        // Recursion: each child runs this same parse on its own object.
                        u.parse(array.getJSONObject(i));
                        child.add(u);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // Null string fields are written as JSON null, which the isNull checks in parse skip,
            // so they round-trip as null.
            obj.put(KEY_USER_ID, userId != null ? userId : JSONObject.NULL);
            obj.put(KEY_FIRST_NAME, firstName != null ? firstName : JSONObject.NULL);
            obj.put(KEY_LAST_NAME, lastName != null ? lastName : JSONObject.NULL);
            obj.put(KEY_FULLNAME, fullname != null ? fullname : JSONObject.NULL);
            obj.put(KEY_EMAIL, email != null ? email : JSONObject.NULL);
            obj.put(KEY_PHONE_NUMBER, phoneNumber != null ? phoneNumber : JSONObject.NULL);
            // Unlike the other fields, the country code is left out when it is null. Its toString
            // text is read back as a JSONObject, so a JSONException there skips every key after
            // this point, while the object built so far is still printed.
            if (countryCode != null)
                obj.put(KEY_COUNTRY_CODE, new JSONObject(countryCode.toString()));
            // Truncates to whole seconds: 1999 ms is written as 1.
            obj.put(KEY_BIRTHDATE, birthDate != null ? birthDate.getTime() / 1000 : JSONObject.NULL);
            // The lower-cased name is the inverse of the upper-casing in parse: FEMALE becomes
            // "female".
            obj.put(KEY_GENDER, gender != null ? gender.name().toLowerCase() : JSONObject.NULL);
            obj.put(KEY_PICTURE, picture != null ? picture : JSONObject.NULL);
            obj.put(KEY_REFERRAL_CODE, referralCode != null ? referralCode : JSONObject.NULL);
            if (child != null) {
                JSONArray array = new JSONArray();
                for (User u : child) {
                    // Each child's toString is its own indented JSON. It is parsed back into an
                    // object so that the array nests it rather than holding a string.
                    array.put(new JSONObject(u.toString()));
                }
                obj.put(KEY_CHILD, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            // Indents by three spaces. If that fails, it falls back to Object's default class@hash
            // text.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
