package id.co.bralerio.android.http.result;

import id.co.bralerio.android.data.GAAbstractList;

import org.json.JSONObject;

/**
 * One page of a paged list: the list under getListKey() in the data object, and the number of the
 * next page ("next", below 1 when there is none).
 */
public abstract class GAPaginationResult<T extends GAAbstractList<?>> {
    private static final String KEY_NEXT = "next";

    private Class<T> clazz;

    public T item;
    public int next;

    public GAPaginationResult(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract String getListKey();

    /**
     * A missing list leaves item null; a missing next counts as no next page.
     */
    public void parse(JSONObject obj) throws Exception {
        if (!obj.isNull(getListKey())) {
            item = clazz.newInstance();
            item.parse(obj.getJSONArray(getListKey()));
        }
        next = obj.optInt(KEY_NEXT, 0);
    }
}
