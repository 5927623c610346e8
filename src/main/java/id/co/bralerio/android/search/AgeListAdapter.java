package id.co.bralerio.android.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Age;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice filter list of Age items. The selection is kept by adapter position in a
 * SparseBooleanArray, not on the items.
 */
public class AgeListAdapter extends RecyclerView.Adapter<AgeListAdapter.ViewHolder> {

    private List<Age> items;
    private Context context;
    private SparseBooleanArray sSelectedItems;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View background;
        public TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            background = v.findViewById(R.id.selected_filter);
            mTextView = v.findViewById(R.id.button_entity);

        }
    }

    AgeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every call replaces the selection map, so any earlier choice is lost and position 0 becomes
     * selected again.
     */
    public void addItems(List<Age> items){
        if (this.items==null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        sSelectedItems = new SparseBooleanArray();
        // Preselects the first row, so getSelectedData has a true entry to find before any click.
        sSelectedItems.put(0,true);
        notifyDataSetChanged();
    }

    public Age getSelectedData() {
        // The selected position is the key of the true entry. Needs a true entry in the map: when
        // there is none, indexOfValue gives -1 and keyAt throws.
        return items.get(sSelectedItems.keyAt(sSelectedItems.indexOfValue(true)));
    }

    public void clear() {
        items = new ArrayList<>();
        sSelectedItems = new SparseBooleanArray();
    }

    public SparseBooleanArray getsSelectedItems() {
        return sSelectedItems;
    }

    /**
     * Stores the given array itself, so later changes by either side are shared.
     */
    public void setsSelectedItems(SparseBooleanArray selectedItems) {
        sSelectedItems = selectedItems;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AgeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_search_filter_child_1, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTextView.setText(items.get(position).getName());
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing first keeps at most one position selected at any time.
                sSelectedItems.clear();

                if (sSelectedItems.get(position, false)) {
                    sSelectedItems.delete(position);
                    holder.background.setSelected(false);
                    holder.mTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                } else {
                    holder.mTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    sSelectedItems.put(position, true);
                    holder.background.setSelected(true);
                }
                // Rebinds every row, because the row that was selected before may be held by
                // another holder.
                notifyDataSetChanged();
            }
        });
        // Colour and background come from the map on each bind, because a recycled holder still
        // shows the previous row's state.
        if (sSelectedItems.get(position)) {
            holder.mTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.mTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }
        holder.background.setSelected(sSelectedItems.get(position, false));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // items stays null until addItems or clear has run, so this throws if neither was called
        // first.
        return items.size();
    }
}
