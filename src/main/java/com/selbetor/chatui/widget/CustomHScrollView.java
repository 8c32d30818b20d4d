/*
 * A horizontal scroll view with no fading edges that takes a touch gesture from its children only
 * when that gesture moves further sideways than up or down.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 *控制横滑布局只能横
 */
public class CustomHScrollView extends HorizontalScrollView {

    private GestureDetector mGestureDetector = new GestureDetector(new HScrollDetector());

    public CustomHScrollView(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector sees an event only after the superclass has
        // already chosen to intercept it, and both must agree.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    // 只有横向滑动距离大于纵向时才拦截
    class HScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            // Example: distanceX -12 and distanceY 5 give true. Only onScroll is overridden, so
            // the other callbacks keep the listener's default false.
            return (Math.abs(distanceX) > Math.abs(distanceY));
        }
    }
}
