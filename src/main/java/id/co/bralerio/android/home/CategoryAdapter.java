/*
 * Feeds a RecyclerView with category rows that alternate between two layouts by position, each row
 * a quarter of the screen tall. Callers fill the list through addCategory or addCategories, which
 * create it lazily, and empty it with clear. The adapter never calls a notify method itself, so
 * callers must do so after changing the data. On bind, each holder sets the name, the colours and
 * the icon, and a tap hands the bound category to the fragment listener. The icon comes from the
 * MainActivity cache or is loaded by URL and then stored in that cache.
 */
package id.co.bralerio.android.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CATEGORY_EVEN = 0;
    private static final int VIEW_TYPE_CATEGORY_ODD = 1;

    /**
     * Typed as Activity but cast to MainActivity when holders are built; the constructor only
     * accepts a MainActivity, so the cast matches.
     */
    private Activity activity;

    /**
     * Null until the first add or clear; getItemCount treats null as zero rows.
     */
    private List<Category> categories;

    private CategoryFragment.OnFragmentInteractionListener listener;

    public CategoryAdapter(MainActivity activity, CategoryFragment.OnFragmentInteractionListener listener){
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Positions 0, 2, 4… get the even layout and 1, 3… the odd one; both feed the same holder,
        // so both layouts need category_imageView and category_textView.
        if(viewType == VIEW_TYPE_CATEGORY_EVEN){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_even, parent, false);
            holder = new CategoryViewHolder(v, (MainActivity) activity, listener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_odd, parent, false);
            holder = new CategoryViewHolder(v, (MainActivity) activity, listener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CategoryViewHolder){
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            vh.setModel(categories.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;

        // For example, position 3 gives 3 % 2 = 1, so the odd layout is used.
        if(position % 2 == 0){
            result = VIEW_TYPE_CATEGORY_EVEN;
        } else {
            result = VIEW_TYPE_CATEGORY_ODD;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list and an empty list both give zero rows.
        if(categories != null && !categories.isEmpty()){
            count += categories.size();
        }
        return count;
    }

    public void addCategory(Category category){
        if(categories == null){
            categories = new ArrayList<Category>();
        }
        categories.add(category);
    }

    public void addCategories(List<Category> categories){
        if(this.categories == null){
            this.categories = new ArrayList<Category>();
        }
        // Unlike FeaturedAdapter, nothing here filters duplicates, so the same category can appear
        // twice.
        this.categories.addAll(categories);
    }

    public void clear()
    {
        // Swaps in a new empty list; the rows disappear only after the caller notifies the
        // RecyclerView.
        categories = new ArrayList<>();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView categoryImageView;
        GAGothamRoundedMediumTextView categoryTextView;

        MainActivity activity;
        Category category;
        CategoryFragment.OnFragmentInteractionListener listener;
        View itemView;

        public CategoryViewHolder(View itemView, MainActivity activity, CategoryFragment.OnFragmentInteractionListener listener) {
            super(itemView);
            categoryImageView = (ImageView) itemView.findViewById(R.id.category_imageView);
            categoryTextView = (GAGothamRoundedMediumTextView) itemView.findViewById(R.id.category_textView);
            this.activity = activity;
            this.itemView = itemView;
            this.listener = listener;

            // Each category row takes a quarter of the screen height
            float actualHeight = (float)activity.getWindowManager().getDefaultDisplay().getHeight() /4;
            // For example, a 1920 px tall display gives 480 px rows. The layout params exist
            // because the view was inflated against its parent.
            itemView.getLayoutParams().height = (int)actualHeight;
        }

        public void setModel(Category category){
            this.category = category;

            categoryTextView.setText(category.getCategoryName());

            // An unparseable font colour is only logged, and the text keeps its previous colour:
            // the layout default or a recycled row's colour.
            try {
                categoryTextView.setTextColor(Color.parseColor(category.getFontColor()));
            } catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }

            itemView.setBackgroundColor(Color.parseColor(category.getBgColor()));

            // The cache is keyed by the icon URL, the same string that onLoadingComplete stores
            // under as imageUri.
            Bitmap bitmap = activity.getCache().get(category.getIcon());
            if(bitmap != null){
                categoryImageView.setImageBitmap(bitmap);
            } else {
                // The load is asynchronous; until it completes, the image view keeps whatever
                // bitmap it had, and a failed or cancelled load leaves it that way.
                ImageLoader.getInstance().loadImage(category.getIcon(), GAHelper.getOption(activity), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        categoryImageView.setImageBitmap(loadedImage);
                        activity.getCache().put(imageUri, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            // The listener is set again on every bind, and onClick reads the category field, so a
            // tap passes whichever model was bound last.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onCategorySelected(category);
        }
    }

}
