/*
 * Walks the user through two consent pages in a pager and finishes with a result.
 * PermissionUsingAppFragment and PermissionPushFragment call nextPage with their fragment ids,
 * which moves from the first page to the second and then finishes with RESULT_OK. Back finishes
 * with RESULT_CANCELED, and page changes recolor the two indicator images.
 */
package com.zallaza.oasis.activityPermission;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallaza.oasis.R;

public class PermissionActivity extends FragmentActivity {

    /**
     * Fragment ids passed to nextPage are distinct from the page positions below, so passing a
     * position such as 0 to nextPage does nothing.
     */
    public static final int PermissionUsingApp_Fragment = 10002;
    public static final int PermissionPush_Fragment = 10003;
    public static final int ViewPagerPageNumber_UsingApp_Fragment = 0;
    public static final int ViewPagerPageNumber_Push_Fragment = 1;

    public ImageView indicatorLeft, indicatorRight;
    public SwipeControlViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setTopPadding(findViewById(android.R.id.content));
        bindViews();
        initViewPager();
    }

    public class PermissionPagerAdapter extends FragmentStatePagerAdapter {

        public PermissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions range up to getCount, so only 0 and 1 reach here and the null default is
            // not returned for them.
            switch (position) {
                case ViewPagerPageNumber_UsingApp_Fragment:
                    return new PermissionUsingAppFragment();
                case ViewPagerPageNumber_Push_Fragment:
                    return new PermissionPushFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    public final void finishWithResult(int result) {
        setResult(result);
        finish();
        // Called after finish so the fade pair applies to this activity's exit.
        overridePendingTransition(R.anim.load_fade_in, R.anim.load_fade_out);
    }

    public final void initViewPager() {

        // Paging is switched off on the pager; page moves in this class come from nextPage.
        pager.setPagingEnabled(false);

        pager.setAdapter(new PermissionPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(ViewPagerPageNumber_UsingApp_Fragment);
        // A limit of 2 keeps both pages' fragments alive, so the first page's view survives while
        // the second shows.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void bindViews() {
        pager = findViewById(R.id.agree_view_fragment);
        indicatorLeft = findViewById(R.id.indicator_left);
        indicatorRight = findViewById(R.id.indicator_right);
    }

    public void nextPage(int fragmentId) {
        switch (fragmentId) {
            case PermissionUsingApp_Fragment:
                pager.setCurrentItem(ViewPagerPageNumber_Push_Fragment);
                break;

            // The push page is last, so finishing here with RESULT_OK ends the flow; unknown ids
            // match no case and have no effect.
            case PermissionPush_Fragment:
                finishWithResult(RESULT_OK);
                break;
        }
    }

    public final void updateIndicator(int position) {
        // Position 0 makes the left dot green and the right white; position 1 does the reverse.
        indicatorLeft.setImageResource(position == ViewPagerPageNumber_UsingApp_Fragment ? R.drawable.pop_info_green : R.drawable.pop_info_white);
        indicatorRight.setImageResource(position == ViewPagerPageNumber_Push_Fragment ? R.drawable.pop_info_green : R.drawable.pop_info_white);
    }

    // 상태바/내비게이션바 영역만큼 패딩 적용
    public void setTopPadding(View view) {
        // Keeps left and right padding, sets top to the status-bar inset and bottom to the
        // navigation-bar inset, for example 24 and 48 pixels. The insets are returned unconsumed
        // so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.getPaddingRight(), insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
    }
}
