/*
 * Feeds a ListView of search-result events and adds a trailing loading row, plus a not-found row
 * when there are no events. Callers fill the list through addEvents, which drops events whose ids
 * are already stored and puts the rest at the top or bottom. getCount, getItemViewType and getView
 * then derive every row from the shared events list. The loading row's visibility is kept in a
 * field set by changeVisibility and applied when that row is next bound.
 */
package id.co.bralerio.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.view.GAEventPlaceItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements GAPagingBridge<Event> {

    private static final int[] VIEW_TYPES = {0, 1, 2};
    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private Context context;
    private List<Event> events;
    /**
     * Applied to the loading row in onCreateLoadingView, and it starts hidden. Changing it does
     * not refresh the list by itself; it takes effect when the loading row is next bound.
     */
    private int visibility = View.GONE;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void changeVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void addEvent(Event event, boolean isLatest) {
        if (events == null) {
            events = new ArrayList<>();
        }
        if (!isDataSame(event)) {
            if (isLatest) {
                addItemIntoTop(event);
            } else {
                addItemIntoBottom(event);
            }
        }
    }

    /**
     * Incoming ids that are already stored are dropped first, and a null or empty result adds
     * nothing. Newer events go to the top unless the stored list is still empty, in which case
     * they are appended in the given order.
     */
    public void addEvents(List<Event> events, boolean isLatest) {
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        List<Event> temp = removeSameDatas(events);
        if (temp != null && !temp.isEmpty()) {
            if (isLatest) {
                if (!this.events.isEmpty()) {
                    addListIntoTop(temp);
                } else {
                    this.events.addAll(temp);
                }
            } else {
                addListIntoBottom(temp);
            }
        }
    }

    public void clear() {
        events = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    /**
     * One extra row always follows the content. With 3 events the count is 4 (three events plus
     * loading); with none it is 2 (not-found plus loading).
     */
    @Override
    public int getCount() {
        int count = 0;
        if (events == null || events.isEmpty()) {
            count++;
        } else {
            count += events.size();
        }
        count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getItemViewType(position) == VIEW_TYPE_CONTENT
                && events != null && !events.isEmpty()
                ? events.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * With events [A,B], positions 0 and 1 are content and 2 is loading. With no events, position
     * 0 is not-found and 1 is loading.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (null != events && !events.isEmpty() || position != 0) {
            if ((null != events && !events.isEmpty())
                    && position < events.size()) {
                viewType = VIEW_TYPE_CONTENT;
            } else {
                viewType = VIEW_TYPE_LOADING;
            }
        } else {
            viewType = VIEW_TYPE_NOT_FOUND;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);

        // Because getViewTypeCount reports three types, the recycled view passed in belongs to the
        // same row type, so each builder can reuse or cast it directly.
        return viewType == VIEW_TYPE_NOT_FOUND ? onCreateNotFoundEvent(view) : viewType == VIEW_TYPE_CONTENT ?
                onCreateEvents(view, events.get(position)) : onCreateLoadingView(view);
    }

    private View onCreateEvents(View view, Event event) {
        if (view == null) {
            view = new GAEventPlaceItemView(context);
        }
        ((GAEventPlaceItemView) view).setEvent(event);
        ((GAEventPlaceItemView) view).setArcVisibility(View.GONE);
        ((GAEventPlaceItemView) view).setDistanceVisibility(View.GONE);
        ((GAEventPlaceItemView) view).setWishlistVisibility(View.GONE);
        return view;
    }

    private View onCreateNotFoundEvent(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_data_not_found, null);
        }
        TextView notFoundTextView = view.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.activity_not_found));
        return view;
    }

    private View onCreateLoadingView(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_loading, null);
        }
        view.setVisibility(visibility);
        return view;
    }

    @Override
    public void addItemIntoTop(Event item) {

    }

    @Override
    public void addItemIntoBottom(Event item) {

    }

    /**
     * Reversing, appending, then reversing again puts the new events before the old ones, but in
     * reverse order. For example, old [A,B] plus new [C,D] becomes [D,C,A,B].
     */
    @Override
    public void addListIntoTop(List<Event> events) {
        Collections.reverse(this.events);
        this.events.addAll(events);
        Collections.reverse(this.events);
    }

    @Override
    public void addListIntoBottom(List<Event> events) {
        this.events.addAll(events);
    }

    /**
     * A null item counts as already present, so it is never added. Otherwise ids are compared with
     * equals, so every stored id must be non-null.
     */
    @Override
    public boolean isDataSame(Event item) {
        boolean result = true;
        if (item != null) {
            for (Event event : events) {
                if (event.getId().equals(item.getId())) {
                    return true;
                }
            }
            return false;
        }
        return result;
    }

    /**
     * For each stored event, the first incoming event with an equal id is removed from the
     * caller's own list, and that same list is returned. Null or empty input returns null.
     */
    @Override
    public List<Event> removeSameDatas(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            if (this.events != null && !this.events.isEmpty()) {
                if (this.events.size() > 0) {
                    for (int i = 0; i < this.events.size(); i++) {
                        for (int j = 0; j < events.size(); j++) {
                            if (this.events.get(i).getId().equals(events.get(j).getId())) {
                                events.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
            return events;
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, creating it if needed, so changes made by the caller show up in the
     * adapter.
     */
    public List<Event> getListEvent() {
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }
}
