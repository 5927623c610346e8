/*
 * Backs a ListView of featured events plus status rows, and serves as a paging bridge that merges
 * new pages while skipping already held ids. The list always ends with one loading row whose
 * visibility is set through changeVisibility, and a not-found row comes first when no events are
 * held. addEvents drops incoming events whose id is already present and puts the rest at the top
 * or bottom. It then re-sorts everything by id as text, so the top or bottom placement does not
 * last. Calling notifyDataSetChanged is left to the caller.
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
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.view.GAEventPlaceItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeaturedAdapter extends BaseAdapter implements GAPagingBridge<Event> {

    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * getViewTypeCount returns 3, and ListView requires every type value from getItemViewType to
     * stay below that count, so the values 0 to 2 fit.
     */
    private static final int[] VIEW_TYPES = {VIEW_TYPE_NOT_FOUND, VIEW_TYPE_CONTENT, VIEW_TYPE_LOADING};

    private Context context;
    private List<Event> events;

    private Location currentLocation;

    /**
     * Starts as GONE, so the loading row stays hidden until changeVisibility(View.VISIBLE) is
     * called.
     */
    private int visibility = View.GONE;

    public FeaturedAdapter(Context context){
        super();
        this.context = context;
    }

    public void changeVisibility(int visibility)
    {
        this.visibility = visibility;
    }

    public void setLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void addEvent(Event event, boolean isLatest) {
        if(events == null){
            events = new ArrayList<>();
        }
        // isDataSame reports true for a null event, so a null is never passed on.
        if(!isDataSame(event)){
            if(isLatest){
                addItemIntoTop(event);
            } else {
                addItemIntoBottom(event);
            }
        }
    }

    public void addEvents(List<Event> events, boolean isLatest) {
        if(this.events == null){
            this.events = new ArrayList<>();
        }
        // Filters the caller's own list in place and returns it, or returns null when that list is
        // null or empty.
        List<Event> temp = removeSameDatas(events);

        if(temp != null && !temp.isEmpty()) {
            if (isLatest) {
                // With no held events, a plain addAll keeps the incoming order; the reverse trick
                // in addListIntoTop would flip it.
                if (!this.events.isEmpty()) {
                    addListIntoTop(temp);
                } else {
                    this.events.addAll(temp);
                }
            } else {
                addListIntoBottom(temp);
            }
        }

        if (this.events != null) {
            // Text comparison of the ids: for example, "10" sorts before "9".
            Collections.sort(this.events, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    return String.valueOf(lhs.getId()).compareToIgnoreCase(String.valueOf(rhs.getId()));
                }
            });
        }
    }

    public void clear() {
        events = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {
        int count = 0;
        // No events gives 2 rows (not-found and loading). Five events give 6 rows: positions 0–4
        // are content and 5 is loading.
        if (events != null && !events.isEmpty()) {
            count += events.size();
        } else {
            count += 1;
        }
        // Trailing loading row
        count += 1;
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object result = null;
        int viewType = getItemViewType(i);
        if (viewType == VIEW_TYPE_CONTENT){
            if(events != null && !events.isEmpty()){
                // Only content positions reach this point, so i is below events.size().
                result = events.get(i);
            }
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // With no events, position 0 is the not-found row and position 1 falls through to the
        // loading row.
        if ((events == null || events.isEmpty()) && position == 0) {
            result = VIEW_TYPE_NOT_FOUND;
        } else if ((events != null && !events.isEmpty()) && position < events.size()) {
            result = VIEW_TYPE_CONTENT;
        } else {
            result = VIEW_TYPE_LOADING;
        }
        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View result;
        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_NOT_FOUND){
            result = onCreateNotFoundEvent(view);
        } else if (viewType == VIEW_TYPE_CONTENT){
            // ListView recycles views per view type, so a non-null view here was made for a
            // content row.
            result = onCreateEvents(view, events.get(position), position);
        } else {
            result = onCreateLoadingView(view);
        }
        return result;
    }

    private View onCreateEvents(View view, final Event event, int position) {
        if (view == null) {
            view = new GAEventPlaceItemView(context);
        }

        ((GAEventPlaceItemView)view).setEvent(event);
        ((GAEventPlaceItemView)view).setArcVisibility(View.GONE);
        ((GAEventPlaceItemView)view).setDistanceVisibility(View.GONE);
        ((GAEventPlaceItemView)view).setWishlistVisibility(View.GONE);

        // The first row gets View.GONE for its border, and every later row gets View.VISIBLE.
        if(position == 0){
            ((GAEventPlaceItemView)view).setViewBorder(View.GONE);
        } else {
            ((GAEventPlaceItemView)view).setViewBorder(View.VISIBLE);
        }

        return view;
    }

    private View onCreateNotFoundEvent(View view) {
        TextView notFoundTextView;

        if (view == null) {
            view = View.inflate(context, R.layout.view_data_not_found, null);
        }
        notFoundTextView = (TextView) view.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.goo_no_result));

        return view;
    }

    private View onCreateLoadingView(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_loading, null);
        }

        // Applied on every getView, so a changeVisibility call shows up the next time the list
        // redraws this row.
        view.setVisibility(visibility);

        return view;
    }

    @Override
    public void addItemIntoTop(Event item) {

    }

    @Override
    public void addItemIntoBottom(Event item) {

    }

    @Override
    public void addListIntoTop(List<Event> list) {
        // Reverse, append, reverse: held [A,B] with new [C,D] becomes [B,A], then [B,A,C,D], then
        // [D,C,A,B], so the new items land on top in reversed order.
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
        // Ids are compared with equals here, while the sort and updateEvent compare String.valueOf
        // of the id.
        boolean result = true;
        if (item != null) {
            result = false;

            for (Event e : events) {
                if (e.getId().equals(item.getId())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // Drops from the given list (in place) the events that are already held
    @Override
    public List<Event> removeSameDatas(List<Event> latest) {
        List<Event> temp = null;
        if(latest != null && !latest.isEmpty()) {
            temp = latest;
                // The size() > 0 check repeats the isEmpty test.
                if ((events != null && !events.isEmpty()) && events.size() > 0) {
                    for (int j = 0; j < events.size(); j++) {
                        for (int k = 0; k < temp.size(); k++) {
                            if (events.get(j).getId().equals(temp.get(k).getId())) {
                                // After one match is removed, the break moves on to the next held
                                // event, so each held event removes at most one incoming copy. For
                                // example, held [1] with incoming [1,1] leaves [1].
                                temp.remove(k);
                                break;
                            }
                        }
                    }
                }
        }
        return temp;
    }

    /**
     * Matches id against the text form of each event id. Only the wishlist flag and the rating are
     * copied, and only onto the first match; an unknown id changes nothing.
     */
    public void updateEvent(String id, Event event) {
        if(events != null){
            for (int i = 0; i < events.size(); i++) {
                if (id.equals(String.valueOf(events.get(i).getId()))) {
                    events.get(i).setMyWishlist(event.isMyWishlist());
                    events.get(i).setMyRating(event.getMyRating());
                    break;
                }
            }
        }
    }
}
