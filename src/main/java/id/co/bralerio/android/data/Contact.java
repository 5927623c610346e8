/*
 * Holds the name, email and phone number of an order's buyer. parse fills it from a server JSON
 * object and toString writes it back as indented JSON. The setters let the app build a contact
 * from form input before it is serialised, and parse overwrites only the fields whose keys are
 * present and not JSON null.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buyer contact of an order. Its toString is also sent to the server as the contact parameter.
 */
public class Contact implements Parseable {
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE_NUMBER = "phone_number";

    private String name;
    private String email;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void parse(JSONObject obj) {
        // A null object leaves every field as it was.
        if (obj != null) {
            // Each key has its own try, so a bad value under one key is logged and the remaining
            // keys are still read.
            try {
                if (!obj.isNull(KEY_NAME)) {
                    setName(obj.getString(KEY_NAME));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EMAIL)) {
                    setEmail(obj.getString(KEY_EMAIL));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PHONE_NUMBER)) {
                    setPhoneNumber(obj.getString(KEY_PHONE_NUMBER));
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
            // Null fields are written as JSON null rather than left out, so the output always
            // carries all three keys.
            obj.put(KEY_NAME, name != null ? name : JSONObject.NULL);
            obj.put(KEY_EMAIL, email != null ? email : JSONObject.NULL);
            obj.put(KEY_PHONE_NUMBER, phoneNumber != null ? phoneNumber : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            // The text is indented by three spaces but is still valid JSON that parse or new
            // JSONObject can read back.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
