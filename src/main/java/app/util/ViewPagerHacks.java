package app.util;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Lets the pages of a ViewPager2 (web pages here) take horizontal drags themselves: the pager's
 * inner RecyclerView no longer shows an over-scroll glow that competes with the page's scrolling.
 */
public final class ViewPagerHacks {
    private ViewPagerHacks() {
    }

    public static void setRecyclerViewTouchHack(ViewPager2 viewPager) {
        View inner = viewPager.getChildAt(0);
        if (inner != null) {
            inner.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
