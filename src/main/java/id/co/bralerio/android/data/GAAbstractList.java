package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of data objects read from a JSON array. Subclasses name the element class, which needs a
 * public no-arg constructor; each element is written back through its JSON toString.
 */
public abstract class GAAbstractList<T extends Parseable> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public abstract Class<T> getHandledClass();

    /**
     * Replaces the list with the elements of array; an element that is not an object is skipped.
     */
    public void parse(JSONArray array) {
        list = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                try {
                    T item = getHandledClass().newInstance();
                    item.parse(o);
                    list.add(item);
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONArray toJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (T item : list) {
                array.put(new JSONObject(item.toString()));
            }
        }
        return array;
    }
}
