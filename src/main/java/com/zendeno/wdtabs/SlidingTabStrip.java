/*
 * setViewPager builds one equal-width text tab per adapter page and registers the strip's own page
 * listener on the pager. That listener records the scrolled position and offset, asks for a redraw
 * and forwards each event to the listener given to setOnPageChangeListener. onDraw then paints the
 * indicator bar along the bottom edge from those two fields, so the bar slides between tabs as the
 * pager scrolls. setViewPager needs a pager that already has an adapter, because the tab count and
 * titles are read from it once.
 */
package com.zendeno.wdtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled from the adapter's page titles, with an indicator line
 * that follows the pager while it scrolls. Tapping a tab selects its page.
 */
public class SlidingTabStrip extends LinearLayout {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Paint indicatorPaint = new Paint();
    /**
     * Bar height in pixels, 3dp converted for the display; it is also the unit for the tab
     * padding.
     */
    private final int indicatorHeight;
    /**
     * Index of the page at the left edge of the scroll, as onPageScrolled reports it, with
     * selectionOffset holding how far, from 0 to 1, the pager has moved towards the next page.
     */
    private int selectedPosition = 0;
    private float selectionOffset = 0f;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // As a view group, LinearLayout skips onDraw by default, so without this the indicator
        // would never be painted.
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * The strip listens to the pager itself and passes every page event on to the listener given
     * here.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Tabs from an earlier pager are dropped, so the children always match this adapter's
        // pages.
        removeAllViews();

        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            // Four bar heights on every side, which is 12dp.
            int padding = indicatorHeight * 4;
            tab.setPadding(padding, padding, padding, padding);
            // The click reads the field rather than the parameter, so it targets whichever pager
            // was set last.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Zero width with weight 1 splits the strip equally among the tabs, whatever the
            // lengths of their titles.
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        selectedPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
                selectionOffset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator follows onPageScrolled, which also runs when a page is set
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before any tab exists, or when the recorded index has no tab.
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }

        // Indicator under the selected tab, sliding towards the next one while the pager scrolls
        View tab = getChildAt(selectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Linear interpolation between the two tabs. Example: the tab spans 0–100 px, the next
            // spans 100–220 px and the offset is 0.25, so the bar spans 25–130 px.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }

        // The bar takes the selected tab's current text colour, so it matches the tab styling
        // without a colour of its own.
        indicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
