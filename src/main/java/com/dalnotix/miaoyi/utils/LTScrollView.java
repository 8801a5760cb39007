/*
 * A ScrollView that reports each change of scroll position to at most one listener, set with
 * setScrollViewListener. It passes itself along with the values, so one listener can tell several
 * scroll views apart.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的 ScrollView
 */
public class LTScrollView extends ScrollView {
    /**
     * A single listener slot: a new set replaces the old listener, and passing null stops the
     * reports.
     */
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(LTScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public LTScrollView(Context context) {
        super(context);
    }

    public LTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the listener sees the view already at x and y. oldx and oldy are
        // the offsets before this change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
