/*
 * Stands in for com.daimajia.swipe.SwipeLayout (the AndroidSwipeLayout library, which no registry
 * here serves). Its last child is the surface; the children before it are the bottom views (the
 * row's actions) lying under it, shown only while the surface is moved. A horizontal swipe slides
 * the surface aside by the widest bottom view, towards the side away from where the bottom views
 * lie, and so opens the row; a tap on the open surface, or a swipe back, closes it. The surface
 * stops where it is let go: open past half the way, closed otherwise. Only the LayDown mode (the
 * bottom views stay put under the moving surface, the one the app uses) is drawn.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        float x = surface == null ? 0 : surface.getTranslationX();
        if (x == 0) {
            return Status.Close;
        }
        return Math.abs(x) >= openDistance() ? Status.Open : Status.Middle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moveSurface(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            case MotionEvent.ACTION_UP:
                // A tap on the open surface closes the row and does not reach the surface's views.
                if (!dragging && getOpenStatus() == Status.Open && isOnSurface(ev)) {
                    moveSurface(0);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfHorizontal(ev)) {
                    moveSurface(downTranslation + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveSurface(Math.abs(getSurfaceView().getTranslationX()) > openDistance() / 2f ? openDirection() * openDistance() : 0);
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && getOpenStatus() == Status.Open) {
                    moveSurface(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View surface = getSurfaceView();
        downTranslation = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (getSurfaceView() == null || openDistance() == 0 || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        dragging = true;
        setPressed(false);
        cancelLongPress();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        float x = ev.getX() - surface.getTranslationX();
        return x >= surface.getLeft() && x < surface.getRight() && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    // Moves the surface, kept between closed and open, and shows the bottom views while it is
    // not closed.
    private void moveSurface(float x) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float open = openDirection() * openDistance();
        x = Math.max(Math.min(x, Math.max(0, open)), Math.min(0, open));
        surface.setTranslationX(x);
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int openDistance() {
        int distance = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            distance = Math.max(distance, getChildAt(i).getWidth());
        }
        return distance;
    }

    // -1 (the surface moves left) when the first bottom view lies on the right half, else 1.
    private int openDirection() {
        View bottom = getChildAt(0);
        return bottom.getLeft() + bottom.getWidth() / 2 >= getWidth() / 2 ? -1 : 1;
    }
}
