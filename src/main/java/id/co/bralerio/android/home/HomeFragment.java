package id.co.bralerio.android.home;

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
import id.co.bralerio.android.view.HomeTabItemView;

/**
 * Home page of MainActivity: featured, near me and category lists in a pager of its own, switched
 * by the HomeTabItemView tabs. Tab strip child i belongs to page i.
 */
public class HomeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private LinearLayout tabManager;
    private ViewPager viewPager;

    private boolean mProtectFromCheckedChange = false;
    private boolean mProtectFromPagerChange = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabManager = (LinearLayout) view.findViewById(R.id.home_tab_manager);
        viewPager = (ViewPager) view.findViewById(R.id.home_view_pager);

        // The pages are children of this fragment, so they live in its own fragment manager.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe checks the tab of the new page. A move started by a tab skips this.
                if (!mProtectFromPagerChange) {
                    onCheckedChanged((HomeTabItemView) tabManager.getChildAt(position), true);
                }
            }
        });

        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof HomeTabItemView) {
                ((HomeTabItemView) child).setFragment(this);
            }
        }
    }

    /**
     * Checks nView and unchecks every other tab. Returns the tab position of nView, or -1 when
     * called again while the tabs are being changed.
     */
    public int onCheckedChanged(HomeTabItemView nView, boolean isChecked) {
        int tabItemPosition = -1;

        if (mProtectFromCheckedChange) {
            return tabItemPosition;
        }

        mProtectFromCheckedChange = true;

        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof HomeTabItemView) {
                if (child == nView) {
                    ((HomeTabItemView) child).setChecked(isChecked);
                    tabItemPosition = ((HomeTabItemView) child).getTabItemPosition();
                } else {
                    ((HomeTabItemView) child).setChecked(false);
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
     * Pages by position: 0 featured, 1 near me, 2 category.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        private static final int PAGER_COUNT = 3;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? FeaturedFragment.newInstance() :
                    position == 1 ? NearMeFragment.newInstance() : CategoryFragment.newInstance();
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
