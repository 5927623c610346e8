/*
 * Backs the event ListView with three row kinds: event rows, a single not-found row when there are
 * no events, and a loading row always placed last, whose visibility the activity sets with
 * changeVisibility during load-more. The activity feeds it through clear and addEvents. addEvents
 * drops events whose id is already listed, then puts page-1 results at the top and later pages at
 * the bottom. getItem returns an Event only for event rows, which is what the activity's click
 * handler checks for.
 */
package id.co.bralerio.android.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.view.GAEventPlaceItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventListByCategoryAdapter extends BaseAdapter implements GAPagingBridge<Event>{

    private Context context;
    /**
     * Null until the first clear or addEvents; getCount and getItemViewType treat null like empty.
     */
    private List<Event> events;
    private Location currentLocation;
    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    /**
     * Visibility applied to the loading row each time it is drawn; it starts hidden.
     */
    private int visibility = View.GONE;
    /**
     * Its length tells the ListView there are three row types, matching the values getItemViewType
     * returns, so views handed back for reuse in getView come from the same type and the casts
     * there hold.
     */
    private static final int VIEW_TYPES[] = {VIEW_TYPE_NOT_FOUND, VIEW_TYPE_CONTENT, VIEW_TYPE_LOADING};

    public EventListByCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void changeVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void addEvent(Event event, boolean isLatest) {
        if(events == null) {
            events = new ArrayList<>();
        }
        if(!isDataSame(event)) {
            if(isLatest) {
                addItemIntoTop(event);
            }
            else {
                addItemIntoBottom(event);
            }
        }
    }

    public void addEvents(List<Event> events, boolean isLatest) {
        if(this.events == null) {
            this.events = new ArrayList<>();
        }

        // Filters the caller's list in place against the current ids; a null or empty result adds
        // nothing.
        List<Event> temp = removeSameDatas(events);

        if(temp != null && !temp.isEmpty()) {
            if (isLatest) {
                // On an empty list addAll keeps the incoming order, avoiding the reversal
                // addListIntoTop causes.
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
     * Events plus one loading row, or the not-found row plus the loading row when empty: no events
     * gives 2, five events give 6.
     */
    @Override
    public int getCount() {
        int count = 0;

        if(events == null || events.isEmpty()) {
            count++;
        }
        else {
            count += events.size();
        }

        // included loading view at the bottom of list
        count++;

        return count;
    }

    /**
     * With five events, positions 0 to 4 are content and position 5 is loading; with none, 0 is
     * not-found and 1 is loading.
     */
    @Override
    public int getItemViewType(int position) {

        if((events == null || events.isEmpty()) && position == 0) {
            return VIEW_TYPE_NOT_FOUND;
        }
        else if(events != null && !events.isEmpty() && position < events.size()) {
            return VIEW_TYPE_CONTENT;
        }
        else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public Object getItem(int position) {
        if(getItemViewType(position) == VIEW_TYPE_CONTENT && events!=null && !events.isEmpty()) {
            return events.get(position);
        }
        return null;
    }

    /**
     * Always 0; rows are told apart by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);

        if(viewType == VIEW_TYPE_NOT_FOUND) {
            return onCreateNotFoundEvent(view);
        }
        else if(viewType == VIEW_TYPE_CONTENT) {
            return onCreateEvents(view, events.get(position), position);
        }

        return onCreateLoadingView(view);
    }

    private View onCreateEvents(View view, Event event, int position) {
        if(view == null) {
            view = new GAEventPlaceItemView(context);
        }

        //place event to view
        ((GAEventPlaceItemView) view).setEvent(event);


        ((GAEventPlaceItemView) view).setArcVisibility(View.GONE);
        ((GAEventPlaceItemView) view).setDistanceVisibility(View.GONE);
        ((GAEventPlaceItemView) view).setWishlistVisibility(View.GONE);
        // The first row draws no border; each later row draws one.
        if(position == 0) {
            ((GAEventPlaceItemView) view).setViewBorder(View.GONE);
        }
        else {
            ((GAEventPlaceItemView) view).setViewBorder(View.VISIBLE);
        }

        return view;
    }

    private View onCreateNotFoundEvent(View view) {
        if(view == null) {
            view = View.inflate(context, R.layout.view_data_not_found, null);
        }

        TextView notFoundTextView = (TextView) view.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.goo_no_result));

        return view;
    }

    private View onCreateLoadingView(View view) {
        if(view == null) {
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
     * Reversing, appending and reversing again puts the new list above the old one in reversed
     * order: old [A,B] plus new [C,D] becomes [D,C,A,B].
     */
    @Override
    public void addListIntoTop(List<Event> list) {
        Collections.reverse(events);
        events.addAll(list);
        Collections.reverse(events);
    }

    @Override
    public void addListIntoBottom(List<Event> list) {
        events.addAll(list);
    }

    @Override
    public boolean isDataSame(Event item) {

        if(item != null) {
            for (Event event : events) {
                if (event.getId().equals(item.getId())){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public List<Event> removeSameDatas(List<Event> latest) {
        List<Event> temp = null;
        if(latest != null && !latest.isEmpty()) {
            temp = latest;

            if(events != null && !events.isEmpty()) {
                if(events.size() > 0) {
                    for(int i = 0; i < events.size(); i++) {
                            for(int j = 0; j < temp.size(); j++) {
                                if(events.get(i).getId().equals(temp.get(j).getId())) {
                                    temp.remove(j);
                                    break;
                                }
                            }
                    }
                }

            }

        }
        return temp;
    }
}
