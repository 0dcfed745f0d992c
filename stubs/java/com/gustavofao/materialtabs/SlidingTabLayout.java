// Stand-in for the gustavofao MaterialTabs library: a row of tab titles for a ViewPager.
package com.gustavofao.materialtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One title per adapter page; a tap selects the page, the selected title gets the focused colour
 * and an underline, and the ViewPager's page changes go on to the listener set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int textSize = 14;
    private int focusedColor = Color.WHITE;
    private int unfocusedColor = Color.LTGRAY;
    private boolean distributeEvenly;
    private boolean indicatorVisible = true;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.WHITE);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                View tab = viewPager == null ? null : getChildAt(viewPager.getCurrentItem());
                if (indicatorVisible && tab != null) {
                    canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setCustomFocusedColor(int color) {
        focusedColor = color;
    }

    public void setCustomUnfocusedColor(int color) {
        unfocusedColor = color;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The type is ignored and tabs always show the page title text, while the library can also
     * draw each page's icon from the adapter.
     */
    public void setTabType(TabType tabType) {
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorPaint.setColor(colors[0]);
    }

    /** Sets the underline's visibility (View.VISIBLE shows it). */
    public void isIndicatorVisible(int visibility) {
        indicatorVisible = visibility == View.VISIBLE;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(i == viewPager.getCurrentItem() ? focusedColor : unfocusedColor);
        }
        strip.invalidate();
    }
}
