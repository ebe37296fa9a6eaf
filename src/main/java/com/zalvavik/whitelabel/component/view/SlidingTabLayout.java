/*
 * Builds one centred text tab per adapter page in a horizontal strip. A tap on a tab sets the
 * pager's page. The page listener re-marks the selected tab, giving it its indicator colour while
 * the others go transparent.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs over a ViewPager: one tab a page, the selected one marked in the indicator colour; a tap
 * on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager pager;
    private int[] indicatorColors = {Color.DKGRAY};

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport so the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Re-marks the tabs at once, so the new colours show without a page change.
        indicatorColors = colors;
        markSelected();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Old tabs are cleared so a second call does not stack tabs for both pagers.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, the strip stays empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 24, 24, 24);
            tab.setTextColor(Color.BLACK);
            final int page = i;
            // The current-item change fires onPageSelected, which updates the marking.
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Zero width with weight 1 gives every tab an equal share.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected();
            }
        });
        // Marks the pager's current page right away, before any page change.
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            boolean selected = pager != null && pager.getCurrentItem() == i;
            strip.getChildAt(i).setSelected(selected);
            // Colours cycle by tab index. With two colours, the tab at index 2 uses the first
            // colour again.
            strip.getChildAt(i).setBackgroundColor(selected ? indicatorColors[i % indicatorColors.length] : Color.TRANSPARENT);
        }
    }
}
