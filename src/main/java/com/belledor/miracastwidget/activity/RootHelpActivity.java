/*
 * A three-page help screen that hosts its pages in a ViewPager with dot tabs and shows exit, back,
 * next or done buttons according to the selected page. The first page can launch
 * CastScreenActivity. The result code that comes back is logged to Firebase Analytics and handed
 * to that page's fragment, which then shows a success or an error view. Opening the activity
 * records ACTIVITY_OPENED as the help progress through Utils. showCastLaunchError reaches the page
 * fragment through the adapter and the pager id, so both must already be set up in onCreate.
 */
package com.belledor.miracastwidget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belledor.miracastwidget.R;
import com.belledor.miracastwidget.fragment.AttemptCastScreenFragment;
import com.belledor.miracastwidget.fragment.CastScreenInfoFragment;
import com.belledor.miracastwidget.fragment.FAQFragment;
import com.belledor.miracastwidget.utils.Utils;

public class RootHelpActivity extends FragmentActivity {

    /**
     * Analytics event name and boolean parameter key, logged together after a cast attempt that
     * was started from the first page.
     */
    private static final String HELP_CAST_EVENT = "HelpActivityCast";
    private static final String HELP_CAST_SUCCESS = "HelpActivityCastSuccess";
    public static final String TAG = "RootHelpActivity";

    /**
     * Kept as a field so showCastLaunchError can look up the first page's fragment.
     */
    HelpFragmentPagerAdapter mPagerAdapter;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Found in setUpPageButtonClickListeners and shown or hidden by onPageSelected.
     */
    View mExitBtn;
    View mBackBtn;
    View mNextBtn;
    View mDoneBtn;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_help);

        // The listeners are attached before mViewPager is assigned below. The back and next
        // handlers only read mViewPager when clicked, and by then onCreate has finished.
        setUpPageButtonClickListeners();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Only raises the stored progress, because Utils ignores a value lower than or equal to
        // the saved one.
        Utils.setHelpViewState(this, Utils.HelpState.ACTIVITY_OPENED);

        mViewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        // Passing true for autoRefresh keeps the dots in step with changes to the adapter.
        tabLayout.setupWithViewPager(mViewPager, true);
        mPagerAdapter = new HelpFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mExitBtn.setVisibility(View.VISIBLE);
                    mNextBtn.setVisibility(View.VISIBLE);
                    mBackBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.GONE);
                } else if (position == mPagerAdapter.getCount() - 1) {
                    mExitBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.GONE);
                    mBackBtn.setVisibility(View.VISIBLE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mExitBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                    mBackBtn.setVisibility(View.VISIBLE);
                    mDoneBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setUpPageButtonClickListeners() {
        mExitBtn = findViewById(R.id.exit);
        mBackBtn = findViewById(R.id.back);
        mNextBtn = findViewById(R.id.next);
        mDoneBtn = findViewById(R.id.done);

        // Exit and done share this listener, which only closes the activity.
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        mExitBtn.setOnClickListener(finishListener);
        mDoneBtn.setOnClickListener(finishListener);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is hidden on page 0, and the pager clamps an index that is out of range in
                // any case.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler. It copies the widget_launch flag from this
     * activity's own intent (false if absent) and marks help_launch. Request code 0 is the one
     * onActivityResult matches.
     */
    public void onCastScreenButtonClicked(View view) {
        Intent intent = new Intent(this, CastScreenActivity.class);
        intent.putExtra("widget_launch",
                getIntent().getBooleanExtra("widget_launch", false));
        intent.putExtra("help_launch", true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK and RESULT_CANCELED are both logged as a successful cast and switch the first
        // page to its success view. RESULT_FIRST_USER is logged as a failure and switches it to
        // its error view. Other codes are ignored.
        if (requestCode == 0) {
            if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(HELP_CAST_SUCCESS, true);
                bundle.putBoolean("value", true);
                mFirebaseAnalytics.logEvent(HELP_CAST_EVENT, bundle);

                showCastLaunchError(false);
            }
            else if (resultCode == RESULT_FIRST_USER) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(HELP_CAST_SUCCESS, false);
                bundle.putBoolean("value", false);
                mFirebaseAnalytics.logEvent(HELP_CAST_EVENT, bundle);

                showCastLaunchError(true);
            }
        }
    }

    /**
     * true switches the first page to its error view and false to its success view. If that page's
     * fragment has not been created, nothing happens and the result is not kept here.
     */
    public void showCastLaunchError(boolean shouldShow) {
        Fragment fragment = mPagerAdapter.getFragmentForPosIfInitialized(mViewPager.getId(), 0);
        if (fragment != null) {
            ((AttemptCastScreenFragment) fragment).showResult(shouldShow);
        }
    }

    /**
     * Maps positions 0, 1 and 2 to the attempt-cast, cast-info and FAQ pages.
     */
    public static class HelpFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the cases in getItem, which returns null for any other position.
         */
        private static final int FRAGMENT_COUNT = 3;
        /**
         * Kept so getFragmentForPosIfInitialized can query the same manager the adapter adds its
         * pages to.
         */
        private FragmentManager mFragmentManager;

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = AttemptCastScreenFragment.newInstance();
                    break;
                case 1:
                    fragment = CastScreenInfoFragment.newInstance();
                    break;
                case 2:
                    fragment = FAQFragment.newInstance();
                    break;
            }
            return fragment;
        }

        HelpFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        Fragment getFragmentForPosIfInitialized(int containerId, int pos) {
            // Rebuilds the tag FragmentPagerAdapter gives a page as
            // "android:switcher:<containerId>:<itemId>". With the default getItemId equal to the
            // position, page 0 in a pager with id 42 gives "android:switcher:42:0". The result is
            // null if that page was never instantiated.
            String tag = "android:switcher:" + containerId + ":" + getItemId(pos);
            return mFragmentManager.findFragmentByTag(tag);
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }
    }
}
