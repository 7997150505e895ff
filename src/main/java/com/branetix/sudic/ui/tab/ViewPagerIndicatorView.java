/*
 * Builds a vertical layout in code: a tab strip over a ViewPager. setupLayout takes title/view
 * pairs, makes one equal-width tab per pair, and sets an adapter that hands the pager the given
 * views themselves. A tab tap sets the pager's item, and the pager's page-change callback
 * recolours the tabs, so taps and swipes share one highlight routine. getCurrTabIndex reads the
 * index back from the pager.
 */
package com.branetix.sudic.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Map;

/**
 * A row of titled tabs over a pager of views; a tap on a tab or a swipe changes the page, and the
 * tab of the shown page is highlighted.
 */
public class ViewPagerIndicatorView extends LinearLayout {
    private LinearLayout tabLayout_;
    private ViewPager viewPager_;

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout_ = new LinearLayout(context);
        addView(tabLayout_, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager_ = new ViewPager(context);
        // Gives the pager, which is created in code, a unique id; view state saving is keyed on
        // ids.
        viewPager_.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager take all the height left under the tab strip.
        addView(viewPager_, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setupLayout(final List<Map.Entry<String, View>> views) {
        tabLayout_.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(views.get(i).getKey());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(18);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager_.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            tabLayout_.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        viewPager_.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are the caller's views themselves, so identity is the match test. Each
                // view must have no other parent when the container adds it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = views.get(position).getValue();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Both swipes and setCurrentItem calls from tab taps end here, which keeps the highlight
        // on the page shown.
        viewPager_.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }
        });
        // Marks tab 0 as the shown one when the layout is first set up.
        highlightTab(0);
    }

    private void highlightTab(int position) {
        for (int i = 0; i < tabLayout_.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout_.getChildAt(i);
            // The selected tab gets white text on a coloured background and the rest get black on
            // light grey. If the position matches no tab, all tabs look unselected.
            tab.setTextColor(i == position ? 0xFFFFFFFF : 0xFF000000);
            tab.setBackgroundColor(i == position ? 0xFF9D251D : 0xFFDDDDDD);
        }
    }

    public int getCurrTabIndex() {
        return viewPager_.getCurrentItem();
    }
}
