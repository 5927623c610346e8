/*
 * Carries one event category between three forms: the server's JSON (parse), indented JSON text
 * (toString) and the GACategory database row (copyFrom and copyTo). The JSON calls the id "id"
 * while the row calls it categoryId. Otherwise the bridge methods map the five fields one to one,
 * so copyTo followed by copyFrom gives back the same values.
 */
package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GACategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event category: id, name, background and font colour ("#RRGGBB") and icon URL.
 */
public class Category implements Parseable, DAODataBridge<GACategory> {
    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_BG_COLOR = "bg_color";
    private static final String KEY_FONT_COLOR = "font_color";
    private static final String KEY_ICON = "icon";

    private String id;
    private String categoryName;
    private String bgColor;
    private String fontColor;
    private String icon;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ID)) {
                    id = obj.getString(KEY_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_CATEGORY_NAME)) {
                    categoryName = obj.getString(KEY_CATEGORY_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_BG_COLOR)) {
                    bgColor = obj.getString(KEY_BG_COLOR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_FONT_COLOR)) {
                    fontColor = obj.getString(KEY_FONT_COLOR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_ICON)) {
                    icon = obj.getString(KEY_ICON);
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
            // Null fields are written as JSONObject.NULL, so all five keys are always present.
            obj.put(KEY_ID, id != null ? id : JSONObject.NULL);
            obj.put(KEY_CATEGORY_NAME, categoryName != null ? categoryName : JSONObject.NULL);
            obj.put(KEY_BG_COLOR, bgColor != null ? bgColor : JSONObject.NULL);
            obj.put(KEY_FONT_COLOR, fontColor != null ? fontColor : JSONObject.NULL);
            obj.put(KEY_ICON, icon != null ? icon : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            // Indents three spaces per level, and falls back to the default Object.toString if
            // formatting throws.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    @Override
    public void copyFrom(GACategory raw) {
        // raw must not be null. Every field is overwritten, so a null column on the row clears the
        // matching field here.
        this.id = raw.getCategoryId();
        this.categoryName = raw.getCategoryName();
        this.bgColor = raw.getBgColor();
        this.fontColor = raw.getFontColor();
        this.icon = raw.getIcon();
    }

    @Override
    public void copyTo(GACategory raw, DaoSession session, Object... args) {
        // session and args are not used; the row takes the five values as they are, nulls
        // included.
        raw.setCategoryId(id);
        raw.setCategoryName(categoryName);
        raw.setBgColor(bgColor);
        raw.setFontColor(fontColor);
        raw.setIcon(icon);
    }
}
