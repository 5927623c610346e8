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
import id.co.bralerio.android.data.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice filter list of Category items. The selection is kept by adapter position in a
 * SparseBooleanArray.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private Context context;
    private List<Category> items;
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

    CategoryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the selection map with an empty one. Unlike the age list, no row is preselected.
     */
    public void addItems(List<Category> items) {
        if (this.items==null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        sSelectedItems = new SparseBooleanArray();
    }

    public SparseBooleanArray getsSelectedItems() {
        return sSelectedItems;
    }

    /**
     * The selected position is the key of the true entry. The map is empty after addItems and
     * clear. Until a row is clicked, indexOfValue gives -1 and keyAt throws.
     */
    public Category getSelectedData() {
        return items.get(sSelectedItems.keyAt(sSelectedItems.indexOfValue(true)));
    }

    /**
     * Stores the given array itself, so later changes by either side are shared.
     */
    public void setsSelectedItems(SparseBooleanArray selectedItems) {
        sSelectedItems = selectedItems;
    }

    public void clear() {
        items = new ArrayList<>();
        sSelectedItems = new SparseBooleanArray();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        holder.mTextView.setText(items.get(position).getCategoryName());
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
        // Colour and background are restored from the map on each bind, because recycled holders
        // keep the previous row's state.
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
        // items stays null until addItems or clear has run.
        return items.size();
    }
}
