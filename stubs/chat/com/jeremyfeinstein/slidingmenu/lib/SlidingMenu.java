// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written from the old
// home screen's calls only: a menu layout behind the activity's content, shown by moving the content
// aside; a tap on the content's visible edge hides it again. Swipe gestures, fading and animation
// are not stood in for.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private View above;
    private Drawable shadow;
    private int shadowWidth;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** Only LEFT, the one mode the app uses, exists here. */
    public void setMode(int mode) {
    }

    /** Only SLIDING_WINDOW's effect that matters here exists: a tap on the content closes the menu. */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId, null);
    }

    /** The width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    public void setFadeDegree(float degree) {
    }

    /** Moves the activity's content view into this menu and puts this menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        above = content.getChildAt(0);
        content.removeView(above);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void showMenu() {
        showing = true;
        behind.setVisibility(VISIBLE);
        requestLayout();
    }

    private void hideMenu() {
        showing = false;
        behind.setVisibility(GONE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (above != null) {
            above.setTranslationX(showing ? behind.getWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return showing && above != null && ev.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (showing && ev.getAction() == MotionEvent.ACTION_UP) {
            hideMenu();
        }
        return showing || super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing && shadow != null && above != null) {
            int x = (int) above.getTranslationX();
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        }
    }
}
