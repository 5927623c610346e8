package id.co.bralerio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import id.co.bralerio.android.R;
import id.co.bralerio.android.view.ActivityTabItemView;

/**
 * Activities page of MainActivity: upcoming, past, wishlist and pending order lists in a pager of
 * its own, switched by the ActivityTabItemView tabs. Tab strip child i belongs to page i.
 */
public class ActivityFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private LinearLayout tabManager;
    private ViewPager viewPager;

    private boolean mProtectFromCheckedChange = false;
    private boolean mProtectFromPagerChange = false;

    public ActivityFragment() {
        // Required empty public constructor
    }

    public static ActivityFragment newInstance() {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabManager = (LinearLayout) view.findViewById(R.id.activity_tab_manager);
        viewPager = (ViewPager) view.findViewById(R.id.activity_view_pager);

        // The pages are children of this fragment, so they live in its own fragment manager.
        viewPager.setAdapter(new ActivityPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe checks the tab of the new page. A move started by a tab skips this.
                if (!mProtectFromPagerChange) {
                    onCheckedChanged((ActivityTabItemView) tabManager.getChildAt(position), true);
                }
            }
        });

        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof ActivityTabItemView) {
                ((ActivityTabItemView) child).setFragment(this);
            }
        }
    }

    /**
     * Checks nView and unchecks every other tab. Returns the tab position of nView, or -1 when
     * called again while the tabs are being changed.
     */
    public int onCheckedChanged(ActivityTabItemView nView, boolean isChecked) {
        int tabItemPosition = -1;

        if (mProtectFromCheckedChange) {
            return tabItemPosition;
        }

        mProtectFromCheckedChange = true;

        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof ActivityTabItemView) {
                if (child == nView) {
                    ((ActivityTabItemView) child).setChecked(isChecked);
                    tabItemPosition = ((ActivityTabItemView) child).getTabItemPosition();
                } else {
                    ((ActivityTabItemView) child).setChecked(false);
                }
            }
        }

        mProtectFromCheckedChange = false;

        return tabItemPosition;
    }

    public void movePagerToTabItemPosition(int tabItemPosition) {
        mProtectFromPagerChange = true;

        if (tabItemPosition > -1) {
            viewPager.setCurrentItem(tabItemPosition, true);
        }

        mProtectFromPagerChange = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Pages by position: 0 upcoming, 1 past, 2 wishlist, 3 pending order.
     */
    private class ActivityPagerAdapter extends FragmentPagerAdapter {
        private static final int PAGER_COUNT = 4;

        public ActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? UpcomingFragment.newInstance() :
                    position == 1 ? PastFragment.newInstance() :
                            position == 2 ? WishlistFragment.newInstance() : PendingOrderFragment.newInstance();
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
    }
}
