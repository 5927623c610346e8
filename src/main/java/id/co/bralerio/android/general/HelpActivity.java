/*
 * Help screen with two pages, FAQ and contact, held in a view pager fed by HelpPagerAdapter. A
 * segmented radio group picks the page: onCheckedChanged maps the checked button id to pager index
 * 0 or 1 and scrolls there. The back image button and the toolbar home item both go through
 * onBackPressed, which adds a slide-left and fade-out transition to the close. The adapter must be
 * set on the pager in onCreate before the radio listener can move between pages.
 */
package id.co.bralerio.android.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import id.co.bralerio.android.R;
import id.co.bralerio.android.view.GAUnswipableViewPager;

import info.hoang8f.android.segmented.SegmentedGroup;

public class HelpActivity extends AppCompatActivity implements FaqFragment.OnFragmentInteractionListener,
        ContactFragment.OnFragmentInteractionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener{

    /*---------------------------------------------------------------------------------------------/
    *  INNER CLASS
    /--------------------------------------------------------------------------------------------*/

    public class HelpPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must stay in step with getItem, which builds fragments for positions 0 and 1 only.
         */
        private static final int HELP_PAGER_COUNT = 2;

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the FAQ page and position 1 is the contact page. FragmentPagerAdapter
            // calls this only when the fragment manager holds no fragment for that position yet,
            // so each page is built through its newInstance factory rather than once per swipe.
            if(position == 0)
                return FaqFragment.newInstance();
            else if(position == 1)
                return ContactFragment.newInstance();
            // Not reached while getCount returns two.
            return null;
        }

        @Override
        public int getCount() {
            return HELP_PAGER_COUNT;
        }

    }

    /*---------------------------------------------------------------------------------------------/
    *  PRIVATE VARIABLES
    /--------------------------------------------------------------------------------------------*/

    private Toolbar toolbar;
    private ImageButton backButton;
    private SegmentedGroup segmentedGroup;
    private RadioButton faqButton;
    private RadioButton contactButton;
    /**
     * Its current page is changed here only by onCheckedChanged. It is not changed by the activity
     * in any other way.
     */
    private GAUnswipableViewPager viewPager;
    private HelpPagerAdapter adapter;

    /*---------------------------------------------------------------------------------------------/
    *  HANDLE ACTIVITY LIFECYCLE
    /--------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        segmentedGroup = (SegmentedGroup)findViewById(R.id.segmented);
        faqButton = (RadioButton)findViewById(R.id.faq_btn);
        contactButton = (RadioButton)findViewById(R.id.contact_btn);
        viewPager = (GAUnswipableViewPager)findViewById(R.id.view_pager);
        // Uses the support fragment manager because both pages are support-library fragments.
        adapter = new HelpPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Routes checked-button changes to this activity's onCheckedChanged. Any button set
        // checked in the layout does not trigger a page change at startup.
        segmentedGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called after super so this close animation replaces the default one. The same call
        // serves the back button, the toolbar home item and the system back key.
        overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Button ids map to pager indexes, and true makes the pager animate the scroll. Any other
        // id leaves the page unchanged.
        switch (id) {

            case R.id.faq_btn:
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.contact_btn:
                viewPager.setCurrentItem(1, true);
                break;

        }
    }

    /**
     * ON OPTIONS ITEM SELECTED
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home or up arrow takes the same back path, so it gets the same
            // transition.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
