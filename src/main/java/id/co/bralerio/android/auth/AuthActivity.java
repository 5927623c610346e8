/*
 * Sign-in and sign-up screen. It holds two pagers: a non-swipable login/register pager driven by
 * tabs, and a two-page splash pager. The activity itself is the Runnable that advances the splash
 * pager every five seconds. Fragment callbacks end the screen with RESULT_OK or open the
 * forgot-password screen. As a master-data listener, it can load an address for the device
 * location and then launch the change-password screen as a new task. If started with the
 * invalid_token extra, it first shows that extra's text as a popup.
 */
package id.co.bralerio.android.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.aldadex.lib.auth.facebook.FBAuthResult;

import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.storage.GAMasterDataStorage;
import id.co.bralerio.android.user.ChangePasswordActivity;
import id.co.bralerio.android.view.GACustomTabLayout;
import id.co.bralerio.android.view.GAUnswipableViewPager;
import id.co.bralerio.android.view.ProductKnowledgeViewPager;

import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class AuthActivity extends GABasicActivity implements AuthBaseFragment.Callback,
        GAMasterDataStorage.LoadDataListener<Location>, Runnable {

    private GACustomTabLayout tabLayout;
    private ProductKnowledgeViewPager productKnowledgeViewPager;
    private GAMasterDataStorage masterDataStorage;

    private SplashViewPagerAdapter adapter;
    private AuthPagerAdapter authPagerAdapter;
    private AppBarLayout appBarLayout;
    private CircleIndicator circleIndicator;
    private GAUnswipableViewPager viewPager;
    /**
     * Milliseconds between automatic splash page changes.
     */
    private static final long ANIMATE_DELAY = 5000;
    /**
     * Replaced by startAnimate on each step. Only one post is pending at a time, so removing
     * callbacks from the latest handler in onStop stops the cycle. The cycle is only started in
     * onCreate, so it does not resume after the activity is stopped.
     */
    private Handler animationHandler;

    /**
     * Intent extra key; its string value is the message shown on launch.
     */
    public static final String REQ_INVALID_TOKEN = "invalid_token";

    public GAMasterDataStorage getMasterDataStorage() {
        return this.masterDataStorage;
    }

    @Override
    public void onBackPressed() {
        // Back on the sign-up page returns to sign-in instead of leaving. From sign-in, the screen
        // closes with RESULT_CANCELED.
        if (viewPager.getCurrentItem() == 1) viewPager.setCurrentItem(0, true);
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // check if intent have invalid token info
        if (getIntent().hasExtra(REQ_INVALID_TOKEN)){
            String message = getIntent().getStringExtra(REQ_INVALID_TOKEN);
            GAHelper.handlePopupMessage(this, message, null);
        }

        masterDataStorage = new GAMasterDataStorage(this);

        viewPager = (GAUnswipableViewPager) findViewById(R.id.view_pager);
        tabLayout = (GACustomTabLayout) findViewById(R.id.tab_layout);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        productKnowledgeViewPager = (ProductKnowledgeViewPager) findViewById(R.id.product_knowledge_view_pager);
        authPagerAdapter = new AuthPagerAdapter(getSupportFragmentManager());

        adapter = new SplashViewPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(authPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        productKnowledgeViewPager.setAdapter(adapter);


        circleIndicator.setViewPager(productKnowledgeViewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their title text, so this must stay equal to the second
                // entry of PAGER_TITLES. Sign-up collapses the app bar; sign-in expands it.
                if (tab.getText().equals("SIGN UP")){
                    appBarLayout.setExpanded(false, true);
                }
                else {
                    appBarLayout.setExpanded(true, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Starts the five-second splash cycle only when the layout contains the splash pager.
        if (productKnowledgeViewPager!=null) {
            startAnimate(ANIMATE_DELAY);
        }

    }

    @Override
    public void onSignUpFacebook(FBAuthResult result) {
        // Index 1 is always a RegisterFragment. instantiateItem returns the pager's live one, also
        // when it was restored after the activity was recreated.
        RegisterFragment fragment = (RegisterFragment)authPagerAdapter.instantiateItem(viewPager, 1);
        fragment.setData(result);
        // The pager is linked to the tabs, so this also selects the sign-up tab and collapses the
        // app bar through the tab listener.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onLoginSuccess(String email) {
        // The email is not used; the caller only gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSignUpSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onForgot() {
        // The forgot screen slides in from the right; ForgotActivity plays the matching exit
        // animation when the user presses back.
        Intent intent = new Intent(this, ForgotActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (animationHandler != null) {
            animationHandler.removeCallbacks(this);
        }
    }

    /**
     * Fixed two-page adapter: index 0 is a LoginFragment and index 1 a RegisterFragment. getItem
     * builds a new fragment on each call and overwrites that index in fragmentsByIndex. The map
     * therefore holds only fragments created here, not ones the FragmentManager restored.
     */
    private class AuthPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] PAGER_TITLES = new String[] {
                "SIGN IN",
                "SIGN UP"
        };
        private final int PAGER_COUNT = 2;

        private HashMap<Integer, Fragment> fragmentsByIndex;

        public HashMap<Integer, Fragment> getFragmentsByIndex() {
            return this.fragmentsByIndex;
        }

        public AuthPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentsByIndex = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                fragmentsByIndex.put(position, LoginFragment.newInstance());
            } else {
                fragmentsByIndex.put(position, RegisterFragment.newInstance());
            }
            return fragmentsByIndex.get(position);
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1; any other index is out of the array's range.
            return PAGER_TITLES[position];
        }

    }
    /**
     * Two splash pages, each a SplashFragment built from its own position.
     */
    private class SplashViewPagerAdapter extends FragmentPagerAdapter{
        private final int PAGER_COUNT = 2;


        public SplashViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SplashFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }
    }

    /**
     * Uses a new Handler on the calling thread for each step and posts this activity's run after
     * delay milliseconds.
     */
    private void startAnimate(long delay) {
        animationHandler = new Handler();
        animationHandler.postDelayed(this, delay);
    }

    /**
     * Moves the splash pager one page forward and wraps to the first page after the last. With 2
     * pages, page 0 goes to 1, and page 1 (count − 1) goes back to 0. Each run schedules the next
     * one.
     */
    @Override
    public void run() {
        int current = productKnowledgeViewPager.getCurrentItem();
        int nextPosition = current + 1;
        if (current >= (productKnowledgeViewPager.getAdapter().getCount()-1)) nextPosition = 0;
        productKnowledgeViewPager.setCurrentItem(nextPosition , true);
        startAnimate(ANIMATE_DELAY);
    }


    /**
     * Loads the address for the device location, using the cached copy when available; the result
     * arrives in onDataLoaded or onLoadFailed. Without a location, it falls back to polling.
     */
    private void onGetAddress() {
        android.location.Location lastBestLoc = getLastBestLocation();
        if (lastBestLoc != null) {
            try {
                masterDataStorage.loadAddressUseCacheIfAvailable(
                        this, true, lastBestLoc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            waitForLocation();
        }
    }

    /**
     * Retries every 1000 ms, with no limit, until a last best location is available or the screen is finishing.
     */
    private void waitForLocation() {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends once the activity is finishing, so no address load starts for a
                // closing screen.
                if (isFinishing()) return;
                try {
                    android.location.Location lastBestLoc = getLastBestLocation();
                    if (lastBestLoc != null) {
                        try {
                            masterDataStorage.loadAddressUseCacheIfAvailable(
                                    AuthActivity.this, true, lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitForLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
    @Override
    public void onLoadFailed(Exception e) {
        // A null exception is reported as a missing connection.
        if (e != null) {
            GAHelper.handleAPIException(this, e, null);
        } else {
            GAHelper.handleErrorMessage(this,
                    getResources().getString(R.string.warn_no_connection));
        }
    }
    @Override
    public void onDataLoaded(List<Location> items) {
        GAApplication application = (GAApplication) getApplication();
        // Expects at least one location; an empty list makes get(0) throw.
        application.setGooLocation(items.get(0));

        // open the change password screen as a fresh task

        Intent intent = new Intent(AuthActivity.this, ChangePasswordActivity.class);
        intent.putExtra("forgot_password", 1);
        intent.putExtra("location", items.get(0).toString());
        // These flags clear the existing task so the change-password screen starts a fresh one,
        // and finish removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
