/*
 * Watches touches only in MOD_RIGHT. A down records the start point and the row under it. Each
 * later move or up compares the sideways travel against touchSlop and against the vertical travel
 * before showing or hiding that row's delete view. Every event still goes on to ListView's
 * onTouchEvent, so scrolling and clicks keep working. initSlideMode(MOD_RIGHT) must be called to
 * turn swiping on.
 */
package com.gizwits.opensource.appkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.gizwits.opensource.appkit.R;

/**
 * A ListView whose rows can be swiped. In MOD_RIGHT a swipe to the left over a row shows the
 * row's delete view (R.id.delete2) and a swipe to the right hides it; MOD_FORBID leaves rows as
 * they are.
 */
public class SlideListView2 extends ListView {
    public static final int MOD_FORBID = 0;

    public static final int MOD_RIGHT = 1;

    private int mode = MOD_FORBID;

    private final int touchSlop;

    private float downX;

    private float downY;

    /**
     * INVALID_POSITION when the down was not over a row, which turns swiping off until the next
     * down.
     */
    private int slidePosition = INVALID_POSITION;

    public SlideListView2(Context context) {
        this(context, null);
    }

    public SlideListView2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The distance, scaled for the screen, that a finger may move before the move counts as a
        // drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void initSlideMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MOD_RIGHT) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    slidePosition = pointToPosition((int) downX, (int) downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    // e.g. with touchSlop 16, dx -40 and dy 10 show the delete view, while dx -40
                    // and dy 60 are left to scrolling.
                    if (slidePosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        // getChildAt counts only visible children, so the adapter position is made
                        // relative to the first visible row; it returns null once that row has
                        // scrolled off.
                        View row = getChildAt(slidePosition - getFirstVisiblePosition());
                        View delete = row == null ? null : row.findViewById(R.id.delete2);
                        if (delete != null) {
                            delete.setVisibility(dx < 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
