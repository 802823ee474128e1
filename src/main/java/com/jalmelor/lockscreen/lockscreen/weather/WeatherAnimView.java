/*
 * Draws a weather animation for each ViewPager page and cross-fades between the two pages on
 * either side of the scroll position while the pager moves. Each page position indexes one list of
 * AnimElement in strategyList; the pager's listener callbacks record which pages are visible and
 * how far the scroll has gone, then invalidate so onDraw repaints. When scrolling goes idle, the
 * newly settled page's elements are started and its immediate neighbours' elements are stopped.
 * bindViewPager has to run before a scroll state change or refreshCurrentPage, because both read
 * viewPager.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.weather.anim.AnimElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather animation view that follows the pages of a ViewPager.
 */
public class WeatherAnimView extends View
        implements ViewPager.OnPageChangeListener {
    /**
     * Position in this list matches the ViewPager page position; an entry may be null, which is
     * drawn as nothing.
     */
    private List<List<AnimElement>> strategyList = new ArrayList<List<AnimElement>>();

    private ViewPager viewPager;
    /**
     * Set only on binding and when scrolling goes idle, so during a drag it still names the page
     * the drag started from.
     */
    private int selectedPage;

    /**
     * Fraction in [0, 1) that the pager has moved from leftPage toward rightPage.
     */
    private float scrollOffset;
    private int rightPage;
    private int leftPage;

    /**
     * Extra alpha factor for elements that report usesVerticalAlpha; reset to 1 each time
     * scrolling goes idle.
     */
    private float verticalAlpha = 1f;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public WeatherAnimView(Context context) {
        this(context, null);
    }

    public WeatherAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stops all animations.
     */
    public void stopAnimations() {
        for (List<AnimElement> elements : strategyList) {
            if (elements != null) {
                for (AnimElement animElement : elements) {
                    animElement.stop();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no strategies there is nothing to draw.
        if (strategyList.size() == 0) return;

        //draw the current strategy
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            drawCurrent(canvas);
        } else {
            //while viewPager is scrolling
            drawTransition(canvas);
        }
    }

    /**
     * Fades the right page in and the left page out by the same offset; for example offset 0.3
     * gives right alpha 0.3 and left alpha 0.7. Pages past the end of strategyList are skipped.
     */
    private void drawTransition(Canvas canvas) {
        List<AnimElement> rightStrategy = null;
        List<AnimElement> leftStrategy = null;

        if (rightPage < strategyList.size()) {
            rightStrategy = strategyList.get(rightPage);
        }
        if (leftPage < strategyList.size()) {
            leftStrategy = strategyList.get(leftPage);
        }

        if (rightStrategy != null) {
            for (AnimElement element : rightStrategy) {
                // The vertical factor is multiplied in only on the page the drag started from,
                // e.g. 0.3 * 0.5 = 0.15.
                element.setAlpha((rightPage==selectedPage&&element.usesVerticalAlpha()) ? scrollOffset * verticalAlpha : scrollOffset);
                element.draw(canvas);
            }
        }

        if (leftStrategy != null) {
            for (AnimElement element : leftStrategy) {
                element.setAlpha((leftPage==selectedPage&&element.usesVerticalAlpha())?(1f - scrollOffset) * verticalAlpha:1f - scrollOffset);
                element.draw(canvas);
            }
        }
    }

    private void drawCurrent(Canvas canvas) {
        // Elements that do not use vertical alpha keep whatever alpha was last set on them, such
        // as a transition value.
        if (selectedPage >= strategyList.size()) {
            return;
        }

        List<AnimElement> animations = strategyList.get(selectedPage);
        if (animations != null) {
            for (AnimElement animElement : animations) {
                if (animElement.usesVerticalAlpha()) {
                    animElement.setAlpha(verticalAlpha);
                }
                animElement.draw(canvas);
            }
        }
    }

    public void addStrategy(int index, List<AnimElement> params) {
        // An index past the end is clamped so the list is appended to instead of throwing.
        index = (index > strategyList.size()) ? strategyList.size() : index;
        strategyList.add(index, params);
    }

    public List<AnimElement> getCurrentAnimStrategy() {
        return (selectedPage < strategyList.size()) ? strategyList.get(selectedPage) : null;
    }

    public void clearStrategies() {
        strategyList.clear();
    }

    /**
     * Records the current item so the first idle draw shows the right page before any scroll
     * happens.
     */
    public void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        selectedPage = viewPager.getCurrentItem();
    }

    public void setVerticalAlpha(float verticalAlpha) {
        this.verticalAlpha = verticalAlpha;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // The offset is below 1, so the casts truncate to i and i + 1; for example i = 2 and v =
        // 0.4 give leftPage 2 and rightPage 3.
        rightPage = (int) (i + v + 1);
        leftPage = (int) (i + v);
        scrollOffset = v;
        invalidate();
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        scrollState = i;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            verticalAlpha = 1f;
            // Elements are restarted only when the pager settled on a different page, not after a
            // drag that springs back.
            if (selectedPage != viewPager.getCurrentItem()) {
                selectedPage = viewPager.getCurrentItem();
                switchToPage(selectedPage);
            }
        }
    }

    public void refreshCurrentPage() {
        switchToPage(viewPager.getCurrentItem());
    }

    private void switchToPage(int index) {
        // An index equal to the size is let through so the page before it is still stopped.
        if (strategyList.size() == 0 || index > strategyList.size()) return;

        // No strategy exists for this page, so only a repaint is requested.
        if (index == strategyList.size()) {
            invalidate();
        }

        if (index < strategyList.size()) {
            List<AnimElement> currElements = strategyList.get(index);
            if (currElements != null) {
                for (AnimElement element : currElements) {
                    element.start();
                }
            }
            if ((index + 1) < strategyList.size()) {
                List<AnimElement> nextElements = strategyList.get(index + 1);
                if (nextElements != null) {
                    for (AnimElement element : nextElements) {
                        element.stop();
                    }
                }
            }
        }

        // Only the two direct neighbours are stopped; elements on pages further away keep their
        // state.
        if ((index - 1) >= 0) {
            List<AnimElement> preElements = strategyList.get(index - 1);
            if (preElements != null) {
                for (AnimElement element : preElements) {
                    element.stop();
                }
            }
        }
    }
}
