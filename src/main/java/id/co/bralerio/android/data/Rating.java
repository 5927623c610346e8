/*
 * Models one rating with its text, numeric score, author and creation time, and converts it to and
 * from JSON. parse fills the fields from a JSONObject key by key. toString writes the same keys
 * back as indented JSON text, so its output can be passed to parse again. Dates are whole seconds
 * in JSON and milliseconds in Date. compareTo orders ratings by creation time, newest first.
 */
package id.co.bralerio.android.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating
        implements Parseable, Comparable<Rating> {

    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_RATING = "rating";
    private static final String KEY_CREATED_DATE = "created_date";
    /**
     * Read only when created_date is missing or null; toString never writes this spelling.
     */
    private static final String KEY_CREATED_DATE_FALLBACK = "created date";
    private static final String KEY_CREATED_BY = "created_by";

    private String id;
    private String text;
    /**
     * Stays 0 when parse finds no rating key.
     */
    private int rating;
    private User createdBy;
    private Date createdDate;

    public Rating() {
    }

    public Rating(String id, String text, int rating, User createdBy, Date createdDate) {
        this.id = id;
        this.text = text;
        this.rating = rating;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void parse(JSONObject obj) {
        // A null object leaves every field as it was. isNull is true both for a missing key and
        // for an explicit JSON null, so either leaves that field unchanged. Each key sits in its
        // own try, so one malformed value skips only that field.
        if (obj != null) {
            if (!obj.isNull(KEY_ID)) {
                try {
                    setId(obj.getString(KEY_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_TEXT)) {
                try {
                    setText(obj.getString(KEY_TEXT));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_RATING)) {
                try {
                    setRating(obj.getInt(KEY_RATING));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_CREATED_BY)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_CREATED_BY);
                    // An empty object such as {} keeps the previous author instead of creating a
                    // blank User.
                    if (o != null && o.length() > 0) {
                        createdBy = new User();
                        createdBy.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_CREATED_DATE)) {
                try {
                    // Seconds to milliseconds: 1500 becomes new Date(1500000).
                    createdDate = new Date(obj.getLong(KEY_CREATED_DATE) * 1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!obj.isNull(KEY_CREATED_DATE_FALLBACK)) {
                try {
                    createdDate = new Date(obj.getLong(KEY_CREATED_DATE_FALLBACK) * 1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {

        JSONObject obj = new JSONObject();
        try {
            if (getId() != null) {
                obj.put("id", getId());
            } else {
                // An unset id is written as an explicit JSON null rather than dropped, unlike
                // created_by below.
                obj.put("id", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (getText() != null) {
                obj.put("text", getText());
            } else {
                obj.put("text", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put("rating", getRating());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (createdBy != null) {
            try {
                // Relies on User.toString returning JSON text; if it does not, the exception drops
                // only the created_by key.
                JSONObject o = new JSONObject(createdBy.toString());
                obj.put("created_by", o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (createdDate != null) {
                // Integer division drops sub-second precision: 1500999 ms is written as 1500.
                obj.put("created_date", createdDate.getTime() / 1000L);
            } else {
                obj.put("created_date", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s;
        try {
            // Indents by three spaces; if formatting fails, the default Object identity string is
            // returned instead.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    @Override
    public int compareTo(Rating o) {
        // The operands are swapped so later dates sort first. If this is at 100 s and o at 200 s,
        // the result is positive, which puts o before this. Both ratings need a created date.
        return o.createdDate.compareTo(createdDate);
    }
}
