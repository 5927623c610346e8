/*
 * Backs a ListView of events. When it has no events it shows one not-found row, and it always ends
 * with one loading row whose visibility changeVisibility sets. addEvents drops incoming events
 * whose id is already shown and inserts the rest at the top or bottom. It then sorts the whole
 * list by location distance, nearest first, so the sort decides the final order. getItemViewType
 * picks the row kind: a GAEventPlaceItemView, the not-found layout or the loading layout.
 */
package id.co.bralerio.android.home;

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
import java.util.Comparator;
import java.util.List;

public class NearMeAdapter extends BaseAdapter implements GAPagingBridge<Event> {

    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private static final int[] VIEW_TYPES = {
            VIEW_TYPE_NOT_FOUND,
            VIEW_TYPE_CONTENT,
            VIEW_TYPE_LOADING
    };

    private Context context;
    private List<Event> events;
    /**
     * Applied to the loading row on each getView; it starts hidden.
     */
    private int visibility = View.GONE;

    public NearMeAdapter(Context context){
        this.context = context;
    }

    public void changeVisibility(int visibility){
        this.visibility = visibility;
    }

    public void addEvent(Event event,boolean isLatest) {
        if (events == null) {
            events = new ArrayList<>();
        }

        if(!isDataSame(event)){
            if (isLatest) {
                addItemIntoTop(event);
            } else {
                addItemIntoBottom(event);
            }
        }

    }

    /**
     * The incoming list may be changed: duplicates are removed from the caller's list itself.
     */
    public void addEvents(List<Event> events,boolean isLatest) {
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        List<Event> temp = removeSameDatas(events);
        if (temp != null && !temp.isEmpty()) {
            if (isLatest) {
                // If the adapter's list is empty, a plain addAll is enough; the top insert is used
                // only when older items exist.
                if (!this.events.isEmpty()) {

                    addListIntoTop(temp);
                } else {
                    this.events.addAll(temp);
                }
            } else {
                addListIntoBottom(temp);
            }
        }
        // nearest events first
        if (this.events != null) {
            // Collections.sort is stable, so events at equal distance keep their insertion order.
            Collections.sort(this.events, new Comparator<Event>() {
                public int compare(Event o1, Event o2) {
                    return o1.getLocation().getDistance() < o2.getLocation().getDistance() ? -1
                            : o1.getLocation().getDistance() > o2.getLocation().getDistance() ? 1 : 0;
                }
            });
        }
    }

    /**
     * Leaves an empty list rather than null, so getCount reports the not-found row plus the
     * loading row.
     */
    public void clear() {
        this.events = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        // Three types, numbered 0 to 2, which matches the range getItemViewType must return.
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {
        // Example: 3 events give 4 rows (3 events plus loading); no events give 2 rows (not-found
        // plus loading).
        int count = 0;
        if(events != null && !events.isEmpty()){
            count += events.size();
        } else {
            count ++;
        }
        // trailing loading row
        count ++;

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With no events, position 0 is not-found and position 1 is loading. With 3 events,
        // positions 0 to 2 are content and 3 is loading.
        return
                (events == null || events.isEmpty()) && position == 0 ? VIEW_TYPE_NOT_FOUND :
                        events != null && !events.isEmpty() && position < events.size() ? VIEW_TYPE_CONTENT : VIEW_TYPE_LOADING;
    }

    @Override
    public Object getItem(int position) {
        // Rows that are not content return null, so click handlers can ignore them.
        return getItemViewType(position) == VIEW_TYPE_CONTENT && events != null && !events.isEmpty() ? events.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_NOT_FOUND) {
            return onCreateNotFoundEvent(convertView);
        } else if (viewType == VIEW_TYPE_CONTENT) {
            // Content positions are always below events.size(), so get cannot go out of range.
            return onCreateEvents(convertView, events.get(position), position);
        } else {
            return onCreateLoadingView(convertView);
        }
    }

    public View onCreateEvents(View v, Event event, int position) {
        // ListView only hands back a view of the same type, so a reused view is already a
        // GAEventPlaceItemView.
        if (v == null) {
            v = new GAEventPlaceItemView(context);
        }

        ((GAEventPlaceItemView) v).setEvent(event);
        ((GAEventPlaceItemView) v).setArcVisibility(View.GONE);
        ((GAEventPlaceItemView) v).setWishlistVisibility(View.GONE);

        // The first row has no border; every later row shows one.
        if(position == 0){
            ((GAEventPlaceItemView) v).setViewBorder(View.GONE);
        } else {
            ((GAEventPlaceItemView) v).setViewBorder(View.VISIBLE);
        }
        return v;
    }

    private View onCreateNotFoundEvent(View v) {
        if (v == null) {
            v = View.inflate(context, R.layout.view_data_not_found, null);
        }

        TextView notFoundTextView = (TextView) v.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.goo_no_result));

        return v;
    }

    private View onCreateLoadingView(View v){
        if(v == null) {
            v = View.inflate(context, R.layout.view_loading, null);
        }

        // Set every time, because a recycled loading view keeps its old visibility.
        v.setVisibility(visibility);

        return v;
    }

    @Override
    public void addItemIntoTop(Event latest) {
        //still nothing to do
    }

    @Override
    public void addItemIntoBottom(Event latest) {
        //still nothing to do
    }

    @Override
    public void addListIntoTop(List<Event> latest) {
        // Reverse, append, reverse: [a,b] with latest [x,y] becomes [y,x,a,b]. addEvents then
        // sorts the result anyway.
        Collections.reverse(events);
        events.addAll(latest);
        Collections.reverse(events);
    }

    @Override
    public void addListIntoBottom(List<Event> latest) {
        events.addAll(latest);
    }

    @Override
    public boolean isDataSame(Event latest) {
        // A null event counts as a duplicate, so addEvent never passes it on.
        boolean same = false;

        if (latest != null) {
            // Needs events to be non-null; addEvent creates the list first.
            for (Event event : events) {
                if (event.getId().equals(latest.getId())) {
                    same = true;
                    break;
                }
            }
        } else {
            same = true;
        }

        return same;
    }

    @Override
    public List<Event> removeSameDatas(List<Event> latest) {
        List<Event> temp = null;

        // Null or empty input gives null, which addEvents skips.
        if (latest != null && !latest.isEmpty() && latest.size() >= 0) {
            temp = latest;
            if (events != null && !events.isEmpty() && events.size() > 0) {
                for (int i = 0; i < events.size(); i++) {
                    for (int j = 0; j < temp.size(); j++) {
                        // For each existing event, at most one incoming event with the same id is
                        // removed, in place in the given list. Example: existing ids [1,2] and
                        // incoming [2,3] leave [3].
                        if (events.get(i).getId().equals(temp.get(j).getId())) {
                            temp.remove(j);
                            break;
                        }
                    }
                }
            }
        }

        return temp;
    }
}
