/*
 * Holds an interest's id, name and two color strings, and moves them between server JSON (parse),
 * an indented JSON string (toString) and a stored GAInterest row (copyFrom and copyTo). parse
 * skips keys that are missing or JSON null, so those fields keep their current values. toString
 * writes all four keys, using JSON null for unset values, so its output parses back to the same
 * fields.
 */
package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAInterest;

import org.json.JSONException;
import org.json.JSONObject;

public class Interest implements Parseable, DAODataBridge<GAInterest> {
    private String id;
    private String name;
    private String baseColor;
    private String fontColor;

    /**
     * Key names shared by parse and toString, keeping their output and input in step.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BASE_COLOR = "base_color";
    private static final String KEY_FONT_COLOR = "font_color";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(String baseColor) {
        this.baseColor = baseColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * A null obj does nothing. A JSONException on one key is printed, and the remaining keys are
     * still read.
     */
    @Override
    public void parse(JSONObject obj) {
        if(obj != null) {
            if(!obj.isNull(KEY_ID)) {
                try {
                    setId(obj.getString(KEY_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!obj.isNull(KEY_NAME)) {
                try {
                    setName(obj.getString(KEY_NAME));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!obj.isNull(KEY_BASE_COLOR)) {
                try {
                    setBaseColor(obj.getString(KEY_BASE_COLOR));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!obj.isNull(KEY_FONT_COLOR)) {
                try {
                    setFontColor(obj.getString(KEY_FONT_COLOR));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every key is present in the output, e.g. an unset font color appears as "font_color": null.
     * The text is indented by 3 spaces, and if formatting fails it falls back to Object's
     * class-name-and-hash string.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            if(getId() != null)
                obj.put(KEY_ID, getId());
            else
                obj.put(KEY_ID, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(getName() != null)
                obj.put(KEY_NAME, getName());
            else
                obj.put(KEY_NAME, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(getBaseColor() != null)
                obj.put(KEY_BASE_COLOR, getBaseColor());
            else
                obj.put(KEY_BASE_COLOR, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(getFontColor() != null)
                obj.put(KEY_FONT_COLOR, getFontColor());
            else
                obj.put(KEY_FONT_COLOR, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    /**
     * Overwrites all four fields, including with nulls from the row. This differs from parse,
     * which keeps old values for missing keys.
     */
    @Override
    public void copyFrom(GAInterest interest) {
        this.id = interest.getInterestId();
        this.name = interest.getName();
        this.baseColor = interest.getBaseColor();
        this.fontColor = interest.getFontColor();
    }

    /**
     * Copies all four fields into the row, nulls included; the row's interest id receives this
     * object's id.
     */
    @Override
    public void copyTo(GAInterest interest, DaoSession session, Object... args) {
        interest.setInterestId(this.id);
        interest.setName(this.name);
        interest.setBaseColor(this.baseColor);
        interest.setFontColor(this.fontColor);
    }

}
